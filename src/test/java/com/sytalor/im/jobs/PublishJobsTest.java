package com.sytalor.im.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.sytalor.im.Host;
import com.sytalor.im.R;
import com.sytalor.im.connection.UploadClassStateRepository;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.imservice.SchoolMessageAsyncTask;
import com.sytalor.im.imservice.UploadClassStateService;
import com.sytalor.im.model.UploadClassStateItem;
import com.sytalor.im.ui.PublishStatePickUsersActivity;
import com.sytalor.stub.server.FeedSeed;
import com.sytalor.stub.server.Store;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/** Job 25: publishing to classes through the upload service, and its error paths. */
@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest {

	@Before
	public void setUp() {
		FeedHost.device();
	}

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
	}

	/** The publish icon of the feed, with the class contacts synced for the recipient picker. */
	static Activity openPublish(Activity main, String classId) {
		main.findViewById(R.id.icon_right).performClick();
		Activity publish = Host.next(main, 5000);
		assertTrue(FeedHost.runUntil(() -> !ImDao.getStudentUsersOfClass(classId).isEmpty(), 10000, SchoolMessageAsyncTask.class));
		return publish;
	}

	/**
	 * The recipient picker: the people tapped by name, or when none, whole classes (the box of each
	 * class named, or of the only class).
	 */
	static void pick(Activity publish, String[] classes, String... names) {
		publish.findViewById(R.id.send_to_detail_empty).performClick();
		Intent asked = shadowOf(publish).getNextStartedActivityForResult().intent;
		Activity pick = Robolectric.buildActivity(PublishStatePickUsersActivity.class, asked).setup().get();
		Host.runUntil(() -> pick.findViewById(R.id.class_select) != null, 5000);
		if (names.length == 0 && classes.length == 0) {
			pick.findViewById(R.id.class_select).performClick();
		}
		for (String name : classes) {
			View row = Host.find(pick.getWindow().getDecorView(), name);
			while (row.findViewById(R.id.class_select) == null) {
				row = (View) row.getParent();
			}
			row.findViewById(R.id.class_select).performClick();
		}
		for (String name : names) {
			Host.tap(pick.getWindow().getDecorView(), name);
		}
		pick.findViewById(R.id.btn_right).performClick();
		shadowOf(publish).receiveResult(asked, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
	}

	/** The camera button, and the device's camera app takes a photo. */
	static void photo(Activity publish) throws IOException {
		FeedHost.camera(publish);
		publish.findViewById(R.id.btn_publish_image).performClick();
		publish.findViewById(R.id.btn_publish_camera).performClick();
		FeedHost.shoot(publish);
	}

	/** Holds a finger down for ms, the main looper's clock keeping pace with real time. */
	static void hold(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Opens the record dialog from the publish screen's media bar, holds its button for ms and sends. */
	static void record(Activity publish, int mediaButton, long ms) throws InterruptedException {
		publish.findViewById(R.id.btn_publish_image).performClick();
		publish.findViewById(mediaButton).performClick();
		Host.runUntil(() -> false, 300);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		View button = dialog.findViewById(R.id.record_text);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		hold(ms);
		button.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 5, 5, 0));
		Host.runUntil(() -> false, 500);
		dialog.findViewById(R.id.send).performClick();
	}

	/** Logs out through the personal screen and logs in as another user. */
	static Activity relogin(Activity main, String phone, String password) {
		Host.tab(main, 4);
		Host.runUntil(() -> main.findViewById(R.id.clear_cache) != null, 5000);
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the screens started before (the camera) are behind us
		}
		main.findViewById(R.id.icon_right).performClick();
		Activity info = Host.next(main, 5000);
		info.findViewById(R.id.logout).performClick();
		Host.next(info, 10000);
		return Host.login(phone, password);
	}

	static List<Store.Status> posts(String classId) {
		Store store = Host.backend().store();
		synchronized (store) {
			List<Store.Status> list = new ArrayList<Store.Status>();
			for (Store.Status s : store.statuses.values()) {
				if (s.classId.equals(classId)) {
					list.add(s);
				}
			}
			return list;
		}
	}

	@Test
	public void aTeacherPublishesAPhotoAndTextToTheParentsChosen() throws IOException {
		String t = Host.account("13710000001", "Tina", "secret1");
		String p1 = Host.account("13710000002", "Pete", "secret2");
		String p2 = Host.account("13710000003", "Paul", "secret3");
		String k = FeedSeed.newClass("二班", t, "王老师");
		FeedSeed.join(k, p1, 0, "小明", "爸爸");
		FeedSeed.join(k, p2, 0, "小红", "妈妈");
		Activity main = Host.login("13710000001", "secret1");
		Activity publish = openPublish(main, k);
		publish.findViewById(R.id.notice).performClick();
		((EditText) publish.findViewById(R.id.search_edit_view)).getText().append("明天春游");
		pick(publish, new String[0], "小明爸爸");
		photo(publish);
		photo(publish);
		assertTrue(Host.texts(publish).contains("小明爸爸"));
		publish.findViewById(R.id.btn_right).performClick();

		// the draft row waits for the upload service, and the feed shows it as sending
		assertTrue(Host.runUntil(publish::isFinishing, 5000));
		List<UploadClassStateItem> drafts = UploadClassStateRepository.findAll();
		assertEquals(1, drafts.size());
		assertEquals(" #通知# 明天春游", drafts.get(0).getContent());
		assertEquals(2, drafts.get(0).getAttachments().size());
		assertTrue(Host.runUntil(() -> Host.texts(main).contains("发送中"), 5000));

		// the service uploads each photo to the media store, then posts
		assertTrue(FeedHost.runUntil(() -> posts(k).size() == 1, 20000, UploadClassStateService.class));
		Store.Status post = posts(k).get(0);
		assertEquals(" #通知# 明天春游", post.content);
		assertEquals(java.util.Arrays.asList(p1), post.toUsers);
		assertEquals(2, post.attachments.size());
		for (Object attachment : post.attachments) {
			String url = String.valueOf(((java.util.Map<?, ?>) attachment).get("url"));
			Store.Upload photo = Host.backend().store().uploads.get(url.substring(url.lastIndexOf('/') + 1));
			assertEquals((byte) 0xFF, photo.bytes[0]);
		}
		assertTrue(Host.runUntil(() -> UploadClassStateRepository.findAll() == null && !Host.texts(main).contains("发送中"), 10000));
		assertTrue(Host.runUntil(() -> FeedJobsTest.rows(FeedJobsTest.feedList(main)).equals(java.util.Arrays.asList(" #通知# 明天春游")), 10000));

		// the parent chosen sees it; the other does not
		Activity chosen = relogin(main, "13710000002", "secret2");
		assertTrue(Host.runUntil(() -> Host.texts(chosen).contains(" #通知# 明天春游"), 10000));
		Activity other = relogin(chosen, "13710000003", "secret3");
		assertTrue(Host.runUntil(() -> Host.texts(other).contains("暂无内容"), 10000));
	}

	@Test
	public void aVoiceRecordedInThePublishScreenIsAnMp3UploadedAndPosted() throws Exception {
		String t = Host.account("13710000011", "Tina", "secret1");
		String p = Host.account("13710000012", "Pete", "secret2");
		String k = FeedSeed.newClass("三班", t, "王老师");
		String k2 = FeedSeed.newClass("五班", t, "王老师");
		FeedSeed.join(k, p, 0, "小明", "爸爸");
		FeedSeed.join(k2, p, 0, "小亮", "爸爸");
		Activity main = Host.login("13710000011", "secret1");
		Activity publish = openPublish(main, k);
		((EditText) publish.findViewById(R.id.search_edit_view)).setText("听听这首歌");
		pick(publish, new String[] {"三班", "五班"});
		assertTrue(Host.texts(publish).containsAll(java.util.Arrays.asList("三班全部", "五班全部")));

		// hold the record button about two seconds and send
		ShadowAudioRecord.setSource(new Host.Tone());
		record(publish, R.id.btn_publish_voice, 2300);
		assertTrue(Host.texts(publish).contains("2 S"));
		publish.findViewById(R.id.btn_right).performClick();

		// one post for each class, with the same voice
		assertTrue(FeedHost.runUntil(() -> posts(k).size() == 1 && posts(k2).size() == 1, 20000, UploadClassStateService.class));
		Store.Status post = posts(k).get(0);
		java.util.Map<?, ?> voice = (java.util.Map<?, ?>) post.attachments.get(0);
		assertEquals(voice, posts(k2).get(0).attachments.get(0));
		assertEquals(2, post.msgType);
		assertEquals(2, ((Number) voice.get("duration")).intValue());
		assertNull(post.toUsers);
		String url = String.valueOf(voice.get("url"));
		Store.Upload mp3 = Host.backend().store().uploads.get(url.substring(url.indexOf("audio/")));

		// the upload is an MP3 of the tone, about as long as the button was held
		Bitstream bitstream = new Bitstream(new java.io.ByteArrayInputStream(mp3.bytes));
		Decoder decoder = new Decoder();
		long samples = 0;
		double peak = 0;
		Header header;
		while ((header = bitstream.readFrame()) != null) {
			SampleBuffer pcm = (SampleBuffer) decoder.decodeFrame(header, bitstream);
			assertEquals(16000, header.frequency());
			samples += pcm.getBufferLength();
			for (int i = 0; i < pcm.getBufferLength(); i++) {
				peak = Math.max(peak, Math.abs(pcm.getBuffer()[i]));
			}
			bitstream.closeFrame();
		}
		double seconds = samples / 16000.0;
		assertTrue("seconds: " + seconds, seconds > 1.5 && seconds < 3.5);
		assertTrue("peak " + peak, peak > 3000);
	}

	@Test
	public void anUploadThatFailsIsShownAsFailedAndPostedWhenRetried() throws IOException {
		String t = Host.account("13710000021", "Tina", "secret1");
		String p = Host.account("13710000022", "Pete", "secret2");
		String k = FeedSeed.newClass("四班", t, "王老师");
		FeedSeed.join(k, p, 0, "小明", "爸爸");
		Activity main = Host.login("13710000021", "secret1");
		Activity publish = openPublish(main, k);
		((EditText) publish.findViewById(R.id.search_edit_view)).setText("补课通知");
		pick(publish, new String[0]);
		photo(publish);

		// the server cannot be reached while the service works (the device still has a network)
		String server = System.getProperty("im.server");
		System.setProperty("im.server", "http://127.0.0.1:9");
		try {
			publish.findViewById(R.id.btn_right).performClick();
			assertTrue(FeedHost.runUntil(() -> Host.texts(main).contains("发布异常，请点击重试"), 30000, UploadClassStateService.class));
		} finally {
			System.setProperty("im.server", server);
		}
		assertTrue(posts(k).isEmpty());
		assertEquals(1, UploadClassStateRepository.findAll().size());

		// tapped: sent again, this time posted with its photo
		Host.tap(main.getWindow().getDecorView(), "发布异常，请点击重试");
		assertTrue(FeedHost.runUntil(() -> posts(k).size() == 1, 20000, UploadClassStateService.class));
		assertEquals("补课通知", posts(k).get(0).content);
		assertEquals(1, posts(k).get(0).attachments.size());
		assertTrue(Host.runUntil(() -> UploadClassStateRepository.findAll() == null, 10000));
	}

	@Test
	public void offlineDraftsWaitAStoppedOneIsDroppedTheOtherPostedWhenTheNetworkReturns() {
		String t = Host.account("13710000031", "Tina", "secret1");
		String p = Host.account("13710000032", "Pete", "secret2");
		String k = FeedSeed.newClass("六班", t, "王老师");
		FeedSeed.join(k, p, 0, "小明", "爸爸");
		Activity main = Host.login("13710000031", "secret1");
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		for (String text : new String[] {"第一条草稿", "第二条草稿"}) {
			Activity publish = openPublish(main, k);
			((EditText) publish.findViewById(R.id.search_edit_view)).setText(text);
			pick(publish, new String[0]);
			shadowOf(cm).setActiveNetworkInfo(null);
			publish.findViewById(R.id.btn_right).performClick();
			assertTrue(Host.runUntil(() -> org.robolectric.shadows.ShadowToast.showedToast("已保存为草稿, 联网后将自动发布"), 5000));
			assertTrue(FeedHost.runUntil(() -> Host.texts(main).contains(text), 5000, UploadClassStateService.class));
			shadowOf(cm).setActiveNetworkInfo(online);
		}
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(2, UploadClassStateRepository.findAll().size());
		assertTrue(Host.texts(main).contains("暂无网络连接，网络恢复后将自动上传"));

		// the first one stopped (deleted) while waiting
		View first = FeedJobsTest.row(FeedJobsTest.feedList(main), "第一条草稿");
		first.findViewById(R.id.delete).performClick();
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(FeedHost.runUntil(() -> UploadClassStateRepository.findAll().size() == 1, 5000, UploadClassStateService.class));

		// the network returns: the system tells the app, and the waiting draft goes out
		shadowOf(cm).setActiveNetworkInfo(online);
		main.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(FeedHost.runUntil(() -> posts(k).size() == 1, 20000, UploadClassStateService.class));
		assertEquals("第二条草稿", posts(k).get(0).content);
		assertTrue(Host.runUntil(() -> UploadClassStateRepository.findAll() == null, 10000));
	}

	@Test
	public void aVideoRecordedInThePublishScreenIsUploadedAndPosted() throws Exception {
		String t = Host.account("13710000041", "Tina", "secret1");
		String p = Host.account("13710000042", "Pete", "secret2");
		String k = FeedSeed.newClass("七班", t, "王老师");
		FeedSeed.join(k, p, 0, "小明", "爸爸");
		Activity main = Host.login("13710000041", "secret1");
		Activity publish = openPublish(main, k);
		((EditText) publish.findViewById(R.id.search_edit_view)).setText("运动会视频");
		pick(publish, new String[0]);
		record(publish, R.id.btn_publish_video, 3300);
		assertTrue(Host.texts(publish).contains("3 S"));
		publish.findViewById(R.id.btn_right).performClick();
		assertTrue(Host.runUntil(publish::isFinishing, 5000));

		// the clip the device's encoder wrote where MediaRecorder was told (Robolectric's writes none)
		String clip = UploadClassStateRepository.findAll().get(0).getAttachments().get(0).filePath;
		byte[] frames = "ftypmp42 the clip".getBytes();
		java.nio.file.Files.write(java.nio.file.Paths.get(clip), frames);
		assertTrue(FeedHost.runUntil(() -> posts(k).size() == 1, 20000, UploadClassStateService.class));
		Store.Status post = posts(k).get(0);
		java.util.Map<?, ?> video = (java.util.Map<?, ?>) post.attachments.get(0);
		assertEquals(3, post.msgType);
		assertEquals(3, ((Number) video.get("duration")).intValue());
		String url = String.valueOf(video.get("url"));
		assertArrayEquals(frames, Host.backend().store().uploads.get(url.substring(url.indexOf("video/"))).bytes);
	}
}
