/*
 * Wraps the class-related HTTP endpoints as static calls. Each public method builds a string
 * parameter map, posts it through HttpRequestHelper, and hands the JSON reply to a parser that
 * checks ApiErrorCode before reading the "data" member. Parsed classes, contacts, users, chat
 * rooms and public accounts are written into ImDao or MessageDao as a side effect, so callers can
 * read the local database afterwards. Failures come back in two styles: some methods throw
 * SdkException, while others catch everything and return false or null. syncClassList also sets
 * the shared App.isTeacher flag.
 */
package com.sytalor.im.classapi;

import android.os.Bundle;

import com.sytalor.im.R;
import com.sytalor.im.base.App;
import com.sytalor.im.db.MessageDao;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.imservice.IMChatService;
import com.sytalor.im.model.BroadUser;
import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.model.Contacts;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.model.InvitedMsg;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.base.SdkException;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.HttpRequestHelper;
import com.sytalor.im.util.TextHelper;
import com.sytalor.im.util.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class related APIs.
 * 
 */
public class ClassApi
{
	/**
	 * 同步，拉取班级列表
	 * 
	 * @return
	 */
	public static boolean syncClassList()
	{
		// The class list request carries no parameters; the map is sent empty rather than as null.
		HashMap<String, String> params = new HashMap<String, String>();
		try
		{
			String response = HttpRequestHelper
					.postRequest("https://203.0.113.10/api/v2/class/getClassList", params);
			// parseClassList returns null for a non-success code. Any exception, including one
			// from the request itself, is caught below, so both cases end in false.
			ArrayList<IMClass> classList = parseClassList(response);
			if (classList != null)
			{
				// The whole list is saved before the role scan, so the database is updated
				// whatever the scan finds.
				ImDao.saveClassList(classList);
				// App.isTeacher ends true if any class is both joined and held as teacher,
				// otherwise false. For example, roles [parent, teacher] stop at the second item
				// with true. An empty list leaves the flag untouched because the loop body never
				// runs.
				for (IMClass classItem : classList)
				{
					if (classItem.isHasJoinClass() && classItem.isTeacher())
					{
						App.isTeacher = true;
						break;
					}
					else
					{
						App.isTeacher = false;
					}
				}
				return true;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 解析班级名单
	 * 
	 * @param response
	 * @return
	 */
	private static ArrayList<IMClass> parseClassList(String response)
	{
		ArrayList<IMClass> list = null;
		try
		{
			JSONObject json = new JSONObject(response);
			// A non-success code returns null, just as a parse failure does before the list
			// exists, so the caller cannot tell the two apart.
			if (ApiErrorCode.fromResponse(json) != ApiErrorCode.SUCCESS)
			{
				return null;
			}
			JSONArray array = json.getJSONArray("data");
			// If a JSON error occurs partway through the loop, the catch below lets the method
			// return the items already added rather than null.
			list = new ArrayList<IMClass>(array.length());
			for (int i = 0; i < array.length(); i++)
			{
				json = array.getJSONObject(i);
				IMClass classItem = parseClass(json);
				list.add(classItem);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析班级
	 * 
	 * @param json
	 * @return
	 */
	private static IMClass parseClass(JSONObject json)
	{
		// Every field is read with an opt accessor and a default, so a missing key yields empty
		// text or 0 instead of an exception. join_confirm_type alone defaults to 1.
		String classId = json.optString("class_id", "");
		String shortName = json.optString("short_name", "");
		String displayName = json.optString("display_name", "");
		int roleId = json.optInt("role_id", 0);
		int isOpenClass = json.optInt("is_open", 0);
		String classBg = json.optString("class_background", "");
		String classAvatar = json.optString("class_avatar", "");
		String showName = json.optString("show_name", "");
		String schoolName = json.optString("school_name", "");
		String modules = json.optString("modules", "");
		int isV = json.optInt("is_v", 0);
		int classType = json.optInt("class_type", 0);
		String className = json.optString("class_name", "");
		String userName = json.optString("user_name", "");
		String tags = json.optString("tags", "");
		int confirmType = json.optInt("join_confirm_type", 1);
		IMClass classItem = new IMClass();
		classItem.setClassId(classId);
		classItem.setShortName(shortName);
		classItem.setDisplayName(displayName);
		classItem.setRoleId(roleId);
		// Only the exact value 1 counts as open; 0, 2 or a missing key all map to false. is_v is
		// converted the same way below.
		classItem.setIsOpenClass(isOpenClass == 1);
		// the class background is read but not stored on the class
		if (classBg != null && classBg.startsWith("http") == false)
		{
		}
		classItem.setVerify(isV == 1);
		classItem.setClassAvatar(classAvatar);
		classItem.setShowName(showName);
		classItem.setSchoolName(schoolName);
		classItem.setModules(modules);
		classItem.setClassName(className);
		classItem.setUserName(userName);
		classItem.setTags(tags);
		classItem.setClassType(classType);
		classItem.setJoinConfirmType(confirmType);
		return classItem;
	}

	/**
	 * 拉取班级
	 * 
	 * @param classId
	 * @return
	 */
	public static IMClass fetchClass(String classId) throws SdkException
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("class_id", classId);
		IMClass classItem = null;
		try
		{
			String response = HttpRequestHelper
					.postRequest("https://203.0.113.10/api/v1/class/get", params);
			// Unlike most methods here, a failed code is reported with the server's err_msg text
			// rather than the ApiErrorCode message.
			JSONObject js = new JSONObject(response);
			ApiErrorCode errorCode = ApiErrorCode.fromResponse(js);
			if (errorCode != ApiErrorCode.SUCCESS)
			{
				String msg = js.optString("err_msg", "");
				throw new SdkException(msg);
			}
			else
			{
				// A success reply without a data object returns null instead of throwing, so
				// callers must handle both a null result and SdkException.
				js = js.optJSONObject("data");
				if (js != null)
				{
					classItem = parseClass(js);
				}
			}
		} catch (JSONException e)
		{
			// Only JSON errors are converted here; any other exception raised by the request
			// leaves the method unchanged.
			throw new SdkException(ApiErrorCode.PARSE_JSON_ERROR.getMessage());
		}
		return classItem;
	}

	/**
	 * 拒绝加入班级
	 * 
	 * @param classId
	 */
	public static void refuseInvite(String classId) throws SdkException
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("class_id", classId);
		try
		{
			String response = HttpRequestHelper.postRequest(
					"https://203.0.113.10/api/v1/class/refuse_invite", params);
			JSONObject js = new JSONObject(response);
			ApiErrorCode errorCode = ApiErrorCode.fromResponse(js);
			if (errorCode != ApiErrorCode.SUCCESS)
			{
				// The method returns normally only on a success code; every other outcome reaches
				// the caller as SdkException.
				throw new SdkException(errorCode.getMessage());
			}
		} catch (JSONException e)
		{
			throw new SdkException(ApiErrorCode.PARSE_JSON_ERROR.getMessage());
		}
	}

	/**
	 * 界面弹出通知
	 */
	public static void pushInviteNotices()
	{
		try
		{
			// The invite list request sends no parameter map.
			String response = HttpRequestHelper.postRequest(
					"https://203.0.113.10/api/v1/user/my_invite_list", null);
			JSONObject js = new JSONObject(response);
			// getJSONArray throws when "data" is missing, and the outer catch turns that into a
			// silent no-op. No ApiErrorCode check is made in this method.
			JSONArray array = js.getJSONArray("data");
			if (array != null && array.length() > 0)
			{
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject item = array.getJSONObject(i);
					String classId = item.optString("class_id", "");
					String className = item.optString("class_name", "");
					String content = item.optString("content", "");
					String classAvatar = item.optString("class_avatar", "");
					String inviteUserName = item
							.optString("invite_user_name", "");
					String invitedUserName = item.optString(
							"invited_user_name", "");
					String schoolName = item.optString("school_name", "");
					String tag = item.optString("tag", "");
					int isV = item.optInt("is_v", 0);
					int status = item.optInt("status", 0);
					// Each invite is repacked as a JSON string with type 0 so it can be stored in
					// the message's ordinary content field.
					JSONObject jsContent = new JSONObject();
					jsContent.put("type", 0);
					jsContent.put("content", content);
					jsContent.put("class_id", classId);
					jsContent.put("class_name", className);
					jsContent.put("class_avatar", classAvatar);
					jsContent.put("invite_user_name", inviteUserName);
					jsContent.put("invited_user_name", invitedUserName);
					jsContent.put("school_name", schoolName);
					IMMessage imMessage = new IMMessage();
					imMessage.setMsgTime(System.currentTimeMillis());
					// Each invite is stored as an incoming, already-read, successfully sent
					// class-join notice. It is addressed to the current user, has an empty sender
					// and uses chat type 2.
					imMessage.setNoticeType(IMMessage.NOTICE_TYPE_ADD_CLASS);
					imMessage.setMsgType(0);
					imMessage
							.setClassId(classId);
					imMessage.setContent(jsContent.toString());
					imMessage.setMsgFrom("");
					imMessage.setMsgTo(UserPrefs.getUserIdentity());
					imMessage
							.setChatType(2);
					imMessage.setChatInOut(IMMessage.TYPE_CHAT_IN);
					imMessage.setReadStatus(IMMessage.STATUS_READ);
					imMessage.setSendStatus(IMMessage.SEND_SUCCESS);
					// Messages are inserted one at a time. If a later item fails to parse, the
					// earlier ones stay in the database and no notification is shown.
					long saveId = MessageDao.insertMessage(imMessage);
					imMessage.setId(saveId);
				}
				// One notification covers the whole batch however many invites arrived. position 1
				// is passed in the bundle to IMChatService.
				Bundle bundle = new Bundle();
				bundle.putString("title", "加班级通知，请点击查看");
				bundle.putString("content", "");
				bundle.putInt("position", 1);
				IMChatService.showNotification(App.getInstance(),
						R.drawable.icon, bundle);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 获取邀请列表
	 * 
	 * @return
	 */
	public static ArrayList<InvitedMsg> listInvitedMessages()
	{
		// Null, not an empty list, is returned when the server has no invites or when any step
		// fails.
		ArrayList<InvitedMsg> list = null;
		try
		{
			String response = HttpRequestHelper.postRequest(
					"https://203.0.113.10/api/v1/user/my_invite_list", null);
			JSONObject js = new JSONObject(response);
			JSONArray array = js.getJSONArray("data");
			if (array != null && array.length() > 0)
			{
				list = new ArrayList<InvitedMsg>(array.length());
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject item = array.getJSONObject(i);
					String classId = item.optString("class_id", "");
					String className = item.optString("class_name", "");
					String content = item.optString("content", "");
					String classAvatar = item.optString("class_avatar", "");
					String inviteUserName = item
							.optString("invite_user_name", "");
					String invitedUserName = item.optString(
							"invited_user_name", "");
					String schoolName = item.optString("school_name", "");
					String tag = item.optString("tag", "");
					int isV = item.optInt("is_v", 0);
					int status = item.optInt("status", 0);
					InvitedMsg msg = new InvitedMsg();
					msg.isV = isV == 1;
					msg.invite_user_name = inviteUserName;
					msg.invited_user_name = invitedUserName;
					msg.content = content;
					msg.class_avatar = classAvatar;
					msg.className = className;
					msg.classId = classId;
					// status 1 marks an invite as joined; any other value, including a missing
					// key, counts as not joined.
					msg.isJoin = status == 1;
					msg.schoolName = schoolName;
					msg.tag = tag;
					list.add(msg);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 查询班级
	 * 
	 * @param mixkey
	 * @return
	 */
	public static IMClass findClassByMixkey(String mixkey) throws SdkException
	{
		IMClass classItem = null;
		HashMap<String, String> params = new HashMap<String, String>();
		// The mixkey is the only lookup parameter. The class found is returned but not saved
		// locally.
		params.put("mixkey", mixkey);
		try
		{
			String response = HttpRequestHelper
					.postRequest("https://203.0.113.10/api/v1/class/check_mixkey", params);
			JSONObject json = new JSONObject(response);
			ApiErrorCode errorCode = ApiErrorCode.fromResponse(json);
			if (errorCode != ApiErrorCode.SUCCESS)
			{
				throw new SdkException(errorCode.getMessage());
			}
			else
			{
				// getJSONObject throws on a missing data object, so that case surfaces as a
				// PARSE_JSON_ERROR SdkException rather than a null result.
				json = json.getJSONObject("data");
				classItem = parseClass(json);
			}
		} catch (JSONException e)
		{
			throw new SdkException(ApiErrorCode.PARSE_JSON_ERROR.getMessage());
		}
		return classItem;
	}

	/**
	 * 联系人同步，获取通讯录
	 * 
	 * @param classId
	 * @param hashCode
	 * @return
	 */
	public static boolean syncContacts(String classId, String hashCode)
	{
		boolean success = false;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("class_id", classId);
		// hash_code is sent with the request. The hash_code in the reply is stored on the Contacts
		// object that gets saved.
		params.put("hash_code", hashCode);
		try
		{
			String response = HttpRequestHelper
					.postRequest("https://203.0.113.10/api/v1/contact/list", params);
			// parseContacts may throw SdkException on a bad code. The catch below absorbs it, so
			// this method only ever reports true or false.
			Contacts contacts = parseContacts(response, classId);
			if (contacts != null)
			{
				// Contacts are stored under the classId passed in, not under an id read from the
				// reply.
				ImDao.saveContacts(classId, contacts);
				success = true;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * 通讯录解析
	 * 
	 * @param response
	 * @param classId
	 * @return
	 */
	private static Contacts parseContacts(String response, String classId)
			throws SdkException
	{
		Contacts contacts = null;
		try
		{
			JSONObject json = new JSONObject(response);
			ApiErrorCode errorCode = ApiErrorCode.fromResponse(json);
			if (errorCode != ApiErrorCode.SUCCESS)
			{
				throw new SdkException(errorCode.getMessage());
			}
			else
			{
				json = json.optJSONObject("data");
				// A success reply without a data object leaves contacts null, which syncContacts
				// reports as false.
				if (json != null)
				{
					String hashCode = json.optString("hash_code", "");
					contacts = new Contacts();
					contacts.setHashCode(hashCode);
					JSONArray roomArray = json.getJSONArray("chatroom_list");
					ArrayList<ChatRoom> roomList = new ArrayList<ChatRoom>(
							roomArray.length());
					for (int i = 0; i < roomArray.length(); i++)
					{
						JSONObject item = roomArray.getJSONObject(i);
						String roomId = item.optString("room_id", "");
						String roomName = item.optString("room_name", "");
						int isQuiet = item.optInt("is_quiet", 0);
						String notice = item.optString("notice", "");
						int isGag = item.optInt("is_gag", 0);
						String userList = item.optString("users", "");
						String roomAvatar = item.optString("room_avatar", "");
						ChatRoom chatRoom = new ChatRoom();
						chatRoom.setClassId(classId);
						chatRoom.setRoomId(roomId);
						chatRoom.setRoomName(roomName);
						// The server flag is inverted: is_quiet 0 gives notify true, and any other
						// value gives notify false.
						chatRoom.setNotify(isQuiet == 0);
						chatRoom.setNotice(notice);
						chatRoom.setGag(isGag == 1);
						if ("0".equals(roomId))
						{
							chatRoom.setUserList(roomAvatar);
						}
						else
						{
							chatRoom.setUserList(userList);
						}
						roomList.add(chatRoom);
					}
					contacts.setChatRooms(roomList);
					JSONArray userArray = json.getJSONArray("user_list");
					ArrayList<User> users = new ArrayList<User>(
							userArray.length());
					for (int i = 0; i < userArray.length(); i++)
					{
						JSONObject item = userArray.getJSONObject(i);
						String userId = item.optString("user_id", "");
						String showName = item.optString("show_name", "");
						String roleName = item.optString("role_name", "");
						int roleId = item.optInt("role_id", 0);
						String newSign = item.optString("new_sign", "");
						String phone = item.optString("phone", "");
						// sex defaults to 1 when the key is absent, here and in parseFriendInfo.
						int sex = item.optInt("sex", 1);
						int isGag = item.optInt("is_gag", 0);
						String avatarUrl = item.optString("avatar_url", "");
						String userName = item.optString("user_name", "");
						String tags = item.optString("tags", "");
						int isChatSwitchOn = item
								.optInt("is_chat_switch_on", 0);
						String allowToChatWeek = item.optString(
								"allow_to_chat_week", "");
						String startChatTime = item.optString(
								"start_chat_time", "");
						String endChatTime = item.optString("end_chat_time", "");
						User user = new User();
						user.setClassId(classId);
						user.setUserId(userId);
						user.setShowName(showName);
						// A pinyin-initial string is derived from the display name with TextHelper
						// and stored alongside it.
						user.setNamePinyin(TextHelper.getPinyinInitial(showName));
						user.setRoleId(roleId);
						user.setRoleName(roleName);
						user.setNewSign(newSign);
						user.setPhone(phone);
						user.setSex(sex);
						user.setUserName(userName);
						user.setTags(tags);
						user.setIsChatSwitchOn(isChatSwitchOn == 1);
						user.setAllowToChatWeek(allowToChatWeek);
						user.setStartChatTime(startChatTime);
						user.setEndChatTime(endChatTime);
						user.setAvatar(avatarUrl);
						user.setGag(isGag == 1);
						users.add(user);
					}
					contacts.setUsers(users);
				}
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return contacts;
	}

	/**
	 * 获取班级成员数据
	 * 
	 * @param classId
	 * @param toId
	 * @return
	 */
	public static User fetchFriendInfo(String classId, String toId)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("class_id", classId);
		params.put("friend_id", toId);
		User user = null;
		try
		{
			String response = HttpRequestHelper.postRequest(
					"https://203.0.113.10/api/v1/user/get_friend_info", params);
			// Errors, including SdkException from a bad code, are printed and turned into a null
			// return.
			user = parseFriendInfo(response, classId);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * 解析成员信息
	 * 
	 * @param response
	 * @return
	 */
	static User parseFriendInfo(String response, String classId)
			throws SdkException
	{
		User user = null;
		try
		{
			JSONObject json = new JSONObject(response);
			ApiErrorCode errorCode = ApiErrorCode.fromResponse(json);
			if (errorCode != ApiErrorCode.SUCCESS)
			{
				throw new SdkException(errorCode.getMessage());
			}
			// If data is absent, the next line throws NullPointerException. The generic catch
			// below turns that into a PARSE_JSON_ERROR SdkException.
			json = json.optJSONObject("data");
			String userId = json.optString("user_id", "");
			String showName = json.optString("show_name", "");
			String roleName = json.optString("role_name", "");
			int roleId = json.optInt("role_id", 0);
			String newSign = json.optString("new_sign", "");
			int sex = json.optInt("sex", 1);
			int isGag = json.optInt("is_gag", 0);
			String avatarUrl = json.optString("avatar_url", "");
			String userName = json.optString("user_name", "");
			String tags = json.optString("tags", "");
			int isChatSwitchOn = json.optInt("is_chat_switch_on", 0);
			String allowToChatWeek = json.optString("allow_to_chat_week", "");
			String startChatTime = json.optString("start_chat_time", "");
			String endChatTime = json.optString("end_chat_time", "");
			user = new User();
			user.setClassId(classId);
			user.setUserId(userId);
			user.setShowName(showName);
			user.setNamePinyin(TextHelper.getPinyinInitial(showName));
			user.setRoleName(roleName);
			user.setRoleId(roleId);
			user.setNewSign(newSign);
			user.setSex(sex);
			user.setUserName(userName);
			user.setTags(tags);
			user.setAvatar(avatarUrl);
			user.setGag(isGag == 1);
			user.setIsChatSwitchOn(isChatSwitchOn == 1);
			user.setAllowToChatWeek(allowToChatWeek);
			user.setStartChatTime(startChatTime);
			user.setEndChatTime(endChatTime);
			// The user is inserted only when no row exists for this class and user id. An existing
			// row is not updated by this method.
			if (ImDao.hasUser(classId, userId) == false)
			{
				ImDao.insertUser(user);
			}
		} catch (SdkException e)
		{
			// Rethrown unchanged so the message built from the error code is not replaced by the
			// generic parse error below.
			throw e;
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new SdkException(ApiErrorCode.PARSE_JSON_ERROR.getMessage());
		}
		return user;
	}

	/**
	 * 获取聊天组数据
	 * 
	 * @param classId
	 * @param roomId
	 * @return
	 */
	public static ChatRoom fetchChatRoom(String classId, String roomId)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("class_id", classId);
		params.put("room_id", roomId);
		ChatRoom room = null;
		try
		{
			String response = HttpRequestHelper
					.postRequest("https://api.chatservice.example/api/1.0/chatroom/get", params);
			// Any failure, including SdkException from parseChatRoom, is printed and yields null.
			room = parseChatRoom(response, classId, roomId);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return room;
	}

	/**
	 * 解析聊天组
	 * 
	 * @param response
	 * @return
	 */
	static ChatRoom parseChatRoom(String response, String classId,
			String roomId) throws SdkException
	{
		ChatRoom room = null;
		try
		{
			JSONObject json = new JSONObject(response);
			ApiErrorCode errorCode = ApiErrorCode.fromResponse(json);
			if (errorCode != ApiErrorCode.SUCCESS)
			{
				throw new SdkException("");
			}
			json = json.optJSONObject("data");
			String roomName = TextHelper.getJsonString(json, "room_name");
			int isQuiet = json.optInt("is_quiet", 0);
			// user_list arrives as integers and is flattened to comma-separated text. For example,
			// [3, 7, 12] becomes "3,7,12", and an empty array gives empty text. The 4 is only the
			// builder's initial capacity.
			StringBuilder buffer = new StringBuilder(4);
			JSONArray userArray = json.getJSONArray("user_list");
			int length = userArray.length();
			for (int i = 0; i < length; i++)
			{
				buffer.append(userArray.getInt(i));
				if (i != length - 1)
				{
					buffer.append(",");
				}
			}
			room = new ChatRoom();
			room.setClassId(classId);
			room.setRoomId(roomId);
			room.setRoomName(roomName);
			room.setNotify(isQuiet == 0);
			room.setUserList(buffer.toString());
			// Upsert keyed by class and room id: the room is inserted when absent, otherwise the
			// stored room is updated.
			if (ImDao.getChatRoom(classId, roomId) == null)
			{
				ImDao.insertChatRoom(room);
			}
			else
			{
				ImDao.updateChatRoom(room);
			}
		} catch (SdkException e)
		{
			// This catch passes on the SdkException thrown for a bad code, so only other failures
			// become the parse error below.
			throw e;
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new SdkException(ApiErrorCode.PARSE_JSON_ERROR.getMessage());
		}
		return room;
	}

	/**
	 * 获取公众账号信息
	 * 
	 * @param userId
	 * @return
	 */
	public static BroadUser fetchBroadUser(String userId)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("paccount_id", userId);
		BroadUser user = null;
		try
		{
			String response = HttpRequestHelper.postRequest(
					"https://203.0.113.10/api/paccount/get", params);
			// parseBroadUser catches every exception itself, so failures come back as null here.
			user = parseBroadUser(response, userId);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * 取消关注
	 * 
	 * @param userId
	 * @return
	 */
	public static boolean unfollowBroadUser(String userId) throws SdkException
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// Follow and unfollow send the id under broaduser_id, whereas fetchBroadUser sends it as
		// paccount_id.
		params.put("broaduser_id", userId);
		try
		{
			String response = HttpRequestHelper.postRequest(
					"https://203.0.113.10/api/paccount/cancel", params);
			JSONObject json = new JSONObject(response);
			ApiErrorCode errorCode = ApiErrorCode.fromResponse(json);
			// The method returns true or throws; false is never returned despite the boolean type.
			if (errorCode == ApiErrorCode.SUCCESS)
			{
				return true;
			}
			else
			{
				throw new SdkException(errorCode.getMessage());
			}
		} catch (JSONException e)
		{
			throw new SdkException(ApiErrorCode.PARSE_JSON_ERROR.getMessage());
		}
	}

	/**
	 * 关注
	 * 
	 * @param userId
	 * @return
	 */
	public static boolean followBroadUser(String userId) throws SdkException
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("broaduser_id", userId);
		try
		{
			String response = HttpRequestHelper
					.postRequest("https://203.0.113.10/api/paccount/attention", params);
			JSONObject json = new JSONObject(response);
			ApiErrorCode errorCode = ApiErrorCode.fromResponse(json);
			// Same contract as unfollowBroadUser: true on success, SdkException otherwise.
			if (errorCode == ApiErrorCode.SUCCESS)
			{
				return true;
			}
			else
			{
				throw new SdkException(errorCode.getMessage());
			}
		} catch (JSONException e)
		{
			throw new SdkException(ApiErrorCode.PARSE_JSON_ERROR.getMessage());
		}
	}

	/**
	 * 解析公众账号
	 * 
	 * @param response
	 * @param userId
	 * @return
	 */
	static BroadUser parseBroadUser(String response, String userId)
	{
		BroadUser user = null;
		try
		{
			JSONObject json = new JSONObject(response);
			ApiErrorCode errorCode = ApiErrorCode.fromResponse(json);
			if (errorCode != ApiErrorCode.SUCCESS)
			{
				// This throw is caught by the catch-all below, so a failure code ends in a printed
				// stack trace and a null result, not an exception.
				throw new SdkException(errorCode.getMessage());
			}
			json = json.optJSONObject("data");
			String nameCode = json.optString("name_code", "");
			int isAttention = json.optInt("is_attention", 0);
			String name = json.optString("name", "");
			String info = json.optString("info", "");
			String avatarUrl = json.optString("avatar_url", "");
			user = new BroadUser();
			user.setBroadId(userId);
			user.setName(name);
			user.setInfo(info);
			user.setAvatarUrl(avatarUrl);
			user.setIsAttention(isAttention);
			user.setNameCode(nameCode);
			// Upsert keyed by the requested userId, not by an id read from the reply.
			if (ImDao.hasBroadUser(userId) == false)
			{
				ImDao.insertBroadUser(user);
			}
			else
			{
				ImDao.updateBroadUser(user);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * 设置聊天组静音与否
	 * 
	 * @param isNotify
	 *            true表示非静音，即不是免打扰。false表示静音，即免打扰
	 * @return
	 */
	public static boolean setRoomQuiet(String classId, String roomId,
			boolean isNotify)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("class_id", classId);
		params.put("room_id", roomId);
		// The server expects the inverse flag: isNotify true sends quiet=0, and false sends
		// quiet=1.
		params.put("quiet", isNotify == true ? "0" : "1");
		boolean success = false;
		try
		{
			String response = HttpRequestHelper
					.postRequest("https://api.chatservice.example/api/1.0/chatroom/quiet", params);
			JSONObject json = new JSONObject(response);
			ApiErrorCode errorCode = ApiErrorCode.fromResponse(json);
			// Only the server is updated. The stored room's notify flag is not changed by this
			// method.
			success = errorCode == ApiErrorCode.SUCCESS;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * 聊天组重命名
	 * 
	 * @param newName
	 * @param classId
	 * @param roomId
	 * @return
	 */
	public static boolean renameChatRoom(String newName, String classId,
			String roomId)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("class_id", classId);
		params.put("room_id", roomId);
		params.put("room_name", newName);
		boolean success = false;
		try
		{
			String response = HttpRequestHelper
					.postRequest("https://api.chatservice.example/api/1.0/chatroom/rename", params);
			JSONObject json = new JSONObject(response);
			ApiErrorCode errorCode = ApiErrorCode.fromResponse(json);
			success = errorCode == ApiErrorCode.SUCCESS;
			if (success)
			{
				// The local name changes only after the server returns a success code, so a failed
				// call leaves the stored name as it was.
				ImDao.updateRoomName(classId, roomId, newName);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * 设置聊天组的公告
	 * 
	 * @param notice
	 * @param classId
	 * @param roomId
	 * @return
	 */
	public static boolean setRoomNotice(String notice, String classId,
			String roomId)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("class_id", classId);
		params.put("room_id", roomId);
		params.put("notice", notice);
		boolean success = false;
		try
		{
			String response = HttpRequestHelper.postRequest(
					"https://api.chatservice.example/api/1.0/class/set_notice", params);
			JSONObject json = new JSONObject(response);
			ApiErrorCode errorCode = ApiErrorCode.fromResponse(json);
			success = errorCode == ApiErrorCode.SUCCESS;
			if (success)
			{
				// As with renaming, the stored notice is updated only after a success code.
				ImDao.updateRoomNotice(classId, roomId, notice);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * 老师删除家长
	 * @param classId
	 * @param toDeleteUser
	 * @return
	 */
	public static boolean removeParent(String classId, String toDeleteUser)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("class_id", classId);
		params.put("to_delete_user", toDeleteUser);
		boolean success = false;
		try
		{
			String response = HttpRequestHelper
					.postRequest("https://203.0.113.10/api/v1/teacher/delparent", params);
			JSONObject json = new JSONObject(response);
			ApiErrorCode errorCode = ApiErrorCode.fromResponse(json);
			success = errorCode == ApiErrorCode.SUCCESS;
			if(success){
				// After the server confirms, the user is removed from the local class data. A
				// school-message sync for the class is then started with a null second argument.
				ImDao.deleteUser(classId, toDeleteUser);
				ActivityNavigator.startSchoolMessageSyncForClass(classId, null);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return success;
	}
}
