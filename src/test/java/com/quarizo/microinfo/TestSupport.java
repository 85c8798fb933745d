/*
 * Gathers helpers the tests share. One static StubServer is replaced by startServer and shut down
 * by stopServer. Loops run the main looper until work from the app's background threads has
 * arrived. A direct login through ProtocolCommon fills DataCache, and other helpers launch the
 * device-login screen and the tab home and read screens, lists, toasts and started intents.
 * Started activities come from the application's shadow queue, so next consumes an intent and
 * tests read them in the order the app started them.
 */
package com.quarizo.microinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.entity.UserEntity;
import com.quarizo.microinfo.microblog.appview.activity.SettingActivity;
import com.quarizo.microinfo.microinfo.appview.activity.MiLoginActivity;
import com.quarizo.microinfo.microinfo.appview.activity.MiTabStyleActivity;
import com.quarizo.microinfo.protocol.ProtocolCommon;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Shared by the tests: the server replacement on 127.0.0.1:80, waiting for the app's threads, logging in, reading screens. */
public final class TestSupport {

	/**
	 * Only one server exists at a time, and null means none is running.
	 */
	private static StubServer server;

	private TestSupport() {
	}

	/**
	 * A fresh server from the seed data; call from @Before, and stopServer from @After. Waits while another
	 * test run on this machine holds port 80.
	 */
	public static StubServer startServer() throws Exception {
		// Stopping first closes a server left by a test that skipped stopServer, so every call
		// gets a fresh one from the seed data.
		stopServer();
		// as LoginActivity sets it at start: images loaded without a context are cached there
		DataCache.getInstance().cacheDir = RuntimeEnvironment.getApplication().getCacheDir();
		// A BindException means the port is taken. The helper retries every 500 ms and rethrows
		// after more than 1200 retries, about ten minutes.
		for (int tries = 0; server == null; tries++) {
			try {
				server = StubServer.start(80);
			} catch (java.net.BindException e) {
				if (tries > 1200) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
		return server;
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Runs the main looper until s gives a value other than null or false (the app works on its own threads); returns it. */
	public static <T> T waitFor(Supplier<T> s) {
		return waitFor(15000, s);
	}

	public static <T> T waitFor(long ms, Supplier<T> s) {
		// Each pass idles the main looper before the check, so messages from the app's threads are
		// handled first. The timeout assertion fails only after a check has come back empty.
		for (long end = System.currentTimeMillis() + ms;; ) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = s.get();
			// null and Boolean.FALSE both mean not ready. Any other value, such as Boolean.TRUE,
			// an intent or a number, ends the wait and is returned.
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Interruption becomes an AssertionError, so callers need not declare
				// InterruptedException.
				throw new AssertionError(e);
			}
		}
	}

	/** Logs in by e-mail as LoginActivity does and caches what it caches: the user, the follows, stocks, topics and categories. */
	public static UserEntity login(String email, String password) {
		DataCache cache = DataCache.getInstance();
		// Clearing matters because myPersonal is added to rather than replaced, so follows from an
		// earlier login would otherwise be counted twice.
		cache.clear();
		cache.exitFlag = false;
		UserEntity user = new UserEntity();
		user.setEmail(email);
		user.setPassword(password);
		ProtocolCommon pc = ProtocolCommon.getInstance();
		// The user returned by the server replaces the one built here, and its id keys the follow,
		// stock and topic requests below.
		user = pc.loginProtocal(user);
		cache.user = user;
		cache.myPersonal.addAll(pc.friendProtocol(String.valueOf(user.getId()), 1, 1));
		cache.myStock = pc.myAttentionStock(String.valueOf(user.getId()));
		cache.myTopic = pc.topicsList(user.getId());
		cache.myCategoryIdList = pc.getMyCategorys();
		SettingActivity.readSettings(RuntimeEnvironment.getApplication());
		return user;
	}

	/**
	 * Starts the launcher MiLoginActivity on a phone with this device id, as the phone does, and waits until it
	 * starts the next screen (see next()). Needs startServer().
	 */
	public static ActivityController<MiLoginActivity> miLogin(String deviceId) {
		Application app = RuntimeEnvironment.getApplication();
		DataCache.getInstance().exitFlag = false;
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(deviceId);
		ActivityController<MiLoginActivity> login = Robolectric.buildActivity(MiLoginActivity.class).setup();
		// peek leaves the intent queued, so a later next() still returns it.
		waitFor(() -> shadowOf(app).peekNextStartedActivity());
		return login;
	}

	/** miLogin, then the four-tab home (MiTabStyleActivity) it opens once the device login is done. */
	public static MiTabStyleActivity miHome(String deviceId) {
		miLogin(deviceId);
		// next() takes the intent MiLoginActivity started, and the home is built from it, so it
		// gets the same extras.
		return start(MiTabStyleActivity.class, next());
	}

	/** Puts a newer version's package on the server (stub.apk; clear it in @After) and returns its content. */
	public static byte[] serveNewerApk() throws Exception {
		File apk = File.createTempFile("microinfo", ".apk");
		apk.deleteOnExit();
		byte[] content = "newer version".getBytes(StandardCharsets.UTF_8);
		Files.write(apk.toPath(), content);
		System.setProperty("stub.apk", apk.getPath());
		return content;
	}

	/** Waits for the installer the update starts and checks that it gets the package downloaded from the server. */
	public static void assertInstalls(byte[] apk) throws Exception {
		// waitFor(next) consumes the first started activity it finds, so the installer must be the
		// next activity the app starts.
		Intent install = waitFor(TestSupport::next);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer's data is a file path. The bytes there must equal the ones served, which
		// shows the package was downloaded whole.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	public static <T extends Activity> T start(Class<T> c, Intent i) {
		// setup takes the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Taps tab i of a tab screen (its TabWidget has the id TabHost needs) and returns the activity the tab shows. */
	public static Activity tab(ActivityGroup group, int i) {
		((TabWidget) group.findViewById(android.R.id.tabs)).getChildTabViewAt(i).performClick();
		// Idling after the click lets TabHost switch the current activity before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** The next screen the app started (null if none). */
	public static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The latest toast's text ("null" if none). */
	public static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The text of view id in the row a list draws for an adapter position (headers included). */
	public static String text(ListView list, int pos, int id) {
		return text(row(list, pos), id);
	}

	/** The view a list draws for an adapter position (headers included). */
	public static View row(ListView list, int pos) {
		// Passing null as convertView makes the adapter build a new row on each call, apart from
		// whatever the list has on screen.
		return list.getAdapter().getView(pos, null, list);
	}

	/** The number of data rows of a list (headers and footers not counted). */
	public static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Example: an adapter count of 12 with one header and one footer gives 10. With no adapter
		// set the result is 0.
		return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
