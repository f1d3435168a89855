package com.sytalor.stub.server;

import java.util.ArrayList;
import java.util.List;

/** Test fixtures for the feed jobs: classes, members and posts put into the stand-in's store. */
public final class FeedSeed {

	private FeedSeed() {
	}

	/** A class made by a teacher (role 1); answers its id. */
	public static String newClass(String name, String teacherId, String teacherName) {
		Store store = com.sytalor.im.Host.backend().store();
		synchronized (store) {
			Store.SchoolClass k = store.newClass(name, "", store.users.get(teacherId));
			Store.Member m = store.newMember(k, teacherId, 1);
			m.userName = teacherName;
			m.joined = true;
			return k.id;
		}
	}

	/** Adds a joined member: role 0 a parent, 2 a teacher. */
	public static void join(String classId, String userId, int roleId, String userName, String tags) {
		Store store = com.sytalor.im.Host.backend().store();
		synchronized (store) {
			Store.Member m = store.newMember(store.classes.get(classId), userId, roleId);
			m.userName = userName;
			m.tags = tags;
			m.joined = true;
			store.classes.get(classId).version++;
		}
	}

	/**
	 * A post of the feed (scope 3, or 4 for the parent feed) made at time; toUsers null for the whole
	 * class; attachments as the app posts them ({msg_type, url, duration} or {msg_type 4, title, link, thumb}).
	 */
	public static String post(String classId, String userId, int scope, String content, long time, List<String> toUsers,
			Object... attachments) {
		Store store = com.sytalor.im.Host.backend().store();
		synchronized (store) {
			Store.Status s = store.newStatus(store.classes.get(classId), store.users.get(userId));
			s.scope = scope;
			s.sType = 1;
			s.msgType = 1;
			s.content = content;
			s.time = time;
			s.toUsers = toUsers == null ? null : new ArrayList<String>(toUsers);
			for (Object a : attachments) {
				s.attachments.add(a);
			}
			if (attachments.length > 0) {
				s.msgType = ((Number) ((java.util.Map<?, ?>) attachments[0]).get("msg_type")).intValue();
			}
			return s.msgId;
		}
	}

	/** A file in the media store, served at /key. */
	public static void upload(String key, String mime, byte[] bytes) {
		Store store = com.sytalor.im.Host.backend().store();
		synchronized (store) {
			Store.Upload u = new Store.Upload();
			u.key = key;
			u.mime = mime;
			u.bytes = bytes;
			store.uploads.put(key, u);
		}
	}
}
