package com.belvolix.health.database;

/**
 * A time range from startTime to endTime, both in the fixed-width "yyyy-MM-dd HH:mm:ss" form so
 * that TimeFrameUntil can order them as strings. localTime tells a range already held in the
 * local database (a QueryTime) from one that is still to be queried.
 */
public class TimeFrame {
    private String startTime;
    private String endTime;
    private final boolean localTime;

    public TimeFrame(String startTime, String endTime, boolean localTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.localTime = localTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
