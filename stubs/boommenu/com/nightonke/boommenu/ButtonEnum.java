/*
 * Stand-in for BoomMenu (com.nightonke.boommenu) ButtonEnum: not the real library, only what this
 * project calls.
 */
package com.nightonke.boommenu;

/** Kind of the buttons a BoomMenuButton shows; Ham is a wide button with an image and two texts. */
public enum ButtonEnum {
    Ham
}
