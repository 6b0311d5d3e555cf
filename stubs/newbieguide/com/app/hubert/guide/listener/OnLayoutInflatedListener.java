/*
 * Stand-in for NewbieGuide (com.app.hubert.guide.listener) OnLayoutInflatedListener: not the real
 * library, only what this project calls.
 */
package com.app.hubert.guide.listener;

import android.view.View;

import com.app.hubert.guide.core.Controller;

/** Called once a guide page's layout is inflated, so the caller can fill in its texts. */
public interface OnLayoutInflatedListener {
    void onLayoutInflated(View view, Controller controller);
}
