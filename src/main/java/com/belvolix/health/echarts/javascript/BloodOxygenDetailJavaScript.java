/*
 * Exposes onCheckElement to page script and forwards the date string from each call to the
 * listener. The listener is set through the constructor or the setter, and calls are dropped while
 * it is null.
 */
package com.belvolix.health.echarts.javascript;

import android.webkit.JavascriptInterface;

import com.belvolix.health.echarts.view.BloodOxygenDetailChartView;

public class BloodOxygenDetailJavaScript {

    private BloodOxygenDetailChartView.OnCheckElementListener mCheckElementListener;

    public BloodOxygenDetailJavaScript(BloodOxygenDetailChartView.OnCheckElementListener listener) {
        this.mCheckElementListener = listener;
    }

    public BloodOxygenDetailChartView.OnCheckElementListener getOnCheckElementListener() {
        return mCheckElementListener;
    }

    public void setOnCheckElementListener(BloodOxygenDetailChartView.OnCheckElementListener mCheckElementListener) {
        this.mCheckElementListener = mCheckElementListener;
    }

    @JavascriptInterface
    public void onCheckElement(String date) {
        // A single read of the field, so the null check and the call use the same listener even if
        // the setter runs in between.
        BloodOxygenDetailChartView.OnCheckElementListener listener = this.mCheckElementListener;
        if (listener != null) listener.onCheckElement(date);
    }
}
