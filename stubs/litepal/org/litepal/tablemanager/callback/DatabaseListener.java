/*
 * Stand-in for LitePal (org.litepal) DatabaseListener: not the real library, only what this project calls.
 */
package org.litepal.tablemanager.callback;

/**
 * Told once the database has been created, or upgraded to the version in litepal.xml. Called after
 * the tables are in place, so the listener may query and delete through LitePal.
 */
public interface DatabaseListener {

    void onCreate();

    void onUpgrade(int oldVersion, int newVersion);
}
