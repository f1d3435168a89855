package com.sytalor.im.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.sytalor.im.Host;
import com.sytalor.im.R;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.db.MessageDao;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.model.SoundBean;
import com.sytalor.im.model.VideoBean;
import com.sytalor.im.sdk.api.ApiUrls;
import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.sdk.image.CacheKeyUtils;
import com.sytalor.im.ui.CoverpageActivity;
import com.sytalor.im.ui.IMVideoShow_v4Activity;
import com.sytalor.im.ui.PicturePickActivity;
import com.sytalor.stub.server.Store;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Jobs 14-17: what one account types, picks, photographs, records or films in a chat reaches the
 * other account over Prosody, with its media on the stand-in's store.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    String idA, idB;
    Store.SchoolClass k;

    /**
     * CacheManager makes its directories once per process; Robolectric's process outlives the data
     * directory of an earlier test, so this test's are made as the app's start made them.
     */
    @Before
    public void cacheDirs() {
        for (String dir : new String[] {CacheManager.getAudioCacheDir(), CacheManager.getVideoCacheDir(),
                CacheManager.getImageCacheDir(), CacheManager.getMessageCacheDir()}) {
            new File(dir).mkdirs();
        }
    }

    /** The app's singletons outlive a test: its session ends through the app's logout. */
    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        ChatJobs.logout();
    }

    /** Teacher A and parent B (of 小明) in one class on the stand-in. */
    void classWithTeacherAndParent() {
        idA = ChatJobs.id(ChatJobs.account("王老师"));
        idB = ChatJobs.id(ChatJobs.account("小明"));
        k = ChatJobs.classOf("三班", idA, idB);
    }

    /** Logs the user in on the login screen; answers the main screen. */
    static Activity login(String userId) {
        return ChatJobs.login(Host.backend().store().users.get(userId).phone, ChatJobs.PASSWORD);
    }

    /** The first view with this id that is on the screen. */
    static View shown(View root, int id) {
        for (View v : ReceiveJobsTest.all(root, id)) {
            if (v.isShown()) {
                return v;
            }
        }
        throw new AssertionError("no view " + root.getResources().getResourceEntryName(id) + " shown");
    }

    /** From the class tab: the class's contacts, the member's info, "chat". */
    static Activity openChatFromContacts(Activity main, String name) {
        Host.tab(main, 2);
        Host.until(() -> !ReceiveJobsTest.all(main.getWindow().getDecorView(), R.id.class_address_book).isEmpty(), 5000);
        ReceiveJobsTest.all(main.getWindow().getDecorView(), R.id.class_address_book).get(0).performClick();
        Activity contacts = Host.next(main, 5000);
        ListView list = (ListView) contacts.findViewById(R.id.contacts_list);
        Host.until(() -> list.getAdapter() != null && Host.texts(list).contains(name), 5000);
        ReceiveJobsTest.clickRow(list, name);
        Activity info = Host.next(contacts, 5000);
        info.findViewById(R.id.start_chat).performClick();
        Activity chat = Host.next(info, 5000);
        Host.until(() -> ((ListView) chat.findViewById(R.id.chat_list)).getAdapter() != null, 5000);
        return chat;
    }

    Activity teacherChatWithParent() {
        classWithTeacherAndParent();
        return openChatFromContacts(login(idA), "小明爸爸");
    }

    /** Opens the chat's "more" panel and presses one of its buttons. */
    static void pressMenu(Activity chat, int id) {
        chat.findViewById(R.id.send_more).performClick();
        Host.until(() -> chat.findViewById(id) != null && chat.findViewById(id).isShown(), 3000);
        chat.findViewById(id).performClick();
    }

    static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Holds a record button for the given real time, the main looper's clock kept in step. */
    static void hold(View button, long ms) throws InterruptedException {
        touch(button, MotionEvent.ACTION_DOWN);
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        touch(button, MotionEvent.ACTION_UP);
        Host.until(() -> false, 300);
    }

    /** Opens a record dialog from the "more" panel, records for ms and sends. */
    static void recordAndSend(Activity chat, int button, long ms) throws InterruptedException {
        pressMenu(chat, button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Host.until(() -> false, 300);
        hold(dialog.findViewById(R.id.record_text), ms);
        Host.until(() -> false, 1000);
        dialog.findViewById(R.id.send).performClick();
    }

    /** What the other account downloads from a media URL of a message (the stand-in serves every host). */
    static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(ApiUrls.toServer(url)).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A child activity closed with its result; Android hands that to the activity that started it. */
    static void returnResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void job14_textWithASmileyReachesTheParentAndIsSaved() throws Exception {
        Activity chat = teacherChatWithParent();
        try (ChatJobs.Peer b = new ChatJobs.Peer(idB)) {
            EditText input = (EditText) chat.findViewById(R.id.msg_input);
            input.setText("明天春游，记得带水");
            chat.findViewById(R.id.send_expression).performClick();
            Host.until(() -> chat.findViewById(R.id.smiley_content) != null && chat.findViewById(R.id.smiley_content).isShown(), 3000);
            ViewPager pager = (ViewPager) chat.findViewById(R.id.smiley_content);
            GridView page = null;
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    page = (GridView) pager.getChildAt(i);
                }
            }
            page.performItemClick(page.getChildAt(0), 0, 0);
            assertEquals("明天春游，记得带水[微笑]", input.getText().toString());
            chat.findViewById(R.id.send_text).performClick();

            Message got = b.next("明天春游", 10000);
            assertNotNull(got);
            assertEquals("明天春游，记得带水[微笑]", got.getBody());
            assertEquals(Message.Type.chat, got.getType());
            assertEquals(1, got.getProperty("message_type"));
            assertEquals(k.id + "_" + idA + "@im.test", got.getFrom().split("/")[0]);
            assertEquals("", input.getText().toString());
            assertTrue(Host.texts(chat).contains("明天春游，记得带水[微笑]"));
            ArrayList<IMMessage> saved = MessageDao.queryChatHistory(k.id + "_" + idA + "@im.test", k.id + "_" + idB + "@im.test", 0, Long.MAX_VALUE);
            assertEquals("明天春游，记得带水[微笑]", saved.get(saved.size() - 1).getContent());
        }
    }

    @Test
    public void job14_chatWithSomeoneWhoLeftTheClassIsReadOnly() throws Exception {
        classWithTeacherAndParent();
        login(idA);
        try (ChatJobs.Peer b = new ChatJobs.Peer(idB)) {
            b.conn.sendPacket(ReceiveJobsTest.chat(k.id + "_" + idA + "@im.test", "我们转学了，谢谢老师"));
            assertTrue(Host.until(() -> MessageDao.countUnread(k.id + "_" + idB + "@im.test") == 1, 10000));
        }
        synchronized (Host.backend().store()) {
            k.members.remove(idB);
            k.version++;
        }
        // The teacher opens the app again; its start syncs the class's contacts.
        Activity again = Host.next(Robolectric.buildActivity(CoverpageActivity.class).setup().get(), 20000);
        assertTrue(Host.until(() -> ImDao.getUser(k.id, idB) == null, 10000));
        Host.tab(again, 1);
        assertTrue(Host.until(() -> Host.texts(again).contains("我们转学了，谢谢老师"), 5000));
        ReceiveJobsTest.clickRow((ListView) again.findViewById(R.id.recent_list), "我们转学了，谢谢老师");
        Activity chat = Host.next(again, 5000);
        assertTrue(Host.until(() -> Host.texts(chat).contains("我们转学了，谢谢老师"), 5000));
        assertEquals(View.GONE, chat.findViewById(R.id.chat_input).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.icon_right).getVisibility());
    }

    @Test
    public void job14_teachersScheduleHidesTheParentsInputUntilTheTeacherWrites() throws Exception {
        classWithTeacherAndParent();
        synchronized (Host.backend().store()) {
            Host.backend().store().users.get(idA).chatOn = false;
        }
        Activity main = login(idB);
        Activity chat = openChatFromContacts(main, "王老师");
        assertEquals(View.GONE, chat.findViewById(R.id.chat_input).getVisibility());
        assertTrue(Host.texts(chat).contains("该教师已关闭咨询"));

        try (ChatJobs.Peer a = new ChatJobs.Peer(idA)) {
            a.conn.sendPacket(ReceiveJobsTest.chat(k.id + "_" + idB + "@im.test", "有事可以留言"));
            assertTrue(Host.until(() -> Host.texts(chat).contains("有事可以留言"), 10000));
        }
        assertTrue(ImDao.getTeacherTempTalkTime(k.id, idA) > System.currentTimeMillis());
        // Reopened from the recent tab's new chat, whose contacts carry the teacher's temporary chat time.
        chat.findViewById(R.id.back_layout).performClick();
        Host.tab(main, 1);
        Host.until(() -> main.findViewById(R.id.new_chat) != null, 3000);
        main.findViewById(R.id.new_chat).performClick();
        Activity pick = Host.next(main, 5000);
        ListView contacts = (ListView) pick.findViewById(R.id.pick_list);
        Host.until(() -> Host.texts(contacts).contains("三班"), 5000);
        ReceiveJobsTest.clickRow(contacts, "三班");
        assertTrue(Host.texts(pick).toString(), Host.until(() -> Host.texts(contacts).contains("王老师"), 5000));
        ReceiveJobsTest.clickRow(contacts, "王老师");
        Activity again = Host.next(pick, 5000);
        assertEquals(View.VISIBLE, again.findViewById(R.id.chat_input).getVisibility());
    }

    @Test
    public void job15_galleryAndCameraPicturesAreUploadedAndSentAsTheirUrl() throws Exception {
        Activity chat = teacherChatWithParent();
        File photo = new File(chat.getCacheDir(), "DCIM/IMG_0001.jpg");
        Host.writePhoto(photo.getPath(), 0x3366cc);
        Robolectric.setupContentProvider(HostGallery.class, MediaStore.AUTHORITY).add(photo);
        ComponentName camera = new ComponentName("org.host.camera", "org.host.camera.Capture");
        shadowOf(chat.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(chat.getPackageManager()).addIntentFilterForActivity(camera, capture);
        try (ChatJobs.Peer b = new ChatJobs.Peer(idB)) {
            pressMenu(chat, R.id.btn_publish_iphoto);
            Activity picker = Host.next(chat, 5000);
            assertEquals(PicturePickActivity.class, picker.getClass());
            android.support.v7.widget.RecyclerView grid = (android.support.v7.widget.RecyclerView) picker.findViewById(R.id.recycle_view);
            assertTrue(Host.until(() -> !ReceiveJobsTest.all(grid, R.id.selected).isEmpty(), 5000));
            ReceiveJobsTest.all(grid, R.id.selected).get(0).performClick();
            picker.findViewById(R.id.btn_right).performClick();
            returnResult(chat, picker);
            Message got = b.next("http", 15000);
            assertNotNull(ShadowToast.getTextOfLatestToast(), got);
            assertEquals(2, got.getProperty("message_type"));
            BufferedImage sent = ImageIO.read(new ByteArrayInputStream(download(got.getBody())));
            assertEquals(0x3366cc, sent.getRGB(10, 10) & 0xffffff, 0x0a0a0a);

            pressMenu(chat, R.id.btn_publish_icam);
            Intent shot = shadowOf(chat).getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
            Host.writePhoto(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 0xcc3333);
            shadowOf(chat).receiveResult(shot, Activity.RESULT_OK, null);
            Message second = b.next("http", 15000);
            assertNotNull(ShadowToast.getTextOfLatestToast(), second);
            BufferedImage taken = ImageIO.read(new ByteArrayInputStream(download(second.getBody())));
            assertEquals(0xcc3333, taken.getRGB(10, 10) & 0xffffff, 0x0a0a0a);
        }
    }

    @Test
    public void job16_voiceIsRecordedToMp3UploadedSentAndPlayed() throws Exception {
        Activity chat = teacherChatWithParent();
        ShadowAudioRecord.setSource(new Host.Tone());
        try (ChatJobs.Peer b = new ChatJobs.Peer(idB)) {
            recordAndSend(chat, R.id.btn_publish_ivoice, 2500);

            Message got = b.next("duration", 15000);
            assertNotNull(ShadowToast.getTextOfLatestToast(), got);
            assertEquals(5, got.getProperty("message_type"));
            SoundBean voice = SoundBean.parseSoundBeanFromContent(got.getBody());
            assertTrue("duration " + voice.duration, voice.duration >= 2 && voice.duration <= 3);
            byte[] mp3 = download(voice.url);
            Bitstream frames = new Bitstream(new ByteArrayInputStream(mp3));
            int count = 0;
            for (Header h; (h = frames.readFrame()) != null; count++) {
                assertEquals(16000, h.frequency());
                frames.closeFrame();
            }
            assertTrue("frames: " + count, count > 40);

            // Played where it was recorded: a tap plays the cached file.
            List<MediaPlayer> players = new ArrayList<MediaPlayer>();
            ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(voice.duration * 1000, 0));
            shown(chat.getWindow().getDecorView(), R.id.msg_sound).performClick();
            assertTrue(Host.until(() -> !players.isEmpty(), 5000));
            ShadowMediaPlayer played = shadowOf(players.get(0));
            assertEquals(ShadowMediaPlayer.State.STARTED, played.getState());
            File cached = new File(CacheManager.getAudioCacheDir() + CacheKeyUtils.cacheKey(voice.url));
            assertEquals(DataSource.toDataSource(cached.getPath()), played.getDataSource());
            assertEquals(mp3.length, cached.length());
        }
    }

    @Test
    @Config(shadows = HostCamcorder.class)
    public void job17_videoIsRecordedUploadedSentAndOpensInThePlayer() throws Exception {
        Activity chat = teacherChatWithParent();
        try (ChatJobs.Peer b = new ChatJobs.Peer(idB)) {
            pressMenu(chat, R.id.btn_publish_ivideo);
            Dialog dialog = ShadowDialog.getLatestDialog();
            Host.until(() -> false, 300);
            hold(dialog.findViewById(R.id.record_text), 3000);
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.send).getVisibility());
            dialog.findViewById(R.id.send).performClick();

            Message got = b.next("duration", 15000);
            assertNotNull(ShadowToast.getTextOfLatestToast(), got);
            assertEquals(6, got.getProperty("message_type"));
            VideoBean video = VideoBean.parseVideoBeanFromContent(got.getBody());
            assertEquals(3, video.duration);
            byte[] mp4 = download(video.url);
            assertEquals("ftypisom", new String(mp4, 4, 8, "ISO-8859-1"));

            shown(chat.getWindow().getDecorView(), R.id.msg_video).performClick();
            Intent player = shadowOf(chat).getNextStartedActivity();
            assertEquals(IMVideoShow_v4Activity.class.getName(), player.getComponent().getClassName());
            assertEquals(mp4.length, new File(Uri.parse(player.getStringExtra("video_url")).getPath()).length());
        }
    }

    /** A message goes out when its row is drawn: rows added below the "more" panel are drawn too. */
    @Test
    @Config(shadows = HostCamcorder.class)
    public void jobs15to17_picturesVoiceAndVideoSentWithTheMorePanelOpenAllArrive() throws Exception {
        Activity chat = teacherChatWithParent();
        HostGallery gallery = Robolectric.setupContentProvider(HostGallery.class, MediaStore.AUTHORITY);
        for (int i = 1; i <= 3; i++) {
            File photo = new File(chat.getCacheDir(), "DCIM/IMG_000" + i + ".jpg");
            Host.writePhoto(photo.getPath(), 0x3366cc);
            gallery.add(photo);
        }
        ShadowAudioRecord.setSource(new Host.Tone());
        try (ChatJobs.Peer b = new ChatJobs.Peer(idB)) {
            pressMenu(chat, R.id.btn_publish_iphoto);
            Activity picker = Host.next(chat, 5000);
            android.support.v7.widget.RecyclerView grid = (android.support.v7.widget.RecyclerView) picker.findViewById(R.id.recycle_view);
            assertTrue(Host.until(() -> ReceiveJobsTest.all(grid, R.id.selected).size() == 3, 5000));
            for (View box : ReceiveJobsTest.all(grid, R.id.selected)) {
                box.performClick();
            }
            picker.findViewById(R.id.btn_right).performClick();
            returnResult(chat, picker);
            for (int i = 1; i <= 3; i++) {
                assertNotNull("picture " + i, b.next(m -> Integer.valueOf(2).equals(m.getProperty("message_type")), 15000));
            }
            recordAndSend(chat, R.id.btn_publish_ivoice, 1500);
            assertNotNull("voice", b.next(m -> Integer.valueOf(5).equals(m.getProperty("message_type")), 15000));
            recordAndSend(chat, R.id.btn_publish_ivideo, 2000);
            assertNotNull("video", b.next(m -> Integer.valueOf(6).equals(m.getProperty("message_type")), 15000));
        }
    }

    @Test
    public void failedSendIsShownSavedAsFailedAndToasted() throws Exception {
        Activity chat = teacherChatWithParent();
        com.sytalor.im.connection.ImConnectionManager.getInstance().getXmppConnection().disconnect();
        ((EditText) chat.findViewById(R.id.msg_input)).setText("收到请回复");
        chat.findViewById(R.id.send_text).performClick();
        Host.until(() -> false, 200);
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.texts(chat).contains("收到请回复"));
        assertTrue(Host.until(() -> {
            ArrayList<IMMessage> saved = MessageDao.queryChatHistory(k.id + "_" + idA + "@im.test", k.id + "_" + idB + "@im.test", 0, Long.MAX_VALUE);
            return saved.size() == 1 && saved.get(0).getSendStatus() == 1;
        }, 5000));
    }
}
