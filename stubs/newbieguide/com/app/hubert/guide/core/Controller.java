/*
 * Stand-in for NewbieGuide (com.app.hubert.guide.core) Controller: not the real library, only what
 * this project calls.
 */
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;

import java.util.List;

/** A shown guide: its pages are laid over the activity one after another until remove. */
public class Controller {
    private static final String PREFS = "NewbieGuide";
    private final Activity mActivity;
    private final String mLabel;
    private final boolean mAlwaysShow;
    private final List<GuidePage> mPages;
    private FrameLayout mLayer;
    private int mIndex = -1;

    Controller(Activity activity, String label, boolean alwaysShow, List<GuidePage> pages) {
        mActivity = activity;
        mLabel = label == null ? "" : label;
        mAlwaysShow = alwaysShow;
        mPages = pages;
    }

    /** Shows the first page, unless this label was shown before and alwaysShow is off. */
    void show() {
        if (!mAlwaysShow && mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(mLabel, false)) return;
        mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(mLabel, true).apply();
        next();
    }

    private void next() {
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        if (mLayer != null) decor.removeView(mLayer);
        mLayer = null;
        if (++mIndex >= mPages.size()) return;
        mLayer = mPages.get(mIndex).createLayer(mActivity, this);
        decor.addView(mLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Closes the current page; the next page, if any, follows. */
    public void remove() {
        if (mLayer != null) next();
    }
}
