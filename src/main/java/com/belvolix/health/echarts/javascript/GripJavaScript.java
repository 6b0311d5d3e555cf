/*
 * Bridges page script to a GripChartView and to the selected member's data. Script can read the
 * view's height in dp, forward an index to the view's GotoDetail callback, and read the age and
 * sex of the member selected in Constants. Each of these data calls gives 0 when no member is
 * found.
 */
package com.belvolix.health.echarts.javascript;

import android.webkit.JavascriptInterface;

import com.belvolix.health.common.Constants;
import com.belvolix.health.echarts.MyWebView;
import com.belvolix.health.echarts.view.GripChartView;
import com.belvolix.health.entity.SurveyMemberEntity;

public class GripJavaScript {

    private final GripChartView gripChartView;

    public GripJavaScript(GripChartView gripChartView) {
        this.gripChartView = gripChartView;
    }

    @JavascriptInterface
    public int getHeight() {
        // The view's height in pixels from its last layout, which is 0 until it has been laid out.
        int height = gripChartView.getHeight();
        return gripChartView.px2dip(height);
    }

    @JavascriptInterface
    public void gotoDetail(int index) {
        MyWebView.GotoDetail gotoDetail = gripChartView.getGotoDetail();
        if (gotoDetail != null)
            gotoDetail.gotoDetail(index);
    }

    /**
     * 年龄(整数)，无选中成员时为0
     */
    @JavascriptInterface
    public int getAge() {
        // The lookup reads the shared Constants.surveyMemberSelected on each call, so script gets
        // the member selected now, not one fixed when this bridge was built.
        SurveyMemberEntity surveyMember = Constants.getSurveyMember(Constants.surveyMemberSelected);
        if (surveyMember != null) {
            return surveyMember.getAge();
        } else {
            return 0;
        }
    }

    /**
     * 性别，无选中成员时为0
     */
    @JavascriptInterface
    public int getSex() {
        // Looks up the member the same way as getAge, so both values come from whichever member is
        // selected at the time of the call.
        SurveyMemberEntity surveyMember = Constants.getSurveyMember(Constants.surveyMemberSelected);
        if (surveyMember != null) {
            return surveyMember.getSex();
        } else {
            return 0;
        }
    }
}
