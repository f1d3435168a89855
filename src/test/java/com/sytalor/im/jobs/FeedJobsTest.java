package com.sytalor.im.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sytalor.im.Host;
import com.sytalor.im.R;
import com.sytalor.im.model.ClassState;
import com.sytalor.im.sdk.libwidget.pulltorefresh.PullToRefreshListView;
import com.sytalor.im.util.DateUtils;
import com.sytalor.stub.server.FeedSeed;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 23 and 24: the class feed and what a person does with its posts. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {
	static final long DAY = 86400000L;

	@Before
	public void setUp() {
		FeedHost.device();
	}

	/** The posts the feed's list holds, by content (placeholders and dividers by their text). */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			out.add(((ClassState) list.getItemAtPosition(i)).getContent());
		}
		return out;
	}

	/** The feed's list on the main screen. */
	static ListView feedList(Activity main) {
		return (ListView) ((PullToRefreshListView) main.findViewById(R.id.class_state)).getRefreshableView();
	}

	/** The row of the post with this content, scrolled into view. */
	static View row(ListView list, String content) {
		int position = list.getHeaderViewsCount() + rows(list).indexOf(content);
		list.setSelection(position);
		Host.runUntil(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition(), 2000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static java.util.Map<String, Object> attachment(Object... keyValues) {
		java.util.Map<String, Object> a = new java.util.LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			a.put((String) keyValues[i], keyValues[i + 1]);
		}
		return a;
	}

	/** A finger drags the list from its middle by dy pixels and lets go. */
	static void drag(View v, int dy) {
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(0, 220, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	@Test
	public void classFeedShowsServerPostsPagesFiltersAndCopies() {
		String t = Host.account("13720000001", "Tina", "secret1");
		String k1 = FeedSeed.newClass("一班", t, "王老师");
		String k2 = FeedSeed.newClass("二班", t, "王老师");
		long now = System.currentTimeMillis();
		for (int i = 0; i < 21; i++) {
			FeedSeed.post(k1, t, 3, "旧通知" + i, now - 2 * DAY + i * 1000L, null);
		}
		FeedSeed.post(k2, t, 3, "二班昨天的作业", now - DAY, null);
		FeedSeed.post(k1, t, 3, "一班的通知", now - 1000L, null);
		Activity main = Host.login("13720000001", "secret1");
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.class_state);
		ListView list = (ListView) pull.getRefreshableView();
		assertTrue(Host.runUntil(() -> rows(list).contains("一班的通知"), 10000));

		// newest first, a page of 20, a divider above each day
		List<String> rows = rows(list);
		assertEquals(20, rows.size());
		assertEquals("一班的通知", rows.get(0));
		assertEquals("二班昨天的作业", rows.get(1));
		assertEquals("旧通知20", rows.get(2));
		assertTrue(((ClassState) list.getItemAtPosition(list.getHeaderViewsCount() + 1)).isTop());
		assertFalse(((ClassState) list.getItemAtPosition(list.getHeaderViewsCount() + 3)).isTop());
		assertTrue(Host.texts(main).contains(DateUtils.formatDateWithWeek(now).toString()));

		// pulled up at the end: the next page follows
		for (int i = 0; i < 30 && !pull.isReadyForPullUp(); i++) {
			drag(pull, -300);
			Host.runUntil(() -> false, 100);
		}
		drag(pull, -600);
		assertTrue(Host.runUntil(() -> rows(list).contains("旧通知0"), 10000));
		assertEquals(23, rows(list).size());

		// the title's class filter: 二班 only, its newest post not today
		main.findViewById(R.id.title).performClick();
		PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView classes = (ListView) popup.getContentView().findViewById(R.id.class_state_listview);
		Host.runUntil(() -> classes.getChildCount() == 3, 2000);
		classes.performItemClick(classes.getChildAt(2), 2, 2);
		assertTrue(Host.runUntil(() -> rows(list).size() == 2, 10000));
		assertEquals("[今日暂无动态, 二班昨天的作业]", rows(list).toString());
		assertEquals("二班动态", ((android.widget.TextView) main.findViewById(R.id.title)).getText().toString());

		// long press: copy
		View row = list.getChildAt(list.getHeaderViewsCount() + 1);
		list.getOnItemLongClickListener().onItemLongClick(list, row, list.getHeaderViewsCount() + 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("二班昨天的作业", String.valueOf(clip.getText()));
	}

	@Test
	public void aClassFeedFromTheClassListShowsItsCacheFirstAndOffline() {
		String t = Host.account("13720000011", "Tina", "secret1");
		String k1 = FeedSeed.newClass("三班", t, "李老师");
		String k2 = FeedSeed.newClass("四班", t, "李老师");
		long now = System.currentTimeMillis();
		FeedSeed.post(k1, t, 3, "三班的通知", now - 2000L, null);
		FeedSeed.post(k2, t, 3, "四班的通知", now - 1000L, null);
		Activity main = Host.login("13720000011", "secret1");
		// the class tab (the tab bar's tap sets the current tab; Robolectric's TabHost has no tab bar)
		Host.tab(main, 2);
		Host.runUntil(() -> Host.find(main.getWindow().getDecorView(), "全部动态") == null, 10000);
		Host.runUntil(() -> false, 1000);
		Host.tap(main.getWindow().getDecorView(), "三班 - 李老师");
		Activity feed = Host.next(main, 5000);
		ListView list = (ListView) ((PullToRefreshListView) feed.findViewById(R.id.class_state)).getRefreshableView();
		assertTrue(Host.runUntil(() -> rows(list).contains("三班的通知"), 10000));
		assertEquals("[三班的通知]", rows(list).toString());
		feed.findViewById(R.id.back_layout).performClick();

		// offline: the class's cached posts, and a note that there is no network
		FeedSeed.post(k1, t, 3, "三班的新通知", now, null);
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Host.tap(main.getWindow().getDecorView(), "三班 - 李老师");
		Activity cached = Host.next(main, 5000);
		ListView list2 = (ListView) ((PullToRefreshListView) cached.findViewById(R.id.class_state)).getRefreshableView();
		assertTrue(Host.runUntil(() -> "暂无网络，请联网重试！".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals("[三班的通知]", rows(list2).toString());

		// online again: pulled down, the server's posts
		shadowOf(cm).setActiveNetworkInfo(online);
		drag(cached.findViewById(R.id.class_state), 600);
		assertTrue(Host.runUntil(() -> rows(list2).contains("三班的新通知"), 10000));
	}

	@Test
	public void aParentLikesDeletesOpensAttachmentsAndTheTeachersProfile() {
		String t = Host.account("13720000021", "Tina", "secret1");
		String p = Host.account("13720000022", "Pete", "secret2");
		String k = FeedSeed.newClass("五班", t, "赵老师");
		FeedSeed.join(k, p, 0, "小明", "爸爸");
		FeedSeed.upload("audio/song.mp3", "audio/mpeg", "ID3 a song".getBytes());
		FeedSeed.upload("video/v1", "video/mp4", "a video".getBytes());
		long now = System.currentTimeMillis();
		String pictures = FeedSeed.post(k, t, 3, "春游的照片", now - 5000, null,
				attachment("msg_type", 1, "url", "http://img.cdn.example/a1"), attachment("msg_type", 1, "url", "http://img.cdn.example/a2"));
		FeedSeed.post(k, t, 3, "听歌", now - 4000, null, attachment("msg_type", 2, "url", "http://audio.media.example/audio/song.mp3", "duration", 3));
		FeedSeed.post(k, t, 3, "看视频", now - 3000, null, attachment("msg_type", 3, "url", "http://video.example/video/v1", "duration", 5));
		FeedSeed.post(k, t, 3, "看文章", now - 2000, null, attachment("msg_type", 4, "title", "春游须知", "link", "http://help.example/spring", "thumb", ""));
		String mine = FeedSeed.post(k, p, 3, "谢谢老师", now - 1000, null);
		Activity main = Host.login("13720000022", "secret2");
		ListView list = (ListView) ((PullToRefreshListView) main.findViewById(R.id.class_state)).getRefreshableView();
		assertTrue(Host.runUntil(() -> rows(list).contains("春游的照片"), 10000));

		// like
		Host.tap(row(list, "春游的照片"), "点赞");
		assertTrue(Host.runUntil(() -> Host.find(row(list, "春游的照片"), "1个赞") != null, 10000));
		synchronized (Host.backend().store()) {
			assertTrue(Host.backend().store().statuses.get(pictures).diggs.contains(p));
		}

		// delete my own post
		Host.tap(row(list, "谢谢老师"), "删除");
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.runUntil(() -> !Host.backend().store().statuses.containsKey(mine), 10000));
		assertFalse(rows(list).contains("谢谢老师"));

		// the pictures open in the viewer, at the one tapped
		android.view.ViewGroup grid = (android.view.ViewGroup) row(list, "春游的照片").findViewById(R.id.gridLayout);
		grid.getChildAt(1).performClick();
		Activity viewer = Host.next(main, 2000);
		assertArrayEquals(new String[] {"http://img.cdn.example/a1", "http://img.cdn.example/a2"}, viewer.getIntent().getStringArrayExtra("imageUrls"));
		assertEquals("http://img.cdn.example/a2", viewer.getIntent().getStringExtra("currentImageUrl"));
		assertTrue(Host.texts(viewer).contains("查看图片"));

		// the video is fetched from the server into the video cache and played
		((android.view.ViewGroup) row(list, "看视频").findViewById(R.id.gridLayout)).getChildAt(0).performClick();
		Host.next(main, 2000);
		java.io.File video = new java.io.File(com.sytalor.im.base.CacheStore.getVideoCacheDir()
				+ com.sytalor.im.sdk.image.CacheKeyUtils.cacheKey("http://video.example/video/v1"));
		assertTrue(Host.runUntil(() -> video.length() == "a video".length(), 10000));

		// the web attachment opens its link
		row(list, "看文章").findViewById(R.id.web_link_layout).performClick();
		Activity page = Host.next(main, 2000);
		assertEquals("http://help.example/spring", shadowOf((android.webkit.WebView) page.findViewById(R.id.content_webView)).getLastLoadedUrl());

		// the voice is fetched from the server and played, its seconds counting down, then back
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
		View voice = ((android.view.ViewGroup) row(list, "听歌").findViewById(R.id.gridLayout)).getChildAt(0);
		voice.performClick();
		assertTrue(Host.runUntil(() -> Host.find(voice, "2 S") != null, 5000));
		assertTrue(Host.runUntil(() -> Host.find(voice, "3 S") != null, 5000));
		java.io.File song = new java.io.File(com.sytalor.im.sdk.base.CacheManager.getAudioCacheDir()
				+ com.sytalor.im.sdk.image.CacheKeyUtils.cacheKey("http://audio.media.example/audio/song.mp3"));
		assertEquals("ID3 a song".length(), song.length());

		// the teacher's profile
		FeedHost.runUntil(() -> com.sytalor.im.db.ImDao.getUser(k, t) != null, 10000, com.sytalor.im.imservice.SchoolMessageAsyncTask.class);
		row(list, "春游的照片").findViewById(R.id.user_avatar).performClick();
		Activity profile = Host.next(main, 5000);
		assertTrue(Host.texts(profile).contains("13720000021"));
	}

	@Test
	public void aLikeTheServerRefusesIsExplainedAndLikingGoesOn() {
		String t = Host.account("13720000031", "Tina", "secret1");
		String p = Host.account("13720000032", "Pete", "secret2");
		String k = FeedSeed.newClass("十二班", t, "郑老师");
		FeedSeed.join(k, p, 0, "小明", "爸爸");
		long now = System.currentTimeMillis();
		String gone = FeedSeed.post(k, t, 3, "发错了的通知", now - 2000, null);
		String kept = FeedSeed.post(k, t, 3, "正确的通知", now - 1000, null);
		Activity main = Host.login("13720000032", "secret2");
		ListView list = feedList(main);
		assertTrue(Host.runUntil(() -> rows(list).contains("发错了的通知"), 10000));

		// the teacher deleted it meanwhile: the server refuses the like and says why
		synchronized (Host.backend().store()) {
			Host.backend().store().statuses.remove(gone);
		}
		Host.tap(row(list, "发错了的通知"), "点赞");
		assertTrue(Host.runUntil(() -> org.robolectric.shadows.ShadowToast.showedToast("该动态不存在"), 10000));

		// and the next like goes through
		Host.tap(row(list, "正确的通知"), "点赞");
		assertTrue(Host.runUntil(() -> Host.find(row(list, "正确的通知"), "1个赞") != null, 10000));
		synchronized (Host.backend().store()) {
			assertTrue(Host.backend().store().statuses.get(kept).diggs.contains(p));
		}
	}
}
