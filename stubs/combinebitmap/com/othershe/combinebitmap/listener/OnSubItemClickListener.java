/*
 * Stand-in for CombineBitmap (com.othershe.combinebitmap.listener) OnSubItemClickListener: not the
 * real library, only what this project calls.
 */
package com.othershe.combinebitmap.listener;

/** A tap on one of the small images of a combined image; index is its place in the id array. */
public interface OnSubItemClickListener {
    void onSubItemClick(int index);
}
