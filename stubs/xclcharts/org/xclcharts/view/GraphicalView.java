/*
 * Stand-in for XCLCharts' org.xclcharts.view.GraphicalView (the XCLCharts jar is not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package org.xclcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/** A view that draws a chart: subclasses render it onto the canvas in render. */
public abstract class GraphicalView extends View {

    private static final String TAG = "GraphicalView";

    public GraphicalView(Context context) {
        super(context);
    }

    public GraphicalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphicalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void render(Canvas canvas) throws Exception;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            render(canvas);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
