/*
 * Bridges page script to a TemperatureChartView. Script can read the view's height in dp and pass
 * an index to the view's GotoDetail callback.
 */
package com.belvolix.health.echarts.javascript;

import android.webkit.JavascriptInterface;

import com.belvolix.health.echarts.MyWebView;
import com.belvolix.health.echarts.view.TemperatureChartView;

public class TemperatureJavaScript {

    private final TemperatureChartView temperatureChartView;

    public TemperatureJavaScript(TemperatureChartView temperatureChartView) {
        this.temperatureChartView = temperatureChartView;
    }

    @JavascriptInterface
    public int getHeight() {
        // Pixel height from the last layout, which is 0 until the view is laid out; it is then
        // converted to rounded dp.
        int height = temperatureChartView.getHeight();
        return temperatureChartView.px2dip(height);
    }

    @JavascriptInterface
    public void gotoDetail(int index) {
        MyWebView.GotoDetail gotoDetail = temperatureChartView.getGotoDetail();
        if (gotoDetail != null)
            gotoDetail.gotoDetail(index);
    }
}
