/*
 * Bridges page script to a BloodSugarChartView. Script can read its height in dp and forward an
 * index to its GotoDetail callback.
 */
package com.belvolix.health.echarts.javascript;

import android.webkit.JavascriptInterface;

import com.belvolix.health.echarts.MyWebView;
import com.belvolix.health.echarts.view.BloodSugarChartView;

public class BloodSugarJavaScript {

    /**
     * The field shares its name with its type; where the two could clash, Java takes the name as
     * the field, so the calls below go to this instance.
     */
    private final BloodSugarChartView BloodSugarChartView;

    public BloodSugarJavaScript(BloodSugarChartView bloodSugarChartView) {
        this.BloodSugarChartView = bloodSugarChartView;
    }

    @JavascriptInterface
    public int getHeight() {
        int height = BloodSugarChartView.getHeight();
        return BloodSugarChartView.px2dip(height);
    }

    @JavascriptInterface
    public void gotoDetail(int index) {
        MyWebView.GotoDetail gotoDetail = BloodSugarChartView.getGotoDetail();
        if (gotoDetail != null)
            gotoDetail.gotoDetail(index);
    }
}
