/*
 * Writes detail records in the background on one shared single-thread executor, so saves run one
 * at a time in submission order. Each save wraps a copy of the list in a runnable. The runnable
 * loads stored rows with the same onlyIds, updates those whose content differs, inserts those not
 * found and skips unchanged ones, then writes the batch with LitePal.saveAll. A caller can pass a
 * CountDownLatch to wait, then read isSuccess on the returned runnable.
 */
package com.belvolix.health.database.record_detail;

import com.belvolix.health.database.MyStringJoiner;
import com.belvolix.health.database.pojo.SurveyRecordDetail;
import com.belvolix.health.database.util.OnlyIdUntil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.litepal.LitePal;

public class SaveDetailRecord {
    /**
     * One worker thread with a queue of tasks, so two saves never read and write the table at the
     * same time.
     */
    private static final ExecutorService singlePool = Executors.newSingleThreadExecutor();

    /**
     * Without a latch the caller gets no completion signal, and isSuccess reads false until run
     * has finished.
     */
    public static SaveDetailRecordRunnable save(List<SurveyRecordDetail> recordDetails) {
        return save(recordDetails, null);
    }

    public static SaveDetailRecordRunnable save(List<SurveyRecordDetail> recordDetails, CountDownLatch latch) {
        SaveDetailRecordRunnable runnable = new SaveDetailRecordRunnable(recordDetails, latch);
        singlePool.execute(runnable);
        return runnable;
    }

    public static class SaveDetailRecordRunnable implements Runnable {
        private static final String TAG = "DetailRecordSaveRunnable";
        private final static String CONDITION_START = "onlyId IN ";
        /**
         * Stays false if saveAll returns false or if run throws before reaching it.
         */
        private boolean success = false;
        /**
         * Copied at construction so later changes to the caller's list do not affect the save; a
         * null input becomes an empty list.
         */
        private final List<SurveyRecordDetail> recordDetails = new ArrayList<>();
        private final CountDownLatch latch;

        public SaveDetailRecordRunnable(List<SurveyRecordDetail> recordDetails, CountDownLatch latch) {
            this.latch = latch;
            if (recordDetails != null) {
                this.recordDetails.addAll(recordDetails);
            }
        }

        public boolean isSuccess() {
            return success;
        }

        @Override
        public void run() {
            // The finally block counts the latch down even when the lookup or save throws, so a
            // waiting caller is not left blocked.
            try {
            List<String> findOnlyIds = new ArrayList<String>();
            for (SurveyRecordDetail recordDetail : recordDetails) {
                findOnlyIds.add(recordDetail.getOnlyId());
            }
            // One sorted fetch followed by a binary search per record, instead of a query per
            // record.
            List<SurveyRecordDetail> dbRecordDetails = findRecordDetail(findOnlyIds);
            List<SurveyRecordDetail> storeData = new ArrayList<>();
            for (SurveyRecordDetail recordDetail : recordDetails) {
                SurveyRecordDetail foundDetail = binarySearch(dbRecordDetails, recordDetail.getOnlyId());
                boolean find = foundDetail != null;
                // A record with null content throws here when a stored row is found.
                boolean modify = find && !recordDetail.getContent().equals(foundDetail.getContent());
                if (modify) {
                    // Copies every incoming field onto the loaded row so the object saved below
                    // carries the new values; onlyId is rebuilt from the record's fields rather
                    // than copied.
                    foundDetail.setOnlyId(OnlyIdUntil.getOnlyId(recordDetail));
                    foundDetail.setLastDbid(recordDetail.getLastDbid());
                    foundDetail.setDbid(recordDetail.getDbid());
                    foundDetail.setDevdbid(recordDetail.getDevdbid());
                    foundDetail.setSurveytime(recordDetail.getSurveytime());
                    foundDetail.setGuid(recordDetail.getGuid());
                    foundDetail.setSurveymemberid(recordDetail.getSurveymemberid());
                    foundDetail.setSubdevid(recordDetail.getSubdevid());
                    foundDetail.setSubdevuserid(recordDetail.getSubdevuserid());
                    foundDetail.setSavetype(recordDetail.getSavetype());
                    foundDetail.setSurveyMsgType(recordDetail.getSurveyMsgType());
                    foundDetail.setStart(recordDetail.isStart());
                    foundDetail.setEnd(recordDetail.isEnd());
                    foundDetail.setLogLevel(recordDetail.getLogLevel());
                    foundDetail.setContent(recordDetail.getContent());
                }
                // Not found means the incoming record is inserted, found and changed means the
                // updated row is saved, and found with equal content means nothing is saved. For
                // example, 3 records with 1 new, 1 edited and 1 equal give 2 objects to saveAll.
                if (find) {
                    if (modify) {
                        storeData.add(foundDetail);
                    }
                } else {
                    storeData.add(recordDetail);
                }
            }

            success = LitePal.saveAll(storeData);
            } finally {
                if (latch != null) {
                    latch.countDown();
                }
            }
        }


        // Looks up existing rows in batches of 10000 ids, sorted by onlyId for binarySearch
        private List<SurveyRecordDetail> findRecordDetail(List<String> onlyIds) {
            MyStringJoiner stringJoiner = new MyStringJoiner(",", "(", ")");
            List<String> conditions = new ArrayList<>();
            // The remainder decides whether a final partial chunk exists. For example, 25000 ids
            // flush at i=9999 and i=19999, and 5000 are left for after the loop. With 20000 ids
            // mod is 0, so no empty "()" chunk is added; an empty list gives no queries at all.
            int mod = onlyIds.size() % 10000;
            for (int i = 0; i < onlyIds.size(); i++) {
                // Single quotes are doubled so each id is embedded as an SQL string literal.
                stringJoiner.add("'" + String.valueOf(onlyIds.get(i)).replace("'", "''") + "'");
                if ((i + 1) % 10000 == 0) {
                    conditions.add(stringJoiner.toString());
                    stringJoiner = new MyStringJoiner(",", "(", ")");
                }
            }
            if (mod > 0) {
                conditions.add(stringJoiner.toString());
            }

            List<SurveyRecordDetail> surveyRecordDetails = new ArrayList<>();
            for (String onlyId : conditions) {
                String condition = CONDITION_START + onlyId;
                List<SurveyRecordDetail> recordDetails = LitePal.where(condition).find(SurveyRecordDetail.class);
                surveyRecordDetails.addAll(recordDetails);
            }

            // Chunks return rows in no guaranteed order, and binarySearch needs ascending
            // compareTo order; a row with a null onlyId throws here.
            Collections.sort(surveyRecordDetails, (o1, o2) -> o1.getOnlyId().compareTo(o2.getOnlyId()));
            return surveyRecordDetails;
        }

        /**
         * Returns whichever matching row the halving reaches first, or null when none match or the
         * list is empty.
         */
        private SurveyRecordDetail binarySearch(List<SurveyRecordDetail> sortedList, String targetOnlyId) {
            int left = 0;
            int right = sortedList.size() - 1;
            int index = -1;

            while (left <= right) {
                int mid = (left + right) / 2;
                SurveyRecordDetail midObj = sortedList.get(mid);
                String midString = midObj.getOnlyId();
                if (Objects.equals(midString, targetOnlyId)) {
                    index = mid;
                    break;
                } else if (midString.compareTo(targetOnlyId) > 0) {
                    right = mid - 1;
                } else if (midString.compareTo(targetOnlyId) < 0) {
                    left = mid + 1;
                }
            }

            if (index != -1) {
                return sortedList.get(index);
            } else {
                return null;
            }
        }

    }
}
