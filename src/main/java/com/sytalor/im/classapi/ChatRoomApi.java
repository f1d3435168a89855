/*
 * Calls the chat-room HTTP endpoints for a class: create a room, leave it, invite or remove users,
 * and mute or unmute a user. Each public method builds a map of string form fields, posts it with
 * HttpRequestHelper and reads the JSON reply through ApiErrorCode.fromResponse. Any failure is
 * printed and becomes a null or false result instead of being thrown. After a successful reply,
 * creating a room stores it through ImDao, and muting updates the user's flag there.
 */
package com.sytalor.im.classapi;

import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.base.SdkException;
import com.sytalor.im.util.HttpRequestHelper;
import com.sytalor.im.util.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomApi {
    /**
     * 创建讨论组
     *
     * @param classId
     * @param userIds
     */
    public static ChatRoom createChatRoom(String classId,
            ArrayList<String> userIds) {
        // Joins the ids with commas and no trailing separator: [a, b, c] gives "a,b,c", one id
        // gives "a", and an empty list gives an empty string. Duplicates are kept.
        StringBuilder sb = new StringBuilder();
        int len = userIds.size();
        int k = 0;
        for (String userId : userIds) {
            sb.append(userId);
            if (k != len - 1) {
                sb.append(",");
            }
            k++;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("class_id", classId);
        params.put("with_users", sb.toString());
        // The count is the list size, so duplicate ids count each time and an empty list sends
        // "0".
        params.put("user_count", userIds.size()+"");

        ChatRoom chatRoom = null;
        // An exception from the post or the parse is printed and null is returned.
        try {
            final String rsp = HttpRequestHelper.postRequest(
                    "https://api.imchat.example/api/1.0/chatroom/create", params);
            chatRoom = parseChatRoom(rsp, classId, sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return chatRoom;
    }

    /**
     * Builds a ChatRoom only when the error code is SUCCESS, and returns null for any other code.
     * A missing "data" object throws JSONException, which is caught and also gives null. Missing
     * room_name or room_id become empty strings through optString.
     */
    private static ChatRoom parseChatRoom(String rsp, String classId, String userIds) {
        ChatRoom chatRoom = null;
        try {
            JSONObject obj = new JSONObject(rsp);
            ApiErrorCode errorCode = ApiErrorCode.fromResponse(obj);
            if (errorCode == ApiErrorCode.SUCCESS) {
                JSONObject dataJsonObject = obj.getJSONObject("data");
                chatRoom = new ChatRoom();
                chatRoom.setRoomName(dataJsonObject.optString("room_name"));
                chatRoom.setRoomId(dataJsonObject.optString("room_id"));
                chatRoom.setClassId(classId);
                // The stored member list puts the current user first: with current id u1 and
                // userIds "a,b" it becomes "u1,a,b".
                chatRoom.setUserList(UserPrefs.getUserId()+","+userIds);
                chatRoom.setNotify(true);
                // Saved locally before it is returned, so only rooms from a SUCCESS reply reach
                // ImDao.
                ImDao.insertChatRoom(chatRoom);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return chatRoom;
    }

    /**
     * 离开讨论组
     * @param classId
     * @param chatRoomId
     */
    public static boolean leaveChatRoom(String classId, String chatRoomId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("class_id", classId);
        params.put("room_id", chatRoomId);

        try {
            final String rsp = HttpRequestHelper.postRequest(
                    "https://api.imchat.example/api/1.0/chatroom/leave", params);

            JSONObject obj = new JSONObject(rsp);
            ApiErrorCode errorCode = ApiErrorCode.fromResponse(obj);
            if (errorCode == ApiErrorCode.SUCCESS) {
                final String status = obj.optString("data");
                return "ok".equals(status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 邀请用户到chatroom
     *
     * @param classId
     * @param chatRoomId
     * @param userIds  被邀请的用户
     */
    public static boolean inviteUsers(String classId, String chatRoomId,
            ArrayList<String> userIds) {
        // Same comma join as createChatRoom, so an empty list sends an empty with_users and a
        // count of "0".
        StringBuilder sb = new StringBuilder();
        int len = userIds.size();
        int k = 0;
        for (String userId : userIds) {
            sb.append(userId);
            if (k != len - 1) {
                sb.append(",");
            }
            k++;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("class_id", classId);
        params.put("room_id", chatRoomId);
        params.put("with_users", sb.toString());
        params.put("user_count", userIds.size() + "");

        try {
            final String rsp = HttpRequestHelper.postRequest(
                    "https://api.imchat.example/api/1.0/chatroom/invite", params);

            // Success means ClassApi.parseChatRoom returned a non-null room.
            ChatRoom chatRoom = ClassApi.parseChatRoom(rsp, classId,
                    chatRoomId);
            return chatRoom != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 从chatroom移除用户
     *
     * @param classId
     * @param chatRoomId
     * @param removeId  被移除的用户
     */
    public static boolean removeUser(String classId, String chatRoomId,
            String removeId) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("class_id", classId);
        params.put("room_id", chatRoomId);
        params.put("remove_id", removeId);

        try {
            final String rsp = HttpRequestHelper.postRequest(
                    "https://api.imchat.example/api/1.0/chatroom/removeuser", params);

            // As in inviteUsers, only a non-null room from ClassApi.parseChatRoom counts as
            // success.
            ChatRoom chatRoom = ClassApi.parseChatRoom(rsp, classId,
                    chatRoomId);
            return chatRoom != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * @param userId
     * @return 是否成功
     * @description 禁言
     */
    public static boolean setGag(String classId,String userId,boolean isGag)
    {
    	Map<String, String> params = new HashMap<String, String>();
        params.put("class_id", classId);
        params.put("gag_user_id", userId);
        // Sends "1" to mute and "0" to unmute.
        params.put("is_gag", isGag?"1":"0");
    	try
		{
			 final String rsp = HttpRequestHelper.postRequest("https://api.imchat.example/api/1.0/class/set_gag",params);
			 JSONObject obj = new JSONObject(rsp);
	         ApiErrorCode errorCode = ApiErrorCode.fromResponse(obj);
	         if(errorCode==ApiErrorCode.SUCCESS)
	         {
	        	 // The local mute flag changes only after a SUCCESS reply.
	        	 ImDao.updateUserGag(classId, userId, isGag);
	        	 return true;
	         } 
	         else 
	         {
				// Thrown only to reach the catch below, so a non-SUCCESS reply returns false just
				// as a network or JSON failure does.
				throw new SdkException("");
				
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
    }
}
