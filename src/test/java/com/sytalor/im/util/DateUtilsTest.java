package com.sytalor.im.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The time label of the recent list, the notices and the class states (formatRelativeTime).
 */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

	@Test
	public void relativeTimeTiers() {
		TimeZone saved = TimeZone.getDefault();
		long now = System.currentTimeMillis();
		long day = 24 * 3600 * 1000L, hour = 3600 * 1000L;
		// A zone in which it is now exactly noon, so "today" and "yesterday" do not depend on the hour the test runs.
		TimeZone.setDefault(new SimpleTimeZone((int) (12 * hour - Math.floorMod(now, day)), "noon"));
		try {
			assertEquals("", DateUtils.formatRelativeTime(0));
			assertEquals("刚刚", DateUtils.formatRelativeTime(now));
			assertEquals("5分钟前", DateUtils.formatRelativeTime(now - 5 * 60 * 1000L));
			assertEquals("今天10:00", DateUtils.formatRelativeTime(now - 2 * hour));
			assertEquals("昨天12:00", DateUtils.formatRelativeTime(now - day));
			String older = DateUtils.formatRelativeTime(now - 3 * day);
			assertTrue(older, older.matches("\\d\\d月\\d\\d日12:00"));
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}
