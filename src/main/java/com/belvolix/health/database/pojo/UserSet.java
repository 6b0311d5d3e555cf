/*
 * Holds one stored user setting: the measuring member, a linked record guid, an int setting type
 * code, setting text and content. Extending LitePalSupport lets LitePal save and load instances;
 * apart from toString, the class has no logic.
 */
package com.belvolix.health.database.pojo;

import org.litepal.crud.LitePalSupport;

public class UserSet extends LitePalSupport {

    private int dbid;        //数据库ID
    private int guid;          //测量记录ID
    private int surveymemberid;  //测量人ID
    /**
     * Plain int code; nothing in this class limits which values are allowed.
     */
    private int settype;         //设置类型
    private String setinfo;      //设置信息
    private String content;              //测量内容

    public int getDbid() {
        return dbid;
    }

    public void setDbid(int dbid) {
        this.dbid = dbid;
    }

    public int getGuid() {
        return guid;
    }

    public void setGuid(int guid) {
        this.guid = guid;
    }

    public int getSurveymemberid() {
        return surveymemberid;
    }

    public void setSurveymemberid(int surveymemberid) {
        this.surveymemberid = surveymemberid;
    }

    public int getSettype() {
        return settype;
    }

    public void setSettype(int settype) {
        this.settype = settype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // Prints setinfo but not content, so a record's content must be read through getContent
        // when checking stored data.
        return "userset{" +
                "dbid=" + dbid +
                ", guid=" + guid +
                ", surveymemberid=" + surveymemberid +
                ", settype=" + settype +
                ", setinfo='" + setinfo + '\'' +
                '}';
    }
}
