package com.sytalor.im.sdk.image3;

import android.content.Context;
import android.text.TextUtils;

import com.sytalor.im.R;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String helpers: image-size URL suffixes, MD5 names, URL encoding, XMPP address parts, phone and
 * class-id text, the web-link pattern and smiley lookup.
 */
public class ImageSizeUtil {

    /**
     * Web links with an explicit http, https or ftp scheme, and the app's own jzh:// links (LinkClickableSpan).
     */
    private static final Pattern URL_PATTERN = Pattern.compile(
            "(?i)(?:https?|ftp|jzh)://[\\w\\-]+(?:\\.[\\w\\-]+)*(?::\\d+)?(?:[/?#][\\w\\-.,@?^=%&:/~+#!;*'()\\[\\]$]*)?");

    /**
     * Text of each smiley, by index n of drawable smiley_n; loaded on first use.
     */
    private static String[] smileyValues = null;

    /**
     * 正方形缩略图参数, e.g. 100 gives "?imageView2/1/w/100/h/100" (cropped to the square).
     */
    public static String getSizeSuffix(int size) {
        return getImageParam(size, size);
    }

    /**
     * 缩略图参数, cropped to width x height: "?imageView2/1/w/{width}/h/{height}".
     */
    public static String getImageParam(int width, int height) {
        return String.format(Locale.US, "?imageView2/1/w/%d/h/%d", width, height);
    }

    /**
     * 大图参数: scaled to fit within maxSize x maxSize, keeping the aspect ratio.
     */
    public static String getImageSizeParam(int maxSize) {
        return String.format(Locale.US, "?imageView2/2/w/%d/h/%d", maxSize, maxSize);
    }

    /**
     * 32-character lowercase hex MD5 of the UTF-8 bytes; used for file names and cache keys.
     */
    public static String hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 密码加密: the MD5 hex of the password, sent at login and at password change.
     */
    public static String encryptPassword(String password) {
        return hash(password);
    }

    /**
     * UTF-8 URL encoding, for values put on the wire or into a URL.
     */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The inverse of encode.
     */
    public static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * XMPP address local part: "12_34@domain/res" gives "12_34". Text without '@' is returned
     * unchanged.
     */
    public static String getLocalPart(String jid) {
        int at = jid.indexOf('@');
        return at < 0 ? jid : jid.substring(0, at);
    }

    /**
     * XMPP bare address: "12_34@domain/res" gives "12_34@domain".
     */
    public static String parseUserId(String jid) {
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }

    /**
     * Keeps only the digits and drops a leading 86 country code: "+86 138-0013-8000" gives
     * "13800138000". Null gives "".
     */
    public static String normalizePhone(String phone) {
        if (phone == null) {
            return "";
        }
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.length() == 13 && digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        return digits;
    }

    /**
     * 班级号: the digits of the trimmed text.
     */
    public static String normalizeClassId(String text) {
        return text.trim().replaceAll("[^0-9]", "");
    }

    /**
     * Lower case without spaces, e.g. "Galaxy Nexus" gives "galaxynexus". Null stays null.
     */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        return text.replace(" ", "").toLowerCase(Locale.US);
    }

    public static Pattern getUrlPattern() {
        return URL_PATTERN;
    }

    /**
     * @return the string under key, or "" when the key is missing or JSON null
     */
    public static String getJsonString(JSONObject json, String key) {
        if (json == null || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    /**
     * 表情资源: the drawable smiley_n whose text in R.array.smiley_values is smiley, or 0.
     */
    public static int getSmileyResId(Context context, String smiley) {
        if (TextUtils.isEmpty(smiley)) {
            return 0;
        }
        if (smileyValues == null) {
            smileyValues = context.getResources().getStringArray(R.array.smiley_values);
        }
        int index = Arrays.asList(smileyValues).indexOf(smiley);
        if (index < 0) {
            return 0;
        }
        return context.getResources().getIdentifier("smiley_" + index, "drawable", context.getPackageName());
    }
}
