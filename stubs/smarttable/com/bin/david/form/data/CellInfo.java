/*
 * Stand-in for SmartTable's com.bin.david.form.data.CellInfo (huangyanbin/SmartTable 2.x, not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package com.bin.david.form.data;

import com.bin.david.form.data.column.Column;

/** One content cell: its row object, row index, leaf-column index, column and shown text. */
public class CellInfo<T> {

    public Object data;
    public int row;
    public int col;
    public Column<T> column;
    public String value;

    public void set(Column<T> column, Object data, String value, int col, int row) {
        this.column = column;
        this.data = data;
        this.value = value;
        this.col = col;
        this.row = row;
    }
}
