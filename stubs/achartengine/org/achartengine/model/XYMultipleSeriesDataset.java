// Stand-in for the AChartEngine chart library (org.achartengine), which no registry serves.
// It draws only what StockChartActivity uses.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The series of one chart, in the order they were added.
 */
public class XYMultipleSeriesDataset {
	private final List<TimeSeries> series = new ArrayList<TimeSeries>();

	public void addSeries(TimeSeries timeSeries) {
		series.add(timeSeries);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public TimeSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
