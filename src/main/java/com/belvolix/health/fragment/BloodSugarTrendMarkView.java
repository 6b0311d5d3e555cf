/*
 * Draws the popup shown over a highlighted point of one of the fragment's line charts. It finds
 * the averaged point by the entry's x value in the fragment's mlistShow_* list for its chart type,
 * because SetSugarData builds entries with x equal to list position. It then shows that point's
 * date, the number of readings merged into it and the average divided by 100 as mmol/L.
 */
package com.belvolix.health.fragment;

import android.content.Context;
import android.widget.TextView;

import com.belvolix.health.R;
import com.belvolix.health.entity.BloodSugarEventEntity;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.util.List;

public class BloodSugarTrendMarkView extends MarkerView {

    private BloodSugarTrendFragment mBloodSugarTrendFragment;
    DecimalFormat df = new DecimalFormat("0.00");
    private TextView tvDate;
    private TextView tvCount;
    private TextView tvConcentration;
    private boolean showAvg=true;

    /**
     * Chart type index 0 to 3, fixed at construction; it chooses which of the fragment's four
     * lists refreshContent reads.
     */
    private int mType = 0;

    public BloodSugarTrendMarkView(Context context, BloodSugarTrendFragment bloodSugarTrendFragment, int nType,boolean bShowAvg) {
        super(context, R.layout.markview_bloodsugartrend);

        mBloodSugarTrendFragment = bloodSugarTrendFragment;

        mType = nType;//ac 餐前、pc 餐后、fasting 空腹、ra 随机

        showAvg=bShowAvg;

        tvDate = findViewById(R.id.edit_markview_bloodsugartrend_date);
        tvCount = findViewById(R.id.edit_markview_bloodsugartrend_count);
        tvConcentration = findViewById(R.id.edit_markview_bloodsugartrend_concentration);
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        String strValue = String.valueOf(e.getX());

        List<BloodSugarEventEntity> listTemp = null;
        if (mType == 0){
            listTemp = mBloodSugarTrendFragment.getBloodSugarEventEntityList_AC();
        }else
        if (1 == mType){
            listTemp = mBloodSugarTrendFragment.getBloodSugarEventEntityList_PC();

        }else
        if (2 == mType){
            listTemp = mBloodSugarTrendFragment.getBloodSugarEventEntityList_Fasting();

        }else
        if (3 == mType){
            listTemp = mBloodSugarTrendFragment.getBloodSugarEventEntityList_RA();
        }
        // Casting x to int recovers the list position; the list is read at draw time, so it must
        // still hold the point.
        BloodSugarEventEntity entity = listTemp.get((int) e.getX());
        tvDate.setText(entity.getSurveytime());
        tvCount.setText("(" + getResources().getString(R.string.has) + entity.getRecordCount() + getResources().getString(R.string.recordcount) + ")");
        // The stored concentration is the integer average at a hundred times the displayed value,
        // so 568 shows as 5.68mmol/L.
        tvConcentration.setText(getResources().getString(R.string.bloodsugar_avg) + ":" + (float)entity.getConcentration()/100.0f + "mmol/L");


        // When showAvg is false the record count is hidden, leaving only the date and the value.
        if(showAvg){
            tvCount.setVisibility(VISIBLE);
        }else{
            tvCount.setVisibility(GONE);
        }
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifts the marker left by half its width and up by its full height, so it sits centred
        // above the touched point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
