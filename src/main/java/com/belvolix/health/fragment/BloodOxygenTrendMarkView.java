/*
 * Draws the popup shown over a highlighted point of the trend charts. It looks up the day
 * aggregate at the entry's x index and fills in date, record count, saturation, pulse rate and
 * saturation range. The list must be supplied through update before any point is highlighted, and
 * its indices must match the x values of the chart entries.
 */
package com.belvolix.health.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.belvolix.health.R;
import com.belvolix.health.entity.BloodOxygenEventEntity;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.util.List;

@SuppressLint("ViewConstructor")
public class BloodOxygenTrendMarkView extends MarkerView {
    List<BloodOxygenEventEntity> mlistShow;
    DecimalFormat df = new DecimalFormat("0.00");
    private TextView tvDate, tvConcentration, tvPulseRate, tvConcentrationRange;
    private TextView tvCount;
    /**
     * When false, the count line is hidden and the saturation and pulse texts drop the average
     * prefix.
     */
    private boolean showAvg = true;

    public BloodOxygenTrendMarkView(Context context, boolean show) {
        super(context, R.layout.markview_bloodoxygentrend);
        showAvg = show;
        tvDate = findViewById(R.id.edit_markview_bloodoxygentrend_date);
        tvCount = findViewById(R.id.edit_markview_bloodoxygentrend_count);
        tvConcentration = findViewById(R.id.edit_markview_bloodoxygentrend_concentration);
        tvConcentrationRange = findViewById(R.id.edit_markview_bloodoxygentrend_concentration_range);
        tvPulseRate = findViewById(R.id.edit_markview_bloodoxygentrend_pulserate);
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up in the
     * popup.
     */
    public void update(List<BloodOxygenEventEntity> mlistShow2) {
        mlistShow = mlistShow2;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        String keyString = String.valueOf(e.getX());
        // x is cast to int, so chart entries must sit at whole indices from 0 to size - 1 of this
        // list.
        BloodOxygenEventEntity resultEntity = mlistShow.get((int) e.getX());
        tvDate.setText(resultEntity.getSurveytime());
        tvCount.setText("(" + getResources().getString(R.string.has) + resultEntity.getRecordCount() + getResources().getString(R.string.recordcount) + ")");
        if (showAvg) {
            tvCount.setVisibility(VISIBLE);
            tvConcentration.setText(getResources().getString(R.string.avg) + getResources().getString(R.string.oxygen) + ":" + (float) resultEntity.getSaturation() + "%");
            tvPulseRate.setText(getResources().getString(R.string.avg) + getResources().getString(R.string.pulserate2) + (float) resultEntity.getPulserate() + "/" + getResources().getString(R.string.minute));
        } else {
            tvCount.setVisibility(GONE);
            tvConcentration.setText(getResources().getString(R.string.oxygen) + ":" + (float) resultEntity.getSaturation() + "%");
            tvPulseRate.setText(getResources().getString(R.string.pulserate2) + (float) resultEntity.getPulserate() + "/" + getResources().getString(R.string.minute));
        }
        tvConcentrationRange.setText(getResources().getString(R.string.oxygen) + getResources().getString(R.string.range) + ":" + resultEntity.getMinsaturation()
                + "-" + resultEntity.getMaxsaturation());
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centres the popup horizontally on the point and puts its bottom edge at the point, so it
        // appears above it.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

}
