/*
 * Bridges page script to a UricAcidChartView and to the selected member's data. Script can read
 * the view's height in dp, forward an index to the view's GotoDetail callback, and read the sex of
 * the member selected in Constants, which is 0 when no member is found.
 */
package com.belvolix.health.echarts.javascript;

import android.webkit.JavascriptInterface;

import com.belvolix.health.common.Constants;
import com.belvolix.health.echarts.MyWebView;
import com.belvolix.health.echarts.view.UricAcidChartView;
import com.belvolix.health.entity.SurveyMemberEntity;

public class UricAcidJavaScript {

    private final UricAcidChartView uricAcidChartView;

    public UricAcidJavaScript(UricAcidChartView uricAcidChartView) {
        this.uricAcidChartView = uricAcidChartView;
    }

    @JavascriptInterface
    public int getHeight() {
        // Pixel height from the last layout, which is 0 before the view is laid out.
        int height = uricAcidChartView.getHeight();
        return uricAcidChartView.px2dip(height);
    }

    @JavascriptInterface
    public void gotoDetail(int index) {
        MyWebView.GotoDetail gotoDetail = uricAcidChartView.getGotoDetail();
        if (gotoDetail != null)
            gotoDetail.gotoDetail(index);
    }


    /**
     * 性别，无选中成员时为0
     */
    @JavascriptInterface
    public int getSex() {
        // The lookup reads Constants.surveyMemberSelected on every call, so the result follows the
        // member selected at the moment script asks.
        SurveyMemberEntity surveyMember = Constants.getSurveyMember(Constants.surveyMemberSelected);
        if (surveyMember != null) {
            return surveyMember.getSex();
        } else {
            return 0;
        }
    }
}
