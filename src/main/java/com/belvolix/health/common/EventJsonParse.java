/*
 * Turns survey records held as JSON objects into the app's measurement entities, with one parser
 * pair for each measurement kind. Each top-level parser reads the shared envelope fields: dbid,
 * surveytime and surveymemberid, plus optional device ids that default to 0. When savetype is 2 it
 * hands the whole record to the custom-record parser; otherwise the matching _MsgObj helper copies
 * the readings out of the nested "surveymsg" object into the same entity. surveyEventParse sits on
 * top: it reads the measurement type from "surveymsg", builds a display value and unit, calls the
 * matching top-level parser and wraps everything in an OverviewEntity. JSON errors are printed and
 * swallowed, so callers get null or a partly filled entity instead of an exception.
 */
package com.belvolix.health.common;

import android.content.Context;

import com.belvolix.health.R;
import com.belvolix.health.entity.BloodFatEventEntity;
import com.belvolix.health.entity.BloodOxygenEventEntity;
import com.belvolix.health.entity.BloodPressureEventEntity;
import com.belvolix.health.entity.BloodSugarEventEntity;
import com.belvolix.health.entity.CholesterolEventEntity;
import com.belvolix.health.entity.CustomRecordEntity;
import com.belvolix.health.entity.GripEventEntity;
import com.belvolix.health.entity.OverviewEntity;
import com.belvolix.health.entity.RopeSkipEventEntity;
import com.belvolix.health.entity.TemperatureEventEntity;
import com.belvolix.health.entity.UricAcidEventEntity;
import com.belvolix.health.entity.WeightEventEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so the parsers share no state and can be called in any
 * order.
 */
public class EventJsonParse
{
	///////////////////////////////////////////////////////////////////////////
	// EventParse_BloodPressure                                              //
	///////////////////////////////////////////////////////////////////////////

	public static CustomRecordEntity EventJsonParse_CustomRecord (JSONObject jsonObject)
	{
    	// Fields are copied as they are read, so a JSONException part way through (for example a
    	// missing "surveymsg") still returns this entity with the fields set before the failure,
    	// never null.
    	CustomRecordEntity customRecordentity = new CustomRecordEntity();
    	
		try
		{
			// "dbid", "surveytime" and "surveymemberid" are required by getInt/getString; "title"
			// and "detail" below are optional and stay unset when absent.
			customRecordentity.setDbid(jsonObject.getInt("dbid"));
			customRecordentity.setTime(jsonObject.getString("surveytime"));
			customRecordentity.setSurveyMemberID(jsonObject.getInt("surveymemberid"));
			
			JSONObject surveymsgObj = jsonObject.getJSONObject("surveymsg");
			
			if(surveymsgObj.has("title")) customRecordentity.setTitle(surveymsgObj.getString("title"));
			if(surveymsgObj.has("detail")) customRecordentity.setDetail(surveymsgObj.getString("detail"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return customRecordentity;
	}
	
	// 解析并转换json格式数据
	public static void EventJsonParse_BloodPressure_MsgObj (BloodPressureEventEntity bloodpressureentity,
															 JSONObject jsonObject)
	{
		try
		{
			// All six values are read before any setter runs, so if one of the three required
			// readings is missing the catch leaves every measurement field of the entity
			// untouched.
			int   systolic		= jsonObject.getInt("systolic");
			int   diastolic		= jsonObject.getInt("diastolic");
			int   pulserate		= jsonObject.getInt("pulserate");
			// An absent start or end flag counts as false; the booleans are stored below as 1 or 0
			// because the entity keeps them as integers.
			boolean start		= jsonObject.has("start") ? jsonObject.getBoolean("start") : false;
			boolean end			= jsonObject.has("end") ? jsonObject.getBoolean("end") : false;
			// An explicit "level" wins; only when the key is absent does LevelInfo derive one from
			// the systolic and diastolic readings.
			int   level			= jsonObject.has("level") ? jsonObject.getInt("level") : LevelInfo.Level_BloodPressure(systolic, diastolic);
			
			if (start)
				bloodpressureentity.setStart(1);
			else
				bloodpressureentity.setStart(0);
			
			if (end)
				bloodpressureentity.setEnd(1);
			else
				bloodpressureentity.setEnd(0);
			
			bloodpressureentity.setSystolic(systolic);
			bloodpressureentity.setDiastolic(diastolic);
			bloodpressureentity.setPulserate(pulserate);
			bloodpressureentity.setLevel(level);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds a blood pressure entity from a full record and returns null only when a required
	 * envelope key or "surveymsg" is missing or has the wrong type, because errors inside the
	 * _MsgObj helper are caught there.
	 */
	public static BloodPressureEventEntity EventJsonParse_BloodPressure(JSONObject jsonObject)
	{
		try
		{
			// 从json里面获取各个字段
			BloodPressureEventEntity bloodpressureentity = new BloodPressureEventEntity();
			int  dbid		= jsonObject.getInt("dbid");
			String surveytime   = jsonObject.getString("surveytime");
			int  memberid	 	= jsonObject.getInt("surveymemberid");
			// Optional envelope ids default to 0 when the key is absent; a present key holding a
			// non-integer value still throws and makes this method return null.
			int  devdbid	    = jsonObject.has("devdbid") ? jsonObject.getInt("devdbid") : 0;
			int  subdevid       = jsonObject.has("subdevid") ? jsonObject.getInt("subdevid") : 0;
			int  subdevuserid   = jsonObject.has("subdevuserid") ? jsonObject.getInt("subdevuserid") : 0;
			int savetype		= jsonObject.has("savetype") ? jsonObject.getInt("savetype") : 0;
			int devmodel		= jsonObject.has("devmodel") ? jsonObject.getInt("devmodel") : 0;
			int guid			= jsonObject.has("guid") ? jsonObject.getInt("guid") : 0;
			// "surveymsg" is required even for savetype 2, because it is fetched before the branch
			// that chooses between custom record and reading.
			JSONObject surveymsgObj = jsonObject.getJSONObject("surveymsg");
			
			bloodpressureentity.setDbid(dbid);
			bloodpressureentity.setDevdbid(devdbid);
			bloodpressureentity.setSurveytime(surveytime);
			bloodpressureentity.setSurveyMemberID(memberid);
			bloodpressureentity.setSubdevid(subdevid);
			bloodpressureentity.setSubdevuserid(subdevuserid);
			bloodpressureentity.setSavetype(savetype);
			bloodpressureentity.setDevmodel(devmodel);
			bloodpressureentity.setGuid(guid);
			
			// savetype 2: 自定义记录
			if (2 == savetype)
			{
				// With savetype 2 the reading fields stay unset, and the record's title and detail
				// travel in a separate CustomRecordEntity attached to this entity.
				CustomRecordEntity customRecordentity = EventJsonParse_CustomRecord(jsonObject);
				bloodpressureentity.setCustomRecordEntity(customRecordentity);
			}
			else
				EventJsonParse_BloodPressure_MsgObj(bloodpressureentity, surveymsgObj);
			
			// Also reached when the helper failed, since the helper swallows its own
			// JSONException; the reading fields then keep the entity's defaults.
			return bloodpressureentity;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
	}


	///////////////////////////////////////////////////////////////////////////
	// EventParse_BloodOxygen                                                //
	///////////////////////////////////////////////////////////////////////////
	public static boolean EventJsonParse_BloodOxygen_MsgObj (BloodOxygenEventEntity entity, JSONObject jsonObject)
	{
		try
		{
			// Returns true only when both pulserate and saturation are above 0; for example
			// pulserate 72 with saturation 0 copies nothing and returns false, and a missing
			// required key does the same.
			int  pulserate			= jsonObject.getInt("pulserate");
			int  saturation 		= jsonObject.getInt("saturation");
			// Unlike blood pressure, level has no derived fallback here; it and all the optional
			// statistics below default to 0.
			int  level				= jsonObject.has("level") ? jsonObject.getInt("level") : 0;
			int  perfusionindex 	= jsonObject.has("perfusionindex") ? jsonObject.getInt("perfusionindex") : 0;
			int  avgfallcount		= jsonObject.has("avgfallcount") ? jsonObject.getInt("avgfallcount") : 0;
			int  avgpulserate		= jsonObject.has("avgpulserate") ? jsonObject.getInt("avgpulserate") : 0;
			int  avgsaturation		= jsonObject.has("avgsaturation") ? jsonObject.getInt("avgsaturation") : 0;
			int  maxsaturation		= jsonObject.has("maxsaturation") ? jsonObject.getInt("maxsaturation") : 0;
			int  minsaturation		= jsonObject.has("minsaturation") ? jsonObject.getInt("minsaturation") : 0;
			int  totallesstime		= jsonObject.has("totallesstime") ? jsonObject.getInt("totallesstime") : 0;
			int  totalfallcount		= jsonObject.has("totalfallcount") ? jsonObject.getInt("totalfallcount") : 0;
			int  totalrecordtime	= jsonObject.has("totalrecordtime") ? jsonObject.getInt("totalrecordtime") : 0;
			boolean start			= jsonObject.has("start") ? jsonObject.getBoolean("start") : false;
			boolean end				= jsonObject.has("end") ? jsonObject.getBoolean("end") : false;
			int  startdbid			= jsonObject.has("startdbid") ? jsonObject.getInt("startdbid") : 0;

			// This guard also decides whether the record survives: a false result makes
			// EventJsonParse_BloodOxygen return null for the whole record.
			if (pulserate > 0 && saturation > 0)
			{
				entity.setPulserate(pulserate);
				entity.setSaturation(saturation);
				entity.setPerfusionindex(perfusionindex);
				entity.setLevel(level);
				entity.setAvgfallcount(avgfallcount);
				entity.setAvgpulserate(avgpulserate);
				entity.setAvgsaturation(avgsaturation);
				entity.setMaxsaturation(maxsaturation);
				entity.setMinsaturation(minsaturation);
				entity.setTotallesstime(totallesstime);
				entity.setTotalfallcount(totalfallcount);
				entity.setTotalrecordtime(totalrecordtime);
				if (start)
					entity.setStart(1);
				else
					entity.setStart(0);
				if (end)
					entity.setEnd(1);
				else
					entity.setEnd(0);
				entity.setStartdbid(startdbid);
				return true;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return false;
	}
	// 解析并转换json格式数据

	public static BloodOxygenEventEntity EventJsonParse_BloodOxygen (JSONObject jsonObject, int recordcount)
	{
		try
		{
			// Unlike the other top-level parsers, this one can return null for a record that
			// parsed without error, when its readings fail the positive-value check in
			// EventJsonParse_BloodOxygen_MsgObj.
			BloodOxygenEventEntity entity;
			
			// 从json里面获取各个字段
			entity = new BloodOxygenEventEntity();
			int  dbid		= jsonObject.getInt("dbid");
			String surveytime   = jsonObject.getString("surveytime");
			int  memberid	 	= jsonObject.getInt("surveymemberid");
			int  devdbid	    = jsonObject.has("devdbid") ? jsonObject.getInt("devdbid") : 0;
			int  subdevid       = jsonObject.has("subdevid") ? jsonObject.getInt("subdevid") : 0;
			int  subdevuserid   = jsonObject.has("subdevuserid") ? jsonObject.getInt("subdevuserid") : 0;
			int savetype		= jsonObject.has("savetype") ? jsonObject.getInt("savetype") : 0;
			int devmodel		= jsonObject.has("devmodel") ? jsonObject.getInt("devmodel") : 0;
			int guid			= jsonObject.has("guid") ? jsonObject.getInt("guid") : 0;
			// "loglevel" is read only for blood oxygen records and defaults to 0.
			int loglevel		= jsonObject.has("loglevel") ? jsonObject.getInt("loglevel") : 0;
			JSONObject surveymsgObj = jsonObject.getJSONObject("surveymsg");
			
			entity.setDbid(dbid);
			entity.setDevdbid(devdbid);
			entity.setSurveytime(surveytime);
			entity.setSurveyMemberID(memberid);
			entity.setRecordcount(1);
			entity.setSubdevid(subdevid);
			entity.setSubdevuserid(subdevuserid);
			entity.setSavetype(savetype);
			entity.setDevmodel(devmodel);
			entity.setGuid(guid);
			entity.setLoglevel(loglevel);
			
			// savetype 2 skips the reading check entirely, so a custom record is returned even
			// though it has no pulserate or saturation.
			if (2 == savetype)
			{
				CustomRecordEntity customRecordentity = EventJsonParse_CustomRecord(jsonObject);
				entity.setCustomRecordEntity(customRecordentity);
			}
			else if (EventJsonParse_BloodOxygen_MsgObj(entity, surveymsgObj) == false)
				return null;
			
			return entity;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	// EventParse_BloodSugar                                                 //
	///////////////////////////////////////////////////////////////////////////

	// 解析并转换json格式数据
	public static void EventJsonParse_BloodSugar_MsgObj (BloodSugarEventEntity entity, JSONObject jsonObject, String time)
	{
		try
		{
			boolean start   		= jsonObject.has("start") ? jsonObject.getBoolean("start") : false;
			boolean end	    		= jsonObject.has("end") ? jsonObject.getBoolean("end") : false;
			// "concentration" is the only required key; medication defaults to 1 instead of 0, and
			// hasedit defaults to 0.
			int concentration   	= jsonObject.getInt("concentration");
			int medication			= jsonObject.has("medication") ? jsonObject.getInt("medication") : 1;
			int hasedit				= jsonObject.has("hasedit") ? jsonObject.getInt("hasedit") : 0;

			// 血糖时间段
			int  surveystate = 8;
			// An explicit "surveystate" is used as is; otherwise the period is derived from the
			// clock time of the measurement, and 8 remains whenever no bucket below matches or the
			// time string is empty.
			if (jsonObject.has("surveystate"))
			{
				surveystate		= jsonObject.getInt("surveystate");
			}
			else
			{
				// 根据测量时间计算时间段
				if (time.length() > 0)
				{
					// Expects a "yyyy-MM-dd HH:mm:ss" shaped string, where characters 11 to 18 are
					// the HH:mm:ss part; a non-empty string shorter than 19 characters throws
					// StringIndexOutOfBoundsException, which is not a JSONException and so leaves
					// this method.
					String tms = time.substring(11, 19);
					
					// Zero-padded fixed-width times order correctly as strings. Every test is
					// strict, so exact boundaries and the gaps fall through: "08:30:00" gives 2,
					// "12:30:00" gives 4 and "20:00:00" gives 7, while "07:00:00", "10:00:00" and
					// "15:00:00" all keep 8.
					if (tms.compareTo("07:00:00") < 0)
						surveystate = 1;
					else if (tms.compareTo("07:00:00") > 0 && tms.compareTo("09:00:00") < 0)
						surveystate = 2;
					else if (tms.compareTo("11:00:00") > 0 && tms.compareTo("12:00:00") < 0)
						surveystate = 3;
					else if (tms.compareTo("12:00:00") > 0 && tms.compareTo("14:00:00") < 0)
						surveystate = 4;
					else if (tms.compareTo("17:00:00") > 0 && tms.compareTo("18:00:00") < 0)
						surveystate = 5;
					else if (tms.compareTo("18:00:00") > 0 && tms.compareTo("19:00:00") < 0)
						surveystate = 6;
					else if (tms.compareTo("19:00:00") > 0)
						surveystate = 7;
				}
			}
			
			// The level fallback passes the chosen period and the concentration divided by 10 with
			// integer truncation, so concentration 563 is passed as 56.
			int  level	   				= jsonObject.has("level") ? jsonObject.getInt("level") : LevelInfo.Level_BloodSugar(surveystate, concentration / 10);
			
			entity.setHasedit(hasedit);
			entity.setConcentration(concentration);
			entity.setLevel(level);
			entity.setSurveyState(surveystate);
			entity.setMedication(medication);
			if (start)
				entity.setStart(1);
			else
				entity.setStart(0);
			if (end)
				entity.setEnd(1);
			else
				entity.setEnd(0);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	// 解析并转换json格式数据
	public static BloodSugarEventEntity EventJsonParse_BloodSugar (JSONObject jsonObject)
	{
		// The record's own surveytime is handed to the helper so that it can derive the period
		// when "surveystate" is absent; if the helper fails, the entity is still returned with
		// only its envelope fields filled.
		try
		{
			// 从json里面获取各个字段
			int  dbid		= jsonObject.getInt("dbid");
			String surveytime   = jsonObject.getString("surveytime");
			int  memberid	 	= jsonObject.getInt("surveymemberid");
			int  devdbid	    = jsonObject.has("devdbid") ? jsonObject.getInt("devdbid") : 0;
			int  subdevid       = jsonObject.has("subdevid") ? jsonObject.getInt("subdevid") : 0;
			int  subdevuserid   = jsonObject.has("subdevuserid") ? jsonObject.getInt("subdevuserid") : 0;
			int savetype		= jsonObject.has("savetype") ? jsonObject.getInt("savetype") : 0;
			int devmodel		= jsonObject.has("devmodel") ? jsonObject.getInt("devmodel") : 0;
			int guid			= jsonObject.has("guid") ? jsonObject.getInt("guid") : 0;
			JSONObject surveymsgObj = jsonObject.getJSONObject("surveymsg");
			
			BloodSugarEventEntity entity = new BloodSugarEventEntity();
			entity.setDbid(dbid);
			entity.setDevdbid(devdbid);
			entity.setSurveytime(surveytime);
			entity.setSurveyMemberID(memberid);
			entity.setSubdevid(subdevid);
			entity.setSubdevuserid(subdevuserid);
			entity.setSavetype(savetype);
			entity.setDevmodel(devmodel);
			entity.setGuid(guid);
			
			if (2 == savetype)
			{
				CustomRecordEntity customRecordentity = EventJsonParse_CustomRecord(jsonObject);
				entity.setCustomRecordEntity(customRecordentity);
			}
			else
				EventJsonParse_BloodSugar_MsgObj(entity, surveymsgObj, surveytime);
			
			return entity;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
	}


	///////////////////////////////////////////////////////////////////////////
	// EventParse_Grip                                                       //
	///////////////////////////////////////////////////////////////////////////

	// 解析并转换json格式数据
	public static void EventJsonParse_Grip_MsgObj (GripEventEntity entity, JSONObject jsonObject)
	{
		try
		{
			// "gripstrength" is required; level defaults to 0 with no derived fallback, and the
			// strength is kept as the raw integer.
			int   grip		= jsonObject.getInt("gripstrength");
			boolean start	= jsonObject.has("start") ? jsonObject.getBoolean("start") : false;
			boolean end		= jsonObject.has("end") ? jsonObject.getBoolean("end") : false;
			int level		= jsonObject.has("level") ? jsonObject.getInt("level") : 0;
			
			entity.setGrip(grip);
			entity.setLevel(level);
			if (start)
				entity.setStart(1);
			else
				entity.setStart(0);
			
			if (end)
				entity.setEnd(1);
			else
				entity.setEnd(0);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	// 解析并转换json格式数据
	public static GripEventEntity EventJsonParse_Grip (JSONObject jsonObject)
	{
		try
		{
			// 从json里面获取各个字段
			GripEventEntity entity = new GripEventEntity();
			// Envelope reads come first, so a missing required envelope key or "surveymsg" returns
			// null before any field of the new entity is set.
			int  dbid		= jsonObject.getInt("dbid");
			String surveytime   = jsonObject.getString("surveytime");
			int  memberid	 	= jsonObject.getInt("surveymemberid");
			int  devdbid	    = jsonObject.has("devdbid") ? jsonObject.getInt("devdbid") : 0;
			int  subdevid       = jsonObject.has("subdevid") ? jsonObject.getInt("subdevid") : 0;
			int  subdevuserid   = jsonObject.has("subdevuserid") ? jsonObject.getInt("subdevuserid") : 0;
			int savetype		= jsonObject.has("savetype") ? jsonObject.getInt("savetype") : 0;
			int devmodel		= jsonObject.has("devmodel") ? jsonObject.getInt("devmodel") : 0;
			int guid			= jsonObject.has("guid") ? jsonObject.getInt("guid") : 0;
			JSONObject surveymsgObj = jsonObject.getJSONObject("surveymsg");
			
			entity.setDbid(dbid);
			entity.setDevdbid(devdbid);
			entity.setSurveytime(surveytime);
			entity.setSurveyMemberID(memberid);
			entity.setSubdevid(subdevid);
			entity.setSubdevuserid(subdevuserid);
			entity.setSavetype(savetype);
			entity.setDevmodel(devmodel);
			entity.setGuid(guid);
			
			// The custom-record path and the reading path are exclusive, so a custom grip record
			// never carries gripstrength or level.
			if (2 == savetype)
			{
				CustomRecordEntity customRecordentity = EventJsonParse_CustomRecord(jsonObject);
				entity.setCustomRecordEntity(customRecordentity);
			}
			else
				EventJsonParse_Grip_MsgObj(entity, surveymsgObj);
			
			return entity;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
	}


	///////////////////////////////////////////////////////////////////////////
	// EventParse_Temperature                                                //
	///////////////////////////////////////////////////////////////////////////

	// 解析并转换json格式数据
	public static void EventJsonParse_Temperature_MsgObj (TemperatureEventEntity entity, JSONObject jsonObject)
	{
		try
		{
			// "temperature" is required; startdbid, read here and for blood oxygen, defaults to 0
			// when absent.
			int temperature   		= jsonObject.getInt("temperature");
			int level				= jsonObject.has("level") ? jsonObject.getInt("level") : 0;
			boolean start   		= jsonObject.has("start") ? jsonObject.getBoolean("start") : false;
			boolean end	    		= jsonObject.has("end") ? jsonObject.getBoolean("end") : false;
			int startdbid			= jsonObject.has("startdbid") ? jsonObject.getInt("startdbid") : 0;
			
			entity.setTemperature(temperature);
			entity.setLevel(level);
			if (start)
				entity.setStart(1);
			else
				entity.setStart(0);
			if (end)
				entity.setEnd(1);
			else
				entity.setEnd(0);
			entity.setStartdbid(startdbid);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	// 解析并转换json格式数据
	public static TemperatureEventEntity EventJsonParse_Temperature (JSONObject jsonObject)
	{
		try
		{
			// 从json里面获取各个字段
			int  dbid		= jsonObject.getInt("dbid");
			String surveytime   = jsonObject.getString("surveytime");
			int  memberid	 	= jsonObject.getInt("surveymemberid");
			int  devdbid	    = jsonObject.has("devdbid") ? jsonObject.getInt("devdbid") : 0;
			int  subdevid       = jsonObject.has("subdevid") ? jsonObject.getInt("subdevid") : 0;
			int  subdevuserid   = jsonObject.has("subdevuserid") ? jsonObject.getInt("subdevuserid") : 0;
			int savetype		= jsonObject.has("savetype") ? jsonObject.getInt("savetype") : 0;
			int devmodel		= jsonObject.has("devmodel") ? jsonObject.getInt("devmodel") : 0;
			int guid			= jsonObject.has("guid") ? jsonObject.getInt("guid") : 0;
			JSONObject surveymsgObj = jsonObject.getJSONObject("surveymsg");

			// The entity is created only after every envelope read succeeded, so a failure above
			// returns null without building it.
			TemperatureEventEntity entity = new TemperatureEventEntity();
			entity.setDbid(dbid);
			entity.setDevdbid(devdbid);
			entity.setSurveytime(surveytime);
			entity.setSurveyMemberID(memberid);
			entity.setSubdevid(subdevid);
			entity.setSubdevuserid(subdevuserid);
			entity.setSavetype(savetype);
			entity.setDevmodel(devmodel);
			entity.setGuid(guid);
			
			// For savetype 2 only the custom record is attached and the temperature fields keep
			// the entity's defaults.
			if (2 == savetype)
			{
				CustomRecordEntity customRecordentity = EventJsonParse_CustomRecord(jsonObject);
				entity.setCustomRecordEntity(customRecordentity);
			}
			else
				EventJsonParse_Temperature_MsgObj(entity, surveymsgObj);
			
			return entity;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
	}


	///////////////////////////////////////////////////////////////////////////
	// EventParse_Weight                                                     //
	///////////////////////////////////////////////////////////////////////////

	// 解析并转换json格式数据
	public static void EventJsonParse_Weight_MsgObj (WeightEventEntity entity, JSONObject jsonObject)
	{
		try
		{
			// "weight" is required, while "bmi" and "level" default to 0; the weight is stored as
			// the raw integer, which surveyEventParse divides by 100 for display.
			int weight		= jsonObject.getInt("weight");
			boolean start   = jsonObject.has("start") ? jsonObject.getBoolean("start") : false;
			boolean end	    = jsonObject.has("end") ? jsonObject.getBoolean("end") : false;
			int bmi			= jsonObject.has("bmi") ? jsonObject.getInt("bmi") : 0;
			int level		= jsonObject.has("level") ? jsonObject.getInt("level") : 0;

			entity.setWeight(weight);
			entity.setLevel(level);
			entity.setBmi(bmi);
			if (start)
				entity.setStart(1);
			else
				entity.setStart(0);
			if (end)
				entity.setEnd(1);
			else
				entity.setEnd(0);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	// 解析并转换json格式数据
	public static WeightEventEntity EventJsonParse_Weight (JSONObject jsonObject)
	{
		try
		{
			// 从json里面获取各个字段
			int  dbid		= jsonObject.getInt("dbid");
			String surveytime   = jsonObject.getString("surveytime");
			int  memberid	 	= jsonObject.getInt("surveymemberid");
			int  devdbid	    = jsonObject.has("devdbid") ? jsonObject.getInt("devdbid") : 0;
			int  subdevid       = jsonObject.has("subdevid") ? jsonObject.getInt("subdevid") : 0;
			int  subdevuserid   = jsonObject.has("subdevuserid") ? jsonObject.getInt("subdevuserid") : 0;
			int savetype		= jsonObject.has("savetype") ? jsonObject.getInt("savetype") : 0;
			int devmodel		= jsonObject.has("devmodel") ? jsonObject.getInt("devmodel") : 0;
			int guid			= jsonObject.has("guid") ? jsonObject.getInt("guid") : 0;
			JSONObject surveymsgObj = jsonObject.getJSONObject("surveymsg");

			WeightEventEntity entity = new WeightEventEntity();
			entity.setDbid(dbid);
			entity.setDevdbid(devdbid);
			entity.setSurveytime(surveytime);
			entity.setSurveyMemberID(memberid);
			entity.setSubdevid(subdevid);
			entity.setSubdevuserid(subdevuserid);
			entity.setSavetype(savetype);
			entity.setDevmodel(devmodel);
			entity.setGuid(guid);
			
			// As in the other parsers, savetype 2 replaces the reading with a CustomRecordEntity
			// built from the same JSON object.
			if (2 == savetype)
			{
				CustomRecordEntity customRecordentity = EventJsonParse_CustomRecord(jsonObject);
				entity.setCustomRecordEntity(customRecordentity);
			}
			else
				EventJsonParse_Weight_MsgObj(entity, surveymsgObj);
			
			return entity;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//  EventParse_Cholesterol                                               //
	///////////////////////////////////////////////////////////////////////////
	public static void EventJsonParse_Cholesterol_MsgObj (CholesterolEventEntity entity, JSONObject jsonObject, String time)
	{
		try
		{
			boolean start = jsonObject.has("start") ? jsonObject.getBoolean("start") : false;
			boolean end = jsonObject.has("end") ? jsonObject.getBoolean("end") : false;

			// "concentration" is required; with no "level", LevelInfo.Level_BloodSugar is reused
			// with period 0 and the concentration divided by 10, so 480 is passed as 48.
			int concentration = jsonObject.getInt("concentration");
			int level = jsonObject.has("level") ? jsonObject.getInt("level") : LevelInfo.Level_BloodSugar(0, concentration/10);

			if (start)
				entity.setStart(1);
			else
				entity.setStart(0);

			if (end)
				entity.setEnd(1);
			else
				entity.setEnd(0);

			entity.setConcentration(concentration);
			entity.setLevel(level);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	// 解析并转换json格式数据
	public static CholesterolEventEntity EventJsonParse_Cholesterol (JSONObject jsonObject)
	{
		try
		{
			// 从json里面获取各个字段
			int dbid = jsonObject.getInt("dbid");
			String surveytime = jsonObject.getString("surveytime");
			int memberid = jsonObject.getInt("surveymemberid");
			int devdbid = jsonObject.has("devdbid") ? jsonObject.getInt("devdbid") : 0;
			int subdevid = jsonObject.has("subdevid") ? jsonObject.getInt("subdevid") : 0;
			int subdevuserid = jsonObject.has("subdevuserid") ? jsonObject.getInt("subdevuserid") : 0;
			int savetype = jsonObject.has("savetype") ? jsonObject.getInt("savetype") : 0;
			int devmodel = jsonObject.has("devmodel") ? jsonObject.getInt("devmodel") : 0;
			int guid = jsonObject.has("guid") ? jsonObject.getInt("guid") : 0;
			JSONObject surveymsgObj = jsonObject.getJSONObject("surveymsg");

			CholesterolEventEntity entity = new CholesterolEventEntity();
			entity.setDbid(dbid);
			entity.setDevdbid(devdbid);
			entity.setSurveytime(surveytime);
			entity.setSurveyMemberID(memberid);
			entity.setSubdevid(subdevid);
			entity.setSubdevuserid(subdevuserid);
			entity.setSavetype(savetype);
			entity.setDevmodel(devmodel);
			entity.setGuid(guid);

			// Same branching as blood sugar, except the helper derives no period from the
			// surveytime it is given.
			if (2 == savetype)
			{
				CustomRecordEntity customRecordentity = EventJsonParse_CustomRecord(jsonObject);
				entity.setCustomRecordEntity(customRecordentity);
			}
			else
				EventJsonParse_Cholesterol_MsgObj(entity, surveymsgObj, surveytime);

			return entity;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
	}


	///////////////////////////////////////////////////////////////////////////
	//  EventParse_UricAcid                                                  //
	///////////////////////////////////////////////////////////////////////////
	public static void EventJsonParse_UricAcid_MsgObj (UricAcidEventEntity entity, JSONObject jsonObject, String time)
	{
		try
		{
			boolean start = jsonObject.has("start") ? jsonObject.getBoolean("start") : false;
			boolean end = jsonObject.has("end") ? jsonObject.getBoolean("end") : false;

			int concentration = jsonObject.getInt("concentration");
			// Uses the same fallback as cholesterol: LevelInfo.Level_BloodSugar with period 0 and
			// the truncated concentration / 10.
			int level = jsonObject.has("level") ? jsonObject.getInt("level") : LevelInfo.Level_BloodSugar(0, concentration/10);

			if (start)
				entity.setStart(1);
			else
				entity.setStart(0);

			if (end)
				entity.setEnd(1);
			else
				entity.setEnd(0);

			entity.setConcentration(concentration);
			entity.setLevel(level);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	// 解析并转换json格式数据
	public static UricAcidEventEntity EventJsonParse_UricAcid (JSONObject jsonObject)
	{
		try
		{
			// 从json里面获取各个字段
			int dbid = jsonObject.getInt("dbid");
			String surveytime = jsonObject.getString("surveytime");
			int memberid = jsonObject.getInt("surveymemberid");
			int devdbid = jsonObject.has("devdbid") ? jsonObject.getInt("devdbid") : 0;
			int subdevid = jsonObject.has("subdevid") ? jsonObject.getInt("subdevid") : 0;
			int subdevuserid = jsonObject.has("subdevuserid") ? jsonObject.getInt("subdevuserid") : 0;
			int savetype = jsonObject.has("savetype") ? jsonObject.getInt("savetype") : 0;
			int devmodel = jsonObject.has("devmodel") ? jsonObject.getInt("devmodel") : 0;
			int guid = jsonObject.has("guid") ? jsonObject.getInt("guid") : 0;
			JSONObject surveymsgObj = jsonObject.getJSONObject("surveymsg");

			UricAcidEventEntity entity = new UricAcidEventEntity();
			entity.setDbid(dbid);
			entity.setDevdbid(devdbid);
			entity.setSurveytime(surveytime);
			entity.setSurveyMemberID(memberid);
			entity.setSubdevid(subdevid);
			entity.setSubdevuserid(subdevuserid);
			entity.setSavetype(savetype);
			entity.setDevmodel(devmodel);
			entity.setGuid(guid);

			// A custom uric acid record carries no concentration or level, only the attached
			// CustomRecordEntity.
			if (2 == savetype)
			{
				CustomRecordEntity customRecordentity = EventJsonParse_CustomRecord(jsonObject);
				entity.setCustomRecordEntity(customRecordentity);
			}
			else
				EventJsonParse_UricAcid_MsgObj(entity, surveymsgObj, surveytime);

			return entity;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
	}


	///////////////////////////////////////////////////////////////////////////
	//  EventParse_RopeSkip                                                  //
	///////////////////////////////////////////////////////////////////////////
	public static void EventJsonParse_RopeSkip_MsgObj (RopeSkipEventEntity entity, JSONObject jsonObject, String time)
	{
		try
		{
			boolean start = jsonObject.has("start") ? jsonObject.getBoolean("start") : false;
			boolean end = jsonObject.has("end") ? jsonObject.getBoolean("end") : false;
			// "jumpnum" is required, while "jumpsecond" is optional and without it the stored
			// duration is 0 hours, 0 minutes and 0 seconds.
			int jumpnum = jsonObject.getInt("jumpnum");
			int hour;
			int minute;
			int second;
			if(jsonObject.has("jumpsecond"))
			{
				// The total seconds are split into hours, minutes and seconds; for example 3725
				// gives 1 hour (3725 / 3600), 2 minutes (3725 / 60 = 62, then 62 % 60) and 5
				// seconds (3725 % 60).
				hour   = jsonObject.getInt("jumpsecond") / 3600;
				minute = jsonObject.getInt("jumpsecond") / 60 % 60;
				second = jsonObject.getInt("jumpsecond") % 60;
			}
			else
			{
				hour   = 0;
				minute = 0;
				second = 0;
			}

			entity.setJumpnum(jumpnum);
			entity.setJumphour(hour);
			entity.setJumpminute(minute);
			entity.setJumpsecond(second);
			if (start)
				entity.setStart(1);
			else
				entity.setStart(0);
			if (end)
				entity.setEnd(1);
			else
				entity.setEnd(0);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	//解析并转换json格式数据
	public static void EventJsonParse_BloodFat_MsgObj (BloodFatEventEntity entity, JSONObject jsonObject)
	{
		try
		{
			boolean start,end;
			start = jsonObject.has("start") ? jsonObject.getBoolean("start") : false;
			end   = jsonObject.has("end")   ? jsonObject.getBoolean("end")   : false;
			// No key is required here: each of tc, tg, hdl, ldl, calc and level is set only when
			// present, so absent ones keep whatever the entity already holds, and only a present
			// value of the wrong type throws.
			if(jsonObject.has("tc"))
				entity.setTc(jsonObject.getInt("tc"));
			if(jsonObject.has("tg"))
				entity.setTg(jsonObject.getInt("tg"));
			if(jsonObject.has("hdl"))
				entity.setHdl(jsonObject.getInt("hdl"));
			if(jsonObject.has("ldl"))
				entity.setLdl(jsonObject.getInt("ldl"));
			if(jsonObject.has("calc"))
				entity.setCalc(jsonObject.getInt("calc"));
			if(jsonObject.has("level"))
				entity.setLevel(jsonObject.getInt("level"));
			
			if(start)
				entity.setStart(1);
			else
				entity.setStart(0);
			if(end)
				entity.setEnd(1);
			else
				entity.setEnd(0);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a blood fat entity; unlike its siblings the null return sits after the catch block,
	 * but the result is the same: null on any envelope JSONException.
	 */
	public static BloodFatEventEntity EventJsonParse_BloodFat (JSONObject jsonObject)
	{
		try
		{
			// 从json里面获取各个字段
			BloodFatEventEntity entity = new BloodFatEventEntity();
			int dbid = jsonObject.getInt("dbid");
			String surveytime = jsonObject.getString("surveytime");
			int memberid = jsonObject.getInt("surveymemberid");
			int devdbid = jsonObject.has("devdbid") ? jsonObject.getInt("devdbid") : 0;
			int subdevid = jsonObject.has("subdevid") ? jsonObject.getInt("subdevid") : 0;
			int subdevuserid = jsonObject.has("subdevuserid") ? jsonObject.getInt("subdevuserid") : 0;
			int savetype = jsonObject.has("savetype") ? jsonObject.getInt("savetype") : 0;
			int devmodel = jsonObject.has("devmodel") ? jsonObject.getInt("devmodel") : 0;
			int guid = jsonObject.has("guid") ? jsonObject.getInt("guid") : 0;
			JSONObject surveymsgObj = jsonObject.getJSONObject("surveymsg");
			
			entity.setDbid(dbid);
			entity.setDevdbid(devdbid);
			entity.setSurveytime(surveytime);
			entity.setSurveyMemberID(memberid);
			entity.setSubdevid(subdevid);
			entity.setSubdevuserid(subdevuserid);
			entity.setSavetype(savetype);
			entity.setDevmodel(devmodel);
			entity.setGuid(guid);
			
			// When savetype is not 2, absent blood fat components are left unset by the helper,
			// not written as 0.
			if (2 == savetype)
			{
				CustomRecordEntity customRecordentity = EventJsonParse_CustomRecord(jsonObject);
				entity.setCustomRecordEntity(customRecordentity);
			}
			else
				EventJsonParse_BloodFat_MsgObj(entity, surveymsgObj);
			
			return entity;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Reads the same envelope as the other parsers and passes surveytime on to
	 * EventJsonParse_RopeSkip_MsgObj together with the "surveymsg" object.
	 */
	public static RopeSkipEventEntity EventJsonParse_RopeSkip (JSONObject jsonObject)
	{
		try
		{
			// 从json里面获取各个字段
			int dbid = jsonObject.getInt("dbid");
			String surveytime = jsonObject.getString("surveytime");
			int memberid = jsonObject.getInt("surveymemberid");
			int devdbid = jsonObject.has("devdbid") ? jsonObject.getInt("devdbid") : 0;
			int subdevid = jsonObject.has("subdevid") ? jsonObject.getInt("subdevid") : 0;
			int subdevuserid = jsonObject.has("subdevuserid") ? jsonObject.getInt("subdevuserid") : 0;
			int savetype = jsonObject.has("savetype") ? jsonObject.getInt("savetype") : 0;
			int devmodel = jsonObject.has("devmodel") ? jsonObject.getInt("devmodel") : 0;
			int guid = jsonObject.has("guid") ? jsonObject.getInt("guid") : 0;
			JSONObject surveymsgObj = jsonObject.getJSONObject("surveymsg");

			RopeSkipEventEntity entity = new RopeSkipEventEntity();
			entity.setDbid(dbid);
			entity.setDevdbid(devdbid);
			entity.setSurveytime(surveytime);
			entity.setSurveyMemberID(memberid);
			entity.setSubdevid(subdevid);
			entity.setSubdevuserid(subdevuserid);
			entity.setSavetype(savetype);
			entity.setDevmodel(devmodel);
			entity.setGuid(guid);

			if (2 == savetype)
			{
				CustomRecordEntity customRecordentity = EventJsonParse_CustomRecord(jsonObject);
				entity.setCustomRecordEntity(customRecordentity);
			}
			else
				EventJsonParse_RopeSkip_MsgObj(entity, surveymsgObj, surveytime);

			return entity;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * Builds one OverviewEntity summary from a record. The measurement type picks a branch that
	 * formats a display value and unit and, for most types, parses a detailed entity that is
	 * attached to the summary. Any JSONException in this method, including a missing type-specific
	 * key in "surveymsg", makes it return null.
	 */
	public static OverviewEntity surveyEventParse (Context context, JSONObject jsonObject)
	{
		try
		{
			// Each typed entity stays null unless its branch runs; the if-else chain below sets at
			// most one of them, while the custom record is set separately.
			BloodPressureEventEntity bloodpressureentity = null;
			BloodSugarEventEntity    bloodsugarentity    = null;
			GripEventEntity          gripentity          = null;
			UricAcidEventEntity       uricacidentity      = null;
			CholesterolEventEntity    cholesteroldentity  = null;
			BloodOxygenEventEntity   bloodoxygenentity   = null;
			TemperatureEventEntity   temperatureentity   = null;
			WeightEventEntity        weightentity        = null;
			RopeSkipEventEntity      ropeskipentity		 = null;
			BloodFatEventEntity      bloodfatentity		 = null;
			CustomRecordEntity       customrecordentity  = null;
			
			int  saveType		= jsonObject.has("savetype") ? jsonObject.getInt("savetype") : 0;
			int  devModel		= jsonObject.has("devmodel") ? jsonObject.getInt("devmodel") : 0;
			int  guid			= jsonObject.has("guid") ? jsonObject.getInt("guid") : 0;
			// The summary's level comes only from "surveymsg" for save types 0 and 1; the levels
			// the typed parsers compute are not copied here.
			int  level			= 0;

			String msg = "";
			
			// 从json里面获取各个字段
			int  dbid		= jsonObject.getInt("dbid");
			String surveytime   = jsonObject.getString("surveytime");
			int  memberid	 	= jsonObject.getInt("surveymemberid");
			int  devdbid	    = jsonObject.has("devdbid") ? jsonObject.getInt("devdbid") : 0;
			// subdevid and subdevuserid are copied from whichever typed entity is parsed. They
			// stay 0 for heart rate, stethoscope, electrocardiogram and unknown types, and for a
			// rejected blood oxygen reading.
			int  subdevid       = 0;
			int  subdevuserid   = 0;
			JSONObject surveymsgObj = jsonObject.getJSONObject("surveymsg");

			int  surveytype;
			String surveyrlt;
			String surveyunit;

			// Only save types 0 and 1 carry a reading type and keep the raw "surveymsg" JSON text
			// in msg; any other save type is treated as a custom record with type 0 and an empty
			// msg.
			if (saveType == 0 || saveType == 1)
			{
				surveytype	= surveymsgObj.getInt("type");
				if (surveymsgObj.has("level"))
					level			= surveymsgObj.getInt("level");
				
				msg = surveymsgObj.toString();
			}
			else
			{
				// 其他保存类型按自定义记录解析
				surveytype	= 0;
				
				// The custom record is attached straight to the summary; surveytype 0 is then
				// compared against the device constants below like any other value.
				customrecordentity = EventJsonParse_CustomRecord(jsonObject);
			}

			// Each branch compares the reading type with a DeviceModel constant and builds its
			// display string from the raw integers in "surveymsg"; for example systolic 120 and
			// diastolic 80 give "120/80".
			if (DeviceModel.HTC_NET_HEALTH_BLOOD_PRESSURE == surveytype)
			{
				// 血压
				surveyrlt = surveymsgObj.getInt("systolic") + "/" + surveymsgObj.getInt("diastolic");
				surveyunit = "mmHg";
				BloodPressureEventEntity bloodpressure = EventJsonParse_BloodPressure(jsonObject);
				bloodpressure.setDbid(dbid);
				bloodpressureentity = bloodpressure;
				subdevid = bloodpressureentity.getSubdevid();
				subdevuserid = bloodpressureentity.getSubdevuserid();
			}
			else if (DeviceModel.HTC_NET_HEALTH_BLOOD_GLUCOSE == surveytype)
			{
				// 血糖
				surveyrlt = "" + surveymsgObj.getInt("concentration") / 100.0f;
				// The concentration was divided by 100.0f, so 563 is shown as "5.63" instead of
				// being truncated.
				surveyunit = "mmol/L";
				BloodSugarEventEntity bloodsugar = EventJsonParse_BloodSugar(jsonObject);
				bloodsugar.setDbid(dbid);
				bloodsugarentity = bloodsugar;
				subdevid = bloodsugarentity.getSubdevid();
				subdevuserid = bloodsugarentity.getSubdevuserid();
			}
			else if (DeviceModel.HTC_NET_HEALTH_BLOOD_OXYGEN == surveytype)
			{
				// 血氧
				surveyrlt = "" + surveymsgObj.getInt("saturation");
				surveyunit = "%";
				BloodOxygenEventEntity boloodoxygen = EventJsonParse_BloodOxygen(jsonObject, 4);
				
				// Only blood oxygen is null-checked, because its parser also returns null for a
				// non-positive pulserate or saturation; the summary is then still built with the
				// saturation text but no oxygen entity.
				if(boloodoxygen != null)
				{
					boloodoxygen.setDbid(dbid);
					bloodoxygenentity = boloodoxygen;
					subdevid = bloodoxygenentity.getSubdevid();
					subdevuserid = bloodoxygenentity.getSubdevuserid();
				}
			}
			else if (DeviceModel.HTC_NET_HEALTH_HEART_RATE == surveytype)
			{
				// 心率
				surveyrlt = "" + surveymsgObj.getInt("heartrate");
				// Heart rate shows the raw integer and attaches no typed entity.
				surveyunit = "/min";
			}
			else if (DeviceModel.HTC_NET_HEALTH_TEMPERATURE == surveytype)
			{
				// 温度
				float temperature = surveymsgObj.getInt("temperature");
				// The int is widened to float before dividing by 100, so 3650 is shown as "36.5"
				// instead of a truncated 36.
				surveyrlt = "" + temperature / 100;
				surveyunit = "℃";
				
				TemperatureEventEntity temperate = EventJsonParse_Temperature(jsonObject);
				temperate.setDbid(dbid);
				temperatureentity = temperate;
				subdevid = temperatureentity.getSubdevid();
				subdevuserid = temperatureentity.getSubdevuserid();
			}
			else if (DeviceModel.HTC_NET_HEALTH_DYNAMOMETER == surveytype)
			{
				// 握力
				float grip = surveymsgObj.getInt("gripstrength");
				// Same float scaling as temperature: 2530 is shown as "25.3".
				surveyrlt = "" + grip / 100;
				surveyunit = "kg";
				
				GripEventEntity grips = EventJsonParse_Grip(jsonObject);
				grips.setDbid(dbid);
				gripentity = grips;
				subdevid = gripentity.getSubdevid();
				subdevuserid = gripentity.getSubdevuserid();
			}
			else if (DeviceModel.HTC_NET_HEALTH_STETHOSCOPE == surveytype)
			{
				// 心律失常提醒
				if (surveymsgObj.getInt("arrhythmia") == 1)
					surveyrlt = context.getString(R.string.arrhythmia);
				else
					surveyrlt = context.getString(R.string.normalheartrate);
				// Only an "arrhythmia" value of exactly 1 selects the arrhythmia text; any other
				// integer shows the normal-rate string from the app resources.
				surveyunit = "";
			}
			else if (DeviceModel.HTC_NET_HEALTH_ELECTROCARDIOGRAM == surveytype)
			{
				// The electrocardiogram type gives empty text and unit and attaches no typed
				// entity.
				surveyrlt = "";
				surveyunit = "";
			}
			else if (DeviceModel.HTC_NET_HEALTH_BODY_SCALE == surveytype)
			{
				// 体重
				float weight = surveymsgObj.getInt("weight");
				// Float division keeps the decimal, so 6500 is shown as "65.0".
				surveyrlt = "" + weight / 100;
				surveyunit = "kg";
				
				WeightEventEntity weights = EventJsonParse_Weight(jsonObject);
				weights.setDbid(dbid);
				weightentity = weights;
				subdevid = weightentity.getSubdevid();
				subdevuserid = weightentity.getSubdevuserid();
			}
			else if (DeviceModel.HTC_NET_HEALTH_CHOLESTEROL == surveytype)
			{
				// 胆固醇
				float cholesterol = surveymsgObj.getInt("concentration");
				// Scaled like the blood sugar display, so 480 is shown as "4.8".
				surveyrlt = "" + cholesterol / 100;
				surveyunit = "mmol/L";

				CholesterolEventEntity cholesterolentity = EventJsonParse_Cholesterol(jsonObject);
				cholesterolentity.setDbid(dbid);
				cholesteroldentity = cholesterolentity;
				subdevid = cholesteroldentity.getSubdevid();
				subdevuserid = cholesteroldentity.getSubdevuserid();
			}
			else if (DeviceModel.HTC_NET_HEALTH_URIC_ACID == surveytype)
			{
				// 尿酸
				surveyrlt = "" + surveymsgObj.getInt("concentration");
				// Uric acid is shown unscaled, unlike the other concentrations.
				surveyunit = "umol/L";

				UricAcidEventEntity uricacidentity_ = EventJsonParse_UricAcid(jsonObject);
				uricacidentity_.setDbid(dbid);
				uricacidentity = uricacidentity_;
				subdevid = uricacidentity.getSubdevid();
				subdevuserid = uricacidentity.getSubdevuserid();
			}
			else if (DeviceModel.HTC_NET_HEALTH_ROPE_SKIP == surveytype)
			{
				// 跳绳
				surveyrlt = "" + surveymsgObj.getInt("jumpnum");
				// Rope skip shows the raw jump count with no unit; the split duration lives only
				// in the typed entity.
				surveyunit = "";

				RopeSkipEventEntity ropeskipentity_ = EventJsonParse_RopeSkip(jsonObject);
				ropeskipentity_.setDbid(dbid);
				ropeskipentity = ropeskipentity_;
				subdevid = ropeskipentity.getSubdevid();
				subdevuserid = ropeskipentity.getSubdevuserid();
			}
			else if(DeviceModel.HTC_NET_HEALTH_BLOOD_FAT == surveytype)
			{
				// The display needs "calc", so a blood fat record without it fails here with a
				// JSONException even though EventJsonParse_BloodFat_MsgObj treats calc as
				// optional.
				float bloodfat = surveymsgObj.getInt("calc");
				surveyrlt = "" + bloodfat / 100;
				surveyunit = "";

				BloodFatEventEntity bloodfatentity_ = EventJsonParse_BloodFat(jsonObject);
				bloodfatentity_.setDbid(dbid);
				bloodfatentity = bloodfatentity_;
				subdevid = bloodfatentity.getSubdevid();
				subdevuserid = bloodfatentity.getSubdevuserid();
				
			}
			else
			{
				// 未知类型
				surveyrlt = "";
				// Unknown types, including the 0 used for custom records when no constant matches
				// it, give empty text and unit.
				surveyunit = "";
			}
			

			// The summary takes dbid, devdbid, surveytime and member id from this method's own
			// reads, not from the typed entity.
			OverviewEntity overviewentity = new OverviewEntity();
			overviewentity.setDbid(dbid);
			overviewentity.setDevdbid(devdbid);
			overviewentity.setSurveytime(surveytime);
			overviewentity.setSurveytype(surveytype);
			overviewentity.setSurveyRlt(surveyrlt);
			overviewentity.setSurveyMsg(msg);
			overviewentity.setSurveyUnit(surveyunit);
			overviewentity.setSurveymemberid(memberid);
			overviewentity.setSubdevid(subdevid);
			overviewentity.setSubdevuserid(subdevuserid);
			// All eleven entity slots are always written, most of them null; readers should test
			// for a non-null entity instead of relying on surveytype alone, since blood oxygen can
			// be null for its own type.
			overviewentity.setBloodPressureEventEntity(bloodpressureentity);
			overviewentity.setBloodSugarEventEntity(bloodsugarentity);
			overviewentity.setBloodOxygenEventEntity(bloodoxygenentity);
			overviewentity.setGripEventEntity(gripentity);
			overviewentity.setTemperatureEventEntity(temperatureentity);
			overviewentity.setWeightEventEntity(weightentity);
			overviewentity.setCholesterolEventEntity(cholesteroldentity);
			overviewentity.setUricAcidEventEntity(uricacidentity);
			overviewentity.setRopeSkipEventEntity(ropeskipentity);
			overviewentity.setBloodFatEventEntity(bloodfatentity);
			overviewentity.setCustomRecordEntity(customrecordentity);
			
			// Save type, device model and guid come from this method's own optional reads, each
			// defaulting to 0.
			overviewentity.setSavetype(saveType);
			overviewentity.setDevmodel(devModel);
			overviewentity.setGuid(guid);
			overviewentity.setLevel(level);
			
			return overviewentity;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// Reached only after a JSONException was caught and printed.
		return null;
	}

}
