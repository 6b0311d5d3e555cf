/*
 * Stand-in for LitePal (org.litepal) FluentQuery: not the real library, only what this project calls.
 */
package org.litepal;

import org.litepal.crud.DataHandler;

import java.util.List;

/**
 * A query being built: LitePal.where(...).order(...).limit(...).offset(...).find(X.class). Values in
 * where are passed to SQLite as parameters.
 */
public class FluentQuery {

    private String[] mColumns;
    private String[] mConditions;
    private String mOrderBy;
    private int mLimit = -1;
    private int mOffset = -1;

    FluentQuery() {
    }

    public FluentQuery select(String... columns) {
        mColumns = columns;
        return this;
    }

    /** conditions[0] is the clause, e.g. "surveymemberid = ? and type = ?", the rest its values. */
    public FluentQuery where(String... conditions) {
        mConditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        mOrderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        mLimit = value;
        return this;
    }

    public FluentQuery offset(int value) {
        mOffset = value;
        return this;
    }

    private String limitClause(int limit) {
        if (limit < 0 && mOffset < 0) {
            return null;
        }
        return (mOffset < 0 ? "" : mOffset + ",") + limit;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataHandler.query(LitePal.getDatabase(), modelClass, mColumns, mConditions, mOrderBy,
                limitClause(mLimit));
    }

    /** The first row in the given order (by id when no order was given), or null. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = DataHandler.query(LitePal.getDatabase(), modelClass, mColumns, mConditions,
                mOrderBy == null ? "id" : mOrderBy, limitClause(1));
        return list.isEmpty() ? null : list.get(0);
    }

    public int count(Class<?> modelClass) {
        return DataHandler.count(LitePal.getDatabase(), modelClass, mConditions);
    }
}
