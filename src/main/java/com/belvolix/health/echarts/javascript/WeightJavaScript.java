/*
 * Bridges page script to a WeightChartView and to the selected member's data. getHeight reports
 * the view's height in dp, and gotoDetail forwards an index to the view's GotoDetail callback.
 * getUserHeight returns the height stored for the member selected in Constants, or 0 when none is
 * found.
 */
package com.belvolix.health.echarts.javascript;

import android.webkit.JavascriptInterface;

import com.belvolix.health.common.Constants;
import com.belvolix.health.echarts.MyWebView;
import com.belvolix.health.echarts.view.WeightChartView;
import com.belvolix.health.entity.SurveyMemberEntity;

public class WeightJavaScript {

    private final WeightChartView weightChartView;

    public WeightJavaScript(WeightChartView weightChartView) {
        this.weightChartView = weightChartView;
    }

    @JavascriptInterface
    public int getHeight() {
        // The view's layout height in pixels, not the member's body height that getUserHeight
        // returns.
        int height = weightChartView.getHeight();
        return weightChartView.px2dip(height);
    }

    @JavascriptInterface
    public void gotoDetail(int index) {
        MyWebView.GotoDetail gotoDetail = weightChartView.getGotoDetail();
        if (gotoDetail != null)
            gotoDetail.gotoDetail(index);
    }

    /**
     * 身高，无选中成员时为0
     */
    @JavascriptInterface
    public int getUserHeight() {
        // The member is looked up again on every call, so a change of selection in Constants shows
        // up at the next call.
        SurveyMemberEntity surveyMember = Constants.getSurveyMember(Constants.surveyMemberSelected);
        if (surveyMember != null) {
            return surveyMember.getHeight();
        } else {
            return 0;
        }
    }
}
