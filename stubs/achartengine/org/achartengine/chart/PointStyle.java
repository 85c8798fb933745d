// Stand-in for the AChartEngine chart library (org.achartengine), which no registry serves.
// It draws only what StockChartActivity uses.
package org.achartengine.chart;

/**
 * Point marker style of a series. Only POINT is used: the line is drawn without markers.
 */
public enum PointStyle {
	/**
	 * Only POINT exists here; AChartEngine's PointStyle also has X, CIRCLE, TRIANGLE, SQUARE and
	 * DIAMOND.
	 */
	POINT
}
