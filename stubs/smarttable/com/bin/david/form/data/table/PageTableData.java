/*
 * Stand-in for SmartTable's com.bin.david.form.data.table.PageTableData (huangyanbin/SmartTable 2.x, not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package com.bin.david.form.data.table;

import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.title.TitleImageDrawFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A table: its name, the row objects (the caller's list) and the columns. All rows are shown. */
public class PageTableData<T> {

    private final String mTableName;
    private final List<T> mT;
    private final List<Column> mColumns;
    private boolean mShowCount = true;
    private TitleImageDrawFormat mTitleDrawFormat;

    public PageTableData(String tableName, List<T> t, Column... columns) {
        mTableName = tableName;
        mT = t;
        mColumns = new ArrayList<>(Arrays.asList(columns));
    }

    public String getTableName() {
        return mTableName;
    }

    public List<T> getT() {
        return mT;
    }

    public List<Column> getColumns() {
        return mColumns;
    }

    /** The leaf columns, left to right; a cell's column index counts through these. */
    public List<Column> getChildColumns() {
        List<Column> leaves = new ArrayList<>();
        addLeaves(mColumns, leaves);
        return leaves;
    }

    private static void addLeaves(List<Column> columns, List<Column> leaves) {
        for (Column c : columns) {
            if (c.isParent()) {
                addLeaves(c.getChildren(), leaves);
            } else {
                leaves.add(c);
            }
        }
    }

    public void setShowCount(boolean showCount) {
        mShowCount = showCount;
    }

    public boolean isShowCount() {
        return mShowCount;
    }

    public void setTitleDrawFormat(TitleImageDrawFormat titleDrawFormat) {
        mTitleDrawFormat = titleDrawFormat;
    }

    public TitleImageDrawFormat getTitleDrawFormat() {
        return mTitleDrawFormat;
    }
}
