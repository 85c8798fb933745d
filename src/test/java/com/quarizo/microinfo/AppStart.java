/*
 * Boots the app as a phone would, for looking at it by hand. It starts the StubServer, grants
 * every permission the manifest asks for, then launches the launcher activity. It keeps following
 * each activity and service the app starts, running the main looper between steps. When nothing
 * new has started for three seconds, or two minutes have passed, show prints the visible texts of
 * the last activity and of its open dialog and draws both to a PNG in the build directory. The
 * server is stopped in a finally block, so it stops even when a step throws.
 */
package com.quarizo.microinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (./run): the stand-in server, then the manifest's launcher activity, with Robolectric doing a
 * phone's part only. Prints the screen the app waits on and draws it to screen.png in the build directory.
 * Not a test (no *Test name): ./run selects it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		try {
			Application app = RuntimeEnvironment.getApplication();
			PackageManager pm = app.getPackageManager();
			// Granting all requested permissions up front lets the app's permission checks pass
			// without any prompt.
			shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
			// The device.id system property lets a run choose the device id that TelephonyManager
			// returns to the app.
			shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(System.getProperty("device.id", "000000000000000"));
			Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
			ActivityController<? extends Activity> shown = null;
			// quiet is the last time something started. end caps the whole follow loop at 120000
			// ms, so an app that keeps starting screens still ends the run.
			long quiet = System.currentTimeMillis(), end = quiet + 120_000;
			// Follow what the app starts until nothing new happens for 3 s: the app waits for the user.
			while (System.currentTimeMillis() - quiet < 3000 && System.currentTimeMillis() < end) {
				if (intent != null) {
					// An intent without a component, or one aimed at another package, can't be
					// built into an activity here, so following stops and the current screen is
					// shown.
					if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
						System.out.println("The app hands over to another app: " + intent);
						break;
					}
					// The previous screen is paused and stopped as when another screen covers it.
					// It is destroyed only if it called finish, so a screen left on the back stack
					// stays alive.
					if (shown != null) {
						shown.pause().stop();
						if (shown.get().isFinishing()) {
							shown.destroy();
						}
					}
					// setup takes the named class through create, start and resume. Resetting
					// quiet starts the three-second wait again.
					shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
					quiet = System.currentTimeMillis();
				}
				// Started services are drained one at a time. Each is created and given
				// onStartCommand with flags 0 and startId 1, and each resets the quiet clock.
				for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; quiet = System.currentTimeMillis()) {
					Robolectric.buildService(Class.forName(s.getComponent().getClassName()).asSubclass(android.app.Service.class), s).create().startCommand(0, 1);
				}
				// Idling the main looper runs the messages that the app's own threads posted
				// before the next started activity is read.
				shadowOf(Looper.getMainLooper()).idle();
				intent = TestSupport.next();
				if (intent == null) {
					// The short sleep when nothing was started gives background threads time to
					// finish their calls to the server.
					Thread.sleep(50);
				}
			}
			show(shown.get());
		} finally {
			TestSupport.stopServer();
		}
	}

	private void show(Activity a) throws Exception {
		StringBuilder sb = new StringBuilder("Activity: ").append(a.getClass().getSimpleName());
		// For a tab screen the report also names the activity shown in the current tab.
		if (a instanceof ActivityGroup && ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() != null) {
			sb.append(" (tab: ").append(((ActivityGroup) a).getLocalActivityManager().getCurrentActivity().getClass().getSimpleName()).append(')');
		}
		sb.append(a.isFinishing() ? " [finished]" : "").append("\nTitle: ").append(a.getTitle()).append("\nTexts:");
		View decor = a.getWindow().getDecorView();
		texts(decor, sb);
		// Only the latest dialog is reported, and only while it is still showing.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			sb.append("\nDialog:");
			texts(d.getWindow().getDecorView(), sb);
		}
		System.out.println(sb);
		// The bitmap takes the decor view's laid-out size. A showing dialog is drawn over it,
		// centred on that area.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		decor.draw(canvas);
		if (d != null && d.isShowing()) {
			View dv = d.getWindow().getDecorView();
			canvas.translate((decor.getWidth() - dv.getWidth()) / 2f, (decor.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
		}
		Properties p = new Properties();
		// The test config properties on the classpath name the resource APK. screen.png is written
		// into that file's directory.
		p.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
		File png = new File(new File(p.getProperty("android_resource_apk")).getParentFile(), "screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen drawn to " + png);
	}

	/**
	 * Walks the view tree depth first and puts each non-empty TextView text on its own line. A
	 * view that isn't shown ends the walk for its whole subtree.
	 */
	private static void texts(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append("\n  ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
