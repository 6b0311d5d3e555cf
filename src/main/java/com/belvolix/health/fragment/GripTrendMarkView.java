/*
 * Pops up over a highlighted point of the grip trend line chart and fills it from the day summary
 * at that point's x index: its date, how many records it merges and its highest grip in kilograms.
 * With type 0, refreshContent reads the summary from GripTrendFragment.getGripEventEntityList(),
 * which depends on the chart's x values being list indices. getOffset then places the popup
 * centred above the point.
 */
package com.belvolix.health.fragment;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.belvolix.health.R;
import com.belvolix.health.entity.GripEventEntity;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.util.List;

public class GripTrendMarkView extends MarkerView {

    DecimalFormat df = new DecimalFormat("0.00");
    private TextView tvDate;
    private TextView tvCount;
    private TextView tvConcentration;
    private int mType;
    private GripTrendFragment mGripTrendFragment;
    /**
     * When false, the record-count line is hidden.
     */
    private boolean showAvg = true;

    public GripTrendMarkView(Context context, GripTrendFragment gripTrendFragment, int type, boolean show) {
        super(context, R.layout.markview_griptrend);
        mGripTrendFragment = gripTrendFragment;
        mType = type;
        showAvg = show;

        tvDate = findViewById(R.id.edit_markview_griptrend_date);
        tvCount = findViewById(R.id.edit_markview_griptrend_count);
        tvConcentration = findViewById(R.id.edit_markview_griptrend_value);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        Log.d("refreshContent", String.valueOf(e.getX()));

        List<GripEventEntity> listTemp = null;
        if (mType == 0) {
            listTemp = mGripTrendFragment.getGripEventEntityList();
        }
        GripEventEntity gripEventEntity = listTemp.get((int) e.getX());
        tvDate.setText(gripEventEntity.getSurveytime());
        tvCount.setText("(" + getResources().getString(R.string.has) + gripEventEntity.getRecordCount()
                + getResources().getString(R.string.recordcount) + ")");
        // Grip is stored in hundredths of a kilogram, so 3456 shows as 34.56kg.
        tvConcentration.setText(getResources().getString(R.string.grip_max) + ":" + gripEventEntity.getGrip() / 100f + "kg");

        if (showAvg) {
            tvCount.setVisibility(View.VISIBLE);
        } else {
            tvCount.setVisibility(View.GONE);
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifts left by half the width and up by the full height, so the popup's bottom centre
        // sits on the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
