package com.belvolix.health.database.util;

import com.belvolix.health.database.pojo.OverviewRecord;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.litepal.LitePal;

public class LocalOverviewRecord {

    /**
     * Set by init() and consumed by the next saveOverviewRecord call, so only one save clears the
     * table.
     */
    private static boolean init = false;

    /** Runs wipes and saves one at a time, in the order they were requested. */
    private static final ExecutorService SAVE_EXECUTOR = Executors.newSingleThreadExecutor();

    public static int delAllOverviewRecord() {
        return LitePal.deleteAll(OverviewRecord.class);
    }

    public static OverviewRecord findOverviewRecord(int dbid, int surveymemberid) {
        return LitePal.where("onlyId = ?", OnlyIdUntil.getOnlyId(dbid, surveymemberid)).findFirst(OverviewRecord.class);
    }

    public static List<OverviewRecord> findOverviewRecordBySurveyMemberId(int surveymemberid) {
        return LitePal.where("surveymemberid=? ", surveymemberid + "").find(OverviewRecord.class);
    }

    public static void saveOverviewRecord(List<OverviewRecord> records) {
        // The wipe is queued on the save thread after earlier saves and before this one, so new rows
        // are never deleted by it.
        if (init) {
            SAVE_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    delAllOverviewRecord();
                }
            });
            init = false;
        }
        for (OverviewRecord or : records) {
            // Each record gets its onlyId before saving so that later onlyId lookups can find it.
            or.setOnlyId(OnlyIdUntil.getOnlyId(or));
        }
        // Returns at once, and saving runs on a background thread, so the rows may not be stored yet
        // when this method returns.
        SAVE_EXECUTOR.execute(new OverviewRecordSaveRunnable(records));
    }

    public static int delOverviewRecords(int surveymemberid) {
        return LitePal.deleteAll(OverviewRecord.class, "surveymemberid = ?", surveymemberid + "");
    }

    // 强制刷新：下次保存前清空全部记录
    public static void init() {
        init = true;
    }

    static class OverviewRecordSaveRunnable implements Runnable {

        private final List<OverviewRecord> records;

        public OverviewRecordSaveRunnable(List<OverviewRecord> records) {
            this.records = records;
        }

        @Override
        public void run() {
            for (OverviewRecord or : records) {
                OverviewRecord tempOverviewRecord = LocalOverviewRecord.findOverviewRecord(or.getDbid(), or.getSurveymemberid());
                if (tempOverviewRecord == null) {
                    or.save();
                } else if (!or.getContent().equals(tempOverviewRecord.getContent())) {
                    tempOverviewRecord.delete();
                    or.save();
                }
            }
        }

    }
}
