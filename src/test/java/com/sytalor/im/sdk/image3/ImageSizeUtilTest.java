package com.sytalor.im.sdk.image3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;

import com.sytalor.im.model.SoundBean;
import com.sytalor.im.util.LinkClickableSpan;
import com.sytalor.im.util.TextHelper;
import com.sytalor.im.util.UserPrefs;

import java.util.regex.Matcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The string rules the jobs share: the password digest (login, password change and the stand-in's
 * accounts), the image-size suffix, the encoding of message bodies, XMPP address parts, the phone
 * typed at login and registration, and the web-link pattern of chat and class-state texts.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSizeUtilTest {

	@Test
	public void passwordDigestIsLowercaseMd5HexOfUtf8() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", ImageSizeUtil.encryptPassword("123456"));
		// A leading zero nibble is kept: 32 characters always.
		assertEquals("0cc175b9c0f1b6a831c399e269772661", TextHelper.encryptPassword("a"));
		assertEquals("f47bf2fb76cf064228af8ae8b5568eae", ImageSizeUtil.encryptPassword("密码abc"));
	}

	@Test
	public void sizeSuffixesFollowTheImageServerForm() {
		assertEquals("?" + UserPrefs.IMAGE_THUMBNAIL_SUFFIX, ImageSizeUtil.getSizeSuffix(100));
		assertEquals("?imageView2/1/w/120/h/80", ImageSizeUtil.getImageParam(120, 80));
		assertEquals("?imageView2/2/w/640/h/640", ImageSizeUtil.getImageSizeParam(640));
	}

	@Test
	public void encodedVoiceBodyHasNoMarkupAndParsesBack() {
		String body = SoundBean.getSoundMessageContent("http://im.test/audio/a b.mp3?x=1&y=语音", 7);
		assertFalse(body, body.matches(".*[{}\"&<> ].*"));
		SoundBean bean = SoundBean.parseSoundBeanFromContent(body);
		assertEquals("http://im.test/audio/a b.mp3?x=1&y=语音", bean.url);
		assertEquals(7, bean.duration);
		assertEquals("你好 & =", ImageSizeUtil.decode("%E4%BD%A0%E5%A5%BD+%26+%3D"));
	}

	@Test
	public void xmppAddressParts() {
		assertEquals("12_34", ImageSizeUtil.getLocalPart("12_34@im.test/Smack"));
		assertEquals("12_0", ImageSizeUtil.getLocalPart("12_0@conference.im.test"));
		assertEquals("12_34@im.test", ImageSizeUtil.parseUserId("12_34@im.test/Smack"));
		assertEquals("12_34@im.test", ImageSizeUtil.parseUserId("12_34@im.test"));
	}

	@Test
	public void phoneKeepsElevenDigits() {
		assertEquals("13800138000", ImageSizeUtil.normalizePhone("+86 138-0013-8000"));
		assertEquals("13800138000", ImageSizeUtil.normalizePhone(" 138 0013 8000 "));
		assertEquals("", ImageSizeUtil.normalizePhone(null));
	}

	@Test
	public void linkPatternStopsAtChineseTextAndBecomesOneLinkLabel() {
		Matcher m = TextHelper.getUrlPattern().matcher("看http://im.test/a?b=1&c=2很好");
		assertTrue(m.find());
		assertEquals("http://im.test/a?b=1&c=2", m.group());

		Spanned s = TextHelper.buildLinkSpannable("看https://im.test/p很好");
		assertEquals("看a网页链接很好", s.toString());
		LinkClickableSpan[] links = s.getSpans(0, s.length(), LinkClickableSpan.class);
		assertEquals(1, links.length);
		assertEquals(2, s.getSpanStart(links[0]));
		assertEquals(6, s.getSpanEnd(links[0]));
	}
}
