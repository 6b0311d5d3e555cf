package com.belvolix.health.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A survey in progress, keyed by sub-device, survey type and member. NetParse.surveyReport adds
 * each real-time reading to the list of its type (3 blood oxygen, 5 temperature) until the
 * report that ends it.
 */
public class RealTimeSurveyEntity {
    private int surveyType;     // 测量类型
    private int subDevID;       // 子设备ID，手机上报为 0
    private int surveyMemberID; // 测量人ID

    public List<BloodOxygenEventEntity> list_BloodOxygenEventEntity = new ArrayList<>();
    public List<TemperatureEventEntity> list_TemperatureEventEntity = new ArrayList<>();

    public int getSurveyType() {
        return surveyType;
    }

    public void setSurveyType(int surveyType) {
        this.surveyType = surveyType;
    }

    public int getSubDevID() {
        return subDevID;
    }

    public void setSubDevID(int subDevID) {
        this.subDevID = subDevID;
    }

    public int getSurveyMemberID() {
        return surveyMemberID;
    }

    public void setSurveyMemberID(int surveyMemberID) {
        this.surveyMemberID = surveyMemberID;
    }
}
