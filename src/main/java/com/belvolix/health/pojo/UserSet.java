package com.belvolix.health.pojo;

/**
 * One user setting from the getUserSet reply, kept in memory: settype (1 overview cards, 2 home
 * tabs, …) and setinfo as JSON text. The LitePal copy is database.pojo.UserSet.
 */
public class UserSet {
    private int settype;        // 设置类型
    private String setinfo;     // 设置信息

    public UserSet(int settype, String setinfo) {
        this.settype = settype;
        this.setinfo = setinfo;
    }

    public int getSetType() {
        return settype;
    }

    public String getSetInfo() {
        return setinfo;
    }
}
