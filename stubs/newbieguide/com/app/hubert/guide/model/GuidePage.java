/*
 * Stand-in for NewbieGuide (com.app.hubert.guide.model) GuidePage: not the real library, only what
 * this project calls.
 */
package com.app.hubert.guide.model;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;

import java.util.ArrayList;
import java.util.List;

/** One page of a guide: the views it highlights and the layout laid over the screen. */
public class GuidePage {
    private final List<View> mHighlights = new ArrayList<>();
    private final List<HighlightOptions> mOptions = new ArrayList<>();
    private int mLayoutRes;
    private OnLayoutInflatedListener mOnLayoutInflatedListener;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLightWithOptions(View view, HighlightOptions options) {
        mHighlights.add(view);
        mOptions.add(options);
        return this;
    }

    public GuidePage setLayoutRes(int layoutRes) {
        mLayoutRes = layoutRes;
        return this;
    }

    public GuidePage setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        mOnLayoutInflatedListener = listener;
        return this;
    }

    /**
     * The page as a dimmed full-screen layer: the page layout on top, and over each highlighted
     * view a clear spot that runs its click listener. A tap anywhere else closes the guide.
     */
    public FrameLayout createLayer(Activity activity, final Controller controller) {
        FrameLayout layer = new FrameLayout(activity);
        layer.setBackgroundColor(Color.argb(0xB0, 0, 0, 0));
        layer.setClickable(true);
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.remove();
            }
        });
        if (mLayoutRes != 0) {
            View page = LayoutInflater.from(activity).inflate(mLayoutRes, layer, false);
            layer.addView(page);
            if (mOnLayoutInflatedListener != null) mOnLayoutInflatedListener.onLayoutInflated(page, controller);
        }
        int[] origin = new int[2];
        activity.getWindow().getDecorView().getLocationInWindow(origin);
        for (int i = 0; i < mHighlights.size(); i++) {
            View target = mHighlights.get(i);
            if (target == null) continue;
            int[] at = new int[2];
            target.getLocationInWindow(at);
            View spot = new View(activity);
            spot.setBackgroundColor(Color.argb(0x40, 0xFF, 0xFF, 0xFF));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(target.getWidth(), target.getHeight());
            lp.leftMargin = at[0] - origin[0];
            lp.topMargin = at[1] - origin[1];
            final HighlightOptions options = mOptions.get(i);
            spot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (options != null && options.onClickListener != null) options.onClickListener.onClick(v);
                    else controller.remove();
                }
            });
            layer.addView(spot, lp);
        }
        return layer;
    }
}
