/*
 * Bridges page script to a RopeSkipChartView. Script can read the view's height in dp and pass an
 * index to the view's GotoDetail callback.
 */
package com.belvolix.health.echarts.javascript;

import android.webkit.JavascriptInterface;

import com.belvolix.health.echarts.MyWebView;
import com.belvolix.health.echarts.view.RopeSkipChartView;

public class RopeSkipJavaScript {

    private final RopeSkipChartView ropeSkipChartView;

    public RopeSkipJavaScript(RopeSkipChartView ropeSkipChartView) {
        this.ropeSkipChartView = ropeSkipChartView;
    }

    @JavascriptInterface
    public int getHeight() {
        // Pixel height from the last layout, which is 0 before the first layout; px2dip rounds it
        // to whole dp.
        int height = ropeSkipChartView.getHeight();
        return ropeSkipChartView.px2dip(height);
    }

    @JavascriptInterface
    public void gotoDetail(int index) {
        MyWebView.GotoDetail gotoDetail = ropeSkipChartView.getGotoDetail();
        if (gotoDetail != null)
            gotoDetail.gotoDetail(index);
    }
}
