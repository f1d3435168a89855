/*
 * Wraps the app's HTTP calls for class statuses, class images, the teacher phone-visibility flag,
 * chat schedule, class info, grade info, SMS limit and join or invite actions. Each method builds
 * a string-to-string parameter map, sends it with HttpRequestHelper.postRequest, parses the reply
 * as a JSON object and compares ApiErrorCode.fromResponse with SUCCESS before reading the "data"
 * field. The three list methods share parseStatusList, which turns the data array into ClassState
 * objects. Failure handling differs by method: most catch everything and return null, false or 0,
 * while the post methods, acceptJoin and updateClassInfo throw to the caller. There are no fields;
 * the only shared state is UserPrefs, written by syncNewestStatuses and by the phone-flag pair.
 */
package com.sytalor.im.classapi;

import android.text.TextUtils;

import com.sytalor.im.model.AttachmentItem;
import com.sytalor.im.model.ClassState;
import com.sytalor.im.model.CommentItem;
import com.sytalor.im.model.DiggItem;
import com.sytalor.im.model.UploadClassStateItem;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.base.SdkException;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.util.HttpRequestHelper;
import com.sytalor.im.util.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and keeps no state between calls, so calls may be made in any order.
 */
public class ClassStateApi {
	
	/**
	 * 读取班级状态列表, msg_id与class_id可为空
	 */
	public static ArrayList<ClassState> listStatuses(String msg_id, String class_id) {
		String url = "https://203.0.113.10/api/statuses/list?api_version=v1";
		HashMap<String, String> params = new HashMap<String, String>();
		// Both filters are optional and are left out of the request when null, so passing null for
		// both asks for an unfiltered list.
		if (msg_id != null) {
			params.put("msg_id", msg_id);
		}
		if (class_id != null) {
			params.put("class_id", class_id);
		}
		// parseStatusList catches its own failures, so this catch only sees errors from the
		// request itself. A null result means a request, reply-code or parse failure, while an
		// empty list means the server answered with an empty data array.
		ArrayList<ClassState> result = null;
		try {
			String json = HttpRequestHelper.postRequest(url, params);
			result = parseStatusList(json);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 按list_type获取班级状态记录, 出错时返回null
	 */
	public static ArrayList<ClassState> listStatusesByType(String class_id, String msg_id, int scope, int list_type) {
		String url = "https://api.classroom.example/api/1.0/statuses/list2";
		HashMap<String, String> params = new HashMap<String, String>();
		// Unlike listStatuses, class_id, list_type and scope are always sent, and only msg_id is
		// optional.
		params.put("class_id", class_id);
		params.put("list_type", String.valueOf(list_type));
		params.put("scope", String.valueOf(scope));
		if (msg_id != null) {
			params.put("msg_id", msg_id);
		}
		ArrayList<ClassState> result = null;
		try {
			String json = HttpRequestHelper.postRequest(url, params);
			result = parseStatusList(json);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 按scope获取班级状态记录, scope为4时使用list接口
	 * 
	 * @param class_id
	 * @param msg_id
	 * @param scope
	 * @return 出错时返回null
	 */
	public static ArrayList<ClassState> listStatusesByScope(String class_id, String msg_id, int scope) {
		String url = "https://api.classroom.example/api/1.0/statuses/list2";
		// Scope 4 is the only value that switches to the list endpoint, and every other scope uses
		// list2. list_type is never sent from here.
		if (scope == 4) {
			url = "https://api.classroom.example/api/1.0/statuses/list";
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("class_id", class_id);
		params.put("scope", String.valueOf(scope));
		if (msg_id != null) {
			params.put("msg_id", msg_id);
		}
		ArrayList<ClassState> result = null;
		try {
			String json = HttpRequestHelper.postRequest(url, params);
			result = parseStatusList(json);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * json状态串转状态对象队列
	 * @param json
	 * @return 解析失败时返回null
	 * @throws SdkException
	 */
	private static ArrayList<ClassState> parseStatusList(String json) throws SdkException {
		// The list starts empty, so a successful reply with an empty data array yields an empty
		// list rather than null.
		ArrayList<ClassState> result = new ArrayList<ClassState>();
		try {
			JSONObject jsonObj = new JSONObject(json);
			ApiErrorCode error = ApiErrorCode.fromResponse(jsonObj);
			if (error != ApiErrorCode.SUCCESS) {
				// This exception and every other one raised in the try block are caught at the end
				// of the method, so despite the throws clause the caller only ever sees null.
				throw new SdkException("");
			}
			// getJSONArray throws when "data" is missing or is not an array, and that turns the
			// whole result into null.
			JSONArray data = jsonObj.getJSONArray("data");
			for (int i = 0; i < data.length(); ++i) {
				JSONObject obj = data.getJSONObject(i);

				// optString with an empty default keeps every string field non-null even when the
				// key is absent.
				String message_id = obj.optString("msg_id", "");
				String userId = obj.optString("user_id", "");
				String classId = obj.optString("class_id", "");
				String className = obj.optString("clas_name", "");
				long creationDate = obj.optLong("creation_date", 0);
				int is_private = obj.optInt("is_private", 0);
				int read_count = obj.optInt("read_count", 0);
				String user_avatar = obj.optString("user_avatar", "");
				String show_name = obj.optString("show_name", "");
				String to_who = obj.optString("to_whos", "");
				String to_who_detail = obj.optString("to_whos_detail", "");
				
				String send_user_name = obj.optString("send_user_name", "");
				String send_user_id = obj.optString("send_user_id", "");
				
				// msg_type and s_type default to 1 when absent, while the other integer fields
				// default to 0.
				int msgType = obj.optInt("msg_type",1);
				int sType = obj.optInt("s_type", 1);
				String content = obj.optString("content", "");
				String url_key = obj.optString("url_key", "");
				JSONArray attachArray = obj.optJSONArray("attachment"); //附件
				
				AttachmentItem[] attachment = null;
				// Attachments, comments, diggs and receivers stay null when their array is missing
				// or empty. The setters never receive a zero-length array.
				if (attachArray != null && attachArray.length() > 0) {
					attachment = UploadClassStateItem.getAttachmentItemFromJsonArray(attachArray);
				}
				
				JSONArray commentArray =  obj.optJSONArray("comment_list");
				CommentItem[] commentItems = null;
				if (commentArray != null && commentArray.length() > 0) {
					commentItems = new CommentItem[commentArray.length()];
					for(int z = 0; z < commentItems.length; z++) {
						// getJSONObject throws if an entry is not an object, which discards the
						// whole list through the outer catch, not just this status.
						JSONObject entry = commentArray.getJSONObject(z);
						CommentItem  commentItem = new CommentItem();
						commentItem.userId = entry.optString("user_id","");
						commentItem.show_name = entry.optString("show_name","");
						commentItem.comment = entry.optString("comment","");
						commentItems[z] = commentItem;
					}
				}
				
				JSONArray userArray =  obj.optJSONArray("digg_list");
				DiggItem[] diggItems = null;
				if (userArray != null && userArray.length() > 0) {
					diggItems = new DiggItem[userArray.length()];
					for(int z = 0; z < diggItems.length; z++) {
						JSONObject entry = userArray.getJSONObject(z);
						DiggItem  diggItem = new DiggItem();
						diggItem.userId = entry.optString("user_id","");
						diggItem.show_name = entry.optString("show_name","");
						diggItems[z] = diggItem;
					}
				}
				int is_digg = obj.optInt("is_digg",0);
				
				// userArray is reused for the receive list. Receivers are stored as DiggItem
				// because they carry the same two fields, user_id and show_name.
				userArray =  obj.optJSONArray("receive_list");
				DiggItem[] receiveItems = null;
				if (userArray != null && userArray.length() > 0) {
					receiveItems = new DiggItem[userArray.length()];
					for(int z = 0; z < receiveItems.length; z++) {
						JSONObject entry = userArray.getJSONObject(z);
						DiggItem  diggItem = new DiggItem();
						diggItem.userId = entry.optString("user_id","");
						diggItem.show_name = entry.optString("show_name","");
						receiveItems[z] = diggItem;
					}
				}
				int is_receive = obj.optInt("is_receive",0);
				
				ClassState state = new ClassState();
				state.setAvatar(user_avatar);
				state.setMsgType(msgType);
				state.setMsgId(message_id);
				state.setUserId(userId);
				state.setClassId(classId);
				state.setClassName(className);
				state.setCreationDate(creationDate);
				// The flags are true only for exactly 1, so 0, 2 or a missing key all become
				// false.
				state.setIsPrivate(is_private == 1);
				state.setReadCount(read_count);
				state.setToWhos(to_who);
				state.setToWhosDetail(to_who_detail);
				// The sender name falls back to show_name when send_user_name is missing or empty.
				// For example, send_user_name "" and show_name "X" give "X".
				state.setSend_user_name(!TextUtils.isEmpty(send_user_name) ? send_user_name : show_name);
				state.setSend_user_id(send_user_id);
				state.setContent(content);
				state.setSType(sType);
				state.setAttachments(attachment);
				
				state.setCommentItems(commentItems);
				state.setDiggItems(diggItems);
				state.setReceiveItems(receiveItems);
				state.setIsDigg(is_digg == 1);
				state.setIsReceive(is_receive == 1);
				state.setUrl_key(url_key);
				
				result.add(state);
			}
		} catch (Exception e) {
			// Any failure part-way through drops the statuses already parsed, so callers get null
			// instead of a partial list.
			result = null;
		}
		return result;
	}

	/**
	 * 发状态, 支持图片
	 * 
	 * @param content
	 * @param msgType
	 * @param imageUrls
	 * @param class_ids
	 * @return
	 */
	public static boolean postStatus(String content, 
			int msgType, 
			ArrayList<String> imageUrls,
			String class_ids) throws Exception{
		// Network and JSON errors are not caught here and propagate to the caller, as the throws
		// clause allows.
		String url = "https://203.0.113.10/api/v1/statuses/post";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("msg_type", String.valueOf(msgType));
		// to_classes and images go through ImageSizeUtil.encode, while content is sent as given,
		// with null replaced by an empty string.
		params.put("to_classes", ImageSizeUtil.encode(class_ids));
		params.put("content", content == null ? "" : content);
		// The images parameter is only added when at least one URL is given. Before encoding it is
		// the JSON array text, for example ["a","b"].
		if (imageUrls != null && imageUrls.size() > 0) {
			JSONArray imageArray = new JSONArray();
			for (String imageUrl: imageUrls) {
				imageArray.put(imageUrl);
			}
			params.put("images", ImageSizeUtil.encode(imageArray.toString()));
		}
		String json = HttpRequestHelper.postRequest(url, params);
		JSONObject jobj = new JSONObject(json);
		ApiErrorCode retCode = ApiErrorCode.fromResponse(jobj);
		// A failure code with a message throws SdkException carrying that message. A failure code
		// with an empty message does not throw and returns false instead.
		if (retCode != ApiErrorCode.SUCCESS && !TextUtils.isEmpty(retCode.getMessage())) {
			throw new SdkException(retCode.getMessage());
		}
		return retCode == ApiErrorCode.SUCCESS;
	}
	 
	/**
	 * 发状态, 支持附件与文本
	 * 
	 * @param clazz
	 * @return
	 */
	public static boolean postStatusItem(UploadClassStateItem clazz) throws Exception {
		// Follows the same reply handling as postStatus, but always sends the encoded attachment
		// JSON from the item in place of images.
		String url = "https://203.0.113.10/api/statuses/post?api_version=v1";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("msg_type", String.valueOf(clazz.getMsgType()));
		params.put("to_classes", ImageSizeUtil.encode(clazz.getToClasses()));
		String content = clazz.getContent();
		params.put("content", content == null ? "" : content);
		params.put("attachment", ImageSizeUtil.encode(clazz.getUploadAttachmentJsonArrayString()));
		String json = HttpRequestHelper.postRequest(url, params);
		JSONObject jobj = new JSONObject(json);
		ApiErrorCode retCode = ApiErrorCode.fromResponse(jobj);
		if (retCode != ApiErrorCode.SUCCESS && !TextUtils.isEmpty(retCode.getMessage())) {
			throw new SdkException(retCode.getMessage());
		}
		return retCode == ApiErrorCode.SUCCESS;
	}

	/**
	 * 发状态
	 * 
	 * @param classId
	 * @param sType
	 * @param scope
	 * @param content
	 * @param imageUrls 上传的url数组[string]
	 * @param withUserList 为空时不传with_users
	 * @param returnMsgId 为true时发送send_msg, 不传图片
	 * @param showPhone
	 * @return 新状态的msg_id
	 */
	public static String postStatusWithUsers(String classId, int sType, int scope, 
			String content, ArrayList<String> imageUrls, ArrayList<User> withUserList, boolean returnMsgId, boolean showPhone)
			throws Exception{
		String url = "https://api.classroom.example/api/1.0/statuses/post";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("class_id", classId);
		params.put("s_type", String.valueOf(sType));
		params.put("scope", String.valueOf(scope));
		params.put("content", content == null ? "" : content);
		// is_all carries the showPhone choice as "1" or "0".
		params.put("is_all", showPhone? "1":"0");
		// When no msg_id is wanted, images is always sent, as the encoded text "[]" if imageUrls
		// is null. When a msg_id is wanted, images is left out and send_msg=1 is sent instead.
		if (!returnMsgId){
			JSONArray imageArray = new JSONArray();
			if (imageUrls != null) {
				for (String imageUrl: imageUrls) {
					imageArray.put(imageUrl);
				}
			}
			params.put("images", ImageSizeUtil.encode(imageArray.toString()));
		} else {
			params.put("send_msg", "1");
		}
		
		// A null list leaves with_users out, but an empty list still sends an encoded "[]".
		if (withUserList != null) {
			JSONArray userIdArray = new JSONArray();
			for (User user: withUserList) {
				userIdArray.put(user.getUserId());
			}
			params.put("with_users", ImageSizeUtil.encode(userIdArray.toString()));
		}
		
		String json = HttpRequestHelper.postRequest(url, params);
		JSONObject jobj = new JSONObject(json);
		ApiErrorCode retCode = ApiErrorCode.fromResponse(jobj);
		// Unlike postStatus, every failure code throws here, even when its message is empty.
		if (retCode != ApiErrorCode.SUCCESS) {
			throw new SdkException(retCode.getMessage());
		}
		// getJSONObject throws if "data" is missing. The returned msg_id is null when the data
		// object has no msg_id key, whatever returnMsgId was.
		return jobj.getJSONObject("data").optString("msg_id", null);
	}
	
	/**
	 * 删除班级状态
	 * 
	 * @param messageId
	 * @param scope
	 * @return
	 */
	public static boolean deleteStatus(final String messageId, final int scope) {
		// Returns true only when the reply succeeds and data is exactly "ok". The SdkException
		// thrown below is caught by the same try block, so every failure ends as false.
		boolean result = false;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("msg_id", messageId);
		params.put("scope", String.valueOf(scope));
		try {
			String url = "https://api.classroom.example/api/1.0/statuses/delete";
			String json = HttpRequestHelper.postRequest(url, params);
			JSONObject obj  = new JSONObject(json);
			ApiErrorCode retCode = ApiErrorCode.fromResponse(obj);
			if (retCode != ApiErrorCode.SUCCESS) {
				throw new SdkException(retCode.getMessage());
			}
			String data = obj.optString("data", "");
			if (data.equals("ok")) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 同步分类3与4的最新状态到本地偏好, 总是返回false
	 * @return
	 */
	public static boolean syncNewestStatuses() {
		// Every path returns false, so the return value carries no information. The effect is only
		// the preference updates.
		try {
			String url = "https://api.classroom.example/api/1.0/statuses/nlatest";
			String json = HttpRequestHelper.postRequest(url, (Map<String, String>)null);
			JSONObject jobj = new JSONObject(json);
			ApiErrorCode retCode = ApiErrorCode.fromResponse(jobj);
			if (retCode != ApiErrorCode.SUCCESS) {
				throw new SdkException("");
			}
			jobj = jobj.getJSONObject("data");
			// Both arrays are read before either is saved, so if key "3" or key "4" is missing
			// nothing is stored at all.
			JSONArray array1 = jobj.getJSONArray("3");
			JSONArray array2 = jobj.getJSONArray("4");
			saveNewestStates(array1, 3);
			saveNewestStates(array2, 4);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private static void saveNewestStates(JSONArray array, int cat) throws JSONException {
		for (int i=0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			String classId = obj.optString("class_id", "");
			String message_id = obj.optString("msg_id", "");
			String content = obj.optString("content", "");
			// For category 4 the key is "newest_parent_state_key" followed by the class id.
			String key = String.format(cat==3?"":"newest_parent_state_key%s", classId);
			String oldStamp = UserPrefs.getStringPrefOrDefault(key, "");
			// The stored value has the form msgId@-MSG-@marker@-MSG-@content, and the first part
			// is the last known message id.
			String[] oldMsgArray = oldStamp.split("@-MSG-@");
			// An absent preference defaults to "", which splits into one element, so this only
			// refreshes entries that already exist and never creates one.
			if (oldMsgArray.length >= 2) {
				// compareTo orders the ids as strings, not numbers, so only ids of equal length
				// compare numerically. For example, "1052" beats "1049" and triggers an update.
				if (message_id.compareTo(oldMsgArray[0]) > 0) {
					// 有更新
					oldStamp = message_id + "@-MSG-@" + "new" + "@-MSG-@" + content;
					UserPrefs.putStringPref(key, oldStamp);
				}
			}
		}
	}
	
	/**
	 * 更新班级头像或背景
	 * @param classId
	 * @param urlKey
	 * @param isAvatar
	 * @return
	 */
	public static boolean updateClassImage(String classId, String urlKey, boolean isAvatar) {
		// isAvatar chooses both the endpoint and the parameter name, avatar_url or background, so
		// the two must stay in step.
		String methodUrl = isAvatar ? "https://api.classroom.example/api/1.0/class/update_avatar"
				: "https://api.classroom.example/api/1.0/class/update_background"; 
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("class_id", classId);
		if (isAvatar) {
			params.put("avatar_url", urlKey);
		} else {
			params.put("background", urlKey);
		}
		boolean result = false;
		
		try {
			String json = HttpRequestHelper.postRequest(methodUrl, params);			
			JSONObject jsonObj = new JSONObject(json);
			ApiErrorCode error = ApiErrorCode.fromResponse(jsonObj);
			if (error != ApiErrorCode.SUCCESS) {
				throw new SdkException("");
			}
			// Success also requires data to be exactly "ok". Any other data value, or any
			// exception, leaves the result false.
			result = jsonObj.optString("data", "").equals("ok");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Reads the flag from the server and mirrors it into the "user_phone_show" preference,
	 * returning true only when is_shut_phone_number is exactly 1.
	 */
	public static boolean fetchShutPhoneFlag() {
		String methodUrl = "https://203.0.113.10/api/v1/teacher/getShutPhoneFlag";
		HashMap<String, String> params = new HashMap<String, String>();
		boolean result = false;
		
		try {
			String json = HttpRequestHelper.postRequest(methodUrl, params);			
			JSONObject jsonObj = new JSONObject(json);
			ApiErrorCode error = ApiErrorCode.fromResponse(jsonObj);
			if (error != ApiErrorCode.SUCCESS) {
				throw new SdkException("");
			}
			JSONObject data = jsonObj.getJSONObject("data");
			result = (data.optInt("is_shut_phone_number", 0) == 1) ? true : false;
			// The preference is written only after a successful reply, so on failure it keeps its
			// old value while the method returns false.
			UserPrefs.putBooleanPref("user_phone_show", result);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Failures are swallowed and nothing is returned, so callers cannot tell whether the change
	 * took effect. The local preference changes only on a successful reply.
	 */
	public static void updateShutPhoneFlag(boolean show) {
		String methodUrl = "https://203.0.113.10/api/v1/teacher/updateShutPhoneFlag";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("is_shut_phone_number", show ? "1" : "0");
		try {
			String json = HttpRequestHelper.postRequest(methodUrl, params);			
			JSONObject jsonObj = new JSONObject(json);
			ApiErrorCode error = ApiErrorCode.fromResponse(jsonObj);
			if (error != ApiErrorCode.SUCCESS) {
				throw new SdkException("");
			}
			UserPrefs.putBooleanPref("user_phone_show", show);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取用户等级信息
	 * @return 出错时返回null
	 */
	public static HashMap<String, Integer> getGradeInfo() {
		String methodUrl = "https://203.0.113.20/account/v1/user/grade_info.json";
		// No parameters are sent for this call.
		HashMap<String, String> params = null;
		HashMap<String, Integer> result = null;

		try {
			String json = HttpRequestHelper.postRequest(methodUrl, params);
			JSONObject jobj = new JSONObject(json);
			ApiErrorCode retCode = ApiErrorCode.fromResponse(jobj);
			if (retCode != ApiErrorCode.SUCCESS) {
				throw new SdkException("");
			}
			// optJSONObject gives null when "data" is missing. The next optInt call then throws
			// NullPointerException, which the catch turns into a null result.
			JSONObject dataObj = jobj.optJSONObject("data");
			int exp = dataObj.optInt("exp", 0);
			int grade = dataObj.optInt("grade", 0);
			int sun = dataObj.optInt("sun", 0);
			int moon = dataObj.optInt("moon", 0);
			int star = dataObj.optInt("star", 0);
			int coin = dataObj.optInt("coin", 0);
			// The map is built only after all six reads, so callers get either null or a map with
			// all six keys, where absent values are 0.
			result = new HashMap<String, Integer>();
			result.put("exp", exp);
			result.put("grade", grade);
			result.put("sun", sun);
			result.put("moon", moon);
			result.put("star", star);
			result.put("coin", coin);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * 获取班级的短信发送条数限制
	 * 
	 * @param classId
	 * @return
	 */
	public static int getSmsLimit(String classId){
		String methodUrl = "https://api.classroom.example/api/1.0/user/sms_limit";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("class_id", classId);
		// Every failure returns 0, which a caller cannot tell apart from a real limit of 0.
		int count = 0;
		try {
			String json = HttpRequestHelper.postRequest(methodUrl, params);
			JSONObject jobj = new JSONObject(json);
			ApiErrorCode retCode = ApiErrorCode.fromResponse(jobj);
			if (retCode != ApiErrorCode.SUCCESS) {
				throw new SdkException("");
			}
			JSONObject dataObj = jobj.optJSONObject("data");
			count = dataObj.optInt("count", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * @param classId
	 * @param userId
	 * @param isAccept
	 * @return
	 * @throws SdkException
	 */
	public static String acceptJoin(String classId, String userId, boolean isAccept) throws SdkException {

		String methodUrl = "https://203.0.113.10/api/v1/class/accept_join";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("class_id", classId);
		params.put("apply_user_id", userId);
		// Acceptance is sent as 1 and refusal as -1.
		params.put("is_accept", String.valueOf(isAccept ? 1 : -1));
		try {
			String json = HttpRequestHelper.postRequest(methodUrl, params);
			JSONObject jobj = new JSONObject(json);
			ApiErrorCode retCode = ApiErrorCode.fromResponse(jobj);
			if (retCode != ApiErrorCode.SUCCESS) {
				throw new SdkException(retCode.getMessage());
			}
			return jobj.optString("data", "");
		} catch (JSONException e) {
			throw new SdkException(ApiErrorCode.PARSE_JSON_ERROR.getMessage());
		}
	}
	
	/**
	 * @param classId
	 * @param phoneList
	 * @return
	 */
	public static ApiErrorCode batchInvite(String classId, String phoneList) {
		String methodUrl = "https://203.0.113.10/api/v1/user/batch_invite";
		// The decoded code is returned whether it is success or not. JSON errors map to
		// PARSE_JSON_ERROR and any other exception maps to NETWORK_ERROR, and the catch order is
		// required because JSONException is an Exception.
		ApiErrorCode ret = null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("class_id", classId);
		params.put("phone_list", phoneList);
		try {
			String json = HttpRequestHelper.postRequest(methodUrl, params);
			JSONObject jobj = new JSONObject(json);
			ret = ApiErrorCode.fromResponse(jobj);
		} catch (JSONException e) {
			ret = ApiErrorCode.PARSE_JSON_ERROR;
		}
		catch (Exception e){
			ret = ApiErrorCode.NETWORK_ERROR;
		}
		return ret;
	}
	
	/**
	 * 获取班级的mix地址
	 * @param classId
	 * @return
	 */
	public static String getMixUrl(String classId) {
		String methodUrl = "https://203.0.113.10/api/v1/class/mixurl";
		// Stays null on any failure, including a missing "data" object. It becomes "" when data
		// exists but has no url.
		String url = null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("class_id", classId);
		try {
			String json = HttpRequestHelper.postRequest(methodUrl, params);
			JSONObject jobj = new JSONObject(json);
			ApiErrorCode retCode = ApiErrorCode.fromResponse(jobj);
			if (retCode == ApiErrorCode.SUCCESS) {
				url = jobj.getJSONObject("data").optString("url", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	
	/**
	 * @param isStart
	 * @param week
	 * @param start
	 * @param end
	 * @return
	 */
	public static boolean updateChatSchedule(boolean isStart, String week, String start, String end) {
		String methodUrl = "https://203.0.113.10/api/v1/teacher/updateChatSchedule";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("is_chat_switch_on", isStart ? "1" : "0");
		// Week, start and end are sent only when switching the schedule on, so turning it off
		// sends just the switch.
		if (isStart) {
			params.put("allow_to_chat_week", week);
			params.put("start_chat_time", start);
			params.put("end_chat_time", end);
		}
		boolean result = false;
		try {
			String json = HttpRequestHelper.postRequest(methodUrl, params);			
			JSONObject jsonObj = new JSONObject(json);
			ApiErrorCode error = ApiErrorCode.fromResponse(jsonObj);
			if (error == ApiErrorCode.SUCCESS) {
				result = true;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The caller supplies the whole parameter map. DISPLAY_ERROR_MSG throws with its message, any
	 * other failure code returns false, and only JSON errors are caught here.
	 */
	public static boolean updateClassInfo(HashMap<String, String> params) throws SdkException {
		String methodUrl = "https://203.0.113.10/api/v1/teacher/updateClassInfo";
		boolean result = false;
		try {			
			String json = HttpRequestHelper.postRequest(methodUrl, params);
			JSONObject jsonObj = new JSONObject(json);
			ApiErrorCode error = ApiErrorCode.fromResponse(jsonObj);
			if (error == ApiErrorCode.DISPLAY_ERROR_MSG) {
				throw new SdkException(error.getMessage());
			}
			if (error == ApiErrorCode.SUCCESS) {
				result = true;
			}
		}
		catch (JSONException e ) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	public static String [] getChatSchedule() {		
		String methodUrl = "https://203.0.113.10/api/v1/teacher/getChatSchedule";
		HashMap<String, String> params = new HashMap<String, String>();
		// On success the array always has four entries, in order switch ("0" if absent), week,
		// start and end. On any failure it stays null.
		String [] result= null;
		try {
			String json = HttpRequestHelper.postRequest(methodUrl, params);
			JSONObject jsonObj = new JSONObject(json);
			ApiErrorCode error = ApiErrorCode.fromResponse(jsonObj);
			if (error == ApiErrorCode.SUCCESS) {
				JSONObject dataObj = jsonObj.getJSONObject("data");
				String isStart = dataObj.optString("is_chat_switch_on", "0");
				String week = dataObj.optString("allow_to_chat_week", "");
				String start = dataObj.optString("start_chat_time", "");
				String end = dataObj.optString("end_chat_time", "");
				result = new String[] {isStart, week, start, end};
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
