/*
 * Stand-in for BoomMenu (com.nightonke.boommenu) BoomMenuButton: not the real library, only what
 * this project calls. A round button drawing one bar per menu entry; a tap opens the menu as a
 * plain dialog of HamButtons (no boom animation). Tapping a button reports onClicked and closes
 * the menu; tapping outside reports onBackgroundClick and closes it.
 */
package com.nightonke.boommenu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.nightonke.boommenu.BoomButtons.HamButton;

import java.util.ArrayList;
import java.util.List;

public class BoomMenuButton extends View {
    private enum State { WillBoom, DidBoom, WillReboom, DidReboom }

    private final List<HamButton.Builder> mBuilders = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ButtonEnum mButtonEnum = ButtonEnum.Ham;
    private OnBoomListener mListener;
    private State mState = State.DidReboom;
    private Dialog mDialog;

    public BoomMenuButton(Context context) {
        this(context, null);
    }

    public BoomMenuButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoomMenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boom();
            }
        });
    }

    /**
     * The argument is stored in mButtonEnum but never read, so the menu is always built of
     * HamButtons, whereas BoomMenu uses this value to choose which kind of boom button to create.
     */
    public void setButtonEnum(ButtonEnum buttonEnum) {
        mButtonEnum = buttonEnum;
    }

    /**
     * The result comes from passing the number of added builders to PiecePlaceEnum.ofCount,
     * whereas BoomMenu returns the value last given to setPiecePlaceEnum.
     */
    public PiecePlaceEnum getPiecePlaceEnum() {
        return PiecePlaceEnum.ofCount(mBuilders.size());
    }

    public void addBuilder(HamButton.Builder builder) {
        mBuilders.add(builder);
        invalidate();
    }

    public void setOnBoomListener(OnBoomListener listener) {
        mListener = listener;
    }

    /** True while the menu is open. */
    public boolean isBoomed() {
        return mState == State.DidBoom;
    }

    /** True while the menu is closed. */
    public boolean isReBoomed() {
        return mState == State.DidReboom;
    }

    /** Opens the menu. */
    public void boom() {
        if (mState != State.DidReboom || mBuilders.isEmpty()) return;
        mState = State.WillBoom;
        if (mListener != null) mListener.onBoomWillShow();
        Context context = getContext();
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setGravity(Gravity.CENTER);
        for (int i = 0; i < mBuilders.size(); i++) {
            final int index = i;
            final HamButton button = mBuilders.get(i).build(context);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) mListener.onClicked(index, button);
                    reboom();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins((int) (24 * dp), (int) (6 * dp), (int) (24 * dp), (int) (6 * dp));
            menu.addView(button, lp);
        }
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(menu);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null) mListener.onBackgroundClick();
                reboom();
            }
        });
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mDialog.show();
        mState = State.DidBoom;
        if (mListener != null) mListener.onBoomDidShow();
    }

    /** Closes the menu. */
    public void reboom() {
        if (mState != State.DidBoom) return;
        mState = State.WillReboom;
        if (mListener != null) mListener.onBoomWillHide();
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
        mDialog = null;
        mState = State.DidReboom;
        if (mListener != null) mListener.onBoomDidHide();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(28 * dp, Math.min(cx, cy));
        mPaint.setColor(Color.rgb(0x11, 0xC0, 0xB9));
        canvas.drawCircle(cx, cy, r, mPaint);
        int n = Math.max(mBuilders.size(), 1);
        float barH = r / (2 * n + 1);
        float top = cy - barH * (2 * n - 1) / 2;
        mPaint.setColor(Color.WHITE);
        for (int i = 0; i < n; i++) {
            float y = top + i * 2 * barH;
            canvas.drawRect(cx - r / 2, y, cx + r / 2, y + barH, mPaint);
        }
    }
}
