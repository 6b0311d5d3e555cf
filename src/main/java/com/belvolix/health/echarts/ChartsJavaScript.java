/*
 * Holds the methods the chart page calls through the JavaScript bridge that ChartsWebView
 * registers. Click events go to the listeners currently set on the owning ChartsWebView, and size
 * queries return the view's dimensions in dp. User queries read the age, sex and height of the
 * selected survey member from Constants.
 */
package com.belvolix.health.echarts;

import android.webkit.JavascriptInterface;

import com.belvolix.health.common.Constants;
import com.belvolix.health.entity.SurveyMemberEntity;

public class ChartsJavaScript {

    private ChartsWebView chartsWebView;
    /**
     * ChartsWebView.setOnCheckElementListener sets this field, but onCheckElement reads the
     * listener from the view instead.
     */
    private ChartsWebView.OnCheckElementListener mCheckElementListener;

    public ChartsJavaScript(ChartsWebView chartsWebView) {
        this.chartsWebView = chartsWebView;
    }


    public ChartsWebView.OnCheckElementListener getOnCheckElementListener() {
        return mCheckElementListener;
    }

    public void setOnCheckElementListener(ChartsWebView.OnCheckElementListener mCheckElementListener) {
        this.mCheckElementListener = mCheckElementListener;
    }

    /*
     * 提供给js的方法，当js中鼠标点击某个柱形图的时候会调用此方法
     */
    @JavascriptInterface
    public void onCheckElement(String date) {
        // The listener is looked up on every call, so one set or cleared later takes effect; if
        // none is set, the click is dropped.
        ChartsWebView.OnCheckElementListener listener = null;
        listener = chartsWebView.getOnCheckElementListener();
        if (listener != null) {
            listener.onCheckElement(date);
        }
    }

    /*
     * 提供给js的方法，跳转到详情
     */
    @JavascriptInterface
    public void gotoDetail(int strIndex) {

        ChartsWebView.GotoDetail gotoDetail = null;
        // As with clicks, the handler is read from the view on each call, and the index is ignored
        // when none is set.
        gotoDetail = chartsWebView.getGotoDetail();
        if (gotoDetail != null) {
            gotoDetail.gotoDetail(strIndex);
        }
    }

    /*
     * 提供访问WebView视图高度的方法
     */
    @JavascriptInterface
    public int getHeight() {
        int height = chartsWebView.getHeight();
        // The height is converted to dp, so 860px at density 2.75 becomes 313.
        return chartsWebView.px2dip(height);
    }

    /*
     * 提供访问WebView视图宽度的方法
     */
    @JavascriptInterface
    public int getWidth() {
        int width = chartsWebView.getWidth();
        return chartsWebView.px2dip(width);
    }

    @JavascriptInterface
    public int getUserAge(){
        // This returns 0 when no member matches Constants.surveyMemberSelected, and the sex and
        // height getters fall back the same way.
        SurveyMemberEntity surveyMember = Constants.getSurveyMember(Constants.surveyMemberSelected);
        if(surveyMember != null) {
            return surveyMember.getAge();
        }
        return 0;
    }

    @JavascriptInterface
    public int getUserSex(){
        SurveyMemberEntity surveyMember = Constants.getSurveyMember(Constants.surveyMemberSelected);
        if(surveyMember != null) {
            return surveyMember.getSex();
        }
        return 0;
    }

    @JavascriptInterface
    public int getUserHeight(){
        SurveyMemberEntity surveyMember = Constants.getSurveyMember(Constants.surveyMemberSelected);
        if(surveyMember != null) {
            return surveyMember.getHeight();
        }
        return 0;
    }

}
