/*
 * Bridges page script to a BloodPressureChartView. Script can read the view's height in dp and
 * send an index to the view's GotoDetail callback.
 */
package com.belvolix.health.echarts.javascript;

import android.webkit.JavascriptInterface;

import com.belvolix.health.echarts.MyWebView;
import com.belvolix.health.echarts.view.BloodPressureChartView;

public class BloodPressureJavaScript {

    private final BloodPressureChartView bloodPressureChartView;

    public BloodPressureJavaScript(BloodPressureChartView bloodPressureChartView) {
        this.bloodPressureChartView = bloodPressureChartView;
    }

    @JavascriptInterface
    public int getHeight() {
        // Pixel height from the last layout, which is 0 until the view has been laid out; it is
        // converted to rounded dp.
        int height = bloodPressureChartView.getHeight();
        return bloodPressureChartView.px2dip(height);
    }

    @JavascriptInterface
    public void gotoDetail(int index) {
        MyWebView.GotoDetail gotoDetail = bloodPressureChartView.getGotoDetail();
        if (gotoDetail != null)
            gotoDetail.gotoDetail(index);
    }
}
