/*
 * Merges a requested time frame into the stored query time of one member and survey type, away
 * from the calling thread. save wraps its arguments in a SaveQueryTimeRunnable, queues it on one
 * shared single-thread executor and returns it, so saves run one at a time in the order they were
 * queued. Each run reads the stored frame through LocalQueryTime, widens it with
 * TimeFrameUntil.getNewLocalTimeFrame and writes the result back. A caller can pass a
 * CountDownLatch, wait on it, then read isSuccess.
 */
package com.belvolix.health.database.util;

import com.belvolix.health.database.TimeFrame;
import com.belvolix.health.database.pojo.QueryTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SaveQueryTime {

    /**
     * One worker thread for the whole class, so saves queued here never overlap their read and
     * write of the stored frame.
     */
    private static final ExecutorService singlePool = Executors.newSingleThreadExecutor();
    private static final List<Integer> surveyTypes = Arrays.asList(
            1, 2, 3, 5, 6, 9, 10, 11, 12, 13
    );

    public static class SaveQueryTimeRunnable implements Runnable {

        private final int surveyMemberId;
        private final int surveyType;
        private final String startTime;
        private final String endTime;
        private final CountDownLatch latch;
        private boolean success = false;

        public SaveQueryTimeRunnable(int surveyMemberId, int surveyType,
                                     String startTime, String endTime, CountDownLatch latch) {
            this.surveyMemberId = surveyMemberId;
            this.surveyType = surveyType;
            this.startTime = startTime;
            this.endTime = endTime;
            this.latch = latch;
        }

        /**
         * Stays false until run stores the result of addQueryTime, and stays false if the lookup
         * or save throws; read it after awaiting the latch, whose countdown comes after the
         * assignment.
         */
        public boolean isSuccess() {
            return success;
        }

        @Override
        public void run() {

            List<Integer> surveyTypes = new ArrayList<>();
            surveyTypes.add(surveyType);

            for (Integer mst : surveyTypes) {
                try {
                QueryTime qt = LocalQueryTime.findQueryTime(surveyMemberId, mst);
                TimeFrame tf = null;
                // With no stored frame, tf stays null and the merge below simply takes the
                // requested frame.
                if (qt != null) {
                    tf = new TimeFrame(qt.getStartTime(), qt.getEndTime(), true);
                }
                TimeFrame newTimeFrame = TimeFrameUntil.getNewLocalTimeFrame(
                        tf, new TimeFrame(startTime, endTime, false)
                );
                success = LocalQueryTime.addQueryTime(
                        surveyMemberId, mst,
                        newTimeFrame.getStartTime(), newTimeFrame.getEndTime()
                );
                } finally {
                // The latch is optional. It counts down even if anything above throws, so a caller
                // waiting on the latch does not keep waiting.
                if (latch != null) {
                    latch.countDown();
                }
                }
            }

        }
    }

    public static SaveQueryTimeRunnable save(int sMemberId, int sMsgType,
                                             String startTime, String endTime) {
        return save(sMemberId, sMsgType, startTime, endTime, null);
    }

    public static SaveQueryTimeRunnable save(int sMemberId, int sMsgType,
                                          String startTime, String endTime, CountDownLatch latch) {
        SaveQueryTimeRunnable runnable = new SaveQueryTimeRunnable(
                sMemberId, sMsgType, startTime, endTime, latch);
        singlePool.execute(runnable);

        return runnable;
    }

}
