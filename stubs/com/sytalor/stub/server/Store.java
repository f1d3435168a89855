package com.sytalor.stub.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Part of the stand-in for the app's server (see StubServer): everything it keeps, in memory.
 * Tests read it through StubServer.store(); lock it (synchronized) while reading.
 */
public final class Store {
	/** An account: phone, password digest (as the app sends it), profile and settings. */
	public static final class User {
		public String id, phone, nickname = "", password, avatar = "", sign = "";
		/** Switches 1..5 of user/switch_notify (index 0 unused); 1 = on. */
		public final int[] notify = {0, 1, 1, 1, 1, 1};
		public boolean chatOn = true, shutPhone;
		public String chatWeek = "1:2:3:4:5:6:7", chatStart = "00:00", chatEnd = "23:59";
		/** Actions that earn experience (posts, comments, diggs). */
		public int exp;
	}

	/** A user's place in a class: teacher (role 1 creator, 2 other) or parent (role 0). */
	public static final class Member {
		public String userId, tags = "", userName = "";
		public int roleId;
		public long stuId;
		public boolean gag;
		/** False while a join application waits for a teacher. */
		public boolean joined;

		public boolean isTeacher() {
			return roleId >= 1 && roleId <= 10;
		}
	}

	/** A chat room of a class. Room "0" is the whole class; its members are the class's. */
	public static final class Room {
		public String id, name = "", notice = "", creatorId;
		public final Set<String> members = new LinkedHashSet<String>(), quiet = new HashSet<String>();
	}

	public static final class SchoolClass {
		public String id, name, schoolName, avatar = "", background = "", modules = "", mixkey, creatorId;
		public boolean open, verified = true;
		/** 1 = anyone joins, 2 = a teacher approves, 3 = nobody may join. */
		public int joinConfirmType = 1;
		/** hash_code of contact/list: grows with every change of members, rooms or settings. */
		public int version = 1;
		public int smsLeft = 100;
		/** Org (group) the class belongs to, for org/list; 0 = none. */
		public long groupId;
		public final Map<String, Member> members = new LinkedHashMap<String, Member>();
		public final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
		public int nextRoom = 1;

		public String displayName() {
			return schoolName + name;
		}

		/** Joined members only. */
		public List<Member> joined() {
			List<Member> list = new ArrayList<Member>();
			for (Member m : members.values()) if (m.joined) list.add(m);
			return list;
		}

		public Member member(String userId) {
			Member m = members.get(userId);
			return m != null && m.joined ? m : null;
		}

		/** Room members: for room "0" every joined member. */
		public Set<String> roomMembers(Room room) {
			if (!"0".equals(room.id)) return room.members;
			Set<String> ids = new LinkedHashSet<String>();
			for (Member m : joined()) ids.add(m.userId);
			return ids;
		}
	}

	/** An invitation by phone; status 0 waiting, 1 joined, -1 refused. */
	public static final class Invite {
		public String classId, phone, inviterId;
		public int status;
	}

	public static final class Comment {
		public String id, userId, content;
		public long time;
	}

	/** A class status (post). toUsers null means the whole class. */
	public static final class Status {
		public String msgId, classId, userId, content;
		public int scope, sType, msgType;
		public boolean sendSms;
		public List<Object> attachments = new ArrayList<Object>();
		public List<String> toUsers;
		public long time;
		public final Set<String> readers = new HashSet<String>(), diggs = new LinkedHashSet<String>(),
				receipts = new LinkedHashSet<String>();
		public final List<Comment> comments = new ArrayList<Comment>();
	}

	public static final class PublicAccount {
		public String id, name, nameCode, info = "", avatar = "";
		public final Set<String> followers = new HashSet<String>();
	}

	/** A school (type 1, parentId 0) or a group of a school (type 2), in a region block. */
	public static final class Org {
		public long id, blockId, parentId;
		public int type;
		public String shortName, fullName;
	}

	/** A news article; comments and diggs name it with item_type 2. */
	public static final class News {
		public String id, title, link, cover = "";
		public long time;
		public final Set<String> diggs = new LinkedHashSet<String>();
		public final List<Comment> comments = new ArrayList<Comment>();
	}

	/** An uploaded file, served back by key. */
	public static final class Upload {
		public String key, mime;
		public byte[] bytes;
	}

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	/** Live access tokens and the user each belongs to. */
	public final Map<String, String> tokens = new HashMap<String, String>();
	/** SMS codes not yet used, by phone; lastSms keeps the last one sent to each phone. */
	public final Map<String, String> smsCodes = new HashMap<String, String>(), lastSms = new HashMap<String, String>();
	public final Map<String, SchoolClass> classes = new LinkedHashMap<String, SchoolClass>();
	public final List<Invite> invites = new ArrayList<Invite>();
	/** Statuses by msg_id; the ids have one length, so their order is the posting order. */
	public final TreeMap<String, Status> statuses = new TreeMap<String, Status>();
	public final Map<String, PublicAccount> publicAccounts = new LinkedHashMap<String, PublicAccount>();
	public final List<Org> orgs = new ArrayList<Org>();
	public final Map<String, News> news = new LinkedHashMap<String, News>();
	public final Map<String, Upload> uploads = new HashMap<String, Upload>();
	/** Upload tokens issued, with the file type each is for. */
	public final Map<String, String> upTokens = new HashMap<String, String>();
	public final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();

	final SecureRandom random = new SecureRandom();
	private long nextUser = 10001, nextClass = 100001, nextStatus = 100000001, nextComment = 1, nextStu = 1,
			nextPublic = 90001, nextOrg = 1, nextNews = 1;

	public User userByPhone(String phone) {
		for (User u : users.values()) if (u.phone.equals(phone)) return u;
		return null;
	}

	/** The user whose live token this is, or null. */
	User userByToken(String userId, String token) {
		String owner = token == null ? null : tokens.get(token);
		return owner != null && owner.equals(userId) ? users.get(owner) : null;
	}

	public User newUser(String phone, String nickname) {
		User u = new User();
		u.id = String.valueOf(nextUser++);
		u.phone = phone;
		u.nickname = nickname == null ? "" : nickname;
		users.put(u.id, u);
		return u;
	}

	String newToken(User u) {
		String token = hex(16);
		tokens.put(token, u.id);
		return token;
	}

	public SchoolClass newClass(String name, String schoolName, User creator) {
		SchoolClass k = new SchoolClass();
		k.id = String.valueOf(nextClass++);
		k.name = name;
		k.schoolName = schoolName == null ? "" : schoolName;
		k.creatorId = creator.id;
		k.mixkey = hex(8);
		Room all = new Room();
		all.id = "0";
		k.rooms.put(all.id, all);
		classes.put(k.id, k);
		return k;
	}

	public Member newMember(SchoolClass k, String userId, int roleId) {
		Member m = new Member();
		m.userId = userId;
		m.roleId = roleId;
		m.stuId = nextStu++;
		k.members.put(userId, m);
		return m;
	}

	public Room newRoom(SchoolClass k, String creatorId) {
		Room r = new Room();
		r.id = String.valueOf(k.nextRoom++);
		r.creatorId = creatorId;
		k.rooms.put(r.id, r);
		return r;
	}

	public Status newStatus(SchoolClass k, User author) {
		Status s = new Status();
		s.msgId = String.valueOf(nextStatus++);
		s.classId = k.id;
		s.userId = author.id;
		s.time = System.currentTimeMillis();
		statuses.put(s.msgId, s);
		return s;
	}

	Comment newComment(List<Comment> comments, User author, String content) {
		Comment c = new Comment();
		c.id = String.valueOf(nextComment++);
		c.userId = author.id;
		c.content = content;
		c.time = System.currentTimeMillis();
		comments.add(c);
		return c;
	}

	Invite invite(String classId, String phone) {
		for (Invite i : invites) if (i.classId.equals(classId) && i.phone.equals(phone) && i.status >= 0) return i;
		return null;
	}

	/** Adds a public account (tests, or whoever runs the server, make them). */
	public synchronized PublicAccount addPublicAccount(String name, String info) {
		PublicAccount p = new PublicAccount();
		p.id = String.valueOf(nextPublic++);
		p.name = name;
		p.nameCode = p.id;
		p.info = info == null ? "" : info;
		publicAccounts.put(p.id, p);
		return p;
	}

	/** Adds a school (parentId 0) or a group of the school parentId, in a region block. */
	public synchronized Org addOrg(long blockId, long parentId, String name) {
		Org o = new Org();
		o.id = nextOrg++;
		o.blockId = blockId;
		o.parentId = parentId;
		o.type = parentId == 0 ? 1 : 2;
		o.shortName = name;
		o.fullName = name;
		orgs.add(o);
		return o;
	}

	/** Adds a news article (tests, or whoever runs the server, publish them). */
	public synchronized News addNews(String title, String link) {
		News n = new News();
		n.id = String.valueOf(nextNews++);
		n.title = title;
		n.link = link;
		n.time = System.currentTimeMillis();
		news.put(n.id, n);
		return n;
	}

	String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}
}
