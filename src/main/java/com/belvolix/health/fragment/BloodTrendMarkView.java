/*
 * Draws the popup shown when a point on a trend line chart is highlighted. It uses the entry's x
 * value as an index into one of the fragment's three averaged lists, chosen by type. From that
 * entry it fills in the day, the number of records averaged and both averages. The popup is placed
 * centered above the point.
 */
package com.belvolix.health.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvolix.health.R;
import com.belvolix.health.entity.BloodPressureEventEntity;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.util.List;

public class BloodTrendMarkView extends MarkerView {
    private TextView tvDate,tvCount, tvSystolic,tvDiastolic;
    private int mType = 0;
    private BloodTrendFragment mBloodTrendFragment;
    DecimalFormat df = new DecimalFormat("0.00");
    private boolean showAvg = true;
    /**
     * type (0, 1 or 2) picks the fragment list to read; showAvg decides whether the record-count
     * line is shown.
     */
    public BloodTrendMarkView(Context context, BloodTrendFragment fragment, int type, boolean showAvg) {
        super(context, R.layout.markview_bloodtrend);
        mBloodTrendFragment = fragment;
        mType = type;
        this.showAvg = showAvg;
        tvDate = (TextView) findViewById(R.id.edit_markview_bloodtrend_date);
        tvCount = (TextView) findViewById(R.id.edit_markview_bloodtrend_count);
        tvSystolic = (TextView) findViewById(R.id.edit_markview_bloodtrend_systolic);
        tvDiastolic = (TextView) findViewById(R.id.edit_markview_bloodtrend_diastolic);
    }

    // 每次MarkerView回调以重新绘制内容时调用
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        String.valueOf(e.getX());
        List<BloodPressureEventEntity> temp = null;
        if( 0 == mType ){
            temp = mBloodTrendFragment.getBloodPressureEntityList();
        } else if ( 1 == mType ){
            temp = mBloodTrendFragment.getBloodPressureEntityListMorning();
        } else if ( 2 == mType ){
            temp = mBloodTrendFragment.getBloodPressureEntityListNight();
        }
        // SetPressureData created each entry with x equal to its list index, so the cast recovers
        // the matching day.
        BloodPressureEventEntity data = temp.get((int) e.getX());
        tvDate.setText(data.getSurveytime());
        // The record count is the number of raw readings merged into that day's average.
        tvCount.setText("(" + getResources().getString(R.string.has)+data.getRecordCount() + getResources().getString(R.string.recordcount)+")");
        tvSystolic.setText(getResources().getString(R.string.bloodpressure_high_avg)+":"+data.getSystolic()+"mmHg");
        tvDiastolic.setText(getResources().getString(R.string.bloodpressure_low_avg)+":"+data.getDiastolic()+"mmHg");
        if( this.showAvg == true){
            tvCount.setVisibility(View.VISIBLE);
        } else {
            tvCount.setVisibility(View.GONE);
        }
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifts the popup left by half its width and up by its full height, so it sits centered
        // above the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
