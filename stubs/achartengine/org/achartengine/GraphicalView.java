// Stand-in for the AChartEngine chart library (org.achartengine), which no registry serves.
// It draws only what StockChartActivity uses.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Draws a time chart: X runs from the smallest x of the first series to the renderer's X
 * maximum, Y over the renderer's fixed range. Each series is a line (filled below when its
 * renderer says so); labels and grid lines are spread evenly. The plot starts 20 px from the
 * left edge and reaches the right edge, which StockChartActivity's touch mapping assumes.
 */
public class GraphicalView extends View {
	/**
	 * A fixed margin, where AChartEngine takes the plot's margins from the renderer.
	 */
	private static final int LEFT_MARGIN = 20;
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final SimpleDateFormat dateFormat;
	private final DecimalFormat valueFormat = new DecimalFormat("0.00");
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	GraphicalView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.dateFormat = new SimpleDateFormat(format);
		paint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * Redraws the chart with the current data; callable from any thread.
	 */
	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (renderer.isApplyBackgroundColor()) {
			canvas.drawColor(renderer.getBackgroundColor());
		}
		if (dataset.getSeriesCount() == 0 || dataset.getSeriesAt(0).getItemCount() == 0) {
			return;
		}
		float textSize = paint.getTextSize();
		float left = LEFT_MARGIN;
		float right = getWidth() - 1;
		float top = textSize;
		float bottom = getHeight() - textSize * 2;
		// X always starts at the first series' smallest x and ignores any X minimum set on the
		// renderer, which AChartEngine would use.
		double minX = dataset.getSeriesAt(0).getMinX();
		double maxX = renderer.getXAxisMax();
		double minY = renderer.getYAxisMin();
		double maxY = renderer.getYAxisMax();
		double scaleX = (right - left) / (maxX == minX ? 1 : maxX - minX);
		double scaleY = (bottom - top) / (maxY == minY ? 1 : maxY - minY);

		int xLabels = renderer.getXLabels();
		int yLabels = renderer.getYLabels();
		double[] xValues = new double[xLabels];
		float[] xPos = new float[xLabels];
		for (int i = 0; i < xLabels; i++) {
			xValues[i] = minX + (maxX - minX) * i / Math.max(1, xLabels - 1);
			xPos[i] = (float) (left + (xValues[i] - minX) * scaleX);
		}
		double[] yValues = new double[yLabels];
		float[] yPos = new float[yLabels];
		for (int i = 0; i < yLabels; i++) {
			yValues[i] = minY + (maxY - minY) * i / Math.max(1, yLabels - 1);
			yPos[i] = (float) (bottom - (yValues[i] - minY) * scaleY);
		}

		// grid
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		if (renderer.isShowGrid()) {
			// A fixed grid colour, where AChartEngine uses the renderer's grid colour.
			paint.setColor(0xFFCCCCCC);
			for (float px : xPos) {
				canvas.drawLine(px, top, px, bottom, paint);
			}
			for (float py : yPos) {
				canvas.drawLine(left, py, right, py, paint);
			}
		}

		// series, clipped to the plot area
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
		for (int s = 0; s < count; s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
			if (series.getItemCount() == 0) {
				continue;
			}
			Path line = new Path();
			for (int i = 0; i < series.getItemCount(); i++) {
				float px = (float) (left + (series.getX(i) - minX) * scaleX);
				float py = (float) (bottom - (series.getY(i) - minY) * scaleY);
				if (i == 0) {
					line.moveTo(px, py);
				} else {
					line.lineTo(px, py);
				}
			}
			if (seriesRenderer.isFillBelowLine()) {
				Path fill = new Path(line);
				fill.lineTo((float) (left + (series.getX(series.getItemCount() - 1) - minX) * scaleX), bottom);
				fill.lineTo((float) (left + (series.getX(0) - minX) * scaleX), bottom);
				fill.close();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(seriesRenderer.getFillBelowLineColor());
				canvas.drawPath(fill, paint);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(seriesRenderer.getLineWidth());
			paint.setColor(seriesRenderer.getColor());
			canvas.drawPath(line, paint);
		}
		canvas.restore();

		// axes and labels
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);
		paint.setColor(renderer.getLabelsColor());
		for (int i = 0; i < xLabels; i++) {
			paint.setTextAlign(i == 0 ? Paint.Align.LEFT : i == xLabels - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
			canvas.drawText(dateFormat.format(new Date((long) xValues[i])), xPos[i], bottom + textSize * 1.5f, paint);
		}
		paint.setTextAlign(Paint.Align.LEFT);
		for (int i = 0; i < yLabels; i++) {
			canvas.drawText(valueFormat.format(yValues[i]), left + 2, i == yLabels - 1 ? yPos[i] + textSize : yPos[i] - 2, paint);
		}
	}
}
