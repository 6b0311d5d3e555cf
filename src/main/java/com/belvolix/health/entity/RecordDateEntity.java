/*
 * Holds the records of one history card: a date string, the save type, a card-wide selection flag
 * and eleven typed record lists. The lists are created empty with the object and have getters but
 * no setters. A caller therefore fills a card by adding to the list the getter returns, and each
 * getter hands out the stored list itself. A screen uses only the list that matches its record
 * type, so the other lists simply stay empty.
 */
package com.belvolix.health.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One card of a history list: the records of one date and save type. Each screen fills only the
 * list of its own record type; the lists start empty so records can be added right away.
 */
public class RecordDateEntity {
    /**
     * date has no initializer, so it is null until setDate is called.
     */
    private String date;        // 日期，如 "2020-01-31"
    /**
     * Stays 0 until a caller sets it from the first record placed on the card.
     */
    private int savetype = 0;   // 卡片中第一条记录的保存类型
    private boolean checked = false;    // 整张卡片是否被筛选选中

    /**
     * None of these lists can be replaced, so a card's contents change only through the list
     * objects returned below.
     */
    private List<OverviewEntity> overviewEntityList = new ArrayList<>();
    private List<BloodPressureEventEntity> bloodPressureEventList = new ArrayList<>();
    private List<BloodSugarEventEntity> bloodSugarEventList = new ArrayList<>();
    private List<BloodOxygenEventEntity> bloodOxygenEventList = new ArrayList<>();
    private List<TemperatureEventEntity> temperatureEventList = new ArrayList<>();
    private List<GripEventEntity> gripEventList = new ArrayList<>();
    private List<WeightEventEntity> weightEventList = new ArrayList<>();
    private List<CholesterolEventEntity> cholesterolEventList = new ArrayList<>();
    private List<UricAcidEventEntity> uricAcidEventList = new ArrayList<>();
    private List<RopeSkipEventEntity> ropeSkipEventList = new ArrayList<>();
    private List<BloodFatEventEntity> bloodFatEventList = new ArrayList<>();

    /**
     * Returns null for a card whose date was never set.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getSavetype() {
        return savetype;
    }

    public void setSavetype(int savetype) {
        this.savetype = savetype;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * This and every list getter below return the stored list, not a copy, so adding to the result
     * changes this card.
     */
    public List<OverviewEntity> getOverviewEntityList() {
        return overviewEntityList;
    }

    public List<BloodPressureEventEntity> getBloodPressureEventList() {
        return bloodPressureEventList;
    }

    public List<BloodSugarEventEntity> getBloodSugarEventList() {
        return bloodSugarEventList;
    }

    public List<BloodOxygenEventEntity> getBloodOxygenEventList() {
        return bloodOxygenEventList;
    }

    public List<TemperatureEventEntity> getTemperatureEventList() {
        return temperatureEventList;
    }

    public List<GripEventEntity> getGripEventList() {
        return gripEventList;
    }

    public List<WeightEventEntity> getWeightEventList() {
        return weightEventList;
    }

    public List<CholesterolEventEntity> getCholesterolEventList() {
        return cholesterolEventList;
    }

    public List<UricAcidEventEntity> getUricAcidEventList() {
        return uricAcidEventList;
    }

    public List<RopeSkipEventEntity> getRopeSkipEventList() {
        return ropeSkipEventList;
    }

    public List<BloodFatEventEntity> getBloodFatEventList() {
        return bloodFatEventList;
    }
}
