/*
 * Registers Robolectric shadows that step aside for the framework's own TabHost, TabSpec and
 * TabActivity code, and patches two LocalActivityManager details. The empty shadow classes add no
 * methods, so every call reaches the real implementation. Manager wraps startActivity: it runs the
 * real method through the Group reflector, then records the manager's parent on the new tab
 * activity's shadow, so getParent inside a tab returns the group.
 */
package com.quarizo.microinfo;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host fixes for the tab screens (ActivityGroup or TabActivity + TabHost with activity tabs), registered for every
 * test in robolectric.properties. Robolectric's own TabHost shadow only records the tab specs (no indicators, no tab
 * activities) and its TabActivity shadow makes a TabHost of its own instead of the layout's, so these empty shadows
 * let the framework's TabHost, TabSpec and TabActivity run; LocalActivityManager's launch asks the package manager
 * about SDK sandbox activities, which Robolectric's package manager can't answer (an app's activity never is one);
 * and Robolectric answers getParent() from its own record, so each tab activity gets its group there too.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivityGroup {
	}

	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class Sandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Returning false sends every launch down the ordinary activity path.
			return false;
		}
	}

	@Implements(LocalActivityManager.class)
	public static class Manager {
		@RealObject
		LocalActivityManager real;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			// @Direct calls the real method and not this shadow, so the wrapper does not call
			// itself.
			Window w = reflector(Group.class, real).startActivity(id, intent);
			// getActivity(id) is the activity just started under that id. Its parent comes from
			// the manager's mParent field through the reflector's accessor.
			Shadows.shadowOf(real.getActivity(id)).setParent(reflector(Group.class, real).getParent());
			return w;
		}
	}

	/**
	 * Group gives typed access to LocalActivityManager's real startActivity and its mParent field.
	 */
	@ForType(LocalActivityManager.class)
	interface Group {
		@Direct
		Window startActivity(String id, Intent intent);

		@Accessor("mParent")
		Activity getParent();
	}
}
