/*
 * Stand-in for XCLCharts' org.xclcharts.renderer.plot.PlotAttrInfo (the XCLCharts jar is not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package org.xclcharts.renderer.plot;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

import java.util.ArrayList;
import java.util.List;

/** Texts drawn on a dial, each above, below or beside the centre at a share of the radius. */
public class PlotAttrInfo {

    private final List<XEnum.Location> mLocations = new ArrayList<>();
    private final List<String> mInfos = new ArrayList<>();
    private final List<Float> mRadius = new ArrayList<>();
    private final List<Paint> mPaints = new ArrayList<>();

    public void addAttributeInfo(XEnum.Location location, String info, float infoRadiusPercentage, Paint paint) {
        mLocations.add(location);
        mInfos.add(info);
        mRadius.add(infoRadiusPercentage);
        mPaints.add(paint);
    }

    public void clear() {
        mLocations.clear();
        mInfos.clear();
        mRadius.clear();
        mPaints.clear();
    }

    public void render(Canvas canvas, float cx, float cy, float radius) {
        for (int i = 0; i < mInfos.size(); i++) {
            float d = radius * mRadius.get(i);
            float x = cx;
            float y = cy;
            switch (mLocations.get(i)) {
                case TOP:
                    y -= d;
                    break;
                case BOTTOM:
                    y += d;
                    break;
                case LEFT:
                    x -= d;
                    break;
                case RIGHT:
                    x += d;
                    break;
            }
            canvas.drawText(mInfos.get(i), x, y, mPaints.get(i));
        }
    }
}
