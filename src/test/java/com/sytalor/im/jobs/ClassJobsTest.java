package com.sytalor.im.jobs;

import static com.sytalor.im.jobs.ClassHost.dialogShowing;
import static com.sytalor.im.Host.find;
import static com.sytalor.im.jobs.ClassHost.input;
import static com.sytalor.im.Host.tap;
import static com.sytalor.im.jobs.ClassHost.tapRow;
import static com.sytalor.im.Host.texts;
import static com.sytalor.im.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sytalor.im.Host;
import com.sytalor.im.R;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.User;
import com.sytalor.im.ui.AddContactsActivity;
import com.sytalor.im.ui.ChatPageActivity;
import com.sytalor.im.ui.MainActivity;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.view.LetterListView;
import com.sytalor.im.zxing.EncodeActivity;
import com.sytalor.stub.server.Store;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 10 (class and contact sync), 30 (class tab, contacts, member info), 31 (class settings), 34
 * (create a class, invite parents), 35 (the class QR card).
 */
@RunWith(RobolectricTestRunner.class)
public class ClassJobsTest {

	@After
	public void tearDown() {
		ClassHost.logout();
	}

	/** A class on the stand-in with teacherId as its creator and the given parents (name, relation), all joined. */
	static Store.SchoolClass classOf(String teacherId, String... parents) {
		Store store = Host.backend().store();
		synchronized (store) {
			Store.SchoolClass k = store.newClass("三年级1班", "实验小学", store.users.get(teacherId));
			Store.Member t = store.newMember(k, teacherId, 1);
			t.userName = "王芳";
			t.tags = "语文";
			t.joined = true;
			for (int i = 0; i < parents.length; i += 2) {
				Store.Member m = store.newMember(k, Host.account(ClassHost.phone(), parents[i], "secret1"), 0);
				m.userName = parents[i];
				m.tags = parents[i + 1];
				m.joined = true;
			}
			return k;
		}
	}

	@Test
	public void createAClassThenInviteParentsFromThePhoneBook() {
		String phone = ClassHost.phone();
		Host.account(phone, "王老师", "secret1");
		Activity wizard = ClassHost.login(phone);
		wizard.findViewById(R.id.create_class).performClick();
		Activity create = Host.next(wizard, 5000);
		input(create, R.id.school_layout, "实验小学");
		input(create, R.id.class_layout, "一年级2班");
		input(create, R.id.user_name_layout, "王芳");
		create.findViewById(R.id.finish).performClick();
		until(() -> dialogShowing("创建成功") != null, 5000);
		Dialog created = dialogShowing("创建成功");
		String classId = texts(created.getWindow().getDecorView()).get(1).replace("创建成功，班级号为：", "");
		tap(created.getWindow().getDecorView(), "确定");
		Activity main = Host.next(create, 5000);
		Activity add = Host.next(main, 5000);
		assertEquals(AddContactsActivity.class, add.getClass());
		until(() -> texts(add).contains("实验小学 一年级2班"), 5000);
		assertTrue(texts(add).toString(), texts(add).contains("班级号：" + classId));

		Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
		add.findViewById(R.id.invite_contacts).performClick();
		Activity pick = Host.next(add, 5000);
		ListView contacts = pick.findViewById(R.id.contacts_list);
		until(() -> contacts.getChildCount() == 2, 5000);
		tapRow(contacts, "李妈妈");
		pick.findViewById(R.id.btn_right).performClick();
		until(() -> dialogShowing("邀请联系人成功") != null, 5000);
		assertTrue(texts(dialogShowing("邀请联系人成功").getWindow().getDecorView()).toString().contains("实验小学一年级2班：\n 李妈妈"));

		Store store = Host.backend().store();
		synchronized (store) {
			Store.SchoolClass k = store.classes.get(classId);
			assertEquals("一年级2班", k.name);
			assertEquals("王芳", k.joined().get(0).userName);
			assertEquals(List.of("13900120002"), store.invites.stream().filter(i -> i.classId.equals(classId)).map(i -> i.phone).toList());
		}
		assertEquals(1, ImDao.getClassInfo(classId).getRoleId());
	}

	@Test
	public void syncBringsClassesAndContactsAndTellsTheScreens() {
		String phone = ClassHost.phone();
		String teacher = Host.account(phone, "王老师", "secret1");
		Store.SchoolClass k = classOf(teacher, "李四", "爸爸");
		List<Intent> heard = new ArrayList<Intent>();
		BroadcastReceiver ear = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent);
			}
		};
		IntentFilter filter = new IntentFilter("com.sytalor.im.sync.class_list");
		filter.addAction("com.sytalor.im.sync.contacts_list");
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(ear, filter);

		Activity main = ClassHost.login(phone);
		assertEquals(MainActivity.class, main.getClass());
		until(() -> heard.size() >= 2 && ImDao.getUsersOfClass(k.id).size() == 2, 10000);
		assertEquals("com.sytalor.im.sync.class_list", heard.get(0).getAction());
		assertEquals(k.id, heard.get(heard.size() - 1).getStringExtra("classId"));
		List<String> names = new ArrayList<String>();
		for (User u : ImDao.getUsersOfClass(k.id)) {
			names.add(u.getShowName());
		}
		assertEquals("[李四爸爸, 王芳]", names.toString());
		assertEquals(String.valueOf(k.version), ImDao.getClassListHash(k.id));
		assertEquals("实验小学三年级1班", ImDao.getClassInfo(k.id).getDisplayName());
	}

	@Test
	public void syncWithAnUnchangedHashKeepsTheBookAndLocalStars() {
		String phone = ClassHost.phone();
		String teacher = Host.account(phone, "王老师", "secret1");
		Store.SchoolClass k = classOf(teacher, "李四", "爸爸");
		ClassHost.login(phone);
		// the class's hash is stored after its contacts
		until(() -> ImDao.getUsersOfClass(k.id).size() == 2
				&& String.valueOf(k.version).equals(ImDao.getClassListHash(k.id)), 10000);
		String hash = ImDao.getClassListHash(k.id);
		String parentId = ImDao.getUsersOfClass(k.id).get(0).getUserId();
		ImDao.updateUserFav(k.id, parentId, true);
		List<String> heard = new ArrayList<String>();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getStringExtra("classId"));
			}
		}, new IntentFilter("com.sytalor.im.sync.contacts_list"));
		// a second full sync sends the stored hash, which the server has not moved on from
		ActivityNavigator.startSchoolMessageSync();
		until(() -> heard.contains(k.id), 10000);
		assertEquals(hash, ImDao.getClassListHash(k.id));
		assertEquals(2, ImDao.getUsersOfClass(k.id).size());
		assertTrue(ImDao.getUser(k.id, parentId).isFav());
	}

	@Test
	public void creatingAClassPastTheLimitNeedsVerification() {
		String phone = ClassHost.phone();
		String teacher = Host.account(phone, "王老师", "secret1");
		Store store = Host.backend().store();
		synchronized (store) {
			// ten classes made before, and left since
			for (int i = 0; i < 10; i++) {
				store.newClass("旧班" + i, "实验小学", store.users.get(teacher));
			}
		}
		Activity wizard = ClassHost.login(phone);
		wizard.findViewById(R.id.create_class).performClick();
		Activity create = Host.next(wizard, 5000);
		input(create, R.id.school_layout, "实验小学");
		input(create, R.id.class_layout, "一年级3班");
		input(create, R.id.user_name_layout, "王芳");
		create.findViewById(R.id.finish).performClick();
		until(() -> dialogShowing("无法创建") != null, 5000);
		List<String> shown = texts(dialogShowing("无法创建").getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(List.of("未认证的老师最多创建10个班级，请先申请认证", "申请认证", "取消")));
		// the first button: call the service desk
		dialogShowing("无法创建").findViewById(R.id.btn1_textView).performClick();
		assertEquals(Intent.ACTION_DIAL, shadowOf(create).getNextStartedActivity().getAction());
		synchronized (store) {
			assertEquals(10, store.classes.values().stream().filter(c -> c.creatorId.equals(teacher)).count());
		}
		assertEquals(0, ImDao.getClassCount());
	}

	@Test
	public void parentClassSettingsRoleAndStudentName() {
		String phone = ClassHost.phone();
		Store.SchoolClass k = classOf(Host.account(ClassHost.phone(), "王老师", "secret1"));
		String parent = Host.account(phone, "李妈妈", "secret1");
		ClassHost.api(phone, "/api/v1/class/join", "class_id", k.id, "role_type", "0", "role_sub_name", "妈妈", "user_name", "李小明");
		Activity main = ClassHost.login(phone);
		Host.tab(main, 2);
		until(() -> main.findViewById(R.id.class_list) != null && find(main.findViewById(R.id.class_list), "三年级1班 - 李小明妈妈") != null, 10000);
		((ListView) main.findViewById(R.id.class_list)).getChildAt(0).findViewById(R.id.class_settings).performClick();
		Activity settings = Host.next(main, 5000);
		until(() -> find(settings.getWindow().getDecorView(), "李小明") != null, 5000);
		settings.findViewById(R.id.role_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		until(() -> "奶奶".equals(k.member(parent).tags), 5000);
		edit(settings, R.id.name_student_layout, "李晓明");
		until(() -> find(settings.getWindow().getDecorView(), "李晓明") != null, 5000);
		assertTrue(texts(settings).toString(), texts(settings).containsAll(List.of("家长", "奶奶")));
		synchronized (Host.backend().store()) {
			assertEquals("李晓明", k.member(parent).userName);
		}
		assertEquals("奶奶", ImDao.getClassInfo(k.id).getTags());

		// a parent's class contacts have no letter bar
		((ListView) main.findViewById(R.id.class_list)).getChildAt(0).findViewById(R.id.class_address_book).performClick();
		Activity book = Host.next(main, 5000);
		ListView list = book.findViewById(R.id.contacts_list);
		assertTrue(until(() -> list.getAdapter() != null && list.getCount() > 0, 10000));
		assertEquals(View.GONE, book.findViewById(R.id.contacts_letter_list).getVisibility());
	}

	@Test
	public void classTabContactsMemberInfoAndOwnProfile() {
		String phone = ClassHost.phone();
		String teacher = Host.account(phone, "王老师", "secret1");
		Store.SchoolClass k = classOf(teacher, "张三", "爸爸", "李四", "妈妈", "王五", "爸爸");
		Activity main = ClassHost.login(phone);
		// Robolectric's TabHost puts the tab indicators outside the TabWidget, without its click listener.
		Host.tab(main, 2);
		until(() -> main.findViewById(R.id.class_list) != null && find(main.findViewById(R.id.class_list), "三年级1班 - 王芳") != null, 10000);
		ListView classes = main.findViewById(R.id.class_list);
		assertTrue(texts(classes).toString(), texts(classes).containsAll(List.of("实验小学", "班级号：" + k.id)));

		classes.getChildAt(0).findViewById(R.id.class_address_book).performClick();
		Activity book = Host.next(main, 5000);
		ListView list = book.findViewById(R.id.contacts_list);
		until(() -> find(list, "张三爸爸") != null, 10000);
		// pinyin order among parents: li, wang, zhang; the teacher under her own header
		assertEquals("[收藏 [1人], 我自己, 老师 [1人], 王芳, 家长 [3人], 李四妈妈, 王五爸爸, 张三爸爸]", texts(list).toString());
		LetterListView letters = book.findViewById(R.id.contacts_letter_list);
		float slot = letters.getHeight() / 28f;
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, slot * 24, 0));
		assertEquals("W jumps to 王五", 6, list.getSelectedItemPosition());

		tapRow(list, "李四妈妈");
		Activity info = Host.next(book, 5000);
		until(() -> find(info.getWindow().getDecorView(), "李四妈妈") != null, 5000);
		assertTrue(texts(info).toString(), texts(info).containsAll(List.of("家长", "妈妈", "李四")));
		info.findViewById(R.id.fav_user).performClick();
		String parentId = ImDao.getUsersOfClass(k.id).stream().filter(u -> u.getShowName().equals("李四妈妈")).findFirst().get().getUserId();
		assertTrue(ImDao.getUser(k.id, parentId).isFav());
		String number = ((TextView) info.findViewById(R.id.number)).getText().toString();
		info.findViewById(R.id.start_call).performClick();
		assertEquals("tel:" + number, shadowOf(info).getNextStartedActivity().getDataString());
		info.findViewById(R.id.send_msg).performClick();
		assertEquals("smsto:" + number, shadowOf(info).getNextStartedActivity().getDataString());
		info.findViewById(R.id.start_chat).performClick();
		assertEquals(ChatPageActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

		tapRow(list, "我自己");
		Activity me = Host.next(book, 5000);
		until(() -> find(me.getWindow().getDecorView(), "王芳") != null, 5000);
		edit(me, R.id.name_layout, "王芳芳");
		until(() -> find(me.getWindow().getDecorView(), "王芳芳") != null, 5000);
		synchronized (Host.backend().store()) {
			assertEquals("王芳芳", k.member(teacher).userName);
		}
		assertEquals("王芳芳", ImDao.getClassInfo(k.id).getUserName());
	}

	@Test
	public void teacherClassSettingsAvatarNamesBorderAndQuit() throws Exception {
		String phone = ClassHost.phone();
		String teacher = Host.account(phone, "王老师", "secret1");
		Store.SchoolClass k = classOf(teacher, "李四", "妈妈");
		Activity main = ClassHost.login(phone);
		Host.tab(main, 2);
		until(() -> main.findViewById(R.id.class_list) != null && find(main.findViewById(R.id.class_list), "实验小学") != null, 10000);
		ListView classes = main.findViewById(R.id.class_list);
		classes.getChildAt(0).findViewById(R.id.class_settings).performClick();
		Activity settings = Host.next(main, 5000);
		until(() -> find(settings.getWindow().getDecorView(), "三年级1班") != null, 5000);

		// avatar from the camera: the photo goes to the class's file, which is then cropped
		settings.findViewById(R.id.avatar_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Host.picture(photo, 46, 46);
		shadowOf(settings).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		assertEquals(Uri.fromFile(photo), shadowOf(settings).getNextStartedActivityForResult().intent.getData());
		// avatar from the gallery, cropped, uploaded
		settings.findViewById(R.id.avatar_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult gallery = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		Host.picture(picked, 46, 46);
		shadowOf(settings).callOnActivityResult(gallery.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		Host.picture(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 46, 46);
		shadowOf(settings).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent());
		until(() -> !k.avatar.isEmpty() && k.avatar.equals(ImDao.getClassInfo(k.id).getClassAvatar()), 10000);
		String key = k.avatar.substring(k.avatar.indexOf("class/"));
		synchronized (Host.backend().store()) {
			assertTrue(k.avatar, Host.backend().store().uploads.containsKey(key));
		}
		assertEquals(k.avatar, ImDao.getClassInfo(k.id).getClassAvatar());

		edit(settings, R.id.class_name_layout, "三年级2班");
		until(() -> "三年级2班".equals(k.name), 5000);
		settings.findViewById(R.id.subject_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		until(() -> "数学".equals(k.member(teacher).tags), 5000);
		edit(settings, R.id.name_teacher_layout, "王芳老师");
		until(() -> "王芳老师".equals(k.member(teacher).userName), 5000);
		until(() -> texts(settings).containsAll(List.of("王芳老师", "三年级2班", "数学")), 5000);
		assertTrue(texts(settings).toString(), texts(settings).containsAll(List.of("三年级2班", "数学")));
		assertEquals("三年级2班", ImDao.getClassInfo(k.id).getClassName());
		settings.findViewById(R.id.color_6).performClick();
		assertEquals(6, IMClass.getConfigClassStateBorder(teacher, k.id));

		settings.findViewById(R.id.exit_class).performClick();
		until(() -> settings.isFinishing(), 5000);
		assertEquals("退出班级成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, k.member(teacher));
		assertEquals(null, ImDao.getClassInfo(k.id));
		// with no class left, the class tab offers to join one
		Host.tab(main, 0);
		Host.tab(main, 2);
		assertTrue(until(() -> main.findViewById(R.id.class_list) != null && main.findViewById(R.id.class_list).findViewById(R.id.join_class) != null, 10000));
	}

	@Test
	public void classCardIsShownSavedAndShared() throws Exception {
		String teacherPhone = ClassHost.phone();
		Store.SchoolClass k = classOf(Host.account(teacherPhone, "王老师", "secret1"));
		String phone = ClassHost.phone();
		Host.account(phone, "李妈妈", "secret1");
		ClassHost.api(teacherPhone, "/api/v1/user/batch_invite", "class_id", k.id, "phone_list", "[\"" + phone + "\"]");
		Activity wizard = ClassHost.login(phone);
		until(() -> find(wizard.getWindow().getDecorView(), "班级号：" + k.id) != null, 5000);
		wizard.findViewById(R.id.class_qr_card).performClick();
		Activity card = Host.next(wizard, 5000);
		until(() -> find(card.getWindow().getDecorView(), "班级名片") != null, 5000);
		assertTrue(texts(card).toString(), texts(card).containsAll(List.of("三年级1班 - 班级号" + k.id, "实验小学", "保存")));
		Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qrcode_view)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertTrue(text, text.endsWith("/class/" + k.mixkey));

		card.findViewById(R.id.btn_right).performClick();
		until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
		File saved = new File(scan.getData().getPath());
		assertTrue(saved.getName(), saved.getName().startsWith("班级_" + k.id + "_") && saved.length() > 0);
		card.findViewById(R.id.shareweixin).performClick();
		// no WeChat app here: the share SDK stand-in reports the failure
		until(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	@Test
	public void openClassRowShowsItsQrCard() {
		String phone = ClassHost.phone();
		Store.SchoolClass k = classOf(Host.account(phone, "王老师", "secret1"));
		synchronized (Host.backend().store()) {
			k.open = true;
		}
		Activity main = ClassHost.login(phone);
		Host.tab(main, 2);
		until(() -> main.findViewById(R.id.class_list) != null && find(main.findViewById(R.id.class_list), "班级号：" + k.id) != null, 10000);
		((ListView) main.findViewById(R.id.class_list)).getChildAt(0).findViewById(R.id.class_qr_card).performClick();
		Intent card = shadowOf(main).getNextStartedActivity();
		assertEquals(EncodeActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(k.id, card.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Types text into the one-line edit dialog a settings row opens, and confirms it. */
	static void edit(Activity a, int row, String text) {
		a.findViewById(row).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.content_editText)).setText(text);
		edit.findViewById(R.id.btn_right).performClick();
	}

	/** Stands in for the phone's address book: two contacts. */
	public static class PhoneBook extends Host.ReadOnlyProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {"李妈妈", "139 0012 0002", 0L, 1L});
			c.addRow(new Object[] {"张爸爸", "139 0012 0003", 0L, 2L});
			return c;
		}
	}
}
