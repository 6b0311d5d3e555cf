/*
 * A WebView subclass that stores two chart size values and a detail callback, and manages which
 * view handles touch gestures. On each touch down it asks the parent from findViewParentIfNeeds to
 * stop intercepting, so the page gets the whole gesture. When a vertical scroll reaches its bound,
 * onOverScrolled lets that parent intercept again, so an enclosing scroller can take over. dip2px
 * and px2dip convert between dp and pixels using the constructor's context. The JavaScript bridge
 * classes use px2dip to report heights in dp and read getGotoDetail to forward page clicks.
 */
package com.belvolix.health.echarts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

/**
 * 网页加载的view
 */
public class MyWebView extends WebView {

    /**
     * Every constructor sets this, because dip2px and px2dip read the display density through it.
     */
    private Context context;

    /**
     * Stored values only, not read anywhere in this class; they are reached through their
     * accessors.
     */
    private int chartWeight;
    private int chartHeight;
    /**
     * May stay null; the bridge classes check for null before calling it.
     */
    private GotoDetail gotoDetail;

    public MyWebView(Context context) {
        super(context);
        this.context = context;
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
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

    /**
     * 纵向滑动到边界时，允许Parent重新拦截事件
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // clampedY is true when the vertical scroll is stopped at the top or bottom of the
        // content, so further dragging can go to an enclosing scroller.
        if (clampedY) {
            findViewParentIfNeeds(this).requestDisallowInterceptTouchEvent(false);
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * 按下时请求Parent不要拦截事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled here; every event, the down included, still reaches
        // WebView's own handling below.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent viewParent = findViewParentIfNeeds(this);
                if (viewParent != null) {
                    viewParent.requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    //根据手机的分辨率从 dp 的单位 转成为 px
    public int dip2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest whole number: 10 dp
        // at density 2.75 is 27.5, plus 0.5 gives 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    //根据手机的分辨率从 px 的单位 转成为 dp
    public int px2dip(float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds the same way in reverse: 100 px at density 2.75 is about 36.36, which truncates
        // to 36 dp.
        return (int) (pxValue / scale + 0.5f);

    }

    /**
     * 返回Child的直接Parent
     */
    private ViewParent findViewParentIfNeeds(View child) {
        ViewParent parent = child.getParent();
        // A view that is not attached has no parent, so the caller receives null.
        if (parent == null) return null;
        if (!(parent instanceof ViewPager
                || parent instanceof AbsListView
                || parent instanceof ScrollView
                || parent instanceof HorizontalScrollView) && parent instanceof View) {
            findViewParentIfNeeds((View) parent);
        }
        return parent;
    }

    public GotoDetail getGotoDetail() {
        return gotoDetail;
    }

    public void setGotoDetail(MyWebView.GotoDetail gotoDetail) {
        this.gotoDetail = gotoDetail;
    }

    /**
     * The bridge classes invoke this with the index that page script passes to their gotoDetail.
     */
    public interface GotoDetail {
        void gotoDetail(int index);
    }
}
