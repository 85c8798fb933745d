// Stand-in for the AChartEngine chart library (org.achartengine), which no registry serves.
// It draws only what StockChartActivity uses.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * How one series is drawn: line colour and width, and an optional fill below the line.
 */
public class XYSeriesRenderer {
	private int color = 0xFF0000FF;
	private float lineWidth = 1f;
	private boolean fillBelowLine = false;
	private int fillBelowLineColor = 0;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Only PointStyle.POINT is used, which draws no markers, so the style is not kept.
	 */
	public void setPointStyle(PointStyle pointStyle) {
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setFillBelowLine(boolean fillBelowLine) {
		this.fillBelowLine = fillBelowLine;
	}

	public boolean isFillBelowLine() {
		return fillBelowLine;
	}

	public void setFillBelowLineColor(int fillBelowLineColor) {
		this.fillBelowLineColor = fillBelowLineColor;
	}

	public int getFillBelowLineColor() {
		return fillBelowLineColor;
	}
}
