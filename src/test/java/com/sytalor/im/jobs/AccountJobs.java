package com.sytalor.im.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sytalor.im.Host;
import com.sytalor.im.ui.CoverpageActivity;
import com.sytalor.stub.server.Store;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the account-job tests (jobs 1-8) share: the app started from its launcher, typing and
 * tapping, dialogs, and the SMS the stand-in "sends" (Host runs the services the app starts).
 */
final class AccountJobs {
	private static int nextPhone = (int) (System.nanoTime() % 100000);

	private AccountJobs() {
	}

	/** A phone number no test used before in this JVM. */
	static String phone() {
		return String.format("137%08d", nextPhone++);
	}

	/** A class on the stand-in with the user as its teacher (role 1), joined. */
	static Store.SchoolClass classOf(String userId, String name) {
		Store store = Host.backend().store();
		synchronized (store) {
			Store.SchoolClass k = store.newClass(name, "实验小学", store.users.get(userId));
			Store.Member m = store.newMember(k, userId, 1);
			m.userName = store.users.get(userId).nickname;
			m.joined = true;
			return k;
		}
	}

	/** Starts the app from its launcher (with intent, if given) and answers the screen after the splash. */
	static Activity start(Intent intent) {
		Host.backend();
		Host.services.clear();
		Activity splash = (intent == null ? Robolectric.buildActivity(CoverpageActivity.class)
				: Robolectric.buildActivity(CoverpageActivity.class, intent)).setup().get();
		return Host.next(splash, 20000);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The texts of the dialog showing last, or an empty list when none shows. */
	static List<String> dialogTexts() {
		List<String> texts = new ArrayList<String>();
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			Host.visibleTexts(d.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	/** Taps the view showing text in the dialog showing last. */
	static void tapDialog(String text) {
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		List<View> found = new ArrayList<View>();
		root.findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (text.equals(((TextView) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no \"" + text + "\" in " + dialogTexts());
	}

	/**
	 * The SMS_RECEIVED broadcast Android sends when the stand-in's SMS with text arrives from
	 * sender: one GSM SMS-DELIVER PDU, text in UCS-2.
	 */
	static Intent smsReceived(String sender, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		pdu.write(sender.length());
		pdu.write(0x81); // unknown type, ISDN plan
		for (int i = 0; i < sender.length(); i += 2) {
			int lo = sender.charAt(i) - '0';
			int hi = i + 1 < sender.length() ? sender.charAt(i + 1) - '0' : 0xF;
			pdu.write(hi << 4 | lo);
		}
		pdu.write(0x00); // protocol id
		pdu.write(0x08); // UCS-2
		pdu.write(new byte[] {0x62, 0x10, 0x21, 0x21, 0x43, 0x65, 0x00}, 0, 7); // time stamp
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(ud.length);
		pdu.write(ud, 0, ud.length);
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
		intent.putExtra("format", "3gpp");
		return intent;
	}
}
