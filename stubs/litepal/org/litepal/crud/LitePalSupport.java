/*
 * Stand-in for LitePal (org.litepal) LitePalSupport: not the real library, only what this project calls.
 */
package org.litepal.crud;

import org.litepal.LitePal;

/**
 * Base class of the models. Each instance is one row of the table named after its class; baseObjId
 * is that row's id, 0 while the object has not been saved.
 */
public class LitePalSupport {

    long baseObjId;

    protected long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /**
     * Inserts the object, or updates its row when it was saved or read before. Returns false when
     * the database refused it.
     */
    public boolean save() {
        try {
            DataHandler.save(LitePal.getDatabase(), this);
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the object's row and returns the number of rows deleted (0 when it was never saved).
     * Afterwards the object counts as unsaved, so a later save inserts it again.
     */
    public int delete() {
        if (!isSaved()) {
            return 0;
        }
        int rows = LitePal.getDatabase().delete(DataHandler.tableName(getClass()), "id = ?",
                new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }
}
