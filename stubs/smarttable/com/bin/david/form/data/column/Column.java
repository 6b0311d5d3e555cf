/*
 * Stand-in for SmartTable's com.bin.david.form.data.column.Column (huangyanbin/SmartTable 2.x, not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package com.bin.david.form.data.column;

import com.bin.david.form.data.format.draw.TextImageDrawFormat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A table column: a leaf reads the field fieldName of each row object (or its getter); a parent
 * groups child columns under one title.
 */
public class Column<T> {

    private final String mColumnName;
    private String mFieldName;
    private final List<Column> mChildren = new ArrayList<>();
    private TextImageDrawFormat<T> mDrawFormat;
    private boolean mAutoCount = false;
    private int mMinWidth = 0;
    private boolean mFixed = false;

    public Column(String columnName, String fieldName) {
        mColumnName = columnName;
        mFieldName = fieldName;
    }

    public Column(String columnName, String fieldName, TextImageDrawFormat<T> drawFormat) {
        this(columnName, fieldName);
        mDrawFormat = drawFormat;
    }

    public Column(String columnName, Column... children) {
        mColumnName = columnName;
        mChildren.addAll(Arrays.asList(children));
    }

    public String getColumnName() {
        return mColumnName;
    }

    public String getFieldName() {
        return mFieldName;
    }

    public boolean isParent() {
        return !mChildren.isEmpty();
    }

    public List<Column> getChildren() {
        return mChildren;
    }

    public TextImageDrawFormat<T> getDrawFormat() {
        return mDrawFormat;
    }

    /** Whether the column adds up its values in a count row. */
    public void setAutoCount(boolean autoCount) {
        mAutoCount = autoCount;
    }

    public boolean isAutoCount() {
        return mAutoCount;
    }

    /** In px. */
    public void setMinWidth(int minWidth) {
        mMinWidth = minWidth;
    }

    public int getMinWidth() {
        return mMinWidth;
    }

    /** A fixed column stays in place when the table scrolls sideways. */
    public void setFixed(boolean fixed) {
        mFixed = fixed;
    }

    public boolean isFixed() {
        return mFixed;
    }

    /** This column's value in row object o: its field, else its getter; null when neither exists. */
    @SuppressWarnings("unchecked")
    public T getData(Object o) {
        if (o == null || mFieldName == null) {
            return null;
        }
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(mFieldName);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // try the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        try {
            Method m = o.getClass().getMethod("get" + Character.toUpperCase(mFieldName.charAt(0)) + mFieldName.substring(1));
            return (T) m.invoke(o);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The text shown for row object o. */
    public String format(Object o) {
        T value = getData(o);
        return value == null ? "" : value.toString();
    }
}
