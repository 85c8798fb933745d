/*
 * Robolectric tests that drive the microinfo home screen through its tabs and the screens those
 * tabs open, against a server that every test starts first and stops after. Each test builds the
 * home with miHome for a device id (SEEDED, which already has stocks and categories, or NEW, which
 * has none) and takes a tab's activity with tab(home, i). It then taps views and checks the Intent
 * next() returns, the latest toast or AlertDialog, and the state held in the DataCache singleton
 * or on the server through ProtocolCommon. Background loading is awaited with waitFor, and idle
 * runs queued main-looper work before a dialog is read.
 */
package com.quarizo.microinfo.microinfo.tabs;

import static com.quarizo.microinfo.TestSupport.miHome;
import static com.quarizo.microinfo.TestSupport.next;
import static com.quarizo.microinfo.TestSupport.start;
import static com.quarizo.microinfo.TestSupport.tab;
import static com.quarizo.microinfo.TestSupport.text;
import static com.quarizo.microinfo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.TestSupport;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.dataprovider.DataProvider;
import com.quarizo.microinfo.dataprovider.SQLiteProviderCommon;
import com.quarizo.microinfo.entity.CategoryEntity;
import com.quarizo.microinfo.microblog.appview.activity.AboutUsActivity;
import com.quarizo.microinfo.microblog.appview.activity.AddStockActivity;
import com.quarizo.microinfo.microblog.appview.activity.MyStockActivity;
import com.quarizo.microinfo.microblog.appview.activity.PersonalDataActivity;
import com.quarizo.microinfo.microblog.appview.activity.ReleaseTwitterActivity;
import com.quarizo.microinfo.microblog.appview.activity.TabStyleActivity;
import com.quarizo.microinfo.microblog.appview.services.MsgService;
import com.quarizo.microinfo.microinfo.appview.activity.MiHelpActivity;
import com.quarizo.microinfo.microinfo.appview.activity.MiPrompt;
import com.quarizo.microinfo.microinfo.appview.activity.MiSettingInformationActivity;
import com.quarizo.microinfo.microinfo.appview.activity.MiStockSinglePageActivity;
import com.quarizo.microinfo.microinfo.appview.activity.MiTabStyleActivity;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.Utils;

import java.io.File;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Issue 5: the four tabs of the microinfo home, add stock, the settings screen, help and MiPrompt. */
@RunWith(RobolectricTestRunner.class)
public class MiTabsTest {
	/** The seeded phone: follows 600701, 600702, 000702 and categories 1 and 3. */
	static final String SEEDED = "000000000000000", NEW = "861234567890123";

	/**
	 * Starting the server before every test lets the screens' protocol calls get answers. A test
	 * may stop it partway through, but it must start it again before anything else needs the
	 * server.
	 */
	@Before
	public void up() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void down() {
		TestSupport.stopServer();
	}

	/**
	 * Runs the tasks queued on the main looper, so that posted UI work has happened before the
	 * next assertion reads it. That work includes showing a dialog and delivering a broadcast.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Row i of the ListView with listId, found through TestSupport.row. The tests use it both to
	 * read a row's texts and to tap the child views inside the row.
	 */
	static View row(Activity a, int listId, int i) {
		return TestSupport.row((ListView) a.findViewById(listId), i);
	}

	/** The windows on screen: activities, dialogs and popups. */
	static int windows(Activity a) {
		// The count of views held by the shadow window manager. Comparing the count before and
		// after an action shows whether that action left a popup open.
		return ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews().size();
	}

	static void clickDialog(int button) {
		// Clicks a button, such as AlertDialog.BUTTON_POSITIVE, on the newest AlertDialog
		// Robolectric recorded. If no dialog was shown, getLatestAlertDialog gives null and this
		// line throws.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	@Test
	public void myStocksShowOnFirstDisplayAndOpenTheirNews() {
		MiTabStyleActivity home = miHome(SEEDED);
		Activity stocks = tab(home, 0);
		ListView list = (ListView) stocks.findViewById(R.id.mystock_list_initlist);
		assertEquals(3, list.getAdapter().getCount());
		View first = row(stocks, R.id.mystock_list_initlist, 0);
		assertEquals("青松银行(600701)", text(first, R.id.mystocklist_text_name));
		assertTrue(text(first, R.id.mystocklist_text_change).endsWith("%"));
		// The expected colour is worked out from the cached first stock's trend: above 0 gives
		// my_stock_up, below 0 gives my_stock_down, and exactly 0 gives black. This keeps the test
		// true whatever trend the server reports.
		double change = DataCache.getInstance().myStock.get(0).getTrendsDesc();
		int colour = ((TextView) first.findViewById(R.id.mystocklist_text_price)).getCurrentTextColor();
		assertEquals(change > 0 ? stocks.getResources().getColor(R.color.my_stock_up)
				: change < 0 ? stocks.getResources().getColor(R.color.my_stock_down) : android.graphics.Color.BLACK, colour);
		assertEquals(View.GONE, stocks.findViewById(R.id.mi_guide_view).getVisibility());

		// Tapping row 0 must open the single-stock page with onClickId equal to the tapped
		// position. The default of -1 makes a missing extra fail the assertion.
		list.performItemClick(first, 0, 0);
		Intent open = next();
		assertEquals(MiStockSinglePageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(0, open.getIntExtra("onClickId", -1));
	}

	@Test
	public void editModeHidesTheTabBarAndUnfollowsAStock() throws Exception {
		MiTabStyleActivity home = miHome(SEEDED);
		Activity stocks = tab(home, 0);
		// The title's right button switches to the edit list, and while editing the home's tab bar
		// must be GONE.
		stocks.findViewById(R.id.mystock_text_titlt_right).performClick();
		waitFor(() -> stocks.findViewById(R.id.mystock_list_editlist).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.tab_host.getTabWidget().getVisibility());

		TestSupport.stopServer(); // the first try fails; the next tap asks the server again
		// With the server down, confirming the delete must give the failure toast. The later count
		// of 2 out of 3 shows that this failed try removed nothing, so row 0 is still there to
		// delete again.
		row(stocks, R.id.mystock_list_editlist, 0).findViewById(R.id.mystockeditlist_image_delete).performClick();
		// idle lets the confirm dialog appear before clickDialog looks for it.
		idle();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "取消关注失败！".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.startServer();
		row(stocks, R.id.mystock_list_editlist, 0).findViewById(R.id.mystockeditlist_image_delete).performClick();
		idle();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// Success shows in three places, each dropping from 3 to 2: the cache list, the edit
		// list's adapter and the server's list of followed stocks.
		waitFor(() -> DataCache.getInstance().myStock.size() == 2);
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ((ListView) stocks.findViewById(R.id.mystock_list_editlist)).getAdapter().getCount());
		assertEquals(2, ProtocolCommon.getInstance().myAttentionStock(String.valueOf(DataCache.getInstance().user.getId())).size());

		// The other title button leaves edit mode, and the tab bar must come back.
		stocks.findViewById(R.id.mystock_text_titlt_right_one).performClick();
		waitFor(() -> stocks.findViewById(R.id.mystock_list_initlist).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, home.tab_host.getTabWidget().getVisibility());
	}

	@Test
	public void microblogHostGetsItsOwnTabBarAction() {
		DataCache.getInstance().exitFlag = false;
		// MyStockActivity is started on its own here, outside the microinfo home. In that case its
		// title button must broadcast the microblog frame's show/hide action and not the action
		// whose name carries the mi prefix.
		Activity stocks = start(MyStockActivity.class, null);
		stocks.findViewById(R.id.mystock_text_titlt_right).performClick();
		List<String> sent = new ArrayList<String>();
		// Gathers the action of every broadcast the application has sent so far.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			sent.add(i.getAction());
		}
		assertTrue(sent.contains("com.quarizo.microinfo.R.mystockShowHiddenTab"));
		assertFalse(sent.contains("com.quarizo.microinfo.R.miMystockShowHiddenTab"));
	}

	@Test
	public void emptyGuideLeadsToAddStockWhichFollowsAndCloses() {
		MiTabStyleActivity home = miHome(NEW);
		Activity stocks = tab(home, 0);
		// For NEW the stock list is empty, so the guide shows, and its add link must start
		// AddStockActivity.
		assertEquals(View.VISIBLE, stocks.findViewById(R.id.mi_guide_view).getVisibility());
		stocks.findViewById(R.id.mi_guide_page_text_now_add).performClick();
		Intent open = next();
		assertEquals(AddStockActivity.class.getName(), open.getComponent().getClassName());
		AddStockActivity add = start(AddStockActivity.class, open);
		ListView list = (ListView) add.findViewById(R.id.addstock_view_list);
		EditText search = (EditText) add.findViewById(R.id.addstock_exit_search);

		shadowOf(add).setCurrentFocus(search); // the user is typing in the search field
		search.setText("青松");
		// The right button runs the search, and the query must give exactly one row, 600701.
		add.findViewById(R.id.addstock_btn_right).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		View found = row(add, R.id.addstock_view_list, 0);
		assertEquals("600701", text(found, R.id.addstock_item_text_code));
		// The active network info is saved so it can be put back after the offline tap.
		ConnectivityManager net = add.getSystemService(ConnectivityManager.class);
		NetworkInfo online = net.getActiveNetworkInfo();
		// The window count is taken before any follow tap. It must be the same after the
		// successful add, so neither the failed tap nor the repeated tap may leave a popup on
		// screen.
		int windows = windows(add);
		shadowOf(net).setActiveNetworkInfo(null); // offline: the tap fails and takes its popup away
		found.findViewById(R.id.addstock_item_image_attention).performClick();
		idle();
		// With no active network, tapping follow must end in the network error toast.
		assertEquals("获取失败，请检查网络连接", ShadowToast.getTextOfLatestToast());
		shadowOf(net).setActiveNetworkInfo(online);
		found.findViewById(R.id.addstock_item_image_attention).performClick();
		found.findViewById(R.id.addstock_item_image_attention).performClick(); // again while the add runs
		waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(windows, windows(add)); // no popup left on screen
		// The row is looked up again instead of reusing found, and its icon must now be the
		// attention_two drawable.
		ImageView icon = (ImageView) row(add, R.id.addstock_view_list, 0).findViewById(R.id.addstock_item_image_attention);
		assertEquals(R.drawable.attention_two, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// Tapping an already followed stock is refused with its own toast. The cache and the local
		// provider's list must each still hold exactly this one stock.
		icon.performClick();
		waitFor(() -> "您已经添加过该股票".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("600701", DataCache.getInstance().myStock.get(0).getStockCode());
		assertEquals(1, SQLiteProviderCommon.providerFactory(add).getMyStockList().size());

		// Enter searches too; a search with no result empties the list.
		search.setText("无此股票");
		// Only ACTION_DOWN of Enter is sent, and that alone must start the search.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> list.getAdapter().getCount() == 0);
		// An empty result is reported with the search_text string.
		assertEquals(add.getString(R.string.search_text), ShadowToast.getTextOfLatestToast());

		// Back is sent as a down and then an up event, and the activity must be finishing after
		// the up.
		add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(add.isFinishing());

		// Coming back to the home shows the new stock in place of the guide.
		home.getLocalActivityManager().dispatchStop();
		// Stopping and then resuming the home's local activities must reload the stock tab: the
		// guide hides and row 0 shows the new stock.
		home.getLocalActivityManager().dispatchResume();
		assertEquals(View.GONE, stocks.findViewById(R.id.mi_guide_view).getVisibility());
		assertEquals("青松银行(600701)", text(row(stocks, R.id.mystock_list_initlist, 0), R.id.mystocklist_text_name));
	}

	@Test
	public void myCategoriesListUnreadCountAndOpen() {
		MiTabStyleActivity home = miHome(SEEDED);
		Activity cats = tab(home, 1);
		ListView list = (ListView) cats.findViewById(R.id.mi_mycategorys_listview);
		// SEEDED follows two categories. waitFor polls because the list is filled after loading.
		waitFor(() -> list.getAdapter().getCount() == 2);
		View first = row(cats, R.id.mi_mycategorys_listview, 0);
		assertEquals(DataCache.getInstance().myCategoryIdList.get(0).getTitle(), text(first, R.id.mi_mycategorys_item_txt_name));
		// With no pending count, the badge is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, first.findViewById(R.id.mi_mycategorys_item_txt_num).getVisibility());

		// The service's counts come in with the home's broadcast.
		CategoryEntity fresh = new CategoryEntity();
		// An entry with row 0's category id and a sum of 3 is put in serviceList, and then the
		// home's broadcast action is sent. After idle, row 0's badge must read 3.
		fresh.setId(DataCache.getInstance().myCategoryIdList.get(0).getId());
		fresh.setNotifactionSum(3);
		DataCache.getInstance().serviceList.add(fresh);
		cats.sendBroadcast(new Intent("com.quarizo.microinfo.microinfo.MiTabStyleActivity"));
		idle();
		assertEquals("3", text(row(cats, R.id.mi_mycategorys_listview, 0), R.id.mi_mycategorys_item_txt_num));

		// The view passed is row 0's, but the position given is 1, and the Intent must carry that
		// position 1 as onClickId.
		list.performItemClick(first, 1, 1);
		Intent open = next();
		assertEquals(MiStockSinglePageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("MiMyCategorysActivity", open.getStringExtra("from"));
		assertEquals(1, open.getIntExtra("onClickId", -1));
	}

	@Test
	public void noCategoriesLeadsToTheShopWhichSubscribesAndUnsubscribes() {
		MiTabStyleActivity home = miHome(NEW);
		Activity cats = tab(home, 1);
		waitFor(() -> cats.findViewById(R.id.mi_mycategorys_nil_lay).getVisibility() == View.VISIBLE);
		// The shop link on the empty layout switches the home to tab 2 instead of starting a
		// separate activity. That is why the shop is read from the local activity manager's
		// current activity.
		cats.findViewById(R.id.mi_mycategorys_store_tv).performClick();
		idle();
		assertEquals(2, home.tab_host.getCurrentTab());

		Activity shop = home.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) shop.findViewById(R.id.strands_shop_lv_list);
		// The null check lets waitFor poll before the adapter is set, until the shop shows 4
		// items.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		// The first buy tap subscribes: the dialog title reports success and the server holds one
		// category.
		row(shop, R.id.strands_shop_lv_list, 0).findViewById(R.id.strandsshop_item_buy_button).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("获取成功!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(1, ProtocolCommon.getInstance().getMyCategorys().size());
		ListView mine = (ListView) cats.findViewById(R.id.mi_mycategorys_listview);
		waitFor(() -> mine.getAdapter().getCount() == 1);

		// reset forgets the previous dialog. Without it, the waitFor below would pass at once on
		// the old dialog.
		ShadowAlertDialog.reset();
		// A second tap on the same row unsubscribes, taking the server back to zero categories.
		row(shop, R.id.strands_shop_lv_list, 0).findViewById(R.id.strandsshop_item_buy_button).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("移除成功!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(0, ProtocolCommon.getInstance().getMyCategorys().size());

		// Owned already on the server (subscribed elsewhere): the shop says so.
		ProtocolCommon.getInstance().addMyCategory(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(1)).get("id")));
		ShadowAlertDialog.reset();
		row(shop, R.id.strands_shop_lv_list, 1).findViewById(R.id.strandsshop_item_buy_button).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("已经拥有该咨询,请查看我的股讯", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void settingsRowsOpenTheirScreens() {
		MiTabStyleActivity home = miHome(SEEDED);
		Activity settings = tab(home, 3);
		ListView list = (ListView) settings.findViewById(R.id.mi_setting_view_list);
		assertEquals("使用帮助", text(row(settings, R.id.mi_setting_view_list, 1), R.id.mi_setting_item_text_name));
		// opens[i] is the screen that settings row i must start.
		Class<?>[] opens = { MiSettingInformationActivity.class, MiHelpActivity.class, ReleaseTwitterActivity.class,
				AboutUsActivity.class };
		// without the phone permission the feedback still opens
		shadowOf(settings.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		// Each row i is tapped at position i. Row 1, help, is started, and tapping its image must
		// finish it. Row 2's feedback Intent must carry the #意见反馈# tag in stockName.
		for (int i = 0; i < 4; i++) {
			list.performItemClick(row(settings, R.id.mi_setting_view_list, i), i, i);
			Intent open = next();
			assertEquals(opens[i].getName(), open.getComponent().getClassName());
			if (i == 1) {
				MiHelpActivity help = start(MiHelpActivity.class, open);
				help.findViewById(R.id.mi_help_image).performClick();
				assertTrue(help.isFinishing());
			} else if (i == 2) {
				assertTrue(open.getStringExtra("stockName").contains("#意见反馈#"));
			}
		}
	}

	/** Issue 14: after the device login the microblog frame stays open through its badge refresh, and profiles open. */
	@Test
	public void deviceLoginOpensTheMicroblogFrameAndProfiles() {
		// The same flow runs once for the seeded device and once for the new one.
		for (String phone : new String[] { SEEDED, NEW }) {
			Activity settings = tab(miHome(phone), 3);
			((ListView) settings.findViewById(R.id.mi_setting_view_list)).performItemClick(row(settings, R.id.mi_setting_view_list, 2), 2, 2);
			// The left title button of the feedback screen leads to the microblog frame.
			start(ReleaseTwitterActivity.class, next()).findViewById(R.id.title_btn_left).performClick();
			TabStyleActivity frame = start(TabStyleActivity.class, next());
			// MsgService is built from the next started service Intent and created. The wait then
			// holds until it has sent sysMsgNotity, the badge refresh the frame must survive.
			Robolectric.buildService(MsgService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
			waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
					.anyMatch(i -> "com.quarizo.microinfo.R.sysMsgNotity".equals(i.getAction())));
			for (int i = 0; i < 5; i++) {
				// tab_host is static on TabStyleActivity. Each of the five tabs is clicked in turn
				// and must become the current tab.
				TabStyleActivity.tab_host.getTabWidget().getChildAt(i).performClick();
				idle();
				assertEquals(i, TabStyleActivity.tab_host.getCurrentTab());
			}
			// If either the frame is finishing or exitFlag is set, the test fails.
			assertFalse(frame.isFinishing() || DataCache.getInstance().exitFlag);

			PersonalDataActivity other = start(PersonalDataActivity.class, new Intent().putExtra("userId", 2)); // a row's 查看个人资料
			// User 2 is bob. Another user's profile must show the follow button and the bottom
			// bar.
			waitFor(() -> text(other, R.id.personal_data_text_name).equals("bob"));
			assertEquals(View.VISIBLE, other.findViewById(R.id.personal_data_btn_attention).getVisibility());
			assertEquals(View.VISIBLE, other.findViewById(R.id.personal_data_layout_bottom).getVisibility());
			((ListView) frame.getLocalActivityManager().getCurrentActivity().findViewById(R.id.moreoptions_view_list)).performItemClick(null, 0, 0);
			PersonalDataActivity me = start(PersonalDataActivity.class, next());
			waitFor(() -> me.findViewById(R.id.personal_data_btn_edit).getVisibility() == View.VISIBLE);
		}
	}

	/** Taps the preference with this key as a user taps its row. */
	static void tapPreference(MiSettingInformationActivity a, String key) {
		ListView list = a.getListView();
		ListAdapter adapter = list.getAdapter();
		// Scans the adapter for a Preference with this key, clicks its position and idles so the
		// resulting dialog or change takes effect. An unknown key fails the test instead of
		// silently tapping nothing.
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof android.preference.Preference && key.equals(((android.preference.Preference) item).getKey())) {
				list.performItemClick(null, i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	static void chooseInList(int item) {
		// Picks item number item in the newest AlertDialog, the list a preference opens, and idles
		// so the choice is applied.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(item);
		idle();
	}

	@Test
	public void settingsScreenDrivesWhatTheAppReads() throws Exception {
		MiTabStyleActivity home = miHome(SEEDED);
		tab(home, 2); // the shop's covers fill the image cache
		// Waits until the cache directory exists and holds at least one file, so clear_cache has
		// something to remove.
		waitFor(() -> DataCache.getInstance().cacheDir != null && DataCache.getInstance().cacheDir.listFiles().length > 0);
		File cache = DataCache.getInstance().cacheDir;
		Activity settings = tab(home, 3);
		ListView rows = (ListView) settings.findViewById(R.id.mi_setting_view_list);
		rows.performItemClick(row(settings, R.id.mi_setting_view_list, 0), 0, 0);
		MiSettingInformationActivity pref = start(MiSettingInformationActivity.class, next());

		// autoload_more starts off, and one tap turns it on. One tap on vibrator must leave it on.
		assertFalse(Utils.getAutoLoadMore(pref));
		tapPreference(pref, "autoload_more");
		assertTrue(Utils.getAutoLoadMore(pref));
		tapPreference(pref, "vibrator");
		assertTrue(Utils.getVibrator(pref));

		tapPreference(pref, "interval");
		chooseInList(1);
		// Item 1 of interval must set possServiceTime to 1800000 ms, which is 30 minutes.
		assertEquals(1800000L, DataCache.getInstance().possServiceTime);
		tapPreference(pref, "download_image_size");
		// For download_image_size, item 1 sets downloadImageScale to false and item 0 sets it to
		// true. Trying both shows the flag moving each way.
		chooseInList(1);
		assertFalse(DataCache.getInstance().downloadImageScale);
		tapPreference(pref, "download_image_size");
		chooseInList(0);
		assertTrue(DataCache.getInstance().downloadImageScale);

		tapPreference(pref, "remind_category");
		AlertDialog remind = ShadowAlertDialog.getLatestAlertDialog();
		// remind_category opens a list where item 1 is checked and the positive button confirms.
		// The programa_remind preference, read with false as its default, must then be true.
		shadowOf(remind).clickOnItem(1);
		remind.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(DataProvider.getSharedPreferences(pref, "programa_remind", false));

		tapPreference(pref, "clear_cache");
		assertEquals("正在清除缓存...", ShadowToast.getTextOfLatestToast());
		// The directory captured before opening settings must now be empty.
		assertEquals(0, cache.listFiles().length);
	}

	@Test
	public void promptsLeadToAddStockOrBackToTheNews() {
		Intent stockPrompt = new Intent(RuntimeEnvironment.getApplication(), MiPrompt.class).putExtra("type", 1);
		MiPrompt p = start(MiPrompt.class, stockPrompt);
		// type 1 gives the stock prompt: the category button is hidden and the attention link
		// opens AddStockActivity.
		assertEquals(View.GONE, p.findViewById(R.id.mi_mystock_single_layer_category_button).getVisibility());
		p.findViewById(R.id.mi_mystock_single_layer_attention).performClick();
		assertEquals(AddStockActivity.class.getName(), next().getComponent().getClassName());

		Intent categoryPrompt = new Intent(RuntimeEnvironment.getApplication(), MiPrompt.class).putExtra("type", 0);
		p = start(MiPrompt.class, categoryPrompt);
		// type 0 gives the category prompt: the stock button is hidden, the stock text shows the
		// category text, and the look link sends the single-page action as the last broadcast and
		// finishes the prompt.
		assertEquals(View.GONE, p.findViewById(R.id.mi_mystock_single_layer_stock_button).getVisibility());
		assertEquals(p.getString(R.string.mi_mystock_single_layer_category_text),
				text(p.getWindow().getDecorView(), R.id.mi_mystock_single_layer_stock_text));
		p.findViewById(R.id.mi_mystock_single_layer_category_look).performClick();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.quarizo.microinfo.microinfo.MiStockSinglePageActivity", sent.get(sent.size() - 1).getAction());
		assertTrue(p.isFinishing());
	}
}
