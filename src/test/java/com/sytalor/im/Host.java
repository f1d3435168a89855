package com.sytalor.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import android.widget.EditText;

import com.sytalor.im.classapi.UserAccount;
import com.sytalor.im.imservice.SchoolMessageAsyncTask;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.ui.CoverpageActivity;
import com.sytalor.stub.server.Store;
import com.sytalor.stub.server.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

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

    /** The services the app started, one live instance per service, as Android keeps them. */
    public static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    /** Host.runUntil that also runs the services the app started, as Android would. */
    public static boolean until(BooleanSupplier done, long timeoutMs) {
        return runUntil(() -> {
            startServices();
            return done.getAsBoolean();
        }, timeoutMs);
    }

    /** Each service start goes to the service's live instance, a new one once it has stopped itself. */
    public static void startServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> c = services.get(cls);
                if (c == null || shadowOf(c.get()).isStoppedBySelf()) {
                    c = Robolectric.buildService(cls, intent).create();
                    services.put(cls, c);
                }
                c.withIntent(intent).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** As runUntil, running the app's class sync service (a new one) whenever it is started; other starts are dropped. */
    public static boolean runWithClassSync(BooleanSupplier done, long timeoutMs) {
        return runUntil(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (intent.getComponent().getClassName().equals(SchoolMessageAsyncTask.class.getName())) {
                    Robolectric.buildService(SchoolMessageAsyncTask.class, intent).create().startCommand(0, 1);
                }
            }
            return done.getAsBoolean();
        }, timeoutMs);
    }

    /** As next, keeping the activity's controller (to end the screen or bring it back to the front later). */
    public static ActivityController<? extends Activity> nextController(Activity from, long timeoutMs) {
        final Intent[] started = new Intent[1];
        runUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
        if (started[0] == null) {
            throw new AssertionError("nothing started from " + from.getClass().getSimpleName());
        }
        try {
            return Robolectric.buildActivity(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class),
                    started[0]).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens a tab of the main screen, as a tap on it would. */
    public static void tab(Activity main, int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
    }

    /** The visible texts on an activity's screen. */
    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        visibleTexts(root, out);
        return out;
    }

    /** The visible TextView showing exactly text, or null. */
    public static TextView find(View root, String text) {
        return find(root, text, true);
    }

    /** The first visible TextView showing text (exact), or holding it (not exact), or null. */
    public static TextView find(View v, String text, boolean exact) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView) {
            String shown = String.valueOf(((TextView) v).getText());
            if (exact ? text.equals(shown) : shown.contains(text)) {
                return (TextView) v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text: the view showing it, or its nearest clickable parent. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on screen: " + texts(root));
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** What a camera, gallery or crop app leaves in a file: a PNG picture of the size given. */
    public static void picture(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** What a camera app leaves at path: a 320x240 JPEG photo of one colour. */
    public static void writePhoto(String path, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 240; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        new File(path).getParentFile().mkdirs();
        ImageIO.write(img, "jpg", new File(path));
    }

    /** The host's microphone: a 440 Hz tone at 16 kHz, delivered in real time. */
    public static class Tone implements ShadowAudioRecord.AudioRecordSource {
        long sample;

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            int samples = size / 2;
            for (int i = 0; i < samples; i++, sample++) {
                short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0));
                data[offset + 2 * i] = (byte) v;
                data[offset + 2 * i + 1] = (byte) (v >> 8);
            }
            try {
                Thread.sleep(samples / 16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return samples * 2;
        }
    }

    /** A content provider of the host that only answers queries (the phone book, the gallery). */
    public abstract static class ReadOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
