/*
 * Finishes a chat image send after the upload succeeds. It settles the final key from the server's
 * returned name and refreshes cache copies if that name changed. It then renames the local file
 * after the key's cache name and tells the media scanner. Last, it sends the XMPP message and
 * stores it with a notice, using the file, name, suffix and message supplied by
 * ImageUploadCallback.
 */
package com.sytalor.im.view;

import android.net.Uri;

import com.sytalor.im.db.ImDao;
import com.sytalor.im.db.MessageDao;
import com.sytalor.im.db.NoticeDao;
import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.model.Notice;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.base.BitmapCache;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.Toaster;
import com.sytalor.im.sdk.image3.IoUtils;
import com.sytalor.im.sdk.image.CacheKeyUtils;
import com.sytalor.im.util.ActivityNavigator;

import java.io.File;

import org.json.JSONObject;

class SendImageTask extends BaseTask {

	final ImageUploadCallback callback;
	final JSONObject json;

	SendImageTask(ImageUploadCallback callback, JSONObject json) {
		this.callback = callback;
		this.json = json;
	}

	@Override
	public void execute() {
		// A missing "name" yields an empty string, which differs from any non-empty fileName and
		// so takes the copy branch below.
		String remoteName = json.optString("name", "");
		String newKey = null;
		// When the server renamed the file, the cache gets copies under the new key and key plus
		// suffix and the message content switches to it; otherwise the key is built from the local
		// fileName and the content is left as it was.
		if (!remoteName.equals(callback.fileName)) {
			newKey = "http://img.chatapp.example/" + remoteName;
			// 按新键值复制到缓存
			BitmapCache cache = BitmapCache.getInstance();
			IoUtils.copyFile(callback.file, cache.getFile(newKey));
			IoUtils.copyFile(callback.file,
					cache.getFile(newKey + callback.suffix));
			callback.message.setContent(newKey);
		} else {
			newKey = "http://img.chatapp.example/" + callback.fileName;
		}
		String name = callback.file.getName();
		// ext keeps the dot, so "a.jpg" gives ".jpg"; a name with no dot makes lastIndexOf return
		// -1 and substring throw.
		String ext = name.substring(name.lastIndexOf("."));
		// 按缓存键重命名原文件
		File renamed = new File(callback.file.getParent() + "/"
				+ CacheKeyUtils.cacheKey(newKey) + ext);
		callback.file.renameTo(renamed);
		// The media scanner is given the renamed path.
		Uri uri = Uri.fromFile(renamed);
		Toaster.notifyMediaScanner(callback.view.getContext(), uri);
		Object chatObj = callback.message.getChatObj();
		org.jivesoftware.smack.packet.Message request = new org.jivesoftware.smack.packet.Message();
		request.setBody(callback.message.getContent());
		// Group chats are detected by type; anything else is cast to a one-to-one Chat.
		if (chatObj instanceof org.jivesoftware.smackx.muc.MultiUserChat) {
			request.setType(org.jivesoftware.smack.packet.Message.Type.groupchat);
		} else {
			request.setType(org.jivesoftware.smack.packet.Message.Type.chat);
		}
		request.setFrom(callback.message.getMsgFrom());
		request.setTo(callback.message.getMsgTo());
		request.setProperty("message_type", Integer.valueOf(callback.message.getMsgType()));
		request.setProperty("message_time", Long.valueOf(System.currentTimeMillis()));
		try {
			if (chatObj instanceof org.jivesoftware.smackx.muc.MultiUserChat) {
				((org.jivesoftware.smackx.muc.MultiUserChat) chatObj).sendMessage(request);
			} else {
				((org.jivesoftware.smack.Chat) chatObj).sendMessage(request);
			}
			// Send status is SEND_SUCCESS on success and SEND_ERROR on any exception; either way
			// the finally block stores the message and its notice.
			callback.message.setSendStatus(IMMessage.SEND_SUCCESS);
		} catch (Exception e) {
			// The toast is shown straight from this task rather than posted to the view.
			ActivityNavigator.showToast("发送失败");
			callback.message.setSendStatus(IMMessage.SEND_ERROR);
		} finally {
			// Stored after success or failure alike; the notice records the chat partner as sender
			// and the image label as text.
			long id = MessageDao.insertMessage(callback.message);
			callback.message.setId(id);
			Notice notice = new Notice();
			String localPart = ImageSizeUtil.getLocalPart(callback.message.getMsgTo());
			// The recipient's local part must hold at least one underscore, or parts[1] throws.
			String[] parts = localPart.split("_");
			// "abc_42" splits into "abc" and "42" for the user or room lookup; only the first two
			// parts are used, and rooms never get an avatar.
			if (org.jivesoftware.smack.packet.Message.Type.chat == request.getType()) {
				User user = ImDao.getUser(parts[0], parts[1]);
				if (user != null) {
					notice.setAvatar(user.getAvatar());
					notice.setTitle(user.getShowName());
				} else {
					notice.setAvatar("");
				}
			} else {
				ChatRoom room = ImDao.getChatRoom(parts[0], parts[1]);
				if (room != null) {
					notice.setTitle(room.getRoomName());
				}
				notice.setAvatar("");
			}
			notice.setFrom(callback.message.getMsgTo());
			notice.setTo(callback.message.getMsgFrom());
			notice.setContent("[图片]");
			notice.setNoticeTime(callback.message.getMsgTime());
			notice.setNoticeType(callback.message.getChatType());
			id = NoticeDao.saveOrUpdateNotice(notice);
			notice.setId(id);
		}
	}

}
