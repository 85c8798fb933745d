package com.quarizo.microinfo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.entity.UserEntity;
import com.quarizo.microinfo.microblog.appview.activity.SettingActivity;
import com.quarizo.microinfo.microinfo.manager.MiSettingInformationManager;
import com.quarizo.microinfo.protocol.ProtocolCommon;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Shared by the tests: the server replacement on 127.0.0.1:80, waiting for the app's threads, logging in. */
public final class TestSupport {

	private static StubServer server;

	private TestSupport() {
	}

	/**
	 * A fresh server from the seed data; call from @Before, and stopServer from @After. Waits while another
	 * test run on this machine holds port 80.
	 */
	public static StubServer startServer() throws Exception {
		stopServer();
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

	/** Runs the main looper until the condition holds (the app works on its own threads), for at most 15 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Logs in by e-mail as LoginActivity does and caches what it caches: the user, the follows, stocks, topics and categories. */
	public static UserEntity login(String email, String password) {
		DataCache cache = DataCache.getInstance();
		cache.clear();
		cache.exitFlag = false;
		UserEntity user = new UserEntity();
		user.setEmail(email);
		user.setPassword(password);
		ProtocolCommon pc = ProtocolCommon.getInstance();
		user = pc.loginProtocal(user);
		cache.user = user;
		cache.myPersonal.addAll(pc.friendProtocol(String.valueOf(user.getId()), 1, 1));
		cache.myStock = pc.myAttentionStock(String.valueOf(user.getId()));
		cache.myTopic = pc.topicsList(user.getId());
		cache.myCategoryIdList = pc.getMyCategorys();
		Context c = RuntimeEnvironment.getApplication();
		cache.uploadImageScale = SettingActivity.getUploadImageSize(c);
		cache.setUserMsgsFlags(SettingActivity.getUserMsgsFlags(c));
		cache.possServiceTime = SettingActivity.getInterval(c);
		cache.setStockMsgsFlags(MiSettingInformationManager.getMiSettingInformationManager().getStockMsgsFlags(c));
		cache.downloadImageScale = MiSettingInformationManager.getMiSettingInformationManager().getDownloadImageSize(c);
		return user;
	}

	/**
	 * Starts the launcher MiLoginActivity on a phone with this device id, as the phone does, and returns the
	 * four-tab home (MiTabStyleActivity) it opens once the device login is done. Needs startServer().
	 */
	public static com.quarizo.microinfo.microinfo.appview.activity.MiTabStyleActivity miHome(String deviceId) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		DataCache.getInstance().exitFlag = false;
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setDeviceId(deviceId);
		org.robolectric.Robolectric.buildActivity(com.quarizo.microinfo.microinfo.appview.activity.MiLoginActivity.class).setup();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return org.robolectric.Robolectric.buildActivity(
				com.quarizo.microinfo.microinfo.appview.activity.MiTabStyleActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
	}
}
