/*
 * Stand-in for CombineBitmap (com.othershe.combinebitmap) CombineBitmap: not the real library, only
 * what this project calls. Draws the given drawables into one bitmap with Canvas, each cropped to
 * fill its cell, on the gap colour, and shows it in the ImageView.
 */
package com.othershe.combinebitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.othershe.combinebitmap.layout.ILayoutManager;
import com.othershe.combinebitmap.layout.WechatLayoutManager;
import com.othershe.combinebitmap.listener.OnSubItemClickListener;

public class CombineBitmap {
    public static Builder init(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private ILayoutManager mLayoutManager = new WechatLayoutManager();
        private int mSize = 100;
        private int mGap;
        private int mGapColor;
        private int[] mResourceIds = new int[0];
        private ImageView mImageView;
        private OnSubItemClickListener mListener;

        Builder(Context context) {
            mContext = context;
        }

        public Builder setLayoutManager(ILayoutManager layoutManager) {
            mLayoutManager = layoutManager;
            return this;
        }

        /** Width and height of the combined bitmap, in px. */
        public Builder setSize(int size) {
            mSize = size;
            return this;
        }

        /** Space between the small images, in px. */
        public Builder setGap(int gap) {
            mGap = gap;
            return this;
        }

        public Builder setGapColor(int gapColor) {
            mGapColor = gapColor;
            return this;
        }

        public Builder setResourceIds(int[] resourceIds) {
            mResourceIds = resourceIds == null ? new int[0] : resourceIds;
            return this;
        }

        public Builder setImageView(ImageView imageView) {
            mImageView = imageView;
            return this;
        }

        public Builder setOnSubItemClickListener(OnSubItemClickListener listener) {
            mListener = listener;
            return this;
        }

        /** Combines the images and shows the result in the ImageView. */
        public void build() {
            final Rect[] cells = mLayoutManager.layout(mSize, mGap, mResourceIds.length);
            Bitmap bitmap = Bitmap.createBitmap(mSize, mSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if (mLayoutManager.isRound()) {
                Path circle = new Path();
                circle.addCircle(mSize / 2f, mSize / 2f, mSize / 2f, Path.Direction.CW);
                canvas.clipPath(circle);
            }
            canvas.drawColor(mGapColor);
            for (int i = 0; i < cells.length; i++) {
                Drawable d = ContextCompat.getDrawable(mContext, mResourceIds[i]);
                if (d != null) drawCropped(canvas, d, cells[i]);
            }
            if (mImageView == null) return;
            mImageView.setImageBitmap(bitmap);
            if (mListener == null) return;
            mImageView.setClickable(true);
            mImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && v.getWidth() > 0 && v.getHeight() > 0) {
                        int x = (int) (event.getX() * mSize / v.getWidth());
                        int y = (int) (event.getY() * mSize / v.getHeight());
                        for (int i = 0; i < cells.length; i++) {
                            if (cells[i].contains(x, y)) mListener.onSubItemClick(i);
                        }
                    }
                    return false;
                }
            });
        }

        /** Scales the drawable to cover the cell, centred, and cuts off what sticks out. */
        private static void drawCropped(Canvas canvas, Drawable d, Rect cell) {
            int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : cell.width();
            int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : cell.height();
            float scale = Math.max(cell.width() / (float) w, cell.height() / (float) h);
            int sw = Math.round(w * scale);
            int sh = Math.round(h * scale);
            int left = cell.centerX() - sw / 2;
            int top = cell.centerY() - sh / 2;
            canvas.save();
            canvas.clipRect(cell);
            d.setBounds(left, top, left + sw, top + sh);
            d.draw(canvas);
            canvas.restore();
        }
    }
}
