package com.sytalor.im.jobs;

import static com.sytalor.im.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.sytalor.im.Host;
import com.sytalor.im.R;
import com.sytalor.im.classes.ClassListFragment;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.db.OrgDao;
import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.model.NewsItemBean;
import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.libwidget.pulltorefresh.PullToRefreshListView;
import com.sytalor.im.ui.AllcomActivity;
import com.sytalor.im.ui.ArticleActivity;
import com.sytalor.im.ui.ChatPageActivity;
import com.sytalor.im.ui.ClassCreateApplyJoinActivity;
import com.sytalor.im.ui.ClassCreateSearchByClassidActivity;
import com.sytalor.im.ui.ClassCreateSearchResultActivity;
import com.sytalor.im.ui.CoverpageActivity;
import com.sytalor.im.ui.CreateClassActivity;
import com.sytalor.im.ui.InvitePersonFromContactsActivity;
import com.sytalor.im.ui.MainActivity;
import com.sytalor.im.ui.ModifyClassBackgroundActivity;
import com.sytalor.im.ui.PersonalChatRoomActivity;
import com.sytalor.im.ui.RegisterChooseOrgActivity;
import com.sytalor.im.ui.ScanClassResultActivity;
import com.sytalor.im.util.HttpRequestHelper;
import com.sytalor.im.util.UserPrefs;
import com.sytalor.im.zxing.EncodeActivity;
import com.sytalor.stub.server.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens nothing in the present code starts (jobs.md D4-D10), each opened from the intent
 * its ActivityNavigator method (or its one caller) builds, by a user logged in on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeadScreensTest {

    /** The screen login moved on to. */
    private static Activity main;

    /** A teacher of one class (with a discussion room), logged in; answers the class id. */
    private static String teacher(String phone, String roomName) {
        String uid = Host.account(phone, "Dead", "secret1");
        Store store = Host.backend().store();
        String classId;
        synchronized (store) {
            Store.SchoolClass k = store.newClass("四班", "旧屏小学", store.users.get(uid));
            store.newMember(k, uid, 1).joined = true;
            if (roomName != null) {
                Store.Room r = store.newRoom(k, uid);
                r.name = roomName;
                r.members.add(uid);
            }
            classId = k.id;
        }
        // The app makes its cache folders once per process; each test has its own storage.
        CacheManager.ensureDir(CacheManager.getImageCacheDir());
        main = Host.login(phone, "secret1");
        return classId;
    }

    private static Activity open(Class<? extends Activity> cls, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** D5: the search results list the classes found; "join" opens the join form for that class. */
    @Test
    public void classSearchResults() {
        teacher("13900143001", null);
        Store store = Host.backend().store();
        String classId;
        synchronized (store) {
            Store.User other = store.newUser("13900143012", "别校老师");
            Store.SchoolClass k = store.newClass("六班", "新屏小学", other);
            store.newMember(k, other.id, 1).joined = true;
            classId = k.id;
        }
        Activity results = open(ClassCreateSearchResultActivity.class, new Intent()
                .putExtra("isSearchByClassid", true).putExtra("classId", classId)
                .putExtra("jsonData", "{\"data\":[{\"class_id\":\"" + classId + "\",\"class_name\":\"六班\","
                        + "\"school_name\":\"新屏小学\",\"is_v\":1,\"is_join\":0}]}"));
        Host.runUntil(() -> texts(results).contains("新屏小学 六班"), 5000);
        assertTrue(texts(results).contains("班级号：" + classId));
        // The online setting is_open_register is unset, so no class may be created from here.
        assertEquals(View.GONE, results.findViewById(R.id.create_textView).getVisibility());
        RecyclerView list = (RecyclerView) results.findViewById(R.id.result_recyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.accept).performClick();
        Activity join = Host.next(results, 5000);
        assertTrue(join instanceof ClassCreateApplyJoinActivity);
        assertTrue(texts(join).toString(), texts(join).contains("申请加入新屏小学 六班"));

        // Nothing found: the "no class" text and the create offer's layout.
        Activity none = open(ClassCreateSearchResultActivity.class, new Intent().putExtra("jsonData", "{\"data\":[]}"));
        assertEquals(View.VISIBLE, none.findViewById(R.id.bottom_layout).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.top_layout).getVisibility());
    }

    /** D6: a class's discussion rooms, synced from the server; a tap opens the room's chat. */
    @Test
    public void classRoomList() {
        String classId = teacher("13900143002", "家委会");
        // The rooms come with the class sync.
        assertTrue(Host.runWithClassSync(() -> ImDao.getChatRoomsOfClass(classId).size() == 2, 10000));
        Activity rooms = open(PersonalChatRoomActivity.class, new Intent().putExtra("classId", classId));
        Host.runUntil(() -> texts(rooms).contains("家委会"), 5000);
        assertTrue(texts(rooms).contains("旧屏小学四班"));
        ListView list = (ListView) rooms.findViewById(R.id.list);
        int at = texts(list.getChildAt(0)).contains("家委会") ? 0 : 1;
        list.performItemClick(list.getChildAt(at), at, at);
        // The room's chat (job 14) opens with the room tapped.
        Intent chat = shadowOf(rooms).getNextStartedActivity();
        assertEquals(ChatPageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("家委会", ((ChatRoom) chat.getSerializableExtra("room")).getRoomName());
    }

    /** D7: the picked background is kept for the class on the device. */
    @Test
    public void classBackgroundPicker() {
        String classId = teacher("13900143003", null);
        Activity picker = open(ModifyClassBackgroundActivity.class, new Intent().putExtra("IMClass", ImDao.getClassInfo(classId)));
        GridView grid = (GridView) picker.findViewById(R.id.class_background);
        Host.runUntil(() -> grid.getChildCount() > 3, 5000);
        assertEquals(12, grid.getAdapter().getCount());
        grid.getChildAt(3).performClick();
        assertTrue(picker.isFinishing());
        assertEquals("bg_class_header_3", ImDao.getClassInfo(classId).getClassBackground());
    }

    /** Picks the item named name in the single-choice dialog the button opens. */
    private static void choose(Activity a, int button, String name) {
        a.findViewById(button).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> items = Arrays.asList(shadowOf(d).getItems());
        assertTrue(name + " in " + items, items.contains(name));
        shadowOf(d).clickOnItem(items.indexOf(name));
        Host.runUntil(() -> !d.isShowing(), 2000);
    }

    /** D4: registering into a class picked by region, school, grade and class, as a parent. */
    @Test
    public void registerChoosingRegionAndSchool() throws Exception {
        Store store = Host.backend().store();
        String phone = "13900143004";
        Store.SchoolClass k;
        synchronized (store) {
            Store.User head = store.newUser("13900143005", "校长");
            Store.Org school = store.addOrg(4, 0, "东城一小");
            Store.Org grade = store.addOrg(4, school.id, "一年级");
            k = store.newClass("一班", "东城一小", head);
            store.newMember(k, head.id, 1).joined = true;
            k.groupId = grade.id;
        }
        // The app's start imports the regions; the register screen reads them.
        Activity splash = Robolectric.buildActivity(CoverpageActivity.class).setup().get();
        Host.next(splash, 20000);
        HashMap<String, String> ask = new HashMap<String, String>();
        ask.put("phone", phone);
        ask.put("code_type", "register");
        HttpRequestHelper.postRequest("http://api.messenger.example/api/1.0/passport/get_reg_code", ask);
        String code = Host.backend().smsCode(phone);

        Activity form = open(RegisterChooseOrgActivity.class, new Intent().putExtra("phone", phone)
                .putExtra("code", code).putExtra("password", ImageSizeUtil.encryptPassword("secret1")));
        form.findViewById(R.id.nextStep).performClick();
        assertEquals("请选择省份！", toast());
        assertFalse(form.findViewById(R.id.city_button).isEnabled());
        choose(form, R.id.province_button, "北京");
        choose(form, R.id.city_button, "北京");
        choose(form, R.id.block_button, "东城区");
        // The block's schools come from the server (org/list) and are kept on the device.
        assertTrue(Host.runUntil(() -> !OrgDao.listByRegion(4, 1).isEmpty(), 5000));
        choose(form, R.id.school_button, "东城一小");
        choose(form, R.id.group_button, "一年级");
        choose(form, R.id.class_button, "一班");
        choose(form, R.id.parent_button, "妈妈");
        form.findViewById(R.id.nextStep).performClick();
        assertEquals("请输入学生姓名！", toast());
        ((EditText) form.findViewById(R.id.student_editText)).setText("李小明");
        form.findViewById(R.id.nextStep).performClick();
        Activity main = Host.next(form, 10000);
        assertTrue(main instanceof MainActivity);
        synchronized (store) {
            Store.User u = store.userByPhone(phone);
            Store.Member m = k.member(u.id);
            assertEquals(0, m.roleId);
            assertEquals("李小明", m.userName);
        }
    }

    /** The phone's contacts, as the contacts provider lists them (name, number, photo id, contact id). */
    public static class PhoneBook extends Host.ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {"王老师", "+86 139-0014-3007", 0L, 1L});
            c.addRow(new Object[] {"空号", "", 0L, 2L});
            c.addRow(new Object[] {"赵家长", "13900143008", 0L, 3L});
            return c;
        }
    }

    /** D8: inviting phone contacts into the class by SMS; inviting them again is refused. */
    @Test
    public void inviteFromPhoneContacts() {
        String classId = teacher("13900143006", null);
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        Activity invite = open(InvitePersonFromContactsActivity.class, new Intent().putExtra("class_id", classId));
        ListView list = (ListView) invite.findViewById(R.id.contacts_list);
        Host.runUntil(() -> list.getChildCount() == 2, 5000);
        // Contacts without a number are left out; numbers are reduced to their digits.
        assertTrue(texts(invite).containsAll(Arrays.asList("王老师", "13900143007", "赵家长", "13900143008")));
        invite.findViewById(R.id.btn_right).performClick();
        assertEquals("请选择联系人", toast());

        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        invite.findViewById(R.id.btn_right).performClick();
        Host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogTexts().contains("邀请联系人成功"), 10000);
        assertTrue(dialogTexts().toString(), dialogTexts().get(1).contains("王老师赵家长"));
        Store store = Host.backend().store();
        synchronized (store) {
            int mine = 0;
            for (Store.Invite i : store.invites) {
                if (i.classId.equals(classId) && (i.phone.equals("13900143007") || i.phone.equals("13900143008"))) {
                    mine++;
                }
            }
            assertEquals(2, mine);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1_textView).performClick();
        assertTrue(invite.isFinishing());

        // The same contacts again: the server says they already have their SMS.
        Activity again = open(InvitePersonFromContactsActivity.class, new Intent().putExtra("class_id", classId));
        ListView list2 = (ListView) again.findViewById(R.id.contacts_list);
        Host.runUntil(() -> list2.getChildCount() == 2, 5000);
        list2.getChildAt(1).performClick();
        again.findViewById(R.id.btn_right).performClick();
        Host.runUntil(() -> "他已经收到短信，不用再邀请我哟！".equals(toast()), 10000);
        assertEquals("他已经收到短信，不用再邀请我哟！", toast());
        assertFalse(again.isFinishing());
    }

    private static List<String> dialogTexts() {
        List<String> t = new ArrayList<String>();
        Host.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), t);
        return t;
    }

    /** D9: the old class tab shows the class's card; from it the QR card, the scanner and the background picker. */
    @Test
    public void oldClassTab() {
        String classId = teacher("13900143009", null);
        Store store = Host.backend().store();
        String otherKey;
        synchronized (store) {
            Store.User other = store.newUser("13900143010", "别班老师");
            Store.SchoolClass k = store.newClass("五班", "旧屏小学", other);
            store.newMember(k, other.id, 1).joined = true;
            otherKey = k.mixkey;
        }
        ClassListFragment tab = new ClassListFragment();
        ((FragmentActivity) main).getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.tabcontent, tab).commitNow();
        Host.runUntil(() -> texts(main).contains("NO." + classId), 5000);
        assertTrue(texts(main).toString(), texts(main).containsAll(Arrays.asList("旧屏小学四班", "旧屏小学 旧屏小学四班")));
        // A class without a background gets the last one, kept on the device.
        Host.runUntil(() -> "bg_class_header_11".equals(ImDao.getClassInfo(classId).getClassBackground()), 5000);
        assertEquals("bg_class_header_11", ImDao.getClassInfo(classId).getClassBackground());

        View card = tab.getView().findViewById(R.id.contacts_pager);
        card.findViewById(R.id.produce_qr_code).performClick();
        Intent qr = shadowOf(main).getNextStartedActivity();
        assertEquals(EncodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals(classId, qr.getStringExtra(Intent.EXTRA_TEXT));

        card.findViewById(R.id.class_header).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(ModifyClassBackgroundActivity.class.getName(), picker.getComponent().getClassName());

        // Scanning another class's QR code opens what the scan found.
        tab.getView().findViewById(R.id.scan_qr_code).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        String scanned = Host.backend().url() + "/class/" + otherKey;
        Activity capture = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(scan).putExtra(CaptureActivity.EXTRA_SCAN_RESULT, scanned)).setup().get();
        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanClassResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(scanned, result.getStringExtra(Intent.EXTRA_TEXT));

        // The teacher changes the class avatar: a gallery picture, cropped by the crop app, uploaded.
        card.findViewById(R.id.class_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
        write(picture);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        Store.SchoolClass mine;
        synchronized (store) {
            mine = store.classes.get(classId);
        }
        assertTrue(Host.runUntil(() -> !mine.avatar.isEmpty(), 10000));
        synchronized (store) {
            assertTrue(mine.avatar, store.uploads.containsKey(mine.avatar.substring(mine.avatar.indexOf("/class/") + 1)));
        }
        Host.runUntil(() -> mine.avatar.equals(ImDao.getClassInfo(classId).getClassAvatar()), 5000);
        assertEquals(mine.avatar, ImDao.getClassInfo(classId).getClassAvatar());
    }

    /** D9: without a class, the old class tab's empty view leads to joining and to creating one. */
    @Test
    public void oldClassTabWithoutClassJoinsOrCreates() {
        Host.account("13900143011", "无班老师", "secret1");
        main = Host.login("13900143011", "secret1");
        ClassListFragment tab = new ClassListFragment();
        ((FragmentActivity) main).getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, tab).commitNow();
        Host.runUntil(() -> tab.getView().findViewById(R.id.empty_view).isShown(), 5000);
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        tab.getView().findViewById(R.id.join_class).performClick();
        assertEquals(ClassCreateSearchByClassidActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tab.getView().findViewById(R.id.create_class).performClick();
        assertEquals(CreateClassActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static void write(File f) {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 16, 'J', 'F', 'I', 'F'});
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Types text into the comment dialog the button opened and sends it. */
    private static void comment(Activity a, int button, String text) {
        a.findViewById(button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.comment_editText)).setText(text);
        d.findViewById(R.id.comment_submit).performClick();
    }

    /** D10: an article: like it, comment on it, then all its comments: add one, delete one. */
    @Test
    public void articleAndAllComments() {
        teacher("13900143011", null);
        Store store = Host.backend().store();
        Store.News news;
        synchronized (store) {
            news = store.addNews("校园开放日", "http://content.example/news/open-day");
        }
        NewsItemBean item = new NewsItemBean();
        item.setItemId(news.id);
        item.setTitle(news.title);
        item.setLinkUrl(news.link);
        Activity article = open(ArticleActivity.class, new Intent().putExtra("newsItem", item));
        TextView allcom = (TextView) article.findViewById(R.id.allcom_text);
        Host.runUntil(() -> "评论(0)".equals(allcom.getText().toString()), 5000);
        assertEquals("校园开放日", ((TextView) article.findViewById(R.id.title)).getText().toString());

        article.findViewById(R.id.like_imageView).performClick();
        // Liked on the server, then the "liked" toast.
        Host.runUntil(() -> ShadowToast.shownToastCount() == 1, 5000);
        assertTrue(news.diggs.contains(UserPrefs.getUserId()));
        article.findViewById(R.id.comment_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.comment_submit).performClick();
        assertEquals(article.getString(R.string.comment_post_inputIsNull), toast());
        comment(article, R.id.comment_layout, "孩子很喜欢");
        Host.runUntil(() -> "评论(1)".equals(allcom.getText().toString()), 5000);
        assertEquals("评论(1)", allcom.getText().toString());

        allcom.performClick();
        Activity all = Host.next(article, 5000);
        assertTrue(all instanceof AllcomActivity);
        Host.runUntil(() -> texts(all).contains("孩子很喜欢"), 5000);
        comment(all, R.id.btn_right, "下次还来");
        Host.runUntil(() -> texts(all).contains("下次还来"), 5000);
        assertTrue(texts(all).indexOf("下次还来") < texts(all).indexOf("孩子很喜欢"));

        ListView list = (ListView) ((PullToRefreshListView) all.findViewById(R.id.comment_list)).getRefreshableView();
        View first = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("孩子很喜欢")) {
                first = list.getChildAt(i);
            }
        }
        first.findViewById(R.id.delete_imageView).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Host.runUntil(() -> "已删除！".equals(toast()), 5000);
        assertFalse(texts(all).contains("孩子很喜欢"));
        synchronized (store) {
            assertEquals(1, news.comments.size());
            assertEquals("下次还来", news.comments.get(0).content);
        }
    }
}
