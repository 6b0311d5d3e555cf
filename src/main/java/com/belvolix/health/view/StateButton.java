/*
 * Shows the button fully opaque when enabled and at half opacity when disabled. The constructors
 * apply this to the starting state, and setEnabled applies it again after each change.
 */
package com.belvolix.health.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * 状态按钮：不可用时半透明显示
 */
public class StateButton extends AppCompatButton {

    private static final float DISABLED_ALPHA = 0.5f;

    public StateButton(Context context) {
        super(context);
        updateAlpha();
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateAlpha();
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateAlpha();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super runs first so that isEnabled already reports the new state when the alpha is
        // chosen.
        super.setEnabled(enabled);
        updateAlpha();
    }

    private void updateAlpha() {
        setAlpha(isEnabled() ? 1f : DISABLED_ALPHA);
    }
}
