package com.sytalor.im.jobs;

import static com.sytalor.im.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalor.im.Host;
import com.sytalor.im.R;
import com.sytalor.im.db.MessageDao;
import com.sytalor.im.db.NoticeDao;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.ui.MainActivity;
import com.sytalor.im.ui.WebViewActivity;
import com.sytalor.im.util.UserPrefs;
import com.sytalor.stub.server.Store;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs 9, 11, 13: what another account sends over Prosody (a parent's chat, class group and
 * discussion room messages) and what the server sends (system notices) reaches the app: saved, notified in the status bar,
 * listed on the recent tab with its unread dot, and shown in the open chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveJobsTest {

    String idA, idB, idC;
    Store.SchoolClass k;

    /** The app's singletons outlive a test: its session ends through the app's logout. */
    @After
    public void logout() {
        ChatJobs.logout();
    }

    static Message chat(String to, String text) {
        Message m = new Message(to, Message.Type.chat);
        m.setBody(text);
        m.setProperty("message_type", 1);
        m.setProperty("message_time", System.currentTimeMillis());
        return m;
    }

    /** The views with this id, in layout order. */
    static List<View> all(View v, int id) {
        List<View> out = new ArrayList<View>();
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) v).getChildAt(i), id));
            }
        }
        return out;
    }

    /** The adapter position of the first row showing text. */
    static int rowWith(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    static void clickRow(ListView list, String text) {
        int row = rowWith(list, text);
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
    }

    static Notification statusBar(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** The new-message dot on the chat tab (index 1). */
    static View chatTabDot(Activity main) {
        return all(main.getWindow().getDecorView(), R.id.icon_new).get(1);
    }

    /** What Android does to an activity whose child screen closed: pauses and resumes it. */
    static void backTo(Activity activity) {
        new Instrumentation().callActivityOnPause(activity);
        new Instrumentation().callActivityOnResume(activity);
    }

    /** The unread count a recent row shows; "" for none. */
    static String unread(ListView list, String text) {
        View count = list.getChildAt(rowWith(list, text) - list.getFirstVisiblePosition()).findViewById(R.id.unread_num);
        return count.isShown() ? ((TextView) count).getText().toString() : "";
    }

    /** Teacher A and parents B (of 小明) and C (of 小红) in one class with a discussion room; A logs in and opens the recent tab. */
    Activity teacherOnRecentTab() {
        String phoneA = ChatJobs.account("王老师");
        idA = ChatJobs.id(phoneA);
        idB = ChatJobs.id(ChatJobs.account("小明"));
        idC = ChatJobs.id(ChatJobs.account("小红"));
        k = ChatJobs.classOf("三班", idA, idB, idC);
        synchronized (Host.backend().store()) {
            Store.Room room = Host.backend().store().newRoom(k, idA);
            room.name = "春游小组";
            room.members.add(idA);
            room.members.add(idB);
        }
        Activity main = ChatJobs.login(phoneA, ChatJobs.PASSWORD);
        Host.tab(main, 1);
        Host.until(() -> texts(main).contains("暂无会话"), 5000);
        return main;
    }

    @Test
    public void job9_parentsChatIsSavedNotifiedListedAndShownInTheOpenChat() throws Exception {
        Activity main = teacherOnRecentTab();
        String me = k.id + "_" + idA + "@im.test", parent = k.id + "_" + idB + "@im.test";
        try (ChatJobs.Peer b = new ChatJobs.Peer(idB)) {
            b.conn.sendPacket(chat(me, "明天几点上学？"));
            assertTrue(texts(main).toString(), Host.until(() -> texts(main).contains("明天几点上学？"), 10000));
            assertTrue(texts(main).contains("小明爸爸"));
            assertEquals(View.VISIBLE, chatTabDot(main).getVisibility());
            Notification n = statusBar(main);
            assertEquals("小明爸爸", shadowOf(n).getContentTitle());
            assertEquals("明天几点上学？", shadowOf(n).getContentText());
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals(1, tap.getIntExtra("position", -1));
            assertEquals(1, MessageDao.countUnread(parent));

            clickRow((ListView) main.findViewById(R.id.recent_list), "小明爸爸");
            Activity chat = Host.next(main, 5000);
            assertTrue(Host.until(() -> texts(chat).contains("明天几点上学？"), 5000));
            b.conn.sendPacket(chat(me, "好的谢谢"));
            assertTrue(texts(chat).toString(), Host.until(() -> texts(chat).contains("好的谢谢"), 10000));
            assertEquals(0, MessageDao.countUnread(parent));
        }
    }

    @Test
    public void job9_roomMessagesAreListedAndTheReplyReachesTheRoom() throws Exception {
        Activity main = teacherOnRecentTab();
        try (ChatJobs.Peer b = new ChatJobs.Peer(idB)) {
            Message m = chat(k.id + "_0@conference.im.test", "老师好，通知收到了");
            m.setType(Message.Type.groupchat);
            b.conn.sendPacket(m);
            assertTrue(texts(main).toString(), Host.until(() -> texts(main).contains("小明爸爸:老师好，通知收到了"), 10000));
            assertTrue(texts(main).contains("实验小学三班"));
            assertEquals("实验小学三班", shadowOf(statusBar(main)).getContentTitle());

            clickRow((ListView) main.findViewById(R.id.recent_list), "实验小学三班");
            Activity chat = Host.next(main, 5000);
            assertTrue(Host.until(() -> texts(chat).contains("老师好，通知收到了"), 5000));
            ((EditText) chat.findViewById(R.id.msg_input)).setText("家长们好");
            chat.findViewById(R.id.send_text).performClick();
            Message got = b.next("家长们好", 10000);
            assertNotNull(got);
            assertEquals(Message.Type.groupchat, got.getType());
            assertEquals(k.id + "_0@conference.im.test/" + k.id + "_" + idA, got.getFrom());

            Message inRoom = chat(k.id + "_1@conference.im.test", "周六几点集合？");
            inRoom.setType(Message.Type.groupchat);
            b.conn.sendPacket(inRoom);
            assertTrue(Host.until(() -> texts(chat).contains("周六几点集合？") == false
                    && texts(main).contains("小明爸爸:周六几点集合？") && texts(main).contains("春游小组"), 10000));
        }
    }

    @Test
    public void job11_unreadCountsAndDotClearOnReadingAndTheConversationIsDeleted() throws Exception {
        Activity main = teacherOnRecentTab();
        ListView list = (ListView) main.findViewById(R.id.recent_list);
        String me = k.id + "_" + idA + "@im.test";
        try (ChatJobs.Peer b = new ChatJobs.Peer(idB); ChatJobs.Peer c = new ChatJobs.Peer(idC)) {
            for (String text : new String[] {"老师好", "孩子发烧了", "请假一天"}) {
                b.conn.sendPacket(chat(me, text));
            }
            c.conn.sendPacket(chat(me, "作业是什么"));
            c.conn.sendPacket(chat(me, "知道了"));
            assertTrue(Host.until(() -> texts(main).containsAll(List.of("小明爸爸", "小红爸爸"))
                    && unread(list, "小明爸爸").equals("3") && unread(list, "小红爸爸").equals("2"), 10000));
        }
        assertEquals(View.VISIBLE, chatTabDot(main).getVisibility());

        clickRow(list, "小明爸爸");
        Activity chat = Host.next(main, 5000);
        Host.until(() -> texts(chat).contains("请假一天"), 5000);
        chat.findViewById(R.id.back_layout).performClick();
        backTo(main);
        assertTrue(Host.until(() -> unread(list, "小明爸爸").isEmpty(), 5000));
        assertEquals("2", unread(list, "小红爸爸"));
        clickRow(list, "小红爸爸");
        Activity second = Host.next(main, 5000);
        Host.until(() -> texts(second).contains("知道了"), 5000);
        second.findViewById(R.id.back_layout).performClick();
        backTo(main);
        assertTrue(Host.until(() -> chatTabDot(main).getVisibility() != View.VISIBLE && unread(list, "小红爸爸").isEmpty(), 5000));

        int row = rowWith(list, "小明爸爸");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row - list.getFirstVisiblePosition()), row, 0);
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("删除该对话", menu.getItems()[0].toString());
        menu.clickOnItem(0);
        assertTrue(Host.until(() -> !texts(main).contains("小明爸爸")
                && NoticeDao.findByFrom(k.id + "_" + idB + "@im.test") == null, 5000));
    }

    @Test
    public void job13_systemNoticeOpensItsLinkAndIsDeleted() throws Exception {
        Activity main = teacherOnRecentTab();
        Host.backend().pushSystemNotice(idA, "寒假通知", "<b>1月20日</b>放假", "http://help.app.example/holiday", "查看详情");
        assertTrue(texts(main).toString(), Host.until(() -> texts(main).contains("寒假通知"), 10000));
        assertTrue(texts(main).toString(), texts(main).contains("1月20日放假"));
        assertEquals("有系统通知，请及时查看", shadowOf(statusBar(main)).getContentTitle());

        main.findViewById(R.id.link).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getExtras().toString(), web.getExtras().toString().contains("http://help.app.example/holiday"));

        main.findViewById(R.id.delete).performClick();
        assertTrue(Host.until(() -> !texts(main).contains("寒假通知") && MessageDao.queryByNoticeType(1).isEmpty(), 5000));
    }

    @Test
    public void notificationsHonourThePrefsAndUnknownSendersAreDropped() throws Exception {
        Activity main = teacherOnRecentTab();
        String me = k.id + "_" + idA + "@im.test";
        String stranger = ChatJobs.id(ChatJobs.account("陌生人"));
        UserPrefs.putBooleanPref("is_message_show_detail", false);
        UserPrefs.putBooleanPref("is_sound_on", false);
        UserPrefs.putBooleanPref("is_vibrate_on", false);
        try (ChatJobs.Peer b = new ChatJobs.Peer(idB); ChatJobs.Peer s = new ChatJobs.Peer(stranger)) {
            s.conn.sendPacket(chat(me, "买课程吗"));
            b.conn.sendPacket(chat(me, "第一条"));
            assertTrue(Host.until(() -> texts(main).contains("第一条"), 10000));
            assertEquals("您有新消息", shadowOf(statusBar(main)).getContentText());
            assertEquals(Notification.DEFAULT_LIGHTS, statusBar(main).defaults);

            UserPrefs.putBooleanPref("is_message_notify", false);
            ((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            Host.until(() -> false, 5500);
            b.conn.sendPacket(chat(me, "第二条"));
            assertTrue(Host.until(() -> texts(main).contains("第二条"), 10000));
            assertNull(statusBar(main));
        }
        assertFalse(texts(main).contains("买课程吗"));
        ArrayList<IMMessage> fromStranger = MessageDao.queryChatHistory(k.id + "_" + stranger + "@im.test", me, 0, Long.MAX_VALUE);
        assertTrue(fromStranger.isEmpty());
    }
}
