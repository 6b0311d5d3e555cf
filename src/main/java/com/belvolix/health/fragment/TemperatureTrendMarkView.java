/*
 * Shows a popup for a highlighted point in the temperature line chart, using the entry's x value
 * as an index into the list passed to update. It displays the reading's time, its temperature
 * converted from hundredths of a degree, and a record count that is visible only when the
 * constructor flag is true, with the popup drawn centred above the point.
 */
package com.belvolix.health.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvolix.health.R;
import com.belvolix.health.entity.TemperatureEventEntity;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.util.List;

public class TemperatureTrendMarkView extends MarkerView {
	private TextView tvDate;
	private TextView tvCount;
	private TextView tvConcentration;

	/**
	 * Set from the constructor's second argument; decides whether the record count line is shown.
	 */
	private boolean showAvg = true;

	public TemperatureTrendMarkView(Context context, boolean full) {
		super(context, R.layout.markview_temperaturetrend);
		this.showAvg = full;
		tvDate = (TextView) findViewById(R.id.edit_markview_temperaturetrend_date);
		tvCount = (TextView) findViewById(R.id.edit_markview_temperaturetrend_count);
		tvConcentration = (TextView) findViewById(R.id.edit_markview_temperaturetrend_value);
	}
	
	DecimalFormat df = new DecimalFormat("0.00");
	List<TemperatureEventEntity> mlistShow;
	/**
	 * Keeps the reference rather than a copy, so later changes to the caller's list are seen the
	 * next time the marker draws.
	 */
	public void update(List<TemperatureEventEntity> mlistShow2) {
		mlistShow = mlistShow2;
	}

	// callbacks every time the MarkerView is redrawn, can be used to update the
	// content (user-interface)
	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		String dbid = String.valueOf(e.getX());
		// x must be a valid index into the list passed to update; the fragment sets each entry's x
		// to the reading's position in that same list.
		TemperatureEventEntity temperatureEventEntity = mlistShow.get((int) e.getX());
		
		tvDate.setText(temperatureEventEntity.getSurveytime());
		tvCount.setText("("+getResources().getString(R.string.has)+temperatureEventEntity.getRecordCount()+getResources().getString(R.string.recordcount)+")");
		// A stored value of 3650 is shown as 36.5℃.
		tvConcentration.setText(getResources().getString(R.string.temperature)+":"+temperatureEventEntity.getTemperature()/100.0f +"℃");
		if(showAvg) {
			tvCount.setVisibility(View.VISIBLE);
		} else {
			tvCount.setVisibility(View.GONE);
		}
		
		super.refreshContent(e, highlight);
	}

	@Override
	public MPPointF getOffset() {
		// A negative half width and full height centre the popup horizontally over the point and
		// place it above it.
		return new MPPointF(-(getWidth() / 2), -getHeight());
	}
}
