package com.sytalor.im.sdk.libwidget.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalor.im.sdk.ResourceIds;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The class-state lists' pull-down refresh, set up as ClassStateFragment does: a pull past the
 * header's height calls the listener once and shows the refreshing row; onRefreshComplete puts
 * it back so the next pull refreshes again; a short pull springs back without refreshing.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	private final int[] refreshes = {0};

	private PullToRefreshListView show() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView view = new PullToRefreshListView(activity);
		view.setPullEnabled(true);
		view.setMode(1);
		view.setCurrentMode(1);
		view.setOnRefreshListener(() -> refreshes[0]++);
		((ListView) view.getRefreshableView()).setAdapter(
				new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
		activity.setContentView(view);
		idle(100);
		return view;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void drag(View view, float toY) {
		long t = SystemClock.uptimeMillis();
		float[] ys = {20, 60, toY};
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, ys[1], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, ys[2], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, ys[2], 0));
	}

	private static String headerTitle(PullToRefreshListView view) {
		return ((TextView) view.getHeaderLoadingLayout().findViewById(ResourceIds.ViewIds.title_text)).getText().toString();
	}

	@Test
	public void pullRefreshesOnceUntilCompleteThenAgain() {
		PullToRefreshListView view = show();
		drag(view, 20 + 2 * view.getHeaderHeight() + 40);
		assertEquals(1, refreshes[0]);
		assertEquals(View.VISIBLE, view.getHeaderLoadingLayout().getVisibility());
		assertEquals(view.getContext().getString(ResourceIds.StringIds.pull_down_refreshing_label), headerTitle(view));

		// While it refreshes a pull is the list's own.
		idle(500);
		drag(view, 20 + 2 * view.getHeaderHeight() + 40);
		assertEquals(1, refreshes[0]);

		view.onRefreshComplete();
		idle(500);
		assertEquals(View.GONE, view.getHeaderLoadingLayout().getVisibility());
		assertEquals(0, view.getScrollY());
		drag(view, 20 + 2 * view.getHeaderHeight() + 40);
		assertEquals(2, refreshes[0]);
	}

	@Test
	public void shortPullSpringsBackWithoutRefreshing() {
		PullToRefreshListView view = show();
		drag(view, 20 + view.getHeaderHeight());
		idle(500);
		assertEquals(0, refreshes[0]);
		assertEquals(0, view.getScrollY());
	}

	@Test
	public void setRefreshingCallsTheListenerOnceLaidOut() {
		PullToRefreshListView view = show();
		view.setRefreshing();
		assertEquals(0, refreshes[0]);
		idle(500);
		assertEquals(1, refreshes[0]);
		view.onRefreshComplete();
		idle(500);
		assertEquals(View.GONE, view.getHeaderLoadingLayout().getVisibility());
		assertEquals(0, view.getScrollY());
	}
}
