/*
 * Stand-in for SmartTable's com.bin.david.form.data.format.bg.BaseCellBackgroundFormat (huangyanbin/SmartTable 2.x, not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package com.bin.david.form.data.format.bg;

/**
 * Chooses each content cell's background and text colour; 0 means none (no background, the
 * table's text colour).
 */
public abstract class BaseCellBackgroundFormat<T> {

    public abstract int getBackGroundColor(T t);

    public int getTextColor(T t) {
        return 0;
    }
}
