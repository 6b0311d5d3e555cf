/*
 * Stand-in for XCLCharts' org.xclcharts.chart.LineData (the XCLCharts jar is not served here).
 * It is a stand-in: only the members the project calls, written from the callers.
 */
package org.xclcharts.chart;

/** One line series of an XCLCharts line chart; the project only declares a field of this type. */
public class LineData {
}
