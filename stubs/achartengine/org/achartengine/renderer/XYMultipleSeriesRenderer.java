// Stand-in for the AChartEngine chart library (org.achartengine), which no registry serves.
// It draws only what StockChartActivity uses.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart-wide settings: the series renderers (same order as the dataset's series), the fixed Y
 * range, the X maximum, label counts, grid and colours.
 */
public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	private int backgroundColor = 0xFF000000;
	private boolean applyBackgroundColor = false;
	/**
	 * An axis bound that is never set reads as a fixed number in this stub (Y from 0 to 1, X
	 * maximum 0), unlike AChartEngine, where an unset bound is taken from the series data when
	 * drawing.
	 */
	private double yAxisMin = 0;
	private double yAxisMax = 1;
	private double xAxisMax = 0;
	private boolean showGrid = false;
	private int yLabels = 5;
	private int xLabels = 5;
	private int axesColor = 0xFF888888;
	private int labelsColor = 0xFF888888;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setApplyBackgroundColor(boolean applyBackgroundColor) {
		this.applyBackgroundColor = applyBackgroundColor;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setYAxisMin(double yAxisMin) {
		this.yAxisMin = yAxisMin;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMax(double yAxisMax) {
		this.yAxisMax = yAxisMax;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setXAxisMax(double xAxisMax) {
		this.xAxisMax = xAxisMax;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	public int getYLabels() {
		return yLabels;
	}

	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public int getXLabels() {
		return xLabels;
	}

	public void setAxesColor(int axesColor) {
		this.axesColor = axesColor;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setLabelsColor(int labelsColor) {
		this.labelsColor = labelsColor;
	}

	public int getLabelsColor() {
		return labelsColor;
	}
}
