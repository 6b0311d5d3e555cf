/*
 * Bridges page script to a CholesterolChartView. Script can read the view's height in dp and pass
 * an index to the view's GotoDetail callback.
 */
package com.belvolix.health.echarts.javascript;

import android.webkit.JavascriptInterface;

import com.belvolix.health.echarts.MyWebView;
import com.belvolix.health.echarts.view.CholesterolChartView;

public class CholesterolJavaScript {

    private final CholesterolChartView cholesterolChartView;

    public CholesterolJavaScript(CholesterolChartView cholesterolChartView) {
        this.cholesterolChartView = cholesterolChartView;
    }

    @JavascriptInterface
    public int getHeight() {
        // Pixel height from the last layout, which is 0 before the first layout; px2dip rounds it
        // to whole dp.
        int height = cholesterolChartView.getHeight();
        return cholesterolChartView.px2dip(height);
    }

    @JavascriptInterface
    public void gotoDetail(int index) {
        MyWebView.GotoDetail gotoDetail = cholesterolChartView.getGotoDetail();
        if (gotoDetail != null)
            gotoDetail.gotoDetail(index);
    }
}
