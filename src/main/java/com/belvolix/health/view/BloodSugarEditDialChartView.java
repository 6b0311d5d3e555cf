/*
 * Draws a blood sugar dial using the XCL-Charts DialChart: a five-colour ring, an inner tick ring,
 * a white triangle pointer and three text lines (a caption string, the reading and "mmol/L"). The
 * pointer position and the printed reading both come from mPercentage, a fraction in which 1.0
 * stands for 20 mmol/L. setBloodSugarValue converts a reading into that fraction. setCurrentStatus
 * then clears the chart and rebuilds the axes, pointer and text in the same order as chartRender,
 * so each new value replaces the previous plot elements instead of adding to them.
 */
package com.belvolix.health.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import com.belvolix.health.R;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.chart.DialChart;
import org.xclcharts.common.MathHelper;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.axis.RoundAxis;
import org.xclcharts.renderer.plot.PlotAttrInfo;
import org.xclcharts.renderer.plot.Pointer;
import org.xclcharts.view.GraphicalView;

public class BloodSugarEditDialChartView extends GraphicalView {
    private String TAG = "BloodSugarEditDialChartView";
	private DialChart chart = new DialChart();

    /**
     * Shared by pointer placement and the printed reading, which is mPercentage * 20, so the
     * default 0.9 prints 18.0.
     */
    private float mPercentage = 0.9f;  // 百分比, 0~1.0;
    
    public BloodSugarEditDialChartView(Context context) {
        super(context);
        initView();
    }
    public BloodSugarEditDialChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    } 
    public BloodSugarEditDialChartView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    
    /**
     * Each constructor builds the chart once with the default value; the drawing range is set
     * later, in onSizeChanged.
     */
    private void initView() {
        chartRender();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
        // The dial always fills the whole view, so every resize passes the new width and height to
        // the chart.
        chart.setChartRange(w, h);
    }

    public void chartRender() {
		try {
			chart.setApplyBackgroundColor(true);
			chart.setBackgroundColor(Color.rgb(28, 129, 243));
			// 显示边框
			chart.showRoundBorder();

			//设置点所处的百分比
			chart.getPointer().setPercentage(mPercentage);
			chart.getPointer().setLength(0.75f);
			
			//添加轴线
			addAxis();
			//添加指示点
			addPointer();
			//添加文字信息
			addAttrInfo();
		} catch (Exception e) {
            // A failure here is only logged, which can leave the chart partly configured.
            Log.e(TAG, e.toString());
		}
	}

    /**
     * 添加类属性轴线
     *
     */
    public void addAxis() {
    	//半径的百分比 范围在0~1之间
    	float radiusPerc = 0.95f;
        //内轴线与外轴线间隙距离
    	float ringWidth = 0.8f;
    	//五段的百分比
        List<Float> ringRatio = new ArrayList<Float>();					
        MathHelper.getInstance().div(1.f, 4.f);
        // The five ratios sum to 1.0, so the segments cover the whole ring; read against the ×20
        // scale of the printed value, the boundaries fall at 3.9, 6.1, 8.4 and 11.1.
        ringRatio.add(0.195f);
        ringRatio.add(0.11f);
        ringRatio.add(0.115f);
        ringRatio.add(0.135f);
        ringRatio.add(0.445f);

        //五段的颜色
        List<Integer> colors = new ArrayList<Integer>();
        // Each colour pairs with the ratio at the same index, so the first and last segments share
        // the same colour.
        colors.add(Color.rgb(242, 110, 131));
        colors.add(Color.rgb(238, 204, 71));
        colors.add(Color.rgb(42, 231, 250));
        colors.add(Color.rgb(140, 196, 27));
        colors.add(Color.rgb(242, 110, 131));
        
        
        // Axes are added in this order, so this ring is getPlotAxis() index 0 and the inner ticks
        // axis is index 1, which the lookups below rely on.
        chart.addStrokeRingAxis(radiusPerc,ringWidth, ringRatio , colors );
        
        
        //内圈线
        radiusPerc = 0.8f;
        // The label list is empty, so the inner ticks axis is given no label strings.
        ArrayList<String> ticksValues = new ArrayList<String>();
        chart.addInnerTicksAxis(radiusPerc, ticksValues);
        
        //将内圈属为背景色
        RoundAxis axis = chart.getPlotAxis().get(0);
        //内圈填充色
        axis.getFillAxisPaint().setColor(Color.rgb(28, 129, 243)); 
         
        //隐藏 就占位置用 因为隐藏就不显示 否则是一个小点
        axis = chart.getPlotAxis().get(1);
        //内圈填充色
        axis.getFillAxisPaint().setColor(Color.rgb(28, 129, 243));
        axis.getTickLabelPaint().setColor(Color.WHITE);
        axis.getTickMarksPaint().setColor(Color.WHITE);
        axis.hideAxisLine();
        axis.setDetailModeSteps(3);
        
        //指定图标的样式
        chart.getPointer().setPointerStyle(XEnum.PointerStyle.TRIANGLE);

        // These paint settings go to the chart's own getPointer(), not to the plot pointer created
        // in addPointer.
        chart.getPointer().getPointerPaint().setColor(Color.rgb(217, 34, 34));
        chart.getPointer().getPointerPaint().setStrokeWidth(3f);
        chart.getPointer().getPointerPaint().setStyle(Paint.Style.STROKE);

        chart.getPointer().hideBaseCircle();
    }
    
    /**
     * Adds one plot pointer and styles index 0, which is the new pointer only if the list was
     * empty before; setCurrentStatus calls clearAll before re-adding. The percentage is capped at
     * 1.0, so readings above 20 pin the pointer at the end of the dial.
     */
    public void addPointer()
    {
    	//添加指示点
    	chart.addPointer();
    	
        //取出指示点并设置属接
        List<Pointer> lstPointer = chart.getPlotPointer();

        //默认是1个 页我只添加1个 所以直接取出来的集合只有1个数据
        lstPointer.get(0).setPercentage(Math.min(mPercentage, 1.0f));
        lstPointer.get(0).setLength(0.75f);
        lstPointer.get(0).getPointerPaint().setColor(Color.WHITE);
        lstPointer.get(0).setPointerStyle(XEnum.PointerStyle.TRIANGLE);
        lstPointer.get(0).hideBaseCircle();
    }
  
    /**
     * 设置当前血糖值
     * @param oCurrentValue
     */
	public void setBloodSugarValue(float oCurrentValue) {
        // Converts mmol/L to the dial fraction on a 20 mmol/L full scale; for example 7.2 becomes
        // 0.36, which addAttrInfo turns back into 7.2.
        float value = (float)(oCurrentValue / 20.0);
        setCurrentStatus(value);
        // Requests a redraw so render paints the rebuilt chart.
        invalidate();
	}
    
    
    private void addAttrInfo() {
		// 第一行信息-当前血糖
    	PlotAttrInfo info = chart.getPlotAttrInfo();
    	Paint mPaintText = new Paint();
    	mPaintText.setColor(Color.WHITE);
		mPaintText.setTextAlign(Paint.Align.CENTER);
		mPaintText.setTextSize(30f);
		mPaintText.setAntiAlias(true);
		info.addAttributeInfo(XEnum.Location.TOP, getResources().getString(R.string.curbloodsugar), 0.3f, mPaintText);

		// 当前血糖值
		Paint mPaintText1 = new Paint();
		mPaintText1.setColor(Color.WHITE);
		mPaintText1.setTextAlign(Paint.Align.CENTER);
		mPaintText1.setTextSize(35f);
		mPaintText1.setFakeBoldText(true);
		mPaintText1.setAntiAlias(true);

		// Uses the uncapped mPercentage, rounded to two decimals, so a reading of 25 prints 25.0
		// even though the pointer stops at 1.0.
		info.addAttributeInfo(XEnum.Location.BOTTOM, Float.toString(MathHelper
				.getInstance().round(mPercentage * 20, 2)), 0.3f, mPaintText1);

		// 血糖单位mmol/L
		Paint mPaintText2 = new Paint();
		mPaintText2.setColor(Color.WHITE);
		mPaintText2.setTextAlign(Paint.Align.CENTER);
		mPaintText2.setTextSize(30f);
		mPaintText2.setFakeBoldText(true);
		mPaintText2.setAntiAlias(true);
		info.addAttributeInfo(XEnum.Location.BOTTOM, "mmol/L", 0.4f, mPaintText2);
    }
    
    //设置指示点的百分比 0~1
    public void setCurrentStatus(float percentage)
    {
    	mPercentage = percentage;
    	// Without clearing, each call would add another ring axis, pointer and set of text lines
    	// on top of the old ones.
    	chart.clearAll();
        chart.getPointer().setPercentage(Math.min(mPercentage, 1.0f));
    	addAxis();
    	addPointer();
    	addAttrInfo();
    }
    
    @Override
    public void render(Canvas canvas) {
    	try{
            // Drawing errors are logged rather than thrown out of the view's draw.
            chart.render(canvas);
        } catch(Exception e){
            Log.e(TAG, e.toString());
        }
    }
}
