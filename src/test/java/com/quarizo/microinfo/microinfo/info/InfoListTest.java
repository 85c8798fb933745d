/*
 * Robolectric tests of the information list (MiStockSinglePageActivity) and the background
 * MicroinfoService, run against the stub server. setUp starts the server and opens the home as the
 * seeded phone, so DataCache holds that user's stocks and categories. Each test then opens the
 * list with the extras its callers send: "onClickId" is an index into my stocks, or into my
 * categories when "from" is MiMyCategorysActivity. publishNews rewrites the seed into a temp file
 * named by the stub.seed property to add newer items, and tearDown clears that property so the
 * next test starts from the plain seed. runService forces one pass of the service, and the row
 * helpers read both listData and the BaseListView adapter, where rows start at position 1.
 */
package com.quarizo.microinfo.microinfo.info;

import static com.quarizo.microinfo.TestSupport.next;
import static com.quarizo.microinfo.TestSupport.start;
import static com.quarizo.microinfo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.TestSupport;
import com.quarizo.microinfo.base.BaseListView;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.dataprovider.DataProvider;
import com.quarizo.microinfo.dataprovider.SQLiteProviderCommon;
import com.quarizo.microinfo.microblog.appview.activity.StockSinglePageCurveActivity;
import com.quarizo.microinfo.microinfo.appview.activity.MiPrompt;
import com.quarizo.microinfo.microinfo.appview.activity.MiStockSinglePageActivity;
import com.quarizo.microinfo.microinfo.appview.activity.MiTabStyleActivity;
import com.quarizo.microinfo.microinfo.appview.services.MicroinfoService;
import com.quarizo.microinfo.protocol.ProtocolCommon;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issues 6 and 15: the information list (MiStockSinglePageActivity) and MicroinfoService, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class InfoListTest {
	/** The seeded phone: stocks 600701 青松银行, 600702 东岳钢铁, 000702 南湖医药; categories 1 股市资讯, 3 行情点评. */
	static final String DEVICE = "000000000000000";
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept for the badge check, which reads the home's tab widget after the service has run.
	 */
	MiTabStyleActivity home;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// Logs in as the seeded phone and returns the tab home it opens. The home also queues the
		// MicroinfoService start that runService consumes.
		home = TestSupport.miHome(DEVICE);
	}

	@After
	public void tearDown() {
		// Cleared before the stop, so that any later startServer reads the checked-in seed again.
		System.clearProperty("stub.seed");
		TestSupport.stopServer();
	}

	/** Restarts the server from the seed plus {@code n} newer items of 股市资讯 about 600701 (news published meanwhile). */
	static void publishNews(int n) throws Exception {
		// The seed file is read by a path relative to the working directory, so tests must run
		// from the project root.
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/server/seed.json")), StandardCharsets.UTF_8));
		for (int i = 1; i <= n; i++) {
			// Each added item is in category 1, tagged with 600701, with "ago" 0 so it is the
			// newest, and holds one link. With n = 1 the list for 600701 grows from ids 9, 1 to
			// 12, 9, 1.
			seed.getJSONArray("infos").put(new JSONObject().put("catalog", 1).put("stocks", new JSONArray().put("600701"))
					.put("ago", 0).put("content", "青松银行快讯" + i + "<a href=\"http://app.example/\">详情</a>"));
		}
		// The temp file is removed when the JVM exits, not at the end of the test.
		File f = File.createTempFile("seed", ".json");
		f.deleteOnExit();
		Files.write(f.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("stub.seed", f.getPath());
		// Called while the server started in setUp is running; the server then serves the seed
		// named by stub.seed.
		TestSupport.startServer();
	}

	/** Opens the list as its caller does and waits for the first page. */
	static ActivityController<MiStockSinglePageActivity> open(Intent intent) {
		ActivityController<MiStockSinglePageActivity> c = Robolectric.buildActivity(MiStockSinglePageActivity.class, intent).setup();
		// Polls until the first page has at least one row, because the list is loaded off the main
		// thread.
		waitFor(() -> c.get().listData.size() > 0);
		return c;
	}

	Intent fromMyStock(int position) {
		return new Intent(app, MiStockSinglePageActivity.class).putExtras(bundle(position));
	}

	/**
	 * The same index, but "from" makes it point into my categories, so the screen lists one
	 * category across my stocks.
	 */
	Intent fromMyCategorys(int position) {
		return fromMyStock(position).putExtra("from", "MiMyCategorysActivity");
	}

	static Bundle bundle(int onClickId) {
		Bundle b = new Bundle();
		b.putInt("onClickId", onClickId);
		return b;
	}

	/**
	 * Ids in display order, newest first, for example [12, 9, 1] after one published item.
	 */
	static List<Object> ids(MiStockSinglePageActivity a) {
		List<Object> ids = new ArrayList<Object>();
		for (java.util.Map<String, Object> row : a.listData) {
			ids.add(row.get("id"));
		}
		return ids;
	}

	/**
	 * startRefresh puts the header into its refreshing state and onRefresh fires the fetch of
	 * newer items, as a pull gesture would.
	 */
	static void pullToRefresh(MiStockSinglePageActivity a) {
		BaseListView lv = a.findViewById(R.id.mi_stock_singlepage_listview);
		lv.startRefresh();
		lv.onRefresh();
	}

	@Test
	public void stockAcrossMyCategories_refreshChooseAnotherAndTrend() throws Exception {
		// Turns on the vibrate preference, so the refresh that finds a new item must leave a
		// vibration pattern (checked below).
		DataProvider.setEditor(app, "vibrator", true);
		MiStockSinglePageActivity a = open(fromMyStock(0)).get();
		assertEquals("青松银行", a.titleText.getText().toString());
		// Index 0 of my stocks is 600701, which has items 9 and 1 in the seed.
		assertEquals(List.of(9, 1), ids(a));
		assertEquals("2条数据", ShadowToast.getTextOfLatestToast());

		publishNews(1);
		pullToRefresh(a);
		waitFor(() -> a.listData.size() == 3);
		assertEquals(List.of(12, 9, 1), ids(a));
		// The refresh toast counts only the one new item, not the whole list.
		assertEquals("更新了1条记录！", ShadowToast.getTextOfLatestToast());
		TextView content = rowView(a, 0).findViewById(R.id.mi_stock_singlepage_content); // its link can be tapped
		assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class).length);
		assertNotNull(shadowOf((Vibrator) app.getSystemService(Vibrator.class)).getPattern());
		pullToRefresh(a);
		// A second refresh with nothing newer shows the no-new-records toast instead of adding
		// rows.
		waitFor(() -> "没有新纪录".equals(ShadowToast.getTextOfLatestToast()));

		a.centreLayout.performClick();
		// Tapping the title opens a chooser of my stocks; item 1 is 600702, which has only item 9.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> a.listData.size() > 0);
		assertEquals("东岳钢铁", a.titleText.getText().toString());
		assertEquals(List.of(9), ids(a));

		a.titleLeftBtn.performClick();
		Intent trend = next();
		assertEquals(StockSinglePageCurveActivity.class.getName(), trend.getComponent().getClassName());
		// The trend screen gets the whole code array and an index into it; the element at that
		// index must be the stock now shown.
		assertEquals("600702", trend.getStringArrayExtra("stockCode")[trend.getIntExtra("onClickId", -1)]);
	}

	@Test
	public void loadMorePagesOlderItemsUntilThePageIsShort() throws Exception {
		// 16 new items plus 600701's two seed items give 18, one more page than the 15 rows of the
		// first page.
		publishNews(16);
		MiStockSinglePageActivity a = open(fromMyStock(0)).get();
		assertEquals(15, a.listData.size());
		ListAdapter adapter = ((BaseListView) a.findViewById(R.id.mi_stock_singlepage_listview)).getAdapter();
		// Rows fill positions 1 to 15, so the footer sits at 1 + 15 = 16.
		adapter.getView(1 + 15, null, null).performClick(); // the "更多" footer under the rows
		waitFor(() -> a.listData.size() == 18);
		// The second page brings the last 3 items: the oldest published item, 12, then the seed
		// items 9 and 1.
		assertEquals(List.of(12, 9, 1), ids(a).subList(15, 18));
		assertEquals("3条数据", ShadowToast.getTextOfLatestToast());
		// That page held fewer than 15 rows, so the next footer tap loads nothing and shows the
		// no-more-data toast.
		adapter.getView(1 + 18, null, null).performClick();
		assertEquals(app.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void categoryAcrossMyStocks_newestIdSavedAllToggleAndLeaving() {
		// Filled only for MiStockSinglePageActivity, so the asserts below count stops and destroys
		// of this screen alone.
		List<Integer> stopped = new ArrayList<Integer>(), destroyed = new ArrayList<Integer>();
		app.registerActivityLifecycleCallbacks(new LifecycleCounter(stopped, destroyed));
		ActivityController<MiStockSinglePageActivity> c = open(fromMyCategorys(0));
		MiStockSinglePageActivity a = c.get();
		assertEquals("股市资讯", a.titleText.getText().toString());
		assertEquals(List.of(8, 1), ids(a));
		// Opening category 1 saves its newest id, 8, in preferences under the key "1".
		assertEquals("8", DataProvider.getSharedPreferences(app, "1", ""));

		a.titleRightBtn.performClick(); // 全部: the whole category, not only my stocks
		waitFor(() -> a.listData.size() == 4);
		assertEquals(List.of(11, 8, 5, 1), ids(a));
		a.titleRightBtn.performClick(); // back to my stocks: the screen opens itself again
		Intent again = next();
		assertEquals("MiMyCategorysActivity", again.getStringExtra("from"));
		assertEquals(0, again.getIntExtra("onClickId", -1));
		assertTrue(a.isFinishing());

		// Destroying the screen sends MYCATEGORYS_REFRESH and runs exactly one stop and one
		// destroy callback.
		c.pause().stop().destroy();
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "MYCATEGORYS_REFRESH".equals(i.getAction())));
		assertEquals(1, stopped.size());
		assertEquals(1, destroyed.size());
	}

	@Test
	public void titleChoiceSavesEachCategorysNewestIdSoTheServiceCountsOnlyLaterNews() throws Exception {
		MiStockSinglePageActivity a = open(fromMyCategorys(0)).get();
		a.centreLayout.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> "行情点评".equals(a.titleText.getText().toString()) && a.listData.size() > 0);
		assertEquals(List.of(9), ids(a));
		// Each category shown saves its own newest id under its number: 8 for "1" and 9 for "3".
		assertEquals("8", DataProvider.getSharedPreferences(app, "1", ""));
		assertEquals("9", DataProvider.getSharedPreferences(app, "3", ""));

		// One new item in category 1 with an id above the saved 8; category 3 gets nothing past 9.
		publishNews(1);
		// Cleared so that the wait below matches only the broadcast the service sends.
		shadowOf(app).clearBroadcastIntents();
		NotificationManager nm = runService();
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream() // sent once the notifications are posted
				.anyMatch(i -> "com.quarizo.microinfo.microinfo.MiTabStyleActivity".equals(i.getAction())));
		// Only category 1 has items past its saved id, so there is one notification and it counts
		// 1. Compare the test below, where nothing is saved and it counts 2.
		assertEquals(1, shadowOf(nm).size());
		assertEquals("股市资讯1条", notificationText(nm, 1));
	}

	@Test
	public void readStateKeptAcrossStartsForFirstAndRefreshedRows() throws Exception {
		ActivityController<MiStockSinglePageActivity> c = open(fromMyStock(0));
		// Before the screen marks it, the first row shows the unread icon.
		assertEquals(R.drawable.infoisunread, rowIcon(c.get(), 0));
		publishNews(1);
		pullToRefresh(c.get());
		waitFor(() -> c.get().listData.size() == 3);
		// The read states are written to the database asynchronously; the test waits for all 3
		// rows before it destroys the screen.
		waitFor(() -> SQLiteProviderCommon.providerFactory(app).getInfoStateList().size() == 3);
		c.pause().stop().destroy();

		TestSupport.miHome(DEVICE); // the next start reads t_infostate back
		MiStockSinglePageActivity a = open(fromMyStock(0)).get();
		for (int row = 0; row < 3; row++) {
			// All three rows, both the first-page rows and the refreshed one, come back as read
			// after a fresh start.
			assertEquals(R.drawable.infoisread, rowIcon(a, row));
		}
	}

	static int rowIcon(MiStockSinglePageActivity a, int row) {
		ImageView icon = rowView(a, row).findViewById(R.id.info_isRead);
		// Compares by the resource id the drawable was inflated from, because drawables have no
		// useful equality.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	static View rowView(MiStockSinglePageActivity a, int row) {
		BaseListView lv = a.findViewById(R.id.mi_stock_singlepage_listview);
		// Position 0 of the adapter comes before the first row, so row n is at 1 + n.
		return lv.getAdapter().getView(1 + row, null, lv);
	}

	@Test
	public void categoryWithNothingOnMyStocksOpensThePrompt() {
		// Adding category 4 makes it the third of my categories, index 2, with no items on any of
		// my stocks.
		ProtocolCommon.getInstance().addMyCategory("4"); // 公司公告: nothing on 600701/600702/000702
		TestSupport.miHome(DEVICE);
		MiStockSinglePageActivity a = start(MiStockSinglePageActivity.class, fromMyCategorys(2));
		// The prompt starts only once the empty first page has come back, so the test polls for a
		// started activity.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent prompt = next();
		assertEquals(MiPrompt.class.getName(), prompt.getComponent().getClassName());
		// Type 0 is the prompt for an empty category result.
		assertEquals(0, prompt.getIntExtra("type", -1));

		Activity p = start(MiPrompt.class, prompt);
		p.findViewById(R.id.mi_mystock_single_layer_category_look).performClick(); // 再看看: the whole category
		waitFor(() -> a.listData.size() == 2);
		// The whole category 4 holds items 10 and 4.
		assertEquals(List.of(10, 4), ids(a));
	}

	@Test
	public void servicePostsOneNotificationPerCategoryWithNewsAndTheTapOpensIt() throws Exception {
		View badge = ((TabHost) home.findViewById(R.id.funzz_home_tab_host)).getTabWidget().getChildAt(1)
				.findViewById(R.id.tab_item_new_msg_img);
		// Hidden until the service finds news.
		assertEquals(View.GONE, badge.getVisibility());
		NotificationManager nm = runService();
		// With no saved newest ids the service counts every item on my stocks: 2 in category 1 and
		// 1 in category 3, one notification each.
		waitFor(() -> shadowOf(nm).size() == 2 && badge.getVisibility() == View.VISIBLE);
		assertEquals("股市资讯2条", notificationText(nm, 1));
		assertEquals("行情点评1条", notificationText(nm, 3));

		// The notification's PendingIntent holds the intent that opens the list for that category.
		Intent tap = shadowOf(shadowOf(nm).getNotification(3).contentIntent).getSavedIntent();
		MiStockSinglePageActivity a = open(tap).get();
		assertEquals("行情点评", a.titleText.getText().toString());
		assertEquals(List.of(9), ids(a));
		// Opening category 3 cancels its notification, whose id is the category number.
		waitFor(() -> shadowOf(nm).getNotification(3) == null);
		assertEquals(View.VISIBLE, badge.getVisibility()); // 股市资讯 still has news
	}

	@Test
	public void serviceWithoutACachedUserToastsWhenTheUserInfoRequestFails() throws Exception {
		DataCache.getInstance().user = null; // rebuilt from the saved user id
		TestSupport.stopServer();
		runService();
		// With no cached user and the server down, the user info request fails and the service
		// shows the timeout toast.
		waitFor(() -> "服务器连接超时!".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Runs the MicroinfoService the home started, past its first minute's wait, for one pass. */
	NotificationManager runService() throws Exception {
		// Consumes the service start queued by the home, so runService can run only once per home.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MicroinfoService.class.getName(), started.getComponent().getClassName());
		ServiceController<MicroinfoService> sc = Robolectric.buildService(MicroinfoService.class, started);
		// Cleared by reflection so the pass runs without the first minute's wait.
		java.lang.reflect.Field first = MicroinfoService.class.getDeclaredField("isFrist");
		first.setAccessible(true);
		first.set(sc.get(), false);
		// Sets the interval to 3,600,000 ms, an hour, so only the first pass happens while the
		// test waits.
		DataCache.getInstance().possServiceTime = 3600_000L;
		sc.create().startCommand(0, 1);
		return app.getSystemService(NotificationManager.class);
	}

	String notificationText(NotificationManager nm, int category) {
		// Notifications use the category number as id. The custom RemoteViews is inflated into a
		// throwaway parent to read its text.
		View v = shadowOf(nm).getNotification(category).contentView.apply(app, new FrameLayout(app));
		return ((TextView) v.findViewById(R.id.mi_notification_text_particular)).getText().toString();
	}

	/**
	 * Counts stop and destroy callbacks of MiStockSinglePageActivity. The other lifecycle
	 * callbacks are required by the interface and do nothing.
	 */
	static class LifecycleCounter implements Application.ActivityLifecycleCallbacks {
		final List<Integer> stopped, destroyed;

		LifecycleCounter(List<Integer> stopped, List<Integer> destroyed) {
			this.stopped = stopped;
			this.destroyed = destroyed;
		}

		public void onActivityStopped(Activity a) {
			if (a instanceof MiStockSinglePageActivity) {
				stopped.add(1);
			}
		}

		public void onActivityDestroyed(Activity a) {
			if (a instanceof MiStockSinglePageActivity) {
				destroyed.add(1);
			}
		}

		public void onActivityCreated(Activity a, Bundle b) {
		}

		public void onActivityStarted(Activity a) {
		}

		public void onActivityResumed(Activity a) {
		}

		public void onActivityPaused(Activity a) {
		}

		public void onActivitySaveInstanceState(Activity a, Bundle b) {
		}
	}
}
