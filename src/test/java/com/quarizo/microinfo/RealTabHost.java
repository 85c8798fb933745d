package com.quarizo.microinfo;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host fixes for the tab screens (ActivityGroup + TabHost with activity tabs), registered with
 * @Config(shadows = {RealTabHost.class, RealTabHost.Spec.class, RealTabHost.Sandbox.class}):
 * Robolectric's own TabHost shadow only records the tab specs (no indicators, no tab activities), so these empty
 * shadows let the framework's TabHost run; and LocalActivityManager's launch asks the package manager about SDK
 * sandbox activities, which Robolectric's package manager can't answer (an app's activity never is one).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class Sandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
