/*
 * Fills a chart marker with the date, record count and uric acid value of the record under a
 * highlighted point, and places the marker centred above that point. The chart calls
 * refreshContent with the highlighted entry. That method takes the entry's x value as an index
 * into the list held by the owning UricAcidTrendFragment. The chart then asks getOffset where to
 * draw the marker relative to the point.
 */
package com.belvolix.health.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvolix.health.R;
import com.belvolix.health.entity.UricAcidEventEntity;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.util.List;

//-----------------------------------------------------------------------------------------------------------
//血尿酸趋势图 MarkView
//-----------------------------------------------------------------------------------------------------------
public class UricAcidTrendMarkView extends MarkerView {

    // ---常量变量定义-----------------------------
    DecimalFormat df = new DecimalFormat("0.00");

    // ---类变量------------------------------------
    private UricAcidTrendFragment mUricAcidTrendFragment = null;
    /**
     * Only type 0 loads the record list in refreshContent.
     */
    private int mType;
    /**
     * When false, the record count line is hidden.
     */
    private boolean showAvg = true;

    // ---控件变量-------------------------------------
    private TextView tvDate;
    private TextView tvCount;
    private TextView tvConcentration;

    /**
     * The fragment is kept so that each refresh reads its current record list rather than a copy.
     */
    public UricAcidTrendMarkView(Context context, UricAcidTrendFragment uricAcidTrendFragment, int type, boolean show) {
        super(context, R.layout.markview_uricacidtrend);
        mUricAcidTrendFragment = uricAcidTrendFragment;
        mType = type;
        showAvg = show;
        // 相关控件定义
        tvDate = (TextView) findViewById(R.id.edit_markview_uricacidtrend_date);
        tvCount = (TextView) findViewById(R.id.edit_markview_uricacidtrend_count);
        tvConcentration = (TextView) findViewById(R.id.edit_markview_uricacidtrend_value);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        String xValue = String.valueOf(e.getX());
        List<UricAcidEventEntity> uricAcidEventEntityList = null;
        if (mType == 0)
            uricAcidEventEntityList = mUricAcidTrendFragment.getUricAcidEventEntityList();
        // The x value is truncated to an index, so an entry at x = 3.0 shows the fourth record in
        // the list.
        UricAcidEventEntity uricAcidEventEntity = uricAcidEventEntityList.get((int)e.getX());

        tvDate.setText(uricAcidEventEntity.getSurveytime());
        // Builds "(" + has-text + count + record-count-text + ")" from string resources so the
        // wording follows the locale.
        tvCount.setText("("+getResources().getString(R.string.has)+uricAcidEventEntity.getRecordCount()+getResources().getString(R.string.recordcount)+")");
        tvConcentration.setText(getResources().getString(R.string.uricacid)+":"+uricAcidEventEntity.getConcentration()+"umol/L");

        // GONE also removes the line's space from the marker's layout.
        if(showAvg)
            tvCount.setVisibility(View.VISIBLE);
        else
            tvCount.setVisibility(View.GONE);
        // Called after the texts change so the base MarkerView measures and lays out the new
        // content.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Integer halving of the width centres the marker, and the negative height puts it above
        // the point: a 200×80 marker gets (-100, -80).
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
