package com.sytalor.im.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytalor.im.Host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

/**
 * What the host does for the feed and publish jobs beyond Host: runs the app's started services as
 * Android would (one live instance per service, each start delivered to it, a new one once it has
 * stopped itself), and finds what a person taps by its text.
 */
final class FeedHost {

	private static final Map<String, ServiceController<? extends Service>> live = new HashMap<String, ServiceController<? extends Service>>();
	private static final Map<String, Integer> lastStart = new HashMap<String, Integer>();

	private FeedHost() {
	}

	/** Delivers every service start made so far to the services named (others are dropped). */
	static void services(Class<?>... run) {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			for (Class<?> c : run) {
				if (c.getName().equals(name)) {
					start(c.asSubclass(Service.class), intent);
				}
			}
		}
	}

	private static <T extends Service> void start(Class<T> c, Intent intent) {
		String name = c.getName();
		ServiceController<? extends Service> controller = live.get(name);
		if (controller != null && controller.get().getApplication() != RuntimeEnvironment.getApplication()) {
			controller = null;
		}
		if (controller != null) {
			ShadowService shadow = shadowOf(controller.get());
			if (shadow.isStoppedBySelf() && (shadow.getStopSelfId() <= 0 || shadow.getStopSelfId() == lastStart.get(name))) {
				controller.destroy();
				controller = null;
			}
		}
		if (controller == null) {
			controller = Robolectric.buildService(c).create();
			live.put(name, controller);
			lastStart.put(name, 0);
		}
		int id = lastStart.get(name) + 1;
		lastStart.put(name, id);
		controller.get().onStartCommand(intent, 0, id);
	}

	/** Runs the main looper and the services named until done, at most timeoutMs. */
	static boolean runUntil(java.util.function.BooleanSupplier done, long timeoutMs, Class<?>... run) {
		return Host.runUntil(() -> {
			services(run);
			return done.getAsBoolean();
		}, timeoutMs);
	}

	/** The visible TextView showing exactly text, or null. */
	static TextView find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView found = find(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the text: the view showing it, or its nearest clickable parent. */
	static void tap(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" on screen: " + texts(root));
		}
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		Host.visibleTexts(root, out);
		return out;
	}

	static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}
}
