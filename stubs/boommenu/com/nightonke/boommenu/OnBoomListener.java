/*
 * Stand-in for BoomMenu (com.nightonke.boommenu) OnBoomListener: not the real library, only what
 * this project calls.
 */
package com.nightonke.boommenu;

import com.nightonke.boommenu.BoomButtons.BoomButton;

/** Events of a BoomMenuButton's menu; index is the place of the clicked button's builder. */
public interface OnBoomListener {
    void onClicked(int index, BoomButton boomButton);

    void onBackgroundClick();

    void onBoomWillHide();

    void onBoomDidHide();

    void onBoomWillShow();

    void onBoomDidShow();
}
