/*
 * Turns HTML or plain text into spans whose links are LinkClickableSpan, so clicks follow its URL
 * routing. It also derives a pinyin label from a string's first character and reads a six-digit
 * code from an incoming SMS broadcast. URL detection in the plain-text methods uses
 * getUrlPattern() from the superclass.
 */
package com.sytalor.im.util;

import android.content.Context;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;

import com.sytalor.im.R;
import com.sytalor.im.base.App;
import com.sytalor.im.sdk.image3.ImageSizeUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHelper extends ImageSizeUtil {
  public static SpannableString fromHtmlWithLinks(String html) {
    Spanned result = Html.fromHtml(html);
    SpannableString resultSpan = new SpannableString(result);

    // Span ranges are read from the parsed result and applied to the copy, where each URLSpan is
    // swapped for a LinkClickableSpan over the same characters.
    URLSpan[] spans = result.getSpans(0, result.length(), URLSpan.class);
    if (spans.length > 0) {
      for (URLSpan span : spans) {
        int start = result.getSpanStart(span);
        int end = result.getSpanEnd(span);
        resultSpan.removeSpan(span);
        resultSpan.setSpan(new LinkClickableSpan(0xFF2D91F6, span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }

    return resultSpan;
  }
  
  /**
   * Adds a LinkClickableSpan over every URL match in place and returns the same object; spans
   * already present are left as they are.
   */
  public static SpannableString linkifyMatches(SpannableString spannable) {
    Matcher matcher = getUrlPattern().matcher(spannable);

    while (matcher.find()) {
      int start = matcher.start();
      int end = matcher.end();

      String url = spannable.subSequence(start, end).toString();

      spannable.setSpan(new LinkClickableSpan(0xFF2D91F6, url), start, end,
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    return spannable;
  }
  
  public static Spanned buildLinkSpannable(String text) {
    if (TextUtils.isEmpty(text)) {
      return new SpannableString("");
    }

    SpannableStringBuilder spannable = new SpannableStringBuilder();

    Matcher matcher = getUrlPattern().matcher(text);
    int splitPos = 0;
    Context context = App.getInstance();

    while (matcher.find()) {
      int start = matcher.start();
      int end = matcher.end();

      String url = text.substring(start, end);
      // Each URL is replaced by a one-character placeholder carrying the link icon and the four
      // characters 网页链接 carrying the click span. For text "ab<URL>cd" the result is "ab", the icon
      // at index 2, the label at 3 to 6, then "cd"; the URL text itself never appears.
      spannable.append(text.substring(splitPos, start));

      // 网页图标
      int linksStart = spannable.length();
      spannable.append("a");
      spannable.setSpan(new ImageSpan(context, R.drawable.icon_link), linksStart, linksStart + 1,
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      spannable.append("网页链接");
      spannable.setSpan(new LinkClickableSpan(0xFF20A9C6, url), linksStart + 1, linksStart + 5,
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      splitPos = end;
    }

    // Appends what follows the last match, or the whole text when no URL was found.
    spannable.append(text.substring(splitPos, text.length()));

    return spannable;
  }

  /**
   * 获得汉字的首字母
   */
  public static String getPinyinInitial(String str) {
    if (TextUtils.isEmpty(str)) {
      return "";
    }

    // Returns the whole toneless pinyin of the first character's first reading, lowercased, with ü
    // kept as a Unicode character. A character without a reading, such as a Latin letter, is
    // returned itself in lowercase, so "Abc" gives "a".
    net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
    format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
    format.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_U_UNICODE);

    String firstStr = null;

    if (str.length() > 0) {
      char ch = str.charAt(0);
      // 提取汉字的首字母
      String[] array = null;
      try {
        array = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(ch, format);
      } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
        e.printStackTrace();
      }
      if (array == null) {
        firstStr = String.valueOf(ch);
      } else {
        firstStr = array[0];
      }
    } else {
      firstStr = "";
    }

    if (!TextUtils.isEmpty(firstStr)) {
      firstStr = firstStr.toLowerCase();
    }

    return firstStr;
  }

  /**
   * 从短信中提取验证码
   * 
   * @param bundle 短信广播的数据
   */
  public static String extractSmsCode(Bundle bundle) {
    SmsMessage msg = null;
    Object[] msgs = (Object[]) bundle.get("pdus");

    for (Object o : msgs) {
      msg = SmsMessage.createFromPdu((byte[]) o);

      String body = msg.getMessageBody();
      String from = msg.getDisplayOriginatingAddress();

      // Only senders whose displayed address starts with "1069" are searched. The first run of six
      // digits wins even inside a longer number, so "12345678" gives "123456". The method returns
      // null if no PDU matches.
      if (from.startsWith("1069") && !TextUtils.isEmpty(body)) {
        Pattern pattern = Pattern.compile("\\d{6}");
        Matcher matcher = pattern.matcher(body);

        if (matcher.find()) {
          return matcher.group(0);
        }
      }
    }

    return null;
  }
}
