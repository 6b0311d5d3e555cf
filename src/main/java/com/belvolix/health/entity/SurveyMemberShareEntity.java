/*
 * Describes one share entry of a measured member: ids, a share type code, the account's login
 * name, nickname, phone number and avatar string, plus a held Bitmap and a list of shared survey
 * types. These are the items SurveyMemberEntity keeps in list_ShareEntity; every method is a plain
 * accessor on a package-private field, and no constructor is declared, so ints start at 0 and
 * strings and the bitmap at null.
 */
package com.belvolix.health.entity;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class SurveyMemberShareEntity {
    int dbid;
    int surveymemberid;
    int sharetype;
    String account_loginname;
    String account_nickname;
    String account_phonenum;
    String account_avator;//头像
    Bitmap account_bitmap;
    /**
     * Public and created empty, with no accessor, so callers add ShareSurveyTypeEntity items to it
     * directly; each share entry owns its own list.
     */
    public List<ShareSurveyTypeEntity> shareSurveyTypeEntityList=new ArrayList<>();

    public int getDbid() {
        return dbid;
    }

    public void setDbid(int dbid) {
        this.dbid = dbid;
    }

    public int getSurveymemberid() {
        return surveymemberid;
    }

    public void setSurveymemberid(int surveymemberid) {
        this.surveymemberid = surveymemberid;
    }

    public int getSharetype() {
        return sharetype;
    }

    public void setSharetype(int sharetype) {
        this.sharetype = sharetype;
    }

    public String getAccount_loginname() {
        return account_loginname;
    }

    public void setAccount_loginname(String account_loginname) {
        this.account_loginname = account_loginname;
    }

    public String getAccount_nickname() {
        return account_nickname;
    }

    public void setAccount_nickname(String account_nickname) {
        this.account_nickname = account_nickname;
    }

    public String getAccount_phonenum() {
        return account_phonenum;
    }

    public void setAccount_phonenum(String account_phonenum) {
        this.account_phonenum = account_phonenum;
    }

    public String getAccount_avator() {
        return account_avator;
    }

    public void setAccount_avator(String account_avator) {
        this.account_avator = account_avator;
    }

    public Bitmap getAccount_bitmap() {
        return account_bitmap;
    }

    public void setAccount_bitmap(Bitmap account_bitmap) {
        this.account_bitmap = account_bitmap;
    }
}
