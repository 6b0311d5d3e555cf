/*
 * Stores survey history overview rows in a local SQLite database through SQLiteOpenHelper, using
 * one table keyed by dbid and scoped per member by surveymemberid. Each public method opens its
 * own readable or writable handle and does one query or one change, with writes wrapped in a
 * transaction. Each method closes its handle in finally, so calls share no open connection or
 * cursor. Exceptions are caught: writes and the existence check report them as false, and the list
 * query reports them as null. Reads map rows to SurveyHistoryOverviewEntity through a single
 * parser that looks columns up by name.
 */
package com.belvolix.health.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belvolix.health.entity.SurveyHistoryOverviewEntity;

import java.util.ArrayList;
import java.util.List;

public class DBUntil extends SQLiteOpenHelper {
    private static final String TAG = "DBUntil";
    /**
     * Raising DB_VERSION makes the helper call onUpgrade for existing databases; onCreate runs
     * only when the database file does not exist yet.
     */
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "httelemedicine.db";
    public static final String TABLE_NAME_SURVEYHISTORYOVERVIEW = "surveyhistoryoverview";


    /**
     * Projection for querySurveyHistoryOverview; it must list every column that
     * parseSurveyHistoryOverview reads, because getColumnIndex returns -1 for a name that is not
     * in the cursor.
     */
    private final String[] COLUMNS_SURVEYHISTORYOVERVIEW = {"dbid","devdbid","surveytime","surveymsg","surveytype","surveymemberid"};


    public DBUntil(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs once, when the database file is first created; the table is made with five columns, and
     * the ALTER below adds surveymemberid as the sixth, matching COLUMNS_SURVEYHISTORYOVERVIEW.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //问卷调查历史总览
        String sql = "create table if not exists " + TABLE_NAME_SURVEYHISTORYOVERVIEW + " (" +
                "dbid integer primary key, " +
                "devdbid integer, " +
                "surveytime text, " +
                "surveymsg text, " +
                "surveytype integer)";
        db.execSQL(sql);

        // surveymemberid has no constraint, so it can hold NULL; every method below filters or
        // writes by it.
        String upgradeSql = "ALTER TABLE " + TABLE_NAME_SURVEYHISTORYOVERVIEW + " ADD COLUMN " + " surveymemberid INTEGER";
        db.execSQL(upgradeSql);
    }

    /**
     * Empty, so a version change leaves existing tables and rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }







    //问卷调查历史记录总览 记录查询
    public boolean isExistSurveyHistoryOverview(int dbid, int surveymemberid)
    {
        // Counts rows that match both dbid and member; because dbid is the primary key, the count
        // can only be 0 or 1.
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;

        try {
            sqLiteDatabase = getReadableDatabase();
            // COUNT always yields one row, so moveToFirst succeeds even when nothing matches, and
            // the count then reads 0.
            cursor = sqLiteDatabase.query(TABLE_NAME_SURVEYHISTORYOVERVIEW, new String[]{"COUNT(dbid)"},
                    "dbid = ? and surveymemberid=?", new String[]{String.valueOf(dbid), String.valueOf(surveymemberid)}, null, null, null);
            int count = 0;
            if (cursor.moveToFirst()){
                count = cursor.getInt(0);
            }
            if (count > 0){
                return true;
            }else {
                return false;
            }
        }catch (Exception e){
            // Any failure, including a database that cannot be opened, reads as "not present", so
            // a caller cannot tell an error from a missing row.
            return false;
        }finally {
            if (cursor != null){
                cursor.close();
            }
            if (sqLiteDatabase != null){
                // Closing the database here means the next call reopens it through the helper.
                sqLiteDatabase.close();
            }
        }
    }

    //问卷调查历史记录总览 数据插入
    public boolean insertSurveyHistoryOverview(int dbid,int devdbid, String surveytime, String surveymsg,int surveytype, int surveymemberid){
        // A dbid that already exists gives false, because insertOrThrow raises
        // SQLiteConstraintException on the primary-key clash instead of returning -1.
        SQLiteDatabase sqLiteDatabase = null;

        try {
            sqLiteDatabase = getWritableDatabase();
            sqLiteDatabase.beginTransaction();

            ContentValues contentValues = new ContentValues();

            contentValues.put("dbid", dbid);
            contentValues.put("devdbid", devdbid);
            contentValues.put("surveytime", surveytime);
            contentValues.put("surveymsg", surveymsg);
            contentValues.put("surveytype", surveytype);
            contentValues.put("surveymemberid", surveymemberid);
            sqLiteDatabase.insertOrThrow(TABLE_NAME_SURVEYHISTORYOVERVIEW, null, contentValues);

            // Without this mark, endTransaction in finally rolls the insert back.
            sqLiteDatabase.setTransactionSuccessful();
        }catch (SQLiteConstraintException e) {
            Log.d(TAG,e.getMessage());
            return false;
        }catch (Exception e){
            Log.d(TAG,e.getMessage());
            return false;
        }finally {
            if (sqLiteDatabase != null){
                // endTransaction runs on both success and failure and commits only if
                // setTransactionSuccessful was reached; it must come before close.
                sqLiteDatabase.endTransaction();
                sqLiteDatabase.close();
            }
        }
        return true;
    }

    //问卷调查历史记录总览 数据删除(按照类型和成员删除)
    public boolean deleteSurveyHistoryOverview(int surveytype, int surveymemberid){
        // Returns true even when no row matches; only an exception gives false.
        SQLiteDatabase sqLiteDatabase = null;

        try {
            sqLiteDatabase = getWritableDatabase();
            sqLiteDatabase.beginTransaction();

            sqLiteDatabase.delete(TABLE_NAME_SURVEYHISTORYOVERVIEW,
                    "surveytype = ? and surveymemberid=?",new String[]{String.valueOf(surveytype),String.valueOf(surveymemberid)});

            sqLiteDatabase.setTransactionSuccessful();
        }catch (Exception e){
            return false;
        }finally {
            if (sqLiteDatabase != null){
                sqLiteDatabase.endTransaction();
                sqLiteDatabase.close();
            }
        }
        return true;
    }

    //问卷调查历史记录删除(按照id删除)
    public boolean deleteSurveyHistoryOverviewByDBID(int dbid){

        SQLiteDatabase sqLiteDatabase = null;

        try {
            sqLiteDatabase = getWritableDatabase();
            sqLiteDatabase.beginTransaction();

            // Filters on dbid alone, so the record is removed whatever member it belongs to.
            sqLiteDatabase.delete(TABLE_NAME_SURVEYHISTORYOVERVIEW,
                    "dbid = ?",new String[]{String.valueOf(dbid)});

            sqLiteDatabase.setTransactionSuccessful();
        }catch (Exception e){
            return false;
        }finally {
            if (sqLiteDatabase != null){
                sqLiteDatabase.endTransaction();
                sqLiteDatabase.close();
            }
        }
        return true;
    }

    //问卷调查调查记录总览 清空
    public boolean clearSurveyHistoryOverview(int surveymemberid){

        SQLiteDatabase sqLiteDatabase = null;

        try {
            sqLiteDatabase = getWritableDatabase();
            sqLiteDatabase.beginTransaction();

            // Removes every survey type for this member in one statement.
            sqLiteDatabase.delete(TABLE_NAME_SURVEYHISTORYOVERVIEW,"surveymemberid=?",new String[]{String.valueOf(surveymemberid)});

            sqLiteDatabase.setTransactionSuccessful();
        }catch (Exception e){
            return false;
        }finally {
            if (sqLiteDatabase != null){
                sqLiteDatabase.endTransaction();
                sqLiteDatabase.close();
            }
        }
        return true;
    }

    //问卷调查调查记录总览 游标数据解析
    private SurveyHistoryOverviewEntity parseSurveyHistoryOverview (Cursor cursor){
        // Reads the row the cursor currently points at and never moves the cursor; the caller
        // controls iteration.
        SurveyHistoryOverviewEntity surveyHistoryOverviewEntity = new SurveyHistoryOverviewEntity();
        surveyHistoryOverviewEntity.setDbid(cursor.getInt(cursor.getColumnIndex("dbid")));
        surveyHistoryOverviewEntity.setDevdbid(cursor.getInt(cursor.getColumnIndex("devdbid")));
        surveyHistoryOverviewEntity.setSurveytime(cursor.getString( cursor.getColumnIndex("surveytime")));
        surveyHistoryOverviewEntity.setSurveymsg(cursor.getString( cursor.getColumnIndex("surveymsg")));
        surveyHistoryOverviewEntity.setSurveytype(cursor.getInt( cursor.getColumnIndex("surveytype")));
        surveyHistoryOverviewEntity.setSurveymemberid(cursor.getInt( cursor.getColumnIndex("surveymemberid")));
        return surveyHistoryOverviewEntity;
    }

    //问卷调查调查记录总览 数据查询
    public List<SurveyHistoryOverviewEntity> querySurveyHistoryOverview(int surveytype, int surveymemberid){
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            sqLiteDatabase = getReadableDatabase();
            // surveytime is a text column, so "desc" orders by string comparison and gives
            // newest-first only if the stored text sorts the same way as time.
            cursor = sqLiteDatabase.query(TABLE_NAME_SURVEYHISTORYOVERVIEW, COLUMNS_SURVEYHISTORYOVERVIEW,
                    "surveytype=? and surveymemberid=?",new String[]{String.valueOf(surveytype),String.valueOf(surveymemberid)},
                    null, null, "surveytime desc");
            // An empty result returns null rather than an empty list, and so does any exception,
            // so callers must check for null.
            if (cursor.getCount() <= 0){
                return null;
            }

            List<SurveyHistoryOverviewEntity> result = new ArrayList<>(cursor.getCount());
            // A fresh cursor sits before the first row, so the first moveToNext lands on row one.
            while (cursor.moveToNext()){
                result.add(parseSurveyHistoryOverview(cursor));
            }
            return result;
        }catch (Exception e){
            return null;
        }finally {
            if (cursor != null){
                cursor.close();
            }
            if (sqLiteDatabase != null){
                sqLiteDatabase.close();
            }
        }
    }


}
