/*
 * Converts a sound message between its encoded content string and a url-plus-duration pair.
 * getSoundMessageContent builds a JSON object and passes it through ImageSizeUtil.encode, and
 * parseSoundBeanFromContent reverses this with ImageSizeUtil.decode.
 */
package com.sytalor.im.model;

import com.sytalor.im.sdk.image3.ImageSizeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundBean {
    public String url;
    public int duration;

    /**
     * Returns null when the decoded text is not JSON or has no integer duration; a missing url
     * becomes the empty string.
     */
    public static SoundBean parseSoundBeanFromContent(String msgContent) {
        msgContent = ImageSizeUtil.decode(msgContent);
        SoundBean bean = null;
        try {

            JSONObject mSoundBeanJson = new JSONObject(msgContent);

            bean = new SoundBean();
            bean.duration = mSoundBeanJson.getInt("duration");
            bean.url = mSoundBeanJson.optString("url", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    public static String getSoundMessageContent(String url, int duration) {
        JSONObject soundMessage = new JSONObject();
        String msg = null;
        try {
            soundMessage.put("url", url);
            soundMessage.put("duration", duration);
            msg = soundMessage.toString();
            msg = ImageSizeUtil.encode(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }
}
