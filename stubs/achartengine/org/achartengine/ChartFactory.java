// Stand-in for the AChartEngine chart library (org.achartengine), which no registry serves.
// It draws only what StockChartActivity uses.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	/**
	 * A line chart whose x values are times in milliseconds, labelled with the SimpleDateFormat
	 * pattern given. The view reads the dataset and renderer each time it draws.
	 */
	public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		// Skips AChartEngine's check that the dataset's and renderer's series counts match.
		return new GraphicalView(context, dataset, renderer, format);
	}
}
