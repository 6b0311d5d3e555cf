/*
 * A plain LitePal model: each private field maps to a column, and getters and setters are its only
 * code. guid and age have setters but no getters here, so this class only writes them.
 */
package com.belvolix.health.database.pojo;

import org.litepal.crud.LitePalSupport;

/**
 * @Description: 成员表
 * One LitePal row per survey member, kept for the offline login. content holds the member's whole
 * JSON from the server, and member changes are found by comparing it.
 */
public class SurveyMember extends LitePalSupport {

    /**
     * A plain int with a default of 0, so a row saved before setDbid holds 0.
     */
    private int dbid;            //成员ID
    private int guid;            //账户ID
    private int shareid;         //分享ID，本账户的成员为 -1
    private String avator;       //头像
    private String nickname;     //昵称
    private int sex;             //性别，0 男
    /**
     * Height and weight are whole numbers only; any fraction must be dropped or scaled before it
     * is stored.
     */
    private int height;          //身高
    private int weight;          //体重
    private int age;             //年龄
    /**
     * The birth date is kept as three separate ints, and any part never set stays 0.
     */
    private int birthdate_year;  //出生年
    private int birthdate_month; //出生月
    private int birthdate_day;   //出生日
    private String content;      //成员的 JSON 内容

    public int getDbid() {
        return dbid;
    }

    /**
     * dbid is this class's own field, separate from the id column that LitePal manages.
     */
    public void setDbid(int dbid) {
        this.dbid = dbid;
    }

    public void setGuid(int guid) {
        this.guid = guid;
    }

    public int getShareid() {
        return shareid;
    }

    public void setShareid(int shareid) {
        this.shareid = shareid;
    }

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getBirthdate_year() {
        return birthdate_year;
    }

    public void setBirthdate_year(int birthdate_year) {
        this.birthdate_year = birthdate_year;
    }

    public int getBirthdate_month() {
        return birthdate_month;
    }

    public void setBirthdate_month(int birthdate_month) {
        this.birthdate_month = birthdate_month;
    }

    public int getBirthdate_day() {
        return birthdate_day;
    }

    public void setBirthdate_day(int birthdate_day) {
        this.birthdate_day = birthdate_day;
    }

    public String getContent() {
        return content;
    }

    /**
     * The text is not checked; it is stored as given, even when null.
     */
    public void setContent(String content) {
        this.content = content;
    }
}
