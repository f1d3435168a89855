package com.sytalor.im.jobs;

import static com.sytalor.im.Host.find;
import static com.sytalor.im.Host.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;

import com.sytalor.im.Host;
import com.sytalor.im.sdk.base.CacheManager;

import java.util.HashMap;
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

	/**
	 * A device a person uses: in touch mode (Robolectric's is not, and lists then skip headers that
	 * cannot be selected), with the app's storage directories as its first start leaves them
	 * (CacheManager makes them once per JVM, while Robolectric gives each test new storage).
	 */
	static void device() {
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		for (String dir : new String[] {CacheManager.getBaseDir(), CacheManager.getAudioCacheDir(), CacheManager.getVideoCacheDir(),
				CacheManager.getImageCacheDir(), CacheManager.getMessageCacheDir(), CacheManager.getDatabaseDir()}) {
			CacheManager.ensureDir(dir);
		}
	}

	/** A camera app on the device, for the app's ACTION_IMAGE_CAPTURE. */
	static void camera(Activity activity) {
		android.content.IntentFilter filter = new android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		android.content.ComponentName camera = new android.content.ComponentName("com.example.camera", "com.example.camera.Capture");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);
	}

	/** The camera app asked for by the activity takes a photo: a JPEG where the app asked, then RESULT_OK. */
	static void shoot(Activity activity) throws java.io.IOException {
		Intent shot = shadowOf(activity).getNextStartedActivityForResult().intent;
		android.net.Uri out = shot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		Host.writePhoto(out.getPath(), 0);
		shadowOf(activity).receiveResult(shot, Activity.RESULT_OK, null);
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

	/** Taps the row of a list that shows the text, as the list passes a tap on a row. */
	static void tapRow(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" on screen: " + texts(root));
		}
		while (!(v.getParent() instanceof android.widget.AdapterView)) {
			v = (View) v.getParent();
		}
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
		int position = list.getPositionForView(v);
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
	}
}
