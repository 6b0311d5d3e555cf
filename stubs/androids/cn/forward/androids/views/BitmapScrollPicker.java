/*
 * Stand-in for Androids by 1993hzw (cn.forward.androids.views) BitmapScrollPicker: not the real
 * library, only what this project calls.
 */
package cn.forward.androids.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;

/** A ScrollPickerView of UserEntity items: each drawn as a round picture with its name below. */
public class BitmapScrollPicker extends ScrollPickerView<UserEntity> {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();

    public BitmapScrollPicker(Context context) {
        this(context, null);
    }

    public BitmapScrollPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (110 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /**
     * Unlike the library's BitmapScrollPicker, which draws plain Bitmap items, this stub scales
     * each item's bitmap so its shorter side spans the circle's diameter, and draws a light grey
     * circle when the bitmap is missing or has zero size.
     */
    @Override
    protected void drawItem(Canvas canvas, UserEntity item, float left, float itemWidth, float fraction) {
        float text = mTextPaint.getTextSize() * 1.6f;
        float full = Math.min(itemWidth, getHeight() - text) * 0.8f;
        float radius = full / 2f * (0.7f + 0.3f * fraction);
        float cx = left + itemWidth / 2f;
        float cy = (getHeight() - text) / 2f;
        Bitmap bitmap = item.getBitmap();
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            shader.setLocalMatrix(mMatrix);
            mPaint.setShader(shader);
        } else {
            mPaint.setShader(null);
            mPaint.setColor(Color.LTGRAY);
        }
        mPaint.setAlpha((int) (255 * (0.5f + 0.5f * fraction)));
        canvas.drawCircle(cx, cy, radius, mPaint);
        mTextPaint.setColor(fraction > 0.5f ? Color.BLACK : Color.GRAY);
        canvas.drawText(item.getName(), cx, getHeight() - mTextPaint.getTextSize() * 0.5f, mTextPaint);
    }
}
