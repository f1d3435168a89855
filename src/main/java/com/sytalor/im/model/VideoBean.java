/*
 * Converts a video message's content to and from a JSON object with url, duration and thumb keys.
 * Outgoing JSON text is passed through ImageSizeUtil.encode, and incoming content through
 * ImageSizeUtil.decode before parsing.
 */
package com.sytalor.im.model;

import com.sytalor.im.sdk.image3.ImageSizeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoBean {
	public String url;
	public int duration;
	public String thumb;

	public static VideoBean parseVideoBeanFromContent(String jsonInfo) {
		jsonInfo = ImageSizeUtil.decode(jsonInfo);
		VideoBean bean = null;
        try {
            JSONObject jsonObject=new JSONObject(jsonInfo);
			bean = new VideoBean();
			// duration is required: if it is missing or not an int, getInt throws and the method
			// returns null. url and thumb fall back to empty strings.
			bean.duration = jsonObject.getInt("duration");
			bean.url = jsonObject.optString("url", "");
			bean.thumb = jsonObject.optString("thumb", "");
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}
	public static String getVideoMessageContent(String url,String thumb,int duration){
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("url", url);
			jsonObject.put("duration", duration);
			jsonObject.put("thumb", thumb);
			// Returns the encoded JSON text, or null if building the object throws JSONException.
			String msgContent = ImageSizeUtil.encode(jsonObject
					.toString());
			return msgContent;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;		
	}
}
