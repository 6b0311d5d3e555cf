/*
 * Stand-in for NewbieGuide (com.app.hubert.guide.model) HighlightOptions: not the real library,
 * only what this project calls.
 */
package com.app.hubert.guide.model;

import android.view.View;

/** Options of one highlighted view: what a tap on it does. */
public class HighlightOptions {
    View.OnClickListener onClickListener;

    public static class Builder {
        private final HighlightOptions mOptions = new HighlightOptions();

        public Builder setOnClickListener(View.OnClickListener listener) {
            mOptions.onClickListener = listener;
            return this;
        }

        public HighlightOptions build() {
            return mOptions;
        }
    }
}
