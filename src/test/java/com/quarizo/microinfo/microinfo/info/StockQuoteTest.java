/*
 * Robolectric tests of the quote page (StockSinglePageCurveActivity) and the intraday chart
 * (StockChartActivity), both fed by the stub server. setUp logs in as InfoListTest's seeded phone,
 * so the shared DataCache holds its stocks. Expected numbers come from asking ProtocolCommon the
 * same server directly, so the asserts follow the seed instead of copying it. The chart test draws
 * the chart view onto a bitmap canvas and reads Robolectric's canvas history for the time labels
 * and the locator path.
 */
package com.quarizo.microinfo.microinfo.info;

import static com.quarizo.microinfo.TestSupport.next;
import static com.quarizo.microinfo.TestSupport.start;
import static com.quarizo.microinfo.TestSupport.text;
import static com.quarizo.microinfo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.TestSupport;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.entity.StockDetailEntity;
import com.quarizo.microinfo.entity.StocksForSbEntity;
import com.quarizo.microinfo.microblog.appview.activity.StockChartActivity;
import com.quarizo.microinfo.microblog.appview.activity.StockSinglePageCurveActivity;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issues 6 and 15: the quote page (StockSinglePageCurveActivity) and the intraday chart (StockChartActivity). */
@RunWith(RobolectricTestRunner.class)
public class StockQuoteTest {
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.miHome(InfoListTest.DEVICE);
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	@Test
	public void quotePageShowsDetailChoosesStockOpensChartAndReturnsTheChoice() {
		// Adds the index sh000001 and logs in again, so myStock includes it and the chooser can
		// offer it.
		ProtocolCommon.getInstance().addStock("sh000001");
		TestSupport.miHome(InfoListTest.DEVICE);
		List<StocksForSbEntity> mine = DataCache.getInstance().myStock; // the trend button passes these, as getTitleData builds them
		String[] names = new String[mine.size()], codes = new String[mine.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = mine.get(i).getStockName();
			codes[i] = mine.get(i).getStockCode();
		}
		// Where the index sits in my stocks; the chooser lists them in this order, so the same
		// position is clicked below.
		int index = java.util.Arrays.asList(codes).indexOf("sh000001");
		// onClickId 0 opens the first of my stocks, 600701.
		Intent trend = new Intent(app, StockSinglePageCurveActivity.class).putExtra("onClickId", 0)
				.putExtra("selectNameCode", names).putExtra("stockName", names).putExtra("stockCode", codes);
		StockSinglePageCurveActivity a = start(StockSinglePageCurveActivity.class, trend);
		// The detail arrives asynchronously; the price text stays empty until it does.
		waitFor(() -> text(a, R.id.stock_singlepage_curve_current_price).length() > 0);
		assertEquals("青松银行", a.titleText.getText().toString());
		assertEquals("10.52", text(a, R.id.stock_singlepage_curve_current_price));
		assertEquals("(1.25%)", text(a, R.id.stock_singlepage_curve_trends_desc));
		assertEquals("10.61", text(a, R.id.stock_singlepage_curve_text_highest_value));
		// A stock shows the turnover label; after switching to the index the same view shows the
		// rise label instead (checked below).
		assertEquals("换手：", text(a, R.id.stock_singlepage_curve_rise_name));
		StockDetailEntity detail = ProtocolCommon.getInstance().getStockDetail("600701");
		// Expected amounts are formatted with the screen's own Utils.decimalConversion, so the
		// test does not depend on the unit rules.
		assertEquals(Utils.decimalConversion(detail.getTurnOverMoney()), text(a, R.id.stock_singlepage_curve_text_turnover_value)); // 成交额
		assertEquals(Utils.decimalConversion(detail.getTurnOver()), text(a, R.id.stock_singlepage_curve_text_volumeofbusiness_value)); // 成交量

		a.findViewById(R.id.title_centre).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		waitFor(() -> "上涨：".equals(text(a, R.id.stock_singlepage_curve_rise_name)));
		assertEquals("上证指数", a.titleText.getText().toString());

		// Tapping the curve opens the chart for the stock now chosen, not the one first opened.
		a.findViewById(R.id.stock_singlepage_curve_layout_curve).performClick();
		Intent chart = next();
		assertEquals(StockChartActivity.class.getName(), chart.getComponent().getClassName());
		assertEquals("sh000001", chart.getStringExtra("stockCode"));

		a.findViewById(R.id.stock_singlepage_image_twitter).performClick(); // 微博: hand the chosen stock back
		assertTrue(a.isFinishing());
		// The chosen stock goes back as result code 2, with its code and its index in the arrays.
		assertEquals(2, shadowOf(a).getResultCode());
		assertEquals("sh000001", shadowOf(a).getResultIntent().getStringExtra("stockCode"));
		assertEquals(index, shadowOf(a).getResultIntent().getIntExtra("onClickId", -1));
	}

	@Test
	public void chartDrawsTheDayMovesTheLocatorByTouchAndCyclesStatistics() {
		// The same day's data the screen fetches, read directly for the expected values.
		List<Map<String, Object>> day = ProtocolCommon.getInstance().getStockChartData("600701").getDataList();
		Intent intent = new Intent(app, StockChartActivity.class).putExtra("stockCode", "600701")
				.putExtra("stockName", "青松银行").putExtra("clicked", 1);
		StockChartActivity a = start(StockChartActivity.class, intent);
		waitFor(() -> text(a, R.id.stock_chart_text_change).length() > 0);
		assertEquals("青松银行:600701", text(a, R.id.stock_chart_text_stockname));
		// ".##" keeps at most two decimals: 10.523 becomes "10.52" and 10.5 becomes "10.5".
		DecimalFormat df = new DecimalFormat(".##");
		// Before any touch the locator sits on the first minute, 09:30.
		assertEquals(df.format(day.get(0).get("dqj")) + "  on  09:30", text(a, R.id.stock_chart_text_change));

		View chart = ((ViewGroup) a.findViewById(R.id.chart)).getChildAt(0);
		int width = a.getWindowManager().getDefaultDisplay().getWidth();
		Canvas canvas = draw(chart, width);
		List<String> times = new ArrayList<String>();
		// Keeps only drawn labels containing ":", which are the time axis labels; the first and
		// last are the open and the close.
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
			String label = shadowOf(canvas).getDrawnTextEvent(i).text;
			if (label.contains(":")) {
				times.add(label);
			}
		}
		assertEquals("09:30", times.get(0));
		assertEquals("15:00", times.get(times.size() - 1));
		// The plot starts 20 px in and spreads 330 steps over the rest. On a 480 px wide display,
		// 20 + 460 × 60.5 / 330 ≈ 104.3, half a step past minute 60, so the touch lands on it.
		float x = 20 + (width - 20) * 60.5f / 330; // the minute 60 after the open, 10:30
		// Only ACTION_DOWN is sent. y = 100 is just a point inside the 400 px tall canvas.
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
		assertEquals(df.format(day.get(60).get("dqj")) + "  on  10:30", text(a, R.id.stock_chart_text_change));
		// The locator's x after the touch, used as the reference for the rebuilt screen below.
		float locator = locatorX(draw(chart, width));
		// the screen made again from its saved state, and the steps right and left, draw the locator at 10:30 too
		Bundle saved = new Bundle();
		// lineX 60 is the locator position the screen restores from its saved state.
		saved.putDouble("lineX", 60);
		StockChartActivity again = Robolectric.buildActivity(StockChartActivity.class, intent).setup(saved).get();
		waitFor(() -> text(again, R.id.stock_chart_text_change).endsWith("10:30"));
		View againChart = ((ViewGroup) again.findViewById(R.id.chart)).getChildAt(0);
		// The rebuilt screen's locator must be within 0.01 px of the one placed by touch.
		assertEquals(locator, locatorX(draw(againChart, width)), 0.01f);
		// One step right and one step left must come back to the same x.
		again.moveLineRight();
		again.moveLineLeft();
		assertEquals(locator, locatorX(draw(againChart, width)), 0.01f);

		double high = 0;
		for (Map<String, Object> m : day) {
			// Each "dqj" value is a Double, so the cast holds for this data.
			high = Math.max(high, (Double) m.get("dqj"));
		}
		TextView statistics = a.findViewById(R.id.stock_chart_btn_change);
		statistics.performClick();
		assertEquals("最高", statistics.getText().toString());
		// The highest value is shown unformatted, as String.valueOf gives it.
		assertEquals(String.valueOf(high), text(a, R.id.stock_chart_text_change));
		for (int i = 0; i < 4; i++) {
			statistics.performClick(); // 最低, 开盘, 最后, then 当前 again
		}
		assertEquals("当前", statistics.getText().toString());
		// After the full cycle of five states the text shows the locator's minute again: minute
		// 60, at 10:30.
		assertEquals(day.get(60).get("dqj") + "  on  10:30", text(a, R.id.stock_chart_text_change));

		TestSupport.stopServer(); // no answer: an empty chart, which the screen leaves undrawn
		// With the server stopped the chart request gives a null data list.
		assertNull(ProtocolCommon.getInstance().getStockChartData("600701").getDataList());
	}

	private static Canvas draw(View chart, int width) {
		// The bitmap is as wide as the display and 400 px tall, so the chart lays out at the same
		// width as on screen.
		Canvas canvas = new Canvas(Bitmap.createBitmap(width, 400, Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		return canvas;
	}

	/** The x of the locator line, the last line the chart draws. */
	private static float locatorX(Canvas canvas) {
		// Takes the last path drawn with a paint, which is the locator, and returns the x of its
		// first point.
		return shadowOf(shadowOf(canvas).getDrawnPath(shadowOf(canvas).getPathPaintHistoryCount() - 1)).getPoints().get(0).getX();
	}
}
