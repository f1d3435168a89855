package com.sytalor.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.EditText;

import com.sytalor.im.classapi.UserAccount;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.ui.CoverpageActivity;
import com.sytalor.stub.server.Store;
import com.sytalor.stub.server.StubServer;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * What the app's host does in tests: starts the stand-in server and Prosody (stubs/), runs the
 * main looper while the app's background threads work, and starts the activity an activity asked for.
 */
public final class Host {

    private Host() {
    }

    /** Prosody (stubs/prosody/start.sh) and the HTTP stand-in, once per JVM; im.server points the app at it. */
    public static synchronized StubServer backend() {
        try {
            if (System.getProperty("im.prosody") == null) {
                Process p = new ProcessBuilder("bash", new File("stubs/prosody/start.sh").getAbsolutePath())
                        .inheritIO().start();
                if (p.waitFor() != 0) {
                    throw new IllegalStateException("prosody did not start");
                }
                System.setProperty("im.prosody", "started");
            }
            return StubServer.shared();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A registered account on the stand-in, its password kept as the app's digest; answers its user id. */
    public static String account(String phone, String nickname, String password) {
        Store store = backend().store();
        synchronized (store) {
            Store.User u = store.userByPhone(phone);
            if (u == null) {
                u = store.newUser(phone, nickname);
            }
            u.password = ImageSizeUtil.encryptPassword(password);
            return u.id;
        }
    }

    /**
     * Starts the app from its launcher and logs in on the login screen; answers the screen it moves on to.
     * Tests that log in should end with UserAccount.logoutAll() too.
     */
    public static Activity login(String phone, String password) {
        backend();
        // The app's own logout ends what an earlier test left in the app's statics (connection, login state).
        UserAccount.logoutAll();
        Activity splash = Robolectric.buildActivity(CoverpageActivity.class).setup().get();
        Activity login = next(splash, 20000);
        ((EditText) login.findViewById(R.id.username)).setText(phone);
        ((EditText) login.findViewById(R.id.pwd)).setText(password);
        login.findViewById(R.id.login).performClick();
        return next(login, 20000);
    }

    /** Runs the main looper (advancing its clock) until done answers true, at most timeoutMs of real time. */
    public static boolean runUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Waits for the activity to start another one, then starts that one with its intent, as Android would. */
    public static Activity next(Activity from, long timeoutMs) {
        final Intent[] started = new Intent[1];
        runUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
        if (started[0] == null) {
            throw new AssertionError("nothing started from " + from.getClass().getSimpleName());
        }
        try {
            Class<? extends Activity> cls = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a person sees on the screen, in layout order. */
    public static void visibleTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                out.add("[" + hint + "]");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                visibleTexts(g.getChildAt(i), out);
            }
        }
    }
}
