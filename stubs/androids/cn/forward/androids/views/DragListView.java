/*
 * Stand-in for Androids by 1993hzw (cn.forward.androids.views) DragListView: not the real library,
 * only what this project calls.
 */
package cn.forward.androids.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to another place. A touch that the listener's canDrag
 * accepts picks the row up: a snapshot of it follows the finger, and each time it passes a
 * neighbouring row canExchange(from, to) is asked to swap the two (the adapter does the swap).
 */
public class DragListView extends ListView {
    private final Paint mPaint = new Paint();
    private SimpleAnimationDragItemListener mListener;
    private Bitmap mDragBitmap;
    private int mDragPosition = INVALID_POSITION;
    private float mDragY;
    private float mTouchOffsetY;

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DragListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setAlpha(0xC0);
    }

    public void setDragItemListener(SimpleAnimationDragItemListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mListener != null) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = pointToPosition(x, y);
            View item = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            if (item != null && item.getWidth() > 0 && item.getHeight() > 0 && mListener.canDrag(item, x, y)) {
                mListener.beforeDrawingCache(item);
                Bitmap cache = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
                item.draw(new Canvas(cache));
                mDragBitmap = mListener.afterDrawingCache(item, cache);
                mDragPosition = position;
                mDragY = y;
                mTouchOffsetY = y - item.getTop();
                invalidate();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragBitmap == null) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mDragY = ev.getY();
                int target = pointToPosition(getWidth() / 2, (int) mDragY);
                // One row at a time, so each swap is between neighbours.
                while (target != INVALID_POSITION && target != mDragPosition) {
                    int next = mDragPosition + (target > mDragPosition ? 1 : -1);
                    if (!mListener.canExchange(mDragPosition, next)) break;
                    mDragPosition = next;
                }
                int edge = mDragBitmap.getHeight() / 2;
                if (mDragY < edge) smoothScrollBy(-edge, 100);
                else if (mDragY > getHeight() - edge) smoothScrollBy(edge, 100);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragBitmap = null;
                mDragPosition = INVALID_POSITION;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null) canvas.drawBitmap(mDragBitmap, 0, mDragY - mTouchOffsetY, mPaint);
    }

    /** Decides which rows may be dragged and swapped, and may restyle the dragged row's snapshot. */
    public static class SimpleAnimationDragItemListener {
        /** itemX and itemY are the touch point in the list's coordinates. */
        public boolean canDrag(View itemView, int itemX, int itemY) {
            return true;
        }

        public void beforeDrawingCache(View itemView) {
        }

        public Bitmap afterDrawingCache(View itemView, Bitmap cache) {
            return cache;
        }

        /** Swaps the rows at from and to; false keeps them as they are. */
        public boolean canExchange(int from, int to) {
            return false;
        }
    }
}
