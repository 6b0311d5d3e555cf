/*
 * Thin LitePal wrappers for SurveyMember rows that find one member by dbid, list all members,
 * delete one or all, and save one member or a list. Nothing is cached, so each call goes to the
 * database.
 */
package com.belvolix.health.database.util;

import com.belvolix.health.database.pojo.SurveyMember;

import java.util.List;

import org.litepal.LitePal;

public class LocalMember {

    public static SurveyMember findMember(int dbid) {
        return LitePal.where("dbid=?", dbid + "").findFirst(SurveyMember.class);
    }

    public static List<SurveyMember> findAllMember() {
        return LitePal.findAll(SurveyMember.class);
    }

    public static int delMember(int dbid) {
        // Returns the count of deleted rows, so zero means no member had that dbid.
        return LitePal.deleteAll(SurveyMember.class, "dbid=?", dbid + "");
    }

    public static int delAllMember() {
        return LitePal.deleteAll(SurveyMember.class);
    }

    public static boolean save(SurveyMember member) {
        return member.save();
    }

    public static boolean save(List<SurveyMember> members) {
        return LitePal.saveAll(members);
    }

}
