/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (PhilJay/MPAndroidChart 3.x, not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package com.github.mikephil.charting.components;

/** The chart's description label; the project only switches it off, and the stand-in draws no text for it. */
public class Description extends ComponentBase {
}
