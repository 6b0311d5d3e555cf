/*
 * Stand-in for NewbieGuide (com.app.hubert.guide.core) Builder: not the real library, only what
 * this project calls.
 */
package com.app.hubert.guide.core;

import android.app.Activity;

import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

/** Collects the pages of a guide; show() lays it over the activity. */
public class Builder {
    private final Activity mActivity;
    private final List<GuidePage> mPages = new ArrayList<>();
    private String mLabel;
    private boolean mAlwaysShow;

    public Builder(Activity activity) {
        mActivity = activity;
    }

    /** Names the guide; a guide is shown once per label unless alwaysShow is set. */
    public Builder setLabel(String label) {
        mLabel = label;
        return this;
    }

    public Builder alwaysShow(boolean alwaysShow) {
        mAlwaysShow = alwaysShow;
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        mPages.add(page);
        return this;
    }

    public Controller show() {
        Controller controller = new Controller(mActivity, mLabel, mAlwaysShow, mPages);
        controller.show();
        return controller;
    }
}
