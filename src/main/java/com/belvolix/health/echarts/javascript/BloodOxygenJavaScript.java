/*
 * Bridges page script to a BloodOxygenChartView. Script can read the view's height in dp and pass
 * an index to the view's GotoDetail callback.
 */
package com.belvolix.health.echarts.javascript;

import android.webkit.JavascriptInterface;

import com.belvolix.health.echarts.MyWebView;
import com.belvolix.health.echarts.view.BloodOxygenChartView;

public class BloodOxygenJavaScript {

    private final BloodOxygenChartView bloodOxygenChartView;

    public BloodOxygenJavaScript(BloodOxygenChartView bloodOxygenChartView) {
        this.bloodOxygenChartView = bloodOxygenChartView;
    }

    @JavascriptInterface
    public int getHeight() {
        // Pixel height from the last layout, which is 0 before the first layout; px2dip rounds it
        // to whole dp.
        int height = bloodOxygenChartView.getHeight();
        return bloodOxygenChartView.px2dip(height);
    }

    @JavascriptInterface
    public void gotoDetail(int index) {
        MyWebView.GotoDetail gotoDetail = bloodOxygenChartView.getGotoDetail();
        if (gotoDetail != null)
            gotoDetail.gotoDetail(index);
    }
}
