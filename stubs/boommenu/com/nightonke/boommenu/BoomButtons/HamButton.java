/*
 * Stand-in for BoomMenu (com.nightonke.boommenu.BoomButtons) HamButton: not the real library, only
 * what this project calls.
 */
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A wide menu button: an image, a text and a smaller text below it. */
public class HamButton extends BoomButton {
    HamButton(Context context, Builder builder) {
        super(context);
        float dp = context.getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * dp);
        setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * dp);
        setBackground(bg);
        setClickable(true);
        if (builder.mNormalImageRes != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(builder.mNormalImageRes);
            LayoutParams lp = new LayoutParams((int) (40 * dp), (int) (40 * dp));
            lp.rightMargin = pad;
            addView(image, lp);
        }
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        if (builder.mNormalTextRes != 0) {
            TextView text = new TextView(context);
            text.setText(builder.mNormalTextRes);
            text.setTextSize(16);
            text.setTextColor(Color.BLACK);
            texts.addView(text);
        }
        if (builder.mSubNormalTextRes != 0) {
            TextView sub = new TextView(context);
            sub.setText(builder.mSubNormalTextRes);
            sub.setTextSize(12);
            sub.setTextColor(Color.GRAY);
            texts.addView(sub);
        }
        addView(texts);
    }

    /** Describes one HamButton; BoomMenuButton.addBuilder adds it to the menu. */
    public static class Builder {
        int mNormalImageRes;
        int mNormalTextRes;
        int mSubNormalTextRes;

        public Builder normalImageRes(int imageRes) {
            mNormalImageRes = imageRes;
            return this;
        }

        public Builder normalTextRes(int textRes) {
            mNormalTextRes = textRes;
            return this;
        }

        public Builder subNormalTextRes(int textRes) {
            mSubNormalTextRes = textRes;
            return this;
        }

        public HamButton build(Context context) {
            return new HamButton(context, this);
        }
    }
}
