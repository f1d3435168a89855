package com.sytalor.im.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import com.sytalor.im.Host;
import com.sytalor.im.R;
import com.sytalor.im.base.App;
import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.sdk.image.CacheKeyUtils;
import com.sytalor.im.sdk.libwidget.photoview.PhotoView;
import com.sytalor.im.ui.IMImageViewActivity;
import com.sytalor.im.ui.IMVideoShowActivity;
import com.sytalor.im.ui.IMVideoShow_v4Activity;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.ImageContentProvider;
import com.sytalor.stub.server.Store;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 44-46 of jobs.md: a teacher's post with a picture and a video, seen on the feed tab after
 * logging in; the picture opens in the viewer (zoom, save to the gallery), the video in the
 * player; the cached picture is then served by the image content provider. And the crash log.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    private static final String PICTURE = "http://img.example/h14/" + System.nanoTime() + ".jpg";
    private static final String VIDEO = "http://video.example/h14/" + System.nanoTime() + ".mp4";

    private static byte[] jpeg() throws Exception {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        img.setRGB(10, 10, 0xff0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private static void upload(Store store, String url, String mime, byte[] bytes) {
        Store.Upload u = new Store.Upload();
        u.key = url.substring(url.indexOf('/', 8) + 1);
        u.mime = mime;
        u.bytes = bytes;
        store.uploads.put(u.key, u);
    }

    /** A post's attachment as the server lists it: msg_type 1 picture, 3 video (3 s). */
    private static Map<String, Object> attachment(int type, String url) {
        Map<String, Object> a = new LinkedHashMap<String, Object>();
        a.put("msg_type", type);
        a.put("url", url);
        if (type == 3) {
            a.put("duration", 3);
        }
        return a;
    }

    /** Logs in a teacher whose class holds a post with PICTURE and VIDEO; answers MainActivity (feed tab). */
    private static Activity feedWithMedia(String phone, byte[] picture) throws Exception {
        String uid = Host.account(phone, "Media", "secret1");
        Store store = Host.backend().store();
        synchronized (store) {
            Store.SchoolClass k = store.newClass("三班", "媒体小学", store.users.get(uid));
            store.newMember(k, uid, 1).joined = true;
            upload(store, PICTURE, "image/jpeg", picture);
            upload(store, VIDEO, "video/mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
            Store.Status s = store.newStatus(k, store.users.get(uid));
            s.scope = 3;
            s.sType = 1;
            s.msgType = 1;
            s.content = "春游照片";
            s.attachments.add(attachment(1, PICTURE));
            s.attachments.add(attachment(3, VIDEO));
        }
        // The app makes its cache folders once per process; each test has its own storage.
        for (String dir : new String[] {CacheManager.getImageCacheDir(), CacheManager.getVideoCacheDir(),
                CacheManager.getMessageCacheDir()}) {
            CacheManager.ensureDir(dir);
        }
        Activity main = Host.login(phone, "secret1");
        Host.runUntil(() -> attachmentView(main.getWindow().getDecorView(), 1) != null, 10000);
        return main;
    }

    /** The n-th view of the feed (depth first) that opens an attachment. */
    private static View attachmentView(View v, int n) {
        int[] left = {n};
        return find(v, left);
    }

    private static View find(View v, int[] left) {
        View.OnClickListener l = shadowOf(v).getOnClickListener();
        if (l != null && l.getClass().getSimpleName().equals("AttachmentClickListener") && left[0]-- == 0) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), left);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void tap(View v, long time, int action) {
        MotionEvent e = MotionEvent.obtain(time, time, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static float scaleOf(ImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        return m[Matrix.MSCALE_X];
    }

    /** 44 and 46: viewer, zoom, save to gallery; then the provider serves the picture it cached. */
    @Test
    public void pictureViewerAndProvider() throws Exception {
        byte[] picture = jpeg();
        Activity main = feedWithMedia("13900142001", picture);
        attachmentView(main.getWindow().getDecorView(), 0).performClick();
        Activity viewer = Host.next(main, 5000);
        assertTrue(viewer instanceof IMImageViewActivity);
        Host.runUntil(() -> photo(viewer) != null && photo(viewer).getDrawable() != null, 10000);
        PhotoView photo = photo(viewer);
        assertNotNull(photo.getDrawable());

        // A double tap zooms in.
        float fitted = scaleOf(photo);
        long t = SystemClock.uptimeMillis();
        tap(photo, t, MotionEvent.ACTION_DOWN);
        tap(photo, t + 20, MotionEvent.ACTION_UP);
        tap(photo, t + 120, MotionEvent.ACTION_DOWN);
        tap(photo, t + 140, MotionEvent.ACTION_UP);
        assertTrue(scaleOf(photo) > fitted * 1.5f);

        Button save = (Button) viewer.findViewById(R.id.btn_right);
        save.performClick();
        Host.runUntil(() -> "图片已经保存到您的相册中".equals(toast()), 10000);
        File saved = new File(CacheManager.getMessageCacheDir(), CacheKeyUtils.cacheKey(PICTURE) + ".jpg");
        assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));
        assertEquals("已保存", save.getText().toString());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());

        // 46: the picture the viewer cached, read back through the provider's content URI.
        Uri uri = Uri.parse(ImageContentProvider.toContentUri(PICTURE));
        try (InputStream in = viewer.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(picture, in.readAllBytes());
        }
        // A key nothing cached is not served.
        assertNull(viewer.getContentResolver().openFileDescriptor(
                Uri.parse(ImageContentProvider.toContentUri(PICTURE + "?none")), "r"));
    }

    private static PhotoView photo(Activity viewer) {
        return findPhoto(viewer.findViewById(R.id.image_list));
    }

    private static PhotoView findPhoto(View v) {
        if (v instanceof PhotoView && v.isShown()) {
            return (PhotoView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                PhotoView p = findPhoto(((ViewGroup) v).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /** 44: the video opens in the player, which downloads it to the video cache and plays it. */
    @Test
    public void videoPlayers() throws Exception {
        Activity main = feedWithMedia("13900142002", jpeg());
        attachmentView(main.getWindow().getDecorView(), 1).performClick();
        Activity player = Host.next(main, 5000);
        assertTrue(player instanceof IMVideoShow_v4Activity);
        File cached = new File(CacheManager.getVideoCacheDir() + CacheKeyUtils.cacheKey(VIDEO));
        VideoView video = (VideoView) player.findViewById(R.id.content);
        Host.runUntil(() -> shadowOf(video).getVideoURIString() != null, 10000);
        assertEquals(Uri.fromFile(cached).toString(), shadowOf(video).getVideoURIString());
        assertEquals(8, cached.length());
        assertEquals(View.GONE, player.findViewById(R.id.empty_view).getVisibility());

        // The older player (the video recorder's preview) takes the same URL the same way.
        assertTrue(cached.delete());
        ActivityNavigator.openVideoPlayerLegacy(player, VIDEO);
        Activity legacy = Host.next(player, 5000);
        assertTrue(legacy instanceof IMVideoShowActivity);
        VideoView legacyVideo = (VideoView) legacy.findViewById(R.id.content);
        Host.runUntil(() -> shadowOf(legacyVideo).getVideoURIString() != null, 10000);
        assertEquals(Uri.fromFile(cached).toString(), shadowOf(legacyVideo).getVideoURIString());
        assertEquals(8, cached.length());
    }

    /** 45: an uncaught exception on any thread is appended to the day's log file, then the process ends. */
    @Test
    public void crashLog() throws Exception {
        // The folder is fixed when the app's class loads (in the first test of this JVM).
        Field dir = App.class.getDeclaredField("logDirPath");
        dir.setAccessible(true);
        File log = new File((String) dir.get(null),
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()) + ".txt");
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertEquals("CrashHandler", handler.getClass().getSimpleName());
        String marker = "crash " + System.nanoTime();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException(marker);
        });
        worker.start();
        worker.join();
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text.contains("java.lang.IllegalStateException: " + marker));
        assertTrue(text.contains("at com.sytalor.im.jobs.MediaJobsTest"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
