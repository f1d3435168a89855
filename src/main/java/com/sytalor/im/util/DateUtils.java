/*
 * Static helpers that turn epoch-millisecond timestamps into Chinese display strings, parse and
 * format dates with SimpleDateFormat patterns, and read or build times of the current day. The
 * relative formatters compare the timestamp's calendar fields in the default time zone against now
 * and against exactly 24 hours earlier to choose between today, yesterday and a month-day label.
 * Each formatter builds a new SimpleDateFormat per call, so no formatter object is shared between
 * callers. parseDate and formatDate fall back to DEFAULT_PATTERN when no pattern is given.
 */
package com.sytalor.im.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
  /**
   * Fallback pattern for parseDate and formatDate when the caller passes a null or empty pattern.
   */
  private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

  /**
   * Gives a chat-style label: "刚刚" under a minute, minutes ago up to 59, then today or yesterday
   * with hour and minute, else month and day with time. A timestamp of 0 returns an empty string.
   */
  public static String formatRelativeTime(long timestamp) {
    String result = "";

    if (timestamp == 0) {
      return result;
    }

    Calendar now = Calendar.getInstance();
    now.setTimeInMillis(System.currentTimeMillis());

    Calendar before = Calendar.getInstance();
    before.setTimeInMillis(timestamp);

    // 计算相差的分钟数
    long timeNow = now.getTimeInMillis();
    long timeBefore = before.getTimeInMillis();
    // Both times are cut to whole minutes before subtracting, so the gap counts minute boundaries
    // crossed, not elapsed seconds: now 10:05:10 and before 10:04:50 are 20 seconds apart yet give
    // 1, hence "1分钟前". A timestamp later than now gives a gap below 1 and lands in the first
    // branch.
    int timeGap = (int) (timeNow / (60 * 1000)) - (int) (timeBefore / (60 * 1000));

    if (timeGap < 1) { // 小于1分钟，认为是刚刚
      result = "刚刚";
    } else if (timeGap < 60) { // 小于1小时，认为是多少分钟前
      result = timeGap + "分钟前";
    } else {
      // Yesterday is taken as now minus 24 hours, and its day, month and year are compared field
      // by field with the timestamp's.
      Calendar yesterday = Calendar.getInstance();
      yesterday.setTimeInMillis(System.currentTimeMillis() - 1000 * 60 * 60 * 24);

      int nowDay = now.get(Calendar.DAY_OF_MONTH);
      int beforeDay = before.get(Calendar.DAY_OF_MONTH);
      int yesterdayDay = yesterday.get(Calendar.DAY_OF_MONTH);

      int nowMonth = now.get(Calendar.MONTH);
      int beforeMonth = before.get(Calendar.MONTH);
      int yesterdayMonth = yesterday.get(Calendar.MONTH);

      int nowYear = now.get(Calendar.YEAR);
      int beforeYear = before.get(Calendar.YEAR);
      int yesterdayYear = yesterday.get(Calendar.YEAR);

      // 两者是同一天
      if (nowDay == beforeDay && nowMonth == beforeMonth && nowYear == beforeYear) {
        // The Chinese characters in these patterns are not pattern letters, so SimpleDateFormat
        // copies them to the output unchanged and only HH and mm are replaced.
        result = new SimpleDateFormat("今天HH:mm").format(before.getTimeInMillis());
      } else if (yesterdayDay == beforeDay && yesterdayMonth == beforeMonth && yesterdayYear == beforeYear) {
        // 是昨天
        result = new SimpleDateFormat("昨天HH:mm").format(before.getTimeInMillis());
      } else { // 具体时间
        result = new SimpleDateFormat("MM月dd日HH:mm").format(before.getTimeInMillis());
      }
    }

    return result;
  }

  /**
   * 智能时间日期
   */
  public static String formatSmartDateTime(long timestamp) {
    // Same today, yesterday and month-day choice as the second half of formatRelativeTime, but
    // with no minute-based cases and no special case for 0, so 0 is formatted as the epoch instant
    // in the local zone.
    Calendar now = Calendar.getInstance();
    now.setTimeInMillis(System.currentTimeMillis());

    Calendar before = Calendar.getInstance();
    before.setTimeInMillis(timestamp);

    Calendar yesterday = Calendar.getInstance();
    yesterday.setTimeInMillis(System.currentTimeMillis() - 1000 * 60 * 60 * 24);

    int nowDay = now.get(Calendar.DAY_OF_MONTH);
    int beforeDay = before.get(Calendar.DAY_OF_MONTH);
    int yesterdayDay = yesterday.get(Calendar.DAY_OF_MONTH);

    int nowMonth = now.get(Calendar.MONTH);
    int beforeMonth = before.get(Calendar.MONTH);
    int yesterdayMonth = yesterday.get(Calendar.MONTH);

    int nowYear = now.get(Calendar.YEAR);
    int beforeYear = before.get(Calendar.YEAR);
    int yesterdayYear = yesterday.get(Calendar.YEAR);

    String result = "";

    // 两者是同一天
    if (nowDay == beforeDay && nowMonth == beforeMonth && nowYear == beforeYear) {
      result = new SimpleDateFormat("今天HH:mm").format(before.getTimeInMillis());
    } else if (yesterdayDay == beforeDay && yesterdayMonth == beforeMonth && yesterdayYear == beforeYear) {
      // 是昨天
      result = new SimpleDateFormat("昨天HH:mm").format(before.getTimeInMillis());
    } else { // 具体时间
      result = new SimpleDateFormat("MM月dd日HH:mm").format(before.getTimeInMillis());
    }

    return result;
  }

  /**
   * 显示月日加周
   */
  public static StringBuilder formatDateWithWeek(long timestamp) {
    // Builds a day label, a space and the weekday name. Today, yesterday and the day before are
    // only recognised inside the same year and month by subtracting day-of-month numbers, so with
    // now on March 1 a timestamp from February 28 gives "2.28" instead of a relative word. Months
    // are shifted by one to print 1-based numbers.
    Calendar now = Calendar.getInstance();
    now.setTimeInMillis(System.currentTimeMillis());

    int nowYear = now.get(Calendar.YEAR);
    int nowMonth = now.get(Calendar.MONTH) + 1;
    int nowDay = now.get(Calendar.DAY_OF_MONTH);

    Calendar before = Calendar.getInstance();
    before.setTimeInMillis(timestamp);

    int beforeYear = before.get(Calendar.YEAR);
    int beforeMonth = before.get(Calendar.MONTH) + 1;
    int beforeDay = before.get(Calendar.DAY_OF_MONTH);

    int dayOfWeek = before.get(Calendar.DAY_OF_WEEK);

    StringBuilder result = new StringBuilder();

    if (nowYear == beforeYear && nowMonth == beforeMonth) {
      if (nowDay == beforeDay) {
        result.append("今天");
      } else if (nowDay == beforeDay + 1) {
        result.append("昨天");
      } else if (nowDay == beforeDay + 2) {
        result.append("前天");
      } else {
        result.append(String.valueOf(beforeMonth)).append(".").append(String.valueOf(beforeDay));
      }
    } else {
      result.append(String.valueOf(beforeMonth)).append(".").append(String.valueOf(beforeDay));
    }

    result.append(" ");
    // Calendar.DAY_OF_WEEK runs from SUNDAY to SATURDAY, so default is never taken.
    switch (dayOfWeek) {
    case Calendar.SUNDAY:
      result.append("周日");
      break;
    case Calendar.MONDAY:
      result.append("周一");
      break;
    case Calendar.TUESDAY:
      result.append("周二");
      break;
    case Calendar.WEDNESDAY:
      result.append("周三");
      break;
    case Calendar.THURSDAY:
      result.append("周四");
      break;
    case Calendar.FRIDAY:
      result.append("周五");
      break;
    case Calendar.SATURDAY:
      result.append("周六");
      break;

    default:
      break;
    }

    return result;
  }

  /**
   * Same day label as formatDateWithWeek, but the label and weekday are separated by a newline and
   * each part gets its own ForegroundColorSpan.
   */
  public static SpannableStringBuilder formatDateWeekSpanned(long timestamp) {
    Calendar now = Calendar.getInstance();
    now.setTimeInMillis(System.currentTimeMillis());

    int nowYear = now.get(Calendar.YEAR);
    int nowMonth = now.get(Calendar.MONTH) + 1;
    int nowDay = now.get(Calendar.DAY_OF_MONTH);

    Calendar before = Calendar.getInstance();
    before.setTimeInMillis(timestamp);

    int beforeYear = before.get(Calendar.YEAR);
    int beforeMonth = before.get(Calendar.MONTH) + 1;
    int beforeDay = before.get(Calendar.DAY_OF_MONTH);

    int dayOfWeek = before.get(Calendar.DAY_OF_WEEK);

    SpannableStringBuilder result = new SpannableStringBuilder();

    if (nowYear == beforeYear && nowMonth == beforeMonth) {
      if (nowDay == beforeDay) {
        result.append("今天");
      } else if (nowDay == beforeDay + 1) {
        result.append("昨天");
      } else if (nowDay == beforeDay + 2) {
        result.append("前天");
      } else {
        result.append(String.valueOf(beforeMonth)).append(".").append(String.valueOf(beforeDay));
      }
    } else {
      result.append(String.valueOf(beforeMonth)).append(".").append(String.valueOf(beforeDay));
    }

    int start = result.length();
    // The span covers only the label; SPAN_EXCLUSIVE_EXCLUSIVE keeps the newline and weekday
    // appended after it out of this first color.
    result.setSpan(new ForegroundColorSpan(0xFF3E3A39), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    result.append("\n");
    // start now marks where the weekday begins, so the second span covers only the weekday name.
    start = result.length();

    switch (dayOfWeek) {
    case Calendar.SUNDAY:
      result.append("周日");
      break;
    case Calendar.MONDAY:
      result.append("周一");
      break;
    case Calendar.TUESDAY:
      result.append("周二");
      break;
    case Calendar.WEDNESDAY:
      result.append("周三");
      break;
    case Calendar.THURSDAY:
      result.append("周四");
      break;
    case Calendar.FRIDAY:
      result.append("周五");
      break;
    case Calendar.SATURDAY:
      result.append("周六");
      break;

    default:
      break;
    }

    result.setSpan(new ForegroundColorSpan(0xFFC9CACA), start, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return result;
  }

  /**
   * Uses the default locale and time zone; unlike formatDateTime, 0 is not treated specially.
   */
  public static String formatMonthDayTime(long timestamp) {
    Date date = new Date(timestamp);
    return new SimpleDateFormat("MM-dd HH:mm").format(date);
  }

  public static String formatChineseMonthDayTime(long timestamp) {
    Date date = new Date(timestamp);
    return new SimpleDateFormat("MM月dd日 HH:mm").format(date);
  }

  /**
   * A timestamp of 0 returns an empty string rather than the epoch date.
   */
  public static String formatDateTime(long timestamp) {
    if (timestamp == 0) {
      return "";
    }

    Date date = new Date(timestamp);
    return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
  }

  /**
   * 程序睡眠几秒
   * 
   * @param seconds 睡眠的秒
   */
  public static void sleepSeconds(int seconds) {
    // A negative count makes Thread.sleep throw IllegalArgumentException, which the last catch
    // swallows, so the method returns at once.
    try {
      // seconds * 1000 is int math. An interruption ends the sleep early and the interrupt status is kept.
      Thread.sleep(seconds * 1000);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    } catch (Exception e) {
    }
  }

  /**
   * 今天几点
   */
  public static long parseTodayMillis(String time) {
    // A null or empty string means midnight today.
    if (TextUtils.isEmpty(time)) {
      time = "00:00";
    }

    // Expects "HH:mm": "08:30" gives today at 08:30:00. A string without a colon or with
    // non-numeric parts throws from the array access or Integer.parseInt, and nothing here catches
    // it.
    String[] hourMin = time.split(":");
    int hour = Integer.parseInt(hourMin[0]);
    int min = Integer.parseInt(hourMin[1]);
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, min);
    // MILLISECOND is not reset, so the result keeps the current millisecond-of-second.
    calendar.set(Calendar.SECOND, 0);

    return calendar.getTimeInMillis();
  }

  /**
   * Returns the current local time as zero-padded "HH:mm"; 9:05 becomes "09:05".
   */
  public static String currentHourMinute() {
    Time now = new Time();
    now.setToNow(); // 取得系统时间。
    int hour = now.hour; // 0-23
    int minute = now.minute;

    return padZero(hour) + ":" + padZero(minute);
  }

  /**
   * Prefixes a zero to single-digit values so hours and minutes from 0 to 59 always take two
   * characters.
   */
  private static String padZero(int value) {
    String text = value + "";
    if (text.length() == 1) {
      text = "0"+text;
    }

    return text;
  }

  /**
   * 根据日期字符串、格式解析日期
   * 
   * @param date 日期字符串
   * @param pattern 格式
   * @return 解析成功后的日期
   */
  public static Date parseDate(String date, String pattern) {
    // Null or empty input returns null, and so does any parse failure, which is only printed.
    // SimpleDateFormat.parse reads from the start of the string and ignores trailing text.
    if (date == null || date.length() == 0) {
      return null;
    }
    if (pattern == null || pattern.length() == 0) {
      pattern = DEFAULT_PATTERN;
    }
    Date target = null;
    try {
      SimpleDateFormat sdf = new SimpleDateFormat(pattern);
      target = sdf.parse(date);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return target;
  }

  /**
   * 根据日期、格式将日期转化为字符串
   * 
   * @param date 日期
   * @param pattern 格式
   * @return 转化后的日期字符串
   */
  public static String formatCalendar(Calendar date, String pattern) {
    // A null Calendar returns null; otherwise its instant goes through formatDate, which supplies
    // the default pattern.
    if (date == null) {
      return null;
    } else {
      return formatDate(date.getTime(), pattern);
    }
  }

  /**
   * 根据日期、格式将日期转化为字符串
   * 
   * @param date 日期
   * @param pattern 格式
   * @return 转化后的日期字符串
   */
  public static String formatDate(Date date, String pattern) {
    // A null date returns null. An invalid pattern makes the SimpleDateFormat constructor throw
    // IllegalArgumentException, which is not caught here.
    if (date == null) {
      return null;
    }
    if (pattern == null || pattern.length() == 0) {
      pattern = DEFAULT_PATTERN;
    }
    SimpleDateFormat formatter = new SimpleDateFormat(pattern);
    return formatter.format(date);
  }
}
