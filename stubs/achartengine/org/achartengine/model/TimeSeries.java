// Stand-in for the AChartEngine chart library (org.achartengine), which no registry serves.
// It draws only what StockChartActivity uses.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A titled list of (x, y) points. A Date is stored as its time in milliseconds when it is added,
 * so the caller may change the Date afterwards.
 */
public class TimeSeries {
	private final String title;
	private final List<Double> xs = new ArrayList<Double>();
	private final List<Double> ys = new ArrayList<Double>();

	public TimeSeries(String title) {
		this.title = title;
	}

	public void add(Date x, double y) {
		add(x.getTime(), y);
	}

	public void add(double x, double y) {
		xs.add(x);
		ys.add(y);
	}

	public void clear() {
		xs.clear();
		ys.clear();
	}

	public int getItemCount() {
		return xs.size();
	}

	public double getX(int index) {
		return xs.get(index);
	}

	public double getY(int index) {
		return ys.get(index);
	}

	public double getMinX() {
		double min = Double.MAX_VALUE;
		for (double x : xs) {
			min = Math.min(min, x);
		}
		return min;
	}

	public double getMaxY() {
		double max = -Double.MAX_VALUE;
		for (double y : ys) {
			max = Math.max(max, y);
		}
		return max;
	}

	public double getMinY() {
		double min = Double.MAX_VALUE;
		for (double y : ys) {
			min = Math.min(min, y);
		}
		return min;
	}
}
