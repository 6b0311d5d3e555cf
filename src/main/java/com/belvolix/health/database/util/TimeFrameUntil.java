/*
 * Compares, subtracts, merges and intersects time frames whose bounds are strings ordered with
 * String.compareTo. relation codes where one frame's bounds fall against another frame,
 * timeCalculation returns the parts of one frame not covered by another, and getNewLocalTimeFrame
 * widens a frame to take in new ones, which SaveQueryTime uses before storing. The QueryTime
 * overloads first convert through changeTimeFrame.
 */
package com.belvolix.health.database.util;

import com.belvolix.health.database.TimeFrame;
import com.belvolix.health.database.pojo.QueryTime;

import java.util.ArrayList;
import java.util.List;

public class TimeFrameUntil {

    /**
     * Codes returned by relation: the tens digit places the second frame's start and the units
     * digit its end, each 0 before the first frame's start, 1 within it, 2 after its end; 111
     * marks identical frames.
     */
    public static final int RELATION_BE_EQUAL_TO = 100 + 11;
    public static final int RELATION_CONTAIN = 2;
    public static final int RELATION_GREATER_THAN = 2 * 11;
    public static final int RELATION_GREATER_THAN_OR_EQUAL_TO = 11 + 1;
    public static final int RELATION_INCLUDED = 1 * 11;
    public static final int RELATION_LESS_THAN = 0;
    public static final int RELATION_LESS_THAN_OR_EQUAL_TO = 1;

    public static TimeFrame changeTimeFrame(QueryTime qt, boolean isLocalTime) {
        return new TimeFrame(qt.getStartTime(), qt.getEndTime(), isLocalTime);
    }

    // 获取 时间点（t）相对于 时间范围（tr）的 位置
    private static int relation(TimeFrame tr, String t) {

        // Returns 0 when t sorts before the start, 2 when after the end, otherwise 1, which
        // includes t equal to either bound.
        int relation;
        int back = t.compareTo(tr.getStartTime());
        int forth = t.compareTo(tr.getEndTime());

        if (back < 0) {
            relation = RELATION_LESS_THAN;
        } else if (forth > 0) {
            relation = RELATION_CONTAIN;
        } else {
            relation = RELATION_LESS_THAN_OR_EQUAL_TO;
        }

        return relation;
    }

    // 获取前者时间范围，相对于后者时间范围 的位置
    public static int relation(TimeFrame before, TimeFrame after) {
        int back = relation(before, after.getStartTime());
        int forth = relation(before, after.getEndTime());

        // Example: first frame 08:00-10:00 and second 09:00-12:00 give back 1 and forth 2, so 12.
        int relation = back * 10 + forth;

        if (relation == RELATION_INCLUDED
                && before.getStartTime().equals(after.getStartTime())
                && before.getEndTime().equals(after.getEndTime())
        ) {
            relation = RELATION_BE_EQUAL_TO;
        }

        return relation;
    }

    // 获取前者时间范围，相对于后者时间范围 的位置
    public static int relation(QueryTime before, QueryTime after) {
        TimeFrame tr1 = changeTimeFrame(before, true);
        TimeFrame tr2 = changeTimeFrame(after, true);
        return relation(tr1, tr2);
    }

    // 获取新的差集
    // 返回值，注意  startTime < endTime
    public static List<TimeFrame> timeCalculation(TimeFrame tr1, TimeFrame tr2) {
        // Example: tr1 09:00-10:00 and tr2 08:00-12:00 yield 08:00-09:00 and 10:00-12:00; when tr1
        // covers tr2 the list is empty, and a null tr1 yields all of tr2. tr2 must not be null.
        List<TimeFrame> newTimeFrameList = new ArrayList<>();

        if (tr1 != null) {
            if (tr1.getStartTime().compareTo(tr2.getStartTime()) > 0) {
                newTimeFrameList.add(
                        new TimeFrame(tr2.getStartTime(),
                                tr1.getStartTime().compareTo(tr2.getEndTime()) < 0
                                        ? tr1.getStartTime() : tr2.getEndTime(), false)
                );
            }

            if (tr1.getEndTime().compareTo(tr2.getEndTime()) < 0) {
                newTimeFrameList.add(
                        new TimeFrame(tr1.getEndTime().compareTo(tr2.getStartTime()) > 0
                                ? tr1.getEndTime() : tr2.getStartTime(), tr2.getEndTime(), false)
                );
            }
        } else {
            newTimeFrameList.add(
                    new TimeFrame(tr2.getStartTime(), tr2.getEndTime(), false)
            );
        }

        return newTimeFrameList;
    }

    // 每次添加一个时间都会使范围变大。
    // 如果某时间因为边界时间的问题在两个时间上都大于或者小于时，则保留原来的时间
    public static TimeFrame getNewLocalTimeFrame(TimeFrame oldTimeFrame,
                                                 List<TimeFrame> newTimeFrameList) {

        TimeFrame result = null;
        // Only lists of one or two frames are merged; a null, empty or longer list yields null.
        if (newTimeFrameList == null
                || newTimeFrameList.size() == 0
                || newTimeFrameList.size() > 2) {
            return result;
        }

        for (TimeFrame timeFrame : newTimeFrameList) {
            result = getNewLocalTimeFrame(oldTimeFrame, timeFrame);
            // Feeds each result back in, so the second frame is merged into the frame already
            // widened by the first.
            oldTimeFrame = result;
        }

        return result;

    }

    public static TimeFrame getNewLocalTimeFrame(TimeFrame oldTimeFrame,
                                                 TimeFrame newTimeFrame) {
        if (newTimeFrame == null) return null;
        TimeFrame result;
        if (oldTimeFrame != null) {
            int r = relation(oldTimeFrame, newTimeFrame);
            // Codes 0 and 22 mean the new frame lies wholly before or wholly after the old one, so
            // the old bounds are copied unchanged instead of being stretched across the gap.
            if ((r == RELATION_LESS_THAN || r == RELATION_GREATER_THAN)) {
                result = new TimeFrame(oldTimeFrame.getStartTime(), oldTimeFrame.getEndTime(), true);
            } else {
                // Otherwise the copy takes the earlier start and the later end: old 08:00-10:00
                // with new 09:00-12:00 becomes 08:00-12:00.
                result = new TimeFrame(oldTimeFrame.getStartTime(), oldTimeFrame.getEndTime(), true);
                if (result.getStartTime().compareTo(newTimeFrame.getStartTime()) > 0) {
                    result.setStartTime(newTimeFrame.getStartTime());
                }

                if (result.getEndTime().compareTo(newTimeFrame.getEndTime()) < 0) {
                    result.setEndTime(newTimeFrame.getEndTime());
                }
            }
        } else {
            // No old frame: the new frame's bounds become the result.
            result = new TimeFrame(newTimeFrame.getStartTime(), newTimeFrame.getEndTime(), true);
        }
        return result;
    }

    public static TimeFrame intersectionTimeFrame(TimeFrame tr1, TimeFrame tr2) {
        if (tr1 == null
                || tr2 == null) {
            return null;
        }
        // Starts from a copy of tr1 and then takes the later start and the earlier end of the two.
        TimeFrame tf = new TimeFrame(tr1.getStartTime(), tr1.getEndTime(), true);
        if (tr1.getStartTime().compareTo(tr2.getStartTime()) < 0) {
            tf.setStartTime(tr2.getStartTime());
        }
        if (tr1.getEndTime().compareTo(tr2.getEndTime()) > 0) {
            tf.setEndTime(tr2.getEndTime());
        }
        return tf;
    }

    // 获取交集
    public static TimeFrame intersectionTimeFrame(QueryTime before, QueryTime after) {
        TimeFrame tf1 = changeTimeFrame(before, true);
        TimeFrame tf2 = changeTimeFrame(after, true);
        return intersectionTimeFrame(tf1, tf2);
    }

}
