/*
 * Provides a WebView that hosts a JavaScript chart page and talks to it in both directions. init
 * enables JavaScript and registers a ChartsJavaScript bridge, which the page calls for sizes and
 * user data and to report clicks. Those clicks are forwarded to the GotoDetail and
 * OnCheckElementListener handlers held here. Java sends chart options into the page as javascript:
 * URLs that call receiveParameters. For touch handling, the view claims a gesture from its parent
 * on touch down and hands it back when vertical scrolling reaches an edge.
 */
package com.belvolix.health.echarts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

public class ChartsWebView extends WebView {

    private final static String TAG = "ChartsWebView";
    /**
     * Width and height in pixels from the last onMeasure call; the setters can override them until
     * the next measure.
     */
    private int chartWeight;
    private int chartHeight;
    private Context context;
    private GotoDetail gotoDetail;
    private OnCheckElementListener onCheckElementListener;
    private ChartsJavaScript chartsJavaScript;

    public ChartsWebView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ChartsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }


    public ChartsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }


    private void init() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);//可用JS
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webSettings.setSupportZoom(false);//不支持缩放
        webSettings.setDisplayZoomControls(false);//隐藏缩放按钮

        chartsJavaScript = new ChartsJavaScript(this);
        // The page reaches the bridge as window.htAndroidMethod, for example
        // htAndroidMethod.getWidth().
        addJavascriptInterface(chartsJavaScript, "htAndroidMethod");
    }

    public void setUrl(String url) {
        loadUrl(url);
    }

    public int getChartWeight() {
        return chartWeight;
    }

    public void setChartWeight(int chartWeight) {
        this.chartWeight = chartWeight;
    }

    public int getChartHeight() {
        return chartHeight;
    }

    public void setChartHeight(int chartHeight) {
        this.chartHeight = chartHeight;
    }

    @Override//纵向滚动到边界时允许父视图截获用户的操作
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // At the vertical scroll edge the parent may intercept again, so a list or pager around
        // the chart can take over the drag.
        if (clampedY) {
            findViewParentIfNeeds(this).requestDisallowInterceptTouchEvent(false);
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override//按下时让父视图禁止截获用户的操作
    public boolean onTouchEvent(MotionEvent event) {
        // On touch down the parent is asked not to intercept, so drags reach the chart first.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = findViewParentIfNeeds(this);
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These are the sizes from the parent's measure specs, which can differ from the measured
        // size when the spec mode is not EXACTLY.
        chartWeight = MeasureSpec.getSize(widthMeasureSpec);
        chartHeight = MeasureSpec.getSize(heightMeasureSpec);
    }


    /*
     * 根据手机的分辨率dip转px
     */
    public int dip2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10dp at density 2.75 is 27.5 + 0.5 = 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    /*
     * 根据手机的分辨率px转dip
     */
    public int px2dip(float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 递归寻找View的parent是否需要截获该View的事件，返回直接父视图
     */
    private ViewParent findViewParentIfNeeds(View view) {
        // The result is the view's direct parent, or null when the view is not attached.
        ViewParent p = view.getParent();
        if (p == null) {
            return null;
        }
        if (!(p instanceof ViewPager ||
                p instanceof AbsListView ||
                p instanceof ScrollView
                || p instanceof HorizontalScrollView) && p instanceof View) {
            findViewParentIfNeeds((View) p);
        }
        return p;
    }

    public GotoDetail getGotoDetail() {
        return gotoDetail;
    }

    public void setGotoDetail(GotoDetail gotoDetail) {
        this.gotoDetail = gotoDetail;
    }


    public OnCheckElementListener getOnCheckElementListener() {
        return onCheckElementListener;
    }

    public void setOnCheckElementListener(OnCheckElementListener onCheckElementListener) {
        this.onCheckElementListener = onCheckElementListener;
        // The listener is copied to the bridge as well, although the bridge's click callback reads
        // this view's field.
        chartsJavaScript.setOnCheckElementListener(onCheckElementListener);
    }



    /* 刷新报表
     *
     */
    public void refreshEchartsWithOption(String option) {
        if (option == null) {
            return;
        }
        // The option is placed inside a single-quoted JS string in a javascript: URL, with its
        // backslashes and single quotes escaped so the page receives it unchanged. Null is ignored.
        loadUrl("javascript:receiveParameters('" + option.replace("\\", "\\\\").replace("'", "\\'") + "')");
    }

    /* 刷新报表
     *
     */
    public void refreshEchartsWithOption(String option,int isClick) {
        if (option == null) {
            return;
        }
        // This uses the same escaping as above, with isClick appended as a second numeric
        // argument: option a'b with isClick 1 produces receiveParameters('a\'b',1).
        loadUrl("javascript:receiveParameters('" + option.replace("\\", "\\\\").replace("'", "\\'") + "',"+isClick+")");
    }

    public interface GotoDetail {
        /**
         * Receives the index that the page passes to the bridge's gotoDetail.
         */
        void gotoDetail(int strIndex);
    }

    public interface OnCheckElementListener {
        /**
         * param date 为柱形统计日期
         */
        void onCheckElement(String date);
    }

}
