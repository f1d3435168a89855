package com.sytalor.im.pageindicator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The dots under the guide pages, the smiley pages and the class pages: one icon per page, and
 * the selected one follows the page the pager shows, as setViewPager(pager, 0) binds them.
 */
@RunWith(RobolectricTestRunner.class)
public class IconPageIndicatorTest {

	static class Pages extends PagerAdapter implements IndicatorIconProvider {
		int count = 3;

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public int getIconResId(int position) {
			return android.R.drawable.presence_online;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = new View(container.getContext());
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	private static int selected(IconPageIndicator indicator) {
		ViewGroup icons = (ViewGroup) indicator.getChildAt(0);
		int found = -1;
		for (int i = 0; i < icons.getChildCount(); i++) {
			if (icons.getChildAt(i).isSelected()) {
				assertEquals("one selected icon", -1, found);
				found = i;
			}
		}
		return found;
	}

	@Test
	public void selectedIconFollowsThePager() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		ViewPager pager = new ViewPager(activity);
		Pages pages = new Pages();
		pager.setAdapter(pages);
		IconPageIndicator indicator = new IconPageIndicator(activity);
		root.addView(pager, new LinearLayout.LayoutParams(300, 300));
		root.addView(indicator);
		activity.setContentView(root);
		final int[] forwarded = {-1};
		indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				forwarded[0] = position;
			}
		});
		indicator.setViewPager(pager, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(3, ((ViewGroup) indicator.getChildAt(0)).getChildCount());
		assertEquals(0, selected(indicator));

		pager.setCurrentItem(2);
		assertEquals(2, selected(indicator));
		assertEquals(2, forwarded[0]);

		// A page list that shrank below the selected page (ClassListFragment) selects the last page.
		pages.count = 2;
		pages.notifyDataSetChanged();
		indicator.notifyDataChanged();
		assertEquals(2, ((ViewGroup) indicator.getChildAt(0)).getChildCount());
		assertEquals(1, selected(indicator));
		assertEquals(1, pager.getCurrentItem());
	}
}
