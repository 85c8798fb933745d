/*
 * Robolectric tests of how the app starts: MiLoginActivity logs in with the phone's device id and
 * hands over to MiTabStyleActivity. Before each test the stub server is started, READ_PHONE_STATE
 * is granted and the shared DataCache's exitFlag is reset. After each test the server is stopped
 * and the version properties are cleared. Most tests go through launch(), which builds the login
 * screen for a device id and returns the intent it started, read with TestSupport.next.
 * TestSupport.start then turns that intent into the home activity. Because DataCache and
 * MiTabStyleActivity.tab_host are static, their state carries from one test to the next unless a
 * test resets it.
 */
package com.quarizo.microinfo.microinfo;

import static com.quarizo.microinfo.TestSupport.miLogin;
import static com.quarizo.microinfo.TestSupport.next;
import static com.quarizo.microinfo.TestSupport.rows;
import static com.quarizo.microinfo.TestSupport.start;
import static com.quarizo.microinfo.TestSupport.tab;
import static com.quarizo.microinfo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.TestSupport;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.entity.CategoryEntity;
import com.quarizo.microinfo.microblog.appview.activity.AboutUsActivity;
import com.quarizo.microinfo.microblog.appview.activity.HelpActivity;
import com.quarizo.microinfo.microblog.appview.activity.MyStockActivity;
import com.quarizo.microinfo.microblog.appview.activity.ReleaseTwitterActivity;
import com.quarizo.microinfo.microinfo.appview.activity.MiLoginActivity;
import com.quarizo.microinfo.microinfo.appview.activity.MiMyCategorysActivity;
import com.quarizo.microinfo.microinfo.appview.activity.MiSettingActivity;
import com.quarizo.microinfo.microinfo.appview.activity.MiTabStyleActivity;
import com.quarizo.microinfo.microinfo.appview.activity.StrandsShopActivity;
import com.quarizo.microinfo.microinfo.appview.services.MicroinfoService;
import com.quarizo.microinfo.protocol.ProtocolCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: MiLoginActivity logs in by device id and opens the four-tab home (JOBS.md section 1). */
@RunWith(RobolectricTestRunner.class)
public class MiStartTest {
	/**
	 * The Robolectric application: its shadow grants permissions and records started services and
	 * activities, and its default preferences hold the saved "userId".
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by launch(), so a test can check afterwards that the login screen finished.
	 */
	private ActivityController<MiLoginActivity> login;

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void down() {
		TestSupport.stopServer();
	}

	@Before
	public void phone() {
		DataCache.getInstance().exitFlag = false;
		// The login reads the device id through TelephonyManager, whose shadow reports the id each
		// test sets.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void versions() {
		// newerVersionAsksToUpdate sets stub.vcode; clearing it here keeps every later test from
		// getting the update dialog.
		System.clearProperty("stub.vcode");
		System.clearProperty("stub.apk");
	}

	@Test
	public void firstStartMakesTheAccountAndOpensFourTabs() {
		// A device id the seed does not hold, so the login has to create the account.
		Intent next = launch("861000000000001");
		String userId = PreferenceManager.getDefaultSharedPreferences(app).getString("userId", null);
		// Logging the same id in again through ProtocolCommon must return the account the screen
		// saved, so both ids are equal.
		assertEquals(userId, String.valueOf(ProtocolCommon.getInstance().miLogin("861000000000001").getId()));
		assertTrue(login.get().isFinishing());
		MiTabStyleActivity home = start(MiTabStyleActivity.class, next);
		// Starting the home also starts MicroinfoService, and that is the next service the shadow
		// has recorded.
		assertEquals(MicroinfoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		TabWidget tabs = MiTabStyleActivity.tab_host.getTabWidget();
		assertEquals(4, tabs.getTabCount());
		// The first tab loads asynchronously. waitFor polls until the guide text is shown on the
		// tab's current activity.
		assertTrue(waitFor(() -> visible(home, R.id.mi_guide_page_text_now_add)));
		Class<?>[] screens = { MyStockActivity.class, MiMyCategorysActivity.class, StrandsShopActivity.class, MiSettingActivity.class };
		String[] titles = { null, "我的股讯", "股讯商店", "设置" };
		// Only tabs 1 to 3 are checked: tab(home, i) switches to tab i, so each pass also changes
		// the title text that is compared.
		for (int i = 1; i < 4; i++) {
			assertEquals(screens[i], tab(home, i).getClass());
			assertEquals(titles[i], home.titleText.getText().toString());
		}
		// After the loop tab 3 is selected, so the current local activity is the settings screen,
		// which lists 4 rows.
		assertEquals(4, rows(home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.mi_setting_view_list)));
		ListView shop = tab(home, 2).findViewById(R.id.strands_shop_lv_list);
		// The shop list fills from the server in the background, so the test waits until its
		// adapter holds more than 2 entries.
		assertTrue(waitFor(() -> shop.getAdapter() != null && shop.getAdapter().getCount() > 2));
	}

	@Test
	public void laterStartReusesTheSavedUser() {
		// The seeded phone, whose user has three stocks, saves its user id on this first start.
		launch("000000000000000");
		String userId = PreferenceManager.getDefaultSharedPreferences(app).getString("userId", null);
		// A second start with another device id still ends up with the user saved by the first
		// start, as the two asserts below check.
		launch("861000000000002");
		assertEquals(userId, String.valueOf(DataCache.getInstance().user.getId()));
		assertEquals(3, DataCache.getInstance().myStock.size());
	}

	@Test
	public void failedLoginToastsAndRetries() throws Exception {
		// With the server down, the first login request fails and shows the network toast.
		TestSupport.stopServer();
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("861000000000003");
		login = Robolectric.buildActivity(MiLoginActivity.class).setup();
		assertTrue(waitFor(() -> ShadowToast.showedToast(app.getString(R.string.mi_network_connect))));
		// The server comes back before the retry, so the second attempt reaches the home screen.
		TestSupport.startServer();
		Intent next = waitFor(40_000, TestSupport::next); // the app tries again after 30 s
		assertEquals(MiTabStyleActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void noNetworkShowsTheNetworkDialog() {
		// With no active network the login shows its network dialog instead of sending a request.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MiLoginActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络检测失败", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button opens the system wireless settings.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, waitFor(TestSupport::next).getAction());
	}

	@Test
	public void newerVersionAsksToUpdate() throws Exception {
		System.setProperty("stub.vcode", "4"); // above the app's versionCode 3
		// 取消: log in with this version.
		update(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(MiTabStyleActivity.class.getName(), waitFor(TestSupport::next).getComponent().getClassName());
		// 确定: MiAutoUpdate downloads VUrl; the server has no package (VUrl empty), so it fails and login goes on.
		update(DialogInterface.BUTTON_POSITIVE);
		assertEquals(MiTabStyleActivity.class.getName(), waitFor(TestSupport::next).getComponent().getClassName());
		assertTrue(ShadowToast.showedToast("下载失败"));
		// 确定 with the newer version's package on the server: it is downloaded and handed to the installer.
		byte[] apk = TestSupport.serveNewerApk();
		update(DialogInterface.BUTTON_POSITIVE);
		TestSupport.assertInstalls(apk);
	}

	@Test
	public void optionsMenu() {
		// Opens the home for a new device, then drives its options menu through a RoboMenu.
		MiTabStyleActivity home = start(MiTabStyleActivity.class, launch("861000000000004"));
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		assertEquals("意见", menu.getItem(0).getTitle());
		// Takes the phone-state permission away before the feedback item, which still opens the
		// compose screen without it.
		shadowOf(home.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		home.onOptionsItemSelected(menu.getItem(0));
		Intent compose = next();
		assertEquals(ReleaseTwitterActivity.class.getName(), compose.getComponent().getClassName());
		// The compose screen gets its text in the "stockName" extra, which ends with the feedback
		// tag and account.
		assertTrue(compose.getStringExtra("stockName").endsWith("#意见反馈# @示例官方账号"));
		Class<?>[] opens = { HelpActivity.class, AboutUsActivity.class };
		// Menu items 1 and 2 open Help and About in that order, hence opens[i - 1].
		for (int i = 1; i < 3; i++) {
			home.onOptionsItemSelected(menu.getItem(i));
			assertEquals(opens[i - 1].getName(), next().getComponent().getClassName());
		}
		MenuItem leave = menu.getItem(3);
		assertEquals("离开", leave.getTitle());
		home.onOptionsItemSelected(leave);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定离开程序吗?", shadowOf(dialog).getTitle().toString());
		// Confirming the exit dialog finishes the home; the click's effect is awaited rather than
		// assumed to be immediate.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> home.isFinishing()));
	}

	@Test
	public void broadcastsDriveTheTabBar() {
		MiTabStyleActivity home = start(MiTabStyleActivity.class, launch("861000000000006"));
		TabWidget tabs = MiTabStyleActivity.tab_host.getTabWidget();
		// The new-item badge belongs to tab 1, the categories tab.
		View badge = tabs.getChildTabViewAt(1).findViewById(R.id.tab_item_new_msg_img);
		CategoryEntity news = new CategoryEntity();
		news.setNotifactionSum(2);
		// A category with a notification sum of 2 is put into the shared serviceList, so the
		// broadcast below has new items to show.
		DataCache.getInstance().serviceList.add(news);
		// MicroinfoService's "new items" broadcast puts the badge on tab 1.
		app.sendBroadcast(new Intent("com.quarizo.microinfo.microinfo.MiTabStyleActivity"));
		assertTrue(waitFor(() -> badge.getVisibility() == View.VISIBLE));
		// The selectStore action switches the tab host to tab 2, the shop.
		app.sendBroadcast(new Intent("com.quarizo.microinfo.microinfo.MiTabStyleActivity_selectStore"));
		assertTrue(waitFor(() -> MiTabStyleActivity.tab_host.getCurrentTab() == 2));
		// The MiMyCategorysActivity action switches to tab 1.
		app.sendBroadcast(new Intent("com.quarizo.microinfo.microinfo.appview.activity.MiMyCategorysActivity"));
		assertTrue(waitFor(() -> MiTabStyleActivity.tab_host.getCurrentTab() == 1));
		// This action hides the whole tab widget (GONE).
		app.sendBroadcast(new Intent("com.quarizo.microinfo.R.miMystockShowHiddenTab"));
		assertTrue(waitFor(() -> tabs.getVisibility() == View.GONE));
	}

	/** Starts the launcher on a phone with this device id; returns the activity it opens after logging in. */
	private Intent launch(String deviceId) {
		login = miLogin(deviceId);
		return next();
	}

	/** Starts the launcher and answers the update dialog with this button. */
	private void update(int button) {
		// Always uses the same device id, so each of the three update rounds logs in as one
		// existing user.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("861000000000005");
		Robolectric.buildActivity(MiLoginActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("程序更新", shadowOf(dialog).getTitle().toString());
		// With stub.vcode at 4, the message names the installed version and the offered version.
		assertEquals("当前版本为1.0,\n是否更新到4.0版本!", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
	}

	/**
	 * Returns false while the view is missing from the current tab or not yet shown, so waitFor
	 * keeps polling instead of failing early.
	 */
	private static boolean visible(MiTabStyleActivity home, int id) {
		TextView v = home.getLocalActivityManager().getCurrentActivity().findViewById(id);
		return v != null && v.isShown();
	}
}
