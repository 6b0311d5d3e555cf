/*
 * Stand-in for SmartTable's com.bin.david.form.core.TableProvider (huangyanbin/SmartTable 2.x, not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package com.bin.david.form.core;

import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.tip.MultiLineBubbleTip;

/** Holds the tip the table shows over a tapped cell. */
@SuppressWarnings("rawtypes")
public class TableProvider<T> {

    private MultiLineBubbleTip<Column> mTip;

    public void setTip(MultiLineBubbleTip<Column> tip) {
        mTip = tip;
    }

    public MultiLineBubbleTip<Column> getTip() {
        return mTip;
    }
}
