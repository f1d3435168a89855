package com.sytalor.im.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The class groups of the new-chat and pick-users screens, toggled as their group click
 * listeners do: a group opens with its real rows once the animation ends, and on collapse keeps
 * its rows until the animation ends.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimatedExpandableListViewTest {

	static class Adapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
		private static TextView row(ViewGroup parent, String text) {
			TextView v = new TextView(parent.getContext());
			v.setText(text);
			v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 40));
			return v;
		}

		@Override
		public View getRealChildView(int group, int child, boolean isLast, View convertView, ViewGroup parent) {
			return row(parent, group + "." + child);
		}

		@Override
		public int getRealChildrenCount(int group) {
			return 3;
		}

		@Override
		public int getGroupCount() {
			return 2;
		}

		@Override
		public Object getGroup(int group) {
			return group;
		}

		@Override
		public Object getChild(int group, int child) {
			return child;
		}

		@Override
		public long getGroupId(int group) {
			return group;
		}

		@Override
		public long getChildId(int group, int child) {
			return child;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int group, boolean expanded, View convertView, ViewGroup parent) {
			return row(parent, "group " + group);
		}

		@Override
		public boolean isChildSelectable(int group, int child) {
			return true;
		}
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void groupExpandsAndCollapsesThroughItsAnimation() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AnimatedExpandableListView list = new AnimatedExpandableListView(activity);
		Adapter adapter = new Adapter();
		list.setAdapter(adapter);
		activity.setContentView(list);
		idle(100);
		assertEquals(2, list.getChildCount());

		list.expandGroupAt(0);
		assertTrue(list.isGroupExpanded(0));
		idle(1000);
		assertEquals(3, adapter.getChildrenCount(0));
		assertEquals(5, list.getChildCount());
		assertEquals("0.2", ((TextView) list.getChildAt(3)).getText().toString());

		assertTrue(list.collapseGroupAt(0));
		assertTrue(list.isGroupExpanded(0));
		idle(1000);
		assertFalse(list.isGroupExpanded(0));
		assertEquals(3, adapter.getChildrenCount(0));
		assertEquals(2, list.getChildCount());
	}
}
