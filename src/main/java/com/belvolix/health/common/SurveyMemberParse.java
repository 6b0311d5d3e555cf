/*
 * Copies values from org.json objects onto a SurveyMemberEntity, and turns a JSON array into
 * ShareSurveyTypeEntity objects appended to a caller's list. The static methods share no state and
 * write only through the entity setters or the list passed in. A null JSON argument makes a method
 * do nothing. A JSONException is printed and swallowed, so a caller cannot tell a partial parse
 * from a full one.
 */
package com.belvolix.health.common;

import com.belvolix.health.entity.ShareSurveyTypeEntity;
import com.belvolix.health.entity.SurveyMemberEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyMemberParse {

	/**
	 * Every min/max key is optional, and a missing key leaves the entity's current value
	 * unchanged. getInt truncates a decimal, so a "temperatureMax" of 37.5 is stored as 37.
	 */
	public static void SurveyMember_Parse_NoDisturbing(SurveyMemberEntity entity,JSONObject jsonObj)
	{
		if (jsonObj != null) {
			// One try covers every key, so a value that getInt cannot read as a number stops the
			// method. Setters already run stay applied, while the keys after it are skipped. For
			// example, if "bloodSugarMin" holds "abc", the four blood pressure fields are set and
			// nothing from blood sugar onward changes.
			try {
				if (jsonObj.has("bloodPressureSystolicMin")) {
					entity.setNoDisturbingBloodPressureSystolicMin(jsonObj.getInt("bloodPressureSystolicMin"));
				}
				if (jsonObj.has("bloodPressureSystolicMax")) {
					entity.setNoDisturbingBloodPressureSystolicMax(jsonObj.getInt("bloodPressureSystolicMax"));
				}
				if (jsonObj.has("bloodPressureDiastolicMin")) {
					entity.setNoDisturbingBloodPressureDiastolicMin(jsonObj.getInt("bloodPressureDiastolicMin"));
				}
				if (jsonObj.has("bloodPressureDiastolicMax")) {
					entity.setNoDisturbingBloodPressureDiastolicMax(jsonObj.getInt("bloodPressureDiastolicMax"));
				}
				if (jsonObj.has("bloodSugarMin")) {
					entity.setNoDisturbingBloodSugarMin(jsonObj.getInt("bloodSugarMin"));
				}
				if (jsonObj.has("bloodSugarMax")) {
					entity.setNoDisturbingBloodSugarMax(jsonObj.getInt("bloodSugarMax"));
				}
				
				if (jsonObj.has("bloodOxygenMin")) {
					entity.setNoDisturbingBloodOxygenMin(jsonObj.getInt("bloodOxygenMin"));
				}
				if (jsonObj.has("bloodOxygenMax")) {
					entity.setNoDisturbingBloodOxygenMax(jsonObj.getInt("bloodOxygenMax"));
				}	
				
				if (jsonObj.has("temperatureMin")) {
					entity.setNoDisturbingTemperatureMin(jsonObj.getInt("temperatureMin"));
				}
				if (jsonObj.has("temperatureMax")) {
					entity.setNoDisturbingTemperatureMax(jsonObj.getInt("temperatureMax"));
				}
				if (jsonObj.has("gripMin")) {
					entity.setNoDisturbingGripMin(jsonObj.getInt("gripMin"));
				}
				if (jsonObj.has("gripMax")) {
					entity.setNoDisturbingGripMax(jsonObj.getInt("gripMax"));
				}
				if (jsonObj.has("weightMin")) {
					entity.setNoDisturbingWeightMin(jsonObj.getInt("weightMin"));
				}
				if (jsonObj.has("weightMax")) {
					entity.setNoDisturbingWeightMax(jsonObj.getInt("weightMax"));
				}
				if (jsonObj.has("cholesterolMin")) {
					entity.setNoDisturbingCholesterolMin(jsonObj.getInt("cholesterolMin"));
				}
				if (jsonObj.has("cholesterolMax")) {
					entity.setNoDisturbingCholesterolMax(jsonObj.getInt("cholesterolMax"));
				}
				if (jsonObj.has("uricAcidMin")) {
					entity.setNoDisturbingUricAcidMin(jsonObj.getInt("uricAcidMin"));
				}
				if (jsonObj.has("uricAcidMax")) {
					entity.setNoDisturbingUricAcidMax(jsonObj.getInt("uricAcidMax"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each key is optional, and values are copied as ints with the same stop-at-first-bad-value
	 * behaviour as the method above.
	 */
	public static void SurveyMember_Parse_UnSurveyed(SurveyMemberEntity entity,JSONObject jsonObj)
	{
		if (jsonObj != null) {
			try {
				if (jsonObj.has("bloodPressure")) {
					entity.setUnSurveyed_BloodPressure(jsonObj.getInt("bloodPressure"));
				}
				// The blood sugar value is read only from the key spelled "bloodSurgar", so
				// incoming JSON must use that exact spelling.
				if (jsonObj.has("bloodSurgar")) {
					entity.setUnSurveyed_BloodSugar(jsonObj.getInt("bloodSurgar"));
				}
				if (jsonObj.has("bloodOxygen")) {
					entity.setUnSurveyed_BloodOxygen(jsonObj.getInt("bloodOxygen"));
				}
				if (jsonObj.has("temperature")) {
					entity.setUnSurveyed_Temperature(jsonObj.getInt("temperature"));
				}
				if (jsonObj.has("grip")) {
					entity.setUnSurveyed_Grip(jsonObj.getInt("grip"));
				}
				if (jsonObj.has("weight")) {
					entity.setUnSurveyed_Weight(jsonObj.getInt("weight"));
				}
				if (jsonObj.has("cholesterol")) {
					entity.setUnSurveyed_Cholesterol(jsonObj.getInt("cholesterol"));
				}
				if (jsonObj.has("uricAcid")) {
					entity.setUnSurveyed_UricAcid(jsonObj.getInt("uricAcid"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Unlike the two methods above, every key is required, because getInt throws on the first
	 * absent key. If "lunchstart_hour" is missing, the four breakfast fields are set and the lunch
	 * and dinner fields keep their old values.
	 */
	public static void SurveyMember_Parse_EatingHabit(SurveyMemberEntity entity,JSONObject jsonObj)
	{
		if (jsonObj != null)
		{
			try {
				
				entity.setBreakfastStart_Hour(jsonObj.getInt("breakfaststart_hour"));
				entity.setBreakfastStart_Minute(jsonObj.getInt("breakfaststart_minute"));
				entity.setBreakfastEnd_Hour(jsonObj.getInt("breakfastend_hour"));
				entity.setBreakfastEnd_Minute(jsonObj.getInt("breakfastend_minute"));
				
				entity.setLunchStart_Hour(jsonObj.getInt("lunchstart_hour"));
				entity.setLunchStart_Minute(jsonObj.getInt("lunchstart_minute"));
				entity.setLunchEnd_Hour(jsonObj.getInt("lunchend_hour"));
				entity.setLunchEnd_Minute(jsonObj.getInt("lunchend_minute"));
				
				entity.setDinnerStart_Hour(jsonObj.getInt("dinnerstart_hour"));
				entity.setDinnerStart_Minute(jsonObj.getInt("dinnerstart_minute"));
				entity.setDinnerEnd_Hour(jsonObj.getInt("dinnerend_hour"));
				entity.setDinnerEnd_Minute(jsonObj.getInt("dinnerend_minute"));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * The list must be non-null. New entries are appended in array order after whatever the list
	 * already holds.
	 */
	public static void SurveyMember_Parse_SurveyType(JSONArray jsonArray,List<ShareSurveyTypeEntity> shareSurveyTypes)
	{
		if (jsonArray != null)
		{
			for(int i=0;i<jsonArray.length();i++)
			{
				JSONObject jsonObj;
				// The try sits inside the loop, so one bad element is skipped and the rest are
				// still read. For [{"surveytype":1},{},{"surveytype":3}], two entities with types
				// 1 and 3 are added.
				try {
					jsonObj = jsonArray.getJSONObject(i);
					ShareSurveyTypeEntity shareSurveyTypeEntity=new ShareSurveyTypeEntity();
					// The entity is added only after its type is read, so a failed element never
					// leaves a half-filled entry in the list.
					shareSurveyTypeEntity.setSurveyType(jsonObj.getInt("surveytype"));
					shareSurveyTypes.add(shareSurveyTypeEntity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
