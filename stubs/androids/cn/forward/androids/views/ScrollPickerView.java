/*
 * Stand-in for Androids by 1993hzw (cn.forward.androids.views) ScrollPickerView: not the real
 * library, only what this project calls.
 */
package cn.forward.androids.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal picker: the items side by side, the selected one in the middle. Dragging moves
 * them; on release the item nearest the middle becomes the selected one, and a tap on an item
 * selects it. Subclasses draw one item.
 */
public abstract class ScrollPickerView<T> extends View {
    /** Items visible at once; the middle one is the selected one. */
    protected static final int VISIBLE_ITEMS = 3;

    private List<T> mData = new ArrayList<>();
    private int mSelected;
    private float mOffset;
    private float mDownX;
    private float mLastX;
    private boolean mMoved;
    private OnSelectedListener mListener;

    public interface OnSelectedListener {
        void onSelected(ScrollPickerView scrollPickerView, int position);
    }

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mSelected = Math.max(0, Math.min(mSelected, mData.size() - 1));
        mOffset = 0;
        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    public void setSelectedPosition(int position) {
        if (position < 0 || position >= mData.size()) return;
        mSelected = position;
        mOffset = 0;
        invalidate();
    }

    public int getSelectedPosition() {
        return mSelected;
    }

    protected float getItemWidth() {
        return getWidth() / (float) VISIBLE_ITEMS;
    }

    /** Draws item in the cell from left to left + itemWidth; fraction is 1 in the middle, 0 a cell away or more. */
    protected abstract void drawItem(Canvas canvas, T item, float left, float itemWidth, float fraction);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getItemWidth();
        if (w <= 0) return;
        float middle = (getWidth() - w) / 2f;
        for (int i = 0; i < mData.size(); i++) {
            float left = middle + (i - mSelected) * w + mOffset;
            if (left + w < 0 || left > getWidth()) continue;
            float fraction = Math.max(0f, 1f - Math.abs(left - middle) / w);
            drawItem(canvas, mData.get(i), left, w, fraction);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData.isEmpty()) return super.onTouchEvent(event);
        float w = getItemWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mMoved = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getX() - mLastX;
                mLastX = event.getX();
                mMoved |= Math.abs(event.getX() - mDownX) > w / 8;
                // Not past the first or the last item.
                mOffset = Math.max(-(mData.size() - 1 - mSelected) * w, Math.min(mSelected * w, mOffset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int target;
                if (mMoved) {
                    target = mSelected - Math.round(mOffset / w);
                } else {
                    target = mSelected + (int) Math.floor((event.getX() - (getWidth() - w) / 2f) / w);
                }
                target = Math.max(0, Math.min(mData.size() - 1, target));
                mOffset = 0;
                boolean changed = target != mSelected;
                mSelected = target;
                invalidate();
                if (changed && mListener != null) mListener.onSelected(this, mSelected);
                if (!mMoved) performClick();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
