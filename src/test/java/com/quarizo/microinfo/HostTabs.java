package com.quarizo.microinfo;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tabs that host activities (ActivityGroup, TabActivity) as the phone runs them. Robolectric's own TabHost
 * shadow only records tab specs (no indicators in the TabWidget, no tab content) and its LocalActivityManager
 * path needs parts of the system it lacks. Use with
 * {@code @Config(shadows = {HostTabs.Host.class, HostTabs.Spec.class, HostTabs.Manager.class, HostTabs.TabAct.class})}:
 * TabHost, TabSpec and TabActivity then run their real code, and the LocalActivityManager starts each tab's
 * activity as a child of the group (getParent() is the group) through Robolectric's activity controller, and
 * passes the group's resume/pause/stop/destroy on to the current child.
 */
public final class HostTabs {

	private HostTabs() {
	}

	/** TabHost runs its own code. */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	/** TabSpec runs its own code. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/** TabActivity finds its own TabHost in its layout. */
	@Implements(TabActivity.class)
	public static class TabAct extends ShadowActivityGroup {
	}

	/** Starts each tab's activity as a child of the group; single mode: one child resumed at a time. */
	@Implements(LocalActivityManager.class)
	public static class Manager {
		@RealObject
		LocalActivityManager real;
		private final Map<String, ActivityController<? extends Activity>> children = new HashMap<>();
		private final Map<String, Intent> intents = new HashMap<>();
		private String current;
		private boolean resumed;

		private Activity parent() {
			return ReflectionHelpers.getField(real, "mParent");
		}

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> c = children.get(id);
			if (c != null && !intents.get(id).filterEquals(intent)) {
				c.pause().stop().destroy();
				c = null;
			}
			if (current != null && !current.equals(id) && resumed) {
				children.get(current).pause();
			}
			if (c == null) {
				try {
					Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName(), true,
							parent().getClass().getClassLoader()).asSubclass(Activity.class);
					c = Robolectric.buildActivity(type, intent);
				} catch (ClassNotFoundException e) {
					throw new IllegalArgumentException(e);
				}
				ReflectionHelpers.setField(Activity.class, c.get(), "mParent", parent());
				children.put(id, c);
				intents.put(id, intent);
				c.create().start().postCreate(null);
				if (resumed) {
					c.resume();
				}
			} else if (resumed && !id.equals(current)) {
				c.resume();
			}
			current = id;
			return c.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : children.get(current).get();
		}

		@Implementation
		protected String getCurrentId() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> c = children.get(id);
			return c == null ? null : c.get();
		}

		@Implementation
		protected void dispatchCreate(Bundle state) {
		}

		@Implementation
		protected Bundle saveInstanceState() {
			return null;
		}

		@Implementation
		protected void dispatchResume() {
			resumed = true;
			if (current != null) {
				children.get(current).resume();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			if (resumed && current != null) {
				children.get(current).pause();
			}
			resumed = false;
		}

		@Implementation
		protected void dispatchStop() {
			if (current != null) {
				children.get(current).stop();
			}
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (ActivityController<? extends Activity> c : children.values()) {
				c.destroy();
			}
			children.clear();
			current = null;
		}
	}
}
