package com.sytalor.im.jobs;

import static com.sytalor.im.Host.find;
import static com.sytalor.im.Host.texts;
import static com.sytalor.im.Host.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.sytalor.im.Host;
import com.sytalor.im.R;
import com.sytalor.im.classapi.UserAccount;
import com.sytalor.im.connection.ImConnectionManager;
import com.sytalor.im.imservice.ConcurrentIntentService;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.stub.server.StubServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the class-job tests (jobs 10, 12, 30-35) share beyond Host: logging in, the one-field input
 * screen, dialogs and list rows by their text, and the other account acting
 * through the stand-in's HTTP API as its app would.
 */
final class ClassHost {
	private static int nextPhone = (int) (System.nanoTime() % 100000);

	private ClassHost() {
	}

	/** A phone number no test used before in this JVM. */
	static String phone() {
		return String.format("136%08d", nextPhone++);
	}

	/** Logs in on the login screen and waits until the app's XMPP session is up; answers the next screen. */
	static Activity login(String phone) {
		Host.services.clear();
		Activity next = Host.login(phone, "secret1");
		if (!until(() -> {
			ImConnectionManager m = ImConnectionManager.peekInstance();
			return m != null && m.getXmppConnection() != null && m.getXmppConnection().isAuthenticated();
		}, 20000)) {
			throw new AssertionError("no XMPP session");
		}
		return next;
	}

	/** Ends the session the app's own way (clears login, XMPP and contacts), once the syncs under way are done. */
	static void logout() {
		until(() -> Host.services.values().stream().allMatch(c -> !(c.get() instanceof ConcurrentIntentService) || shadowOf(c.get()).isStoppedBySelf()), 5000);
		UserAccount.logoutAll();
		until(() -> true, 100);
		Host.services.clear();
	}

	/** Taps a row that opens the one-field input screen, types text there and saves it back. */
	static void input(Activity from, int row, String text) {
		from.findViewById(row).performClick();
		ShadowActivity.IntentForResult request = shadowOf(from).peekNextStartedActivityForResult();
		Activity field = Host.next(from, 5000);
		((EditText) field.findViewById(R.id.content_editText)).setText(text);
		field.findViewById(R.id.btn_right).performClick();
		shadowOf(from).callOnActivityResult(request.requestCode, shadowOf(field).getResultCode(), shadowOf(field).getResultIntent());
		until(() -> true, 100);
	}

	/** The showing dialog with text on it, or null. */
	static Dialog dialogShowing(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) {
				return d;
			}
		}
		return null;
	}

	/** Taps the row of a list showing text, as a finger on the row would (its own listener, else the list's). */
	static void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), text) != null) {
				if (list.getChildAt(i).hasOnClickListeners()) {
					list.getChildAt(i).performClick();
					return;
				}
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError("no row \"" + text + "\": " + texts(list));
	}

	/**
	 * The other account's app: logs in to the stand-in over HTTP and posts to path with the
	 * given name/value pairs; answers the JSON reply.
	 */
	static JSONObject api(String phone, String path, String... pairs) {
		try {
			JSONObject login = post("/account/v1/passport/login.json", "phone", phone, "password", ImageSizeUtil.encryptPassword("secret1"));
			JSONObject data = login.getJSONObject("data");
			String[] all = new String[pairs.length + 4];
			all[0] = "user_id";
			all[1] = data.getJSONObject("user_info").getString("user_id");
			all[2] = "access_token";
			all[3] = data.getString("access_token");
			System.arraycopy(pairs, 0, all, 4, pairs.length);
			return post(path, all);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static JSONObject post(String path, String... pairs) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.shared().url() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
