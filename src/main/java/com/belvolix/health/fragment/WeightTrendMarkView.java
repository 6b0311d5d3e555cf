/*
 * Marker popup for the weight trend chart. When a point is highlighted, it uses the entry's x as
 * an index into the fragment's per-day list and shows that day's label, record count and average
 * weight in kilograms. The popup is drawn centred above the point.
 */
package com.belvolix.health.fragment;

import android.content.Context;
import android.widget.TextView;

import com.belvolix.health.R;
import com.belvolix.health.entity.WeightEventEntity;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.util.List;

public class WeightTrendMarkView extends MarkerView {
    private int mType;
    private TextView tvDate, tvCount, tvConcentration;
    private WeightTrendFragment mWeightTrendFragment;
    DecimalFormat df = new DecimalFormat("0.00");

    private boolean showAvg = true;
    /**
     * Constructor. Sets up the MarkerView with a custom layout resource.
     */
    public WeightTrendMarkView(Context context, WeightTrendFragment trendFragment, int type, boolean ShowAvg) {
        super(context, R.layout.markview_weighttrend);

        mWeightTrendFragment = trendFragment;
        mType = type;
        showAvg = ShowAvg;
        tvDate = (TextView) findViewById(R.id.edit_markview_weighttrend_date);
        tvCount = (TextView) findViewById(R.id.edit_markview_weighttrend_count);
        tvConcentration = (TextView) findViewById(R.id.edit_markview_weighttrend_value);
    }


    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // X is the index of the point in the fragment's per-day list; only type 0 looks that list
        // up.
        int x = (int)e.getX();
        String xString = String.valueOf(e.getX());
        List<WeightEventEntity> deviceDataEntities = null;
        if (mType == 0)
            deviceDataEntities = mWeightTrendFragment.getWeightEventEntityList();

        WeightEventEntity deviceDataEntity = deviceDataEntities.get(x);

        tvDate.setText(deviceDataEntity.getSurveytime());
        String strEdit = "("+ getResources().getString(R.string.has)+ deviceDataEntity.getRecordCount()+ getResources().getString(R.string.recordcount) + ")";
        tvCount.setText(strEdit);

        // Weight is stored in hundredths of a kilogram: 6025 displays as 60.25.
        strEdit = getResources().getString(R.string.weight_avg) + ":" + deviceDataEntity.getWeight()/100f + "kg";
        tvConcentration.setText(strEdit);

        if(showAvg) {
            tvCount.setVisibility(VISIBLE);
        }else{
            tvCount.setVisibility(GONE);
        }

        super.refreshContent(e, highlight);
    }


    @Override
    public MPPointF getOffset() {
        // Shifts left by half the width and up by the full height, so the popup sits centred just
        // above the touched point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
