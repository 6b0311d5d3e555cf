/*
 * Reads, deletes and saves UserSet rows keyed by surveymemberid and settype, and uses a one-shot
 * flag that makes the next batch save clear the whole table first. init() sets the flag and
 * saveUserSets uses it up, so calling init and then saving replaces all settings with the new
 * list.
 */
package com.belvolix.health.database.util;

import com.belvolix.health.database.pojo.UserSet;

import java.util.List;

import org.litepal.LitePal;

public class LocalUserSet {

    private static boolean init = false;

    public static List<UserSet> findUserSet() {
        return LitePal.findAll(UserSet.class);
    }

    public static UserSet findUserSet(int surveymemberid, int settype) {
        return LitePal.where("surveymemberid = ? AND settype = ?", surveymemberid + "", settype + "").findFirst(UserSet.class);
    }

    public static int delAllUserSet() {
        return LitePal.deleteAll(UserSet.class);
    }

    public static int delUserSets(int surveymemberid) {
        return LitePal.deleteAll(UserSet.class, "surveymemberid=?", surveymemberid + "");
    }

    public static boolean saveUserSets(List<UserSet> userSets) {
        if (init) {
            delAllUserSet();
            // Reset right after the wipe, so later saves add to or update the table without
            // deleting it again.
            init = false;
        }
        return LitePal.saveAll(userSets);
    }

    // 强制刷新：下次保存前清空全部设置
    public static void init() {
        init = true;
    }

}
