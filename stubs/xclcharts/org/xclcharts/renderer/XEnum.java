/*
 * Stand-in for XCLCharts' org.xclcharts.renderer.XEnum (the XCLCharts jar is not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package org.xclcharts.renderer;

/** The enumerations the project uses. */
public class XEnum {

    /** A pointer drawn as a line or as a triangle. */
    public enum PointerStyle {
        LINE, TRIANGLE
    }

    /** Where a text sits relative to the dial's centre. */
    public enum Location {
        TOP, BOTTOM, LEFT, RIGHT
    }
}
