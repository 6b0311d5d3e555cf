/*
 * Stand-in for BoomMenu (com.nightonke.boommenu.BoomButtons) BoomButton: not the real library, only
 * what this project calls.
 */
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.widget.LinearLayout;

/** One button of the menu a BoomMenuButton opens. */
public class BoomButton extends LinearLayout {
    protected BoomButton(Context context) {
        super(context);
    }
}
