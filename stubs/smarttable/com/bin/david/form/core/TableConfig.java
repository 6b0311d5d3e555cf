/*
 * Stand-in for SmartTable's com.bin.david.form.core.TableConfig (huangyanbin/SmartTable 2.x, not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package com.bin.david.form.core;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.format.bg.BaseBackgroundFormat;
import com.bin.david.form.data.format.bg.BaseCellBackgroundFormat;

/** How a SmartTable looks; the setters return the config for chaining. */
public class TableConfig {

    BaseBackgroundFormat mCountBackground;
    BaseBackgroundFormat mColumnTitleBackground;
    BaseCellBackgroundFormat<CellInfo> mContentCellBackgroundFormat;
    boolean mShowXSequence = true;
    boolean mShowYSequence = true;
    boolean mShowTableTitle = true;

    public TableConfig setCountBackground(BaseBackgroundFormat countBackground) {
        mCountBackground = countBackground;
        return this;
    }

    /** Column letters above the table (the stand-in does not draw them). */
    public TableConfig setShowXSequence(boolean show) {
        mShowXSequence = show;
        return this;
    }

    /** Row numbers left of the table (the stand-in does not draw them). */
    public TableConfig setShowYSequence(boolean show) {
        mShowYSequence = show;
        return this;
    }

    public TableConfig setShowTableTitle(boolean show) {
        mShowTableTitle = show;
        return this;
    }

    public TableConfig setColumnTitleBackground(BaseBackgroundFormat background) {
        mColumnTitleBackground = background;
        return this;
    }

    public TableConfig setContentCellBackgroundFormat(BaseCellBackgroundFormat<CellInfo> format) {
        mContentCellBackgroundFormat = format;
        return this;
    }
}
