package com.sytalor.im.jobs;

import static com.sytalor.im.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.sytalor.im.Host;
import com.sytalor.im.R;
import com.sytalor.im.database.DatabaseHelper;
import com.sytalor.im.db.MessageDao;
import com.sytalor.im.db.NoticeDao;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.model.Notice;
import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.ui.CoverpageActivity;
import com.sytalor.im.ui.FeedbackActivity;
import com.sytalor.im.ui.NewFeedbackActivity;
import com.sytalor.im.util.UserPrefs;
import com.sytalor.stub.server.Store;
import com.umeng.fb.ContactActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 41-43 and D11 of jobs.md: feedback, the update check, clearing the caches and the chat
 * history, all from the Personal tab a logged-in teacher reaches; the old feedback form from its
 * intent.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsJobsTest {

    private static final String MINE = "你好 " + System.nanoTime();

    /** The class of the teacher personalTab logged in. */
    private static String classId;

    /** A teacher of one class, logged in on the login screen; answers MainActivity on the Personal tab. */
    private static Activity personalTab(String phone) {
        String uid = Host.account(phone, "Tools", "secret1");
        Store store = Host.backend().store();
        synchronized (store) {
            Store.SchoolClass k = store.newClass("二班", "工具小学", store.users.get(uid));
            store.newMember(k, uid, 1).joined = true;
            classId = k.id;
        }
        Activity main = Host.login(phone, "secret1");
        Host.tab(main, 4);
        Host.runUntil(() -> main.findViewById(R.id.feedback) != null, 5000);
        return main;
    }

    /** The latest toast, once the main looper has shown what was posted to it. */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Rows of the table holding this test's text (the app's database lives on across tests). */
    private static int rows(String table) {
        String column = table.equals("notice") ? "notice_content" : "content";
        Cursor c = DatabaseHelper.getDatabase().rawQuery("select count(*) from " + table + " where " + column + " = ?",
                new String[] {MINE});
        c.moveToNext();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private static File fileIn(String dir, String name) throws Exception {
        new File(dir).mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[] {1, 2, 3});
        }
        return f;
    }

    /** The newest release the update stand-in is told of holds for one test. */
    @After
    public void noRelease() {
        System.clearProperty("umeng.update");
    }

    /**
     * 41 and 42: the feedback conversation keeps what was sent and the contact left; the checks
     * answer "latest" for the installed version (17) and offer a newer release.
     */
    @Test
    public void feedbackAndUpdateCheck() {
        System.setProperty("umeng.update", "17|3.5.4|http://127.0.0.1:1/im.apk|当前版本");
        Activity main = personalTab("13900141001");
        // 42, automatic: MainActivity's own check found no newer release, so nothing popped up.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || !shown.isShowing());

        main.findViewById(R.id.feedback).performClick();
        Activity feedback = Host.next(main, 5000);
        assertTrue(feedback instanceof NewFeedbackActivity);
        ListView list = (ListView) feedback.findViewById(R.id.feedback_list);
        int before = list.getAdapter().getCount() - list.getHeaderViewsCount();
        EditText input = (EditText) feedback.findViewById(R.id.feedback_input);
        input.setText("   ");
        feedback.findViewById(R.id.feedback_send).performClick();
        input.setText("  班级相册打不开  ");
        feedback.findViewById(R.id.feedback_send).performClick();
        Host.runUntil(() -> texts(feedback).contains("班级相册打不开"), 5000);
        assertEquals("", input.getText().toString());
        // The blank text was not sent.
        assertEquals(before + 1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // The list's header leads to the SDK's contact screen, which keeps the contact saved there.
        feedback.findViewById(R.id.contact_entry).performClick();
        Activity contact = Host.next(feedback, 5000);
        assertTrue(contact instanceof ContactActivity);
        ((EditText) contact.findViewById(android.R.id.edit)).setText("QQ 12345678");
        contact.findViewById(android.R.id.button1).performClick();
        assertTrue(contact.isFinishing());
        feedback.findViewById(R.id.contact_entry).performClick();
        assertEquals("QQ 12345678", ((EditText) Host.next(feedback, 5000).findViewById(android.R.id.edit)).getText().toString());
        feedback.findViewById(R.id.back_layout).performClick();
        assertTrue(feedback.isFinishing());

        // Opened again, the conversation still holds the reply.
        main.findViewById(R.id.feedback).performClick();
        Activity again = Host.next(main, 5000);
        ListView list2 = (ListView) again.findViewById(R.id.feedback_list);
        assertEquals(before + 1, list2.getAdapter().getCount() - list2.getHeaderViewsCount());
        assertTrue(texts(again).contains("班级相册打不开"));

        // 42, manual: a progress dialog, then the stand-in's "no update" as a toast.
        main.findViewById(R.id.checkVersion).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Host.runUntil(() -> !progress.isShowing(), 5000);
        assertEquals("已是最新版本", toast());

        // A newer release: the manual check shows its version and log, and confirming downloads it.
        System.setProperty("umeng.update", "18|3.6.0|http://127.0.0.1:1/im-3.6.0.apk|班级相册可以下载原图");
        main.findViewById(R.id.checkVersion).performClick();
        Dialog checking = ShadowDialog.getLatestDialog();
        Host.runUntil(() -> !checking.isShowing(), 5000);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        String offered = shadowOf(offer).getMessage().toString();
        assertTrue(offered, offered.contains("3.6.0") && offered.contains("班级相册可以下载原图"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1:1/im-3.6.0.apk", download.getDataString());
        // The start's automatic check shows it too.
        Host.next(Robolectric.buildActivity(CoverpageActivity.class).setup().get(), 20000);
        assertTrue(Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != offer
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("3.6.0"));
    }

    /** 43: clearing the cache keeps the chat history; clearing the history empties both. */
    @Test
    public void clearCacheThenChatHistory() throws Exception {
        Activity main = personalTab("13900141002");
        File image = fileIn(CacheManager.getImageCacheDir(), "a.jpg");
        File voice = fileIn(CacheManager.getAudioCacheDir(), "b.mp3");
        File video = fileIn(CacheManager.getVideoCacheDir(), "c.mp4");
        IMMessage m = new IMMessage();
        m.setMsgFrom("10001");
        m.setMsgTo(UserPrefs.getUserId());
        m.setContent(MINE);
        m.setMsgTime(System.currentTimeMillis());
        MessageDao.insertMessage(m);
        Notice n = new Notice();
        n.setFrom("10001");
        n.setContent(MINE);
        NoticeDao.insertNotice(n);
        assertEquals(1, rows("message"));

        main.findViewById(R.id.clear_cache).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定清除缓存吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runUntil(() -> "已成功清空缓存".equals(toast()), 5000);
        assertFalse(image.exists() || voice.exists() || video.exists());
        assertEquals(1, rows("message"));
        assertEquals(1, rows("notice"));

        // The class's contacts have been synced (the app's sync service, run as Android would).
        assertTrue(Host.runWithClassSync(() -> !contactsVersion().isEmpty(), 10000));
        fileIn(CacheManager.getImageCacheDir(), "d.jpg");
        main.findViewById(R.id.clear_message_cache).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runUntil(() -> "已成功删除所有聊天记录".equals(toast()), 5000);
        assertEquals(0, rows("message"));
        assertEquals(0, rows("notice"));
        assertFalse(new File(CacheManager.getImageCacheDir(), "d.jpg").exists());
        // The class list's sync state is reset, so the next sync fetches the contacts again.
        assertEquals("", contactsVersion());
    }

    /** The contacts version the device holds for the class. */
    private static String contactsVersion() {
        Cursor c = DatabaseHelper.getDatabase().rawQuery("select list_hash_code from classes where class_id = ?",
                new String[] {classId});
        assertTrue(c.moveToNext());
        String hash = c.getString(0);
        c.close();
        return hash == null ? "" : hash;
    }

    /** D11: the old feedback form posts to the stand-in and closes; empty text is refused. */
    @Test
    public void oldFeedbackForm() {
        personalTab("13900141003");
        Activity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = (EditText) form.findViewById(R.id.content_editText);
        form.findViewById(R.id.btn_right).performClick();
        assertEquals(form.getString(R.string.feedback_content_hint), toast());
        assertFalse(form.isFinishing());

        content.setText("请增加作业提醒");
        form.findViewById(R.id.btn_right).performClick();
        Host.runUntil(form::isFinishing, 10000);
        assertEquals("反馈成功！", toast());
        Store store = Host.backend().store();
        synchronized (store) {
            Map<String, Object> last = store.feedback.get(store.feedback.size() - 1);
            assertEquals("请增加作业提醒", last.get("content"));
            assertEquals(UserPrefs.getUserId(), last.get("user_id"));
        }
    }
}
