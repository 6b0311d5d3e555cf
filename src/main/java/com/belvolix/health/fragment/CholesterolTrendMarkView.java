/*
 * Marker popup for a cholesterol trend chart: when a point is highlighted, refreshContent uses the
 * entry's x value as an index into the fragment's event list and fills in the date, record count
 * and concentration, and getOffset places the popup centered above the point.
 */
package com.belvolix.health.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.belvolix.health.R;
import com.belvolix.health.entity.CholesterolEventEntity;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.util.List;

@SuppressLint("ViewConstructor")
public class CholesterolTrendMarkView extends MarkerView {

    private TextView tvDate, tvCount, tvConcentration;

    DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Set from the constructor's showAvgIcon; it decides whether the record-count line is shown.
     */
    private boolean showAvg = true;
    private CholesterolTrendFragment mCholesterolTrendFragment;
    private int mType;

    public CholesterolTrendMarkView(Context context, CholesterolTrendFragment fragment, int type, boolean showAvgIcon) {
        super(context, R.layout.markview_cholesteroltrend);
        mCholesterolTrendFragment = fragment;
        mType = type;
        showAvg = showAvgIcon;
        tvDate = findViewById(R.id.edit_markview_cholesteroltrend_date);
        tvCount = findViewById(R.id.edit_markview_cholesteroltrend_count);
        tvConcentration = findViewById(R.id.edit_markview_cholesteroltrend_value);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // refresh
        String time = String.valueOf(e.getX());
        List<CholesterolEventEntity> data = null;
        if (mType == 0) {
            data = mCholesterolTrendFragment.getCholesterolEventEntityList();
        }
        // The x value is truncated to an int index, so x 3.0 reads the fourth event in the list.
        CholesterolEventEntity event = data.get((int) e.getX());
        tvDate.setText(event.getSurveytime());
        tvCount.setText("(" + getResources().getString(R.string.has) + event.getRecordCount() + getResources().getString(R.string.recordcount) + ")");
        // Concentration is stored in hundredths, and the float cast keeps the fraction, so a
        // stored 520 shows as 5.2mmol/L.
        tvConcentration.setText(getResources().getString(R.string.cholesterol) + ":" + (float) event.getConcentration() / 100 + "mmol/L");
        if (!showAvg)
            tvCount.setVisibility(GONE);
        else
            tvCount.setVisibility(VISIBLE);
        // Called last so the marker is measured and laid out after the text and visibility
        // changes.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // This shifts the popup so its bottom center sits on the point: a 200 by 80 marker is
        // drawn 100 to the left and 80 above.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
