/*
 * Stand-in for SmartTable's com.bin.david.form.core.SmartTable (huangyanbin/SmartTable 2.x, not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.tip.MultiLineBubbleTip;
import com.bin.david.form.data.table.PageTableData;

import java.util.List;

/**
 * A table view: optional title row, the column titles (parents over their children), then one
 * row per row object with one cell per leaf column. Cell backgrounds and text colours come from
 * the config's cell format. Dragging scrolls (fixed columns stay, titles stay); tapping a cell
 * shows the provider's tip for it. Count row and sequences are kept in the config, not drawn.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SmartTable<T> extends View {

    private final TableConfig mConfig = new TableConfig();
    private final TableProvider<T> mProvider = new TableProvider<>();
    private PageTableData<T> mTableData;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mRect = new Rect();
    private final float mDensity;
    private final int mTouchSlop;
    private int[] mLeafX = new int[0];
    private int[] mLeafW = new int[0];
    private int mRowH;
    private int mContentTop;
    private int mTotalW;
    private int mTotalH;
    private float mScrollX;
    private float mScrollY;
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mMoved;
    private String[] mTipLines;
    private float mTipX, mTipY;

    public SmartTable(Context context) {
        this(context, null);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Text is always 13dp here, and cells, borders and titles use fixed white, light grey and
        // black unless the config's formats say otherwise. The library takes text sizes and
        // colours from its config's font styles.
        mPaint.setTextSize(13 * mDensity);
    }

    public TableConfig getConfig() {
        return mConfig;
    }

    public TableProvider<T> getProvider() {
        return mProvider;
    }

    public void setTableData(PageTableData<T> tableData) {
        mTableData = tableData;
        mTipLines = null;
        mScrollX = mScrollY = 0f;
        requestLayout();
        invalidate();
    }

    public PageTableData<T> getTableData() {
        return mTableData;
    }

    private int depth(List<Column> columns) {
        int d = 0;
        for (Column c : columns) {
            d = Math.max(d, c.isParent() ? 1 + depth(c.getChildren()) : 1);
        }
        return d;
    }

    /** Works out leaf column widths and positions, row height and the table's size. */
    private void measureTable() {
        List<Column> leaves = mTableData.getChildColumns();
        List<T> rows = mTableData.getT();
        int pad = (int) (10 * mDensity);
        mRowH = (int) (mPaint.getFontSpacing() + 16 * mDensity);
        mLeafX = new int[leaves.size()];
        mLeafW = new int[leaves.size()];
        int x = 0;
        for (int i = 0; i < leaves.size(); i++) {
            Column col = leaves.get(i);
            float w = mPaint.measureText(col.getColumnName());
            if (mTableData.getTitleDrawFormat() != null) {
                w += mTableData.getTitleDrawFormat().getImageWidth();
            }
            for (T row : rows) {
                float cw = mPaint.measureText(col.format(row));
                if (col.getDrawFormat() != null) {
                    cw += col.getDrawFormat().getImageWidth();
                }
                w = Math.max(w, cw);
            }
            mLeafW[i] = Math.max(col.getMinWidth(), (int) w + 2 * pad);
            mLeafX[i] = x;
            x += mLeafW[i];
        }
        mTotalW = x;
        mContentTop = ((mConfig.mShowTableTitle ? 1 : 0) + depth(mTableData.getColumns())) * mRowH;
        mTotalH = mContentTop + rows.size() * mRowH;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mTableData != null) {
            measureTable();
            setMeasuredDimension(resolveSize(mTotalW, widthMeasureSpec), resolveSize(mTotalH, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTableData == null) {
            return;
        }
        measureTable();
        clampScroll();
        List<Column> leaves = mTableData.getChildColumns();
        // Scrolling cells first, then the fixed columns over them, then the titles over both.
        drawCells(canvas, leaves, false);
        drawCells(canvas, leaves, true);
        int top = 0;
        if (mConfig.mShowTableTitle) {
            mRect.set(0, 0, getWidth(), mRowH);
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(mRect, mPaint);
            drawText(canvas, mTableData.getTableName(), mRect, Color.BLACK);
            top = mRowH;
        }
        int depth = depth(mTableData.getColumns());
        int[] leafIndex = {0};
        for (Column c : mTableData.getColumns()) {
            drawTitle(canvas, c, leaves, leafIndex, top, 0, depth, false);
        }
        leafIndex[0] = 0;
        for (Column c : mTableData.getColumns()) {
            drawTitle(canvas, c, leaves, leafIndex, top, 0, depth, true);
        }
        MultiLineBubbleTip<Column> tip = mProvider.getTip();
        if (tip != null && mTipLines != null) {
            tip.drawTip(canvas, mTipX, mTipY, mTipLines, mPaint);
        }
    }

    private int leafLeft(int i, Column col) {
        return (int) (mLeafX[i] - (col.isFixed() ? 0 : mScrollX));
    }

    private void drawCells(Canvas canvas, List<Column> leaves, boolean fixed) {
        List<T> rows = mTableData.getT();
        CellInfo cellInfo = new CellInfo();
        for (int c = 0; c < leaves.size(); c++) {
            Column col = leaves.get(c);
            if (col.isFixed() != fixed) {
                continue;
            }
            for (int r = 0; r < rows.size(); r++) {
                int y = (int) (mContentTop + r * mRowH - mScrollY);
                mRect.set(leafLeft(c, col), y, leafLeft(c, col) + mLeafW[c], y + mRowH);
                String value = col.format(rows.get(r));
                cellInfo.set(col, rows.get(r), value, c, r);
                int bg = 0;
                int textColor = 0;
                if (mConfig.mContentCellBackgroundFormat != null) {
                    bg = mConfig.mContentCellBackgroundFormat.getBackGroundColor(cellInfo);
                    textColor = mConfig.mContentCellBackgroundFormat.getTextColor(cellInfo);
                }
                mPaint.setColor(bg != 0 ? bg : Color.WHITE);
                canvas.drawRect(mRect, mPaint);
                drawBorder(canvas);
                mPaint.setColor(textColor != 0 ? textColor : Color.BLACK);
                if (col.getDrawFormat() != null) {
                    col.getDrawFormat().draw(canvas, mRect, col.getData(rows.get(r)), value, r, mPaint);
                } else {
                    drawText(canvas, value, mRect, mPaint.getColor());
                }
            }
        }
    }

    /** Draws column c's title and its children's; leafIndex counts the leaves passed. */
    private void drawTitle(Canvas canvas, Column c, List<Column> leaves, int[] leafIndex, int top, int level, int depth, boolean fixed) {
        int first = leafIndex[0];
        if (c.isParent()) {
            for (Object child : c.getChildren()) {
                drawTitle(canvas, (Column) child, leaves, leafIndex, top, level + 1, depth, fixed);
            }
        } else {
            leafIndex[0]++;
        }
        int last = leafIndex[0] - 1;
        if (last < first || c.isFixed() != fixed) {
            return;
        }
        int left = leafLeft(first, leaves.get(first));
        int right = leafLeft(last, leaves.get(last)) + mLeafW[last];
        int bottom = top + (c.isParent() ? level + 1 : depth) * mRowH;
        mRect.set(left, top + level * mRowH, right, bottom);
        if (mConfig.mColumnTitleBackground != null) {
            mConfig.mColumnTitleBackground.drawBackground(canvas, mRect, mPaint);
        } else {
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(mRect, mPaint);
        }
        drawBorder(canvas);
        mPaint.setColor(Color.BLACK);
        if (mTableData.getTitleDrawFormat() != null) {
            mTableData.getTitleDrawFormat().draw(canvas, c, mRect, mPaint);
        } else {
            drawText(canvas, c.getColumnName(), mRect, Color.BLACK);
        }
    }

    private void drawBorder(Canvas canvas) {
        mPaint.setColor(Color.LTGRAY);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(mRect, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
    }

    private void drawText(Canvas canvas, String text, Rect rect, int color) {
        mPaint.setColor(color);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text == null ? "" : text, rect.exactCenterX(), rect.exactCenterY() + mPaint.getTextSize() / 3f, mPaint);
        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    private void clampScroll() {
        mScrollX = Math.max(0f, Math.min(mScrollX, mTotalW - getWidth()));
        mScrollY = Math.max(0f, Math.min(mScrollY, mTotalH - getHeight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTableData == null) {
            return super.onTouchEvent(event);
        }
        // Only dragging and tapping are handled here: a drag stops as soon as the finger lifts,
        // and there is no pinch zoom. The library's table can also fling, and it zooms when zoom
        // is turned on.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - mDownX) > mTouchSlop || Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mMoved = true;
                }
                if (mMoved) {
                    mScrollX -= event.getX() - mLastX;
                    mScrollY -= event.getY() - mLastY;
                    clampScroll();
                    invalidate();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    onTap(event.getX(), event.getY());
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Shows the tip of the tapped content cell, or hides the tip. */
    private void onTap(float x, float y) {
        mTipLines = null;
        MultiLineBubbleTip<Column> tip = mProvider.getTip();
        int row = (int) Math.floor((y + mScrollY - mContentTop) / mRowH);
        List<Column> leaves = mTableData.getChildColumns();
        if (tip != null && y >= mContentTop && row >= 0 && row < mTableData.getT().size()) {
            for (int c = 0; c < leaves.size(); c++) {
                int left = leafLeft(c, leaves.get(c));
                if (x >= left && x < left + mLeafW[c]) {
                    if (tip.isShowTip(leaves.get(c), row)) {
                        mTipLines = tip.format(leaves.get(c), row);
                        mTipX = left + mLeafW[c] / 2f;
                        mTipY = mContentTop + row * mRowH - mScrollY;
                    }
                    break;
                }
            }
        }
        invalidate();
    }
}
