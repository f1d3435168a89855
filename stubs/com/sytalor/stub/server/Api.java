package com.sytalor.stub.server;

import static com.sytalor.stub.server.Json.obj;

import com.sytalor.stub.server.Store.Comment;
import com.sytalor.stub.server.Store.Invite;
import com.sytalor.stub.server.Store.Member;
import com.sytalor.stub.server.Store.News;
import com.sytalor.stub.server.Store.Org;
import com.sytalor.stub.server.Store.PublicAccount;
import com.sytalor.stub.server.Store.Room;
import com.sytalor.stub.server.Store.SchoolClass;
import com.sytalor.stub.server.Store.Status;
import com.sytalor.stub.server.Store.User;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the app's server (see StubServer): one handler per path of the HTTP
 * API the app calls, routed on the path alone. Every call but the open ones must carry a live
 * user_id + access_token, else 11002. Passwords arrive as the app's digest (MD5 hex of the text)
 * and are kept as sent; user/check_password sends the plain text and is compared by its MD5.
 * JSON values inside parameters may come URL-encoded once more (the app's encode); both are read.
 * Texts inside XMPP notices (notify_type 1, 2) are URL-encoded JSON, as the app decodes them.
 */
final class Api {
	static final int PARAM_ERROR = 10001, LOGIN_ERROR = 11001, TOKEN_EXPIRED = 11002, DUPLICATE_INVITE = 11004,
			HAS_ATTENTION = 11005, VCODE_ERROR = 12001, NEED_VERIFY = 12002, HAS_REGISTER = 12004,
			HAS_NOT_REGISTER = 12005, DISPLAY_ERROR = 20001;
	/** Classes one account may create before it needs verification. */
	static final int CLASS_LIMIT = 10;
	static final int PAGE = 20;
	/** item_type of a news article in comments and diggs. */
	static final String NEWS = "2";

	interface Handler {
		Object handle(Call c) throws ApiError;
	}

	static final class ApiError extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** One request: its parameters, and the user its token names (null on open paths). */
	static final class Call {
		final Map<String, String> params;
		User user;

		Call(Map<String, String> params) {
			this.params = params;
		}

		String p(String key) {
			return params.get(key);
		}

		String req(String key) throws ApiError {
			String v = params.get(key);
			if (v == null || v.isEmpty()) throw new ApiError(PARAM_ERROR, "参数错误：" + key);
			return v;
		}
	}

	private final Store store;
	private final XmppPush push;
	private final StubServer server;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Set<String> open = new HashSet<String>();

	Api(StubServer server) {
		this.server = server;
		this.store = server.store;
		this.push = server.push;
		// account service
		open("/account/v1/passport/login.json", this::login);
		on("/account/v1/passport/logout.json", this::logout);
		on("/account/v1/passport/updateClientToken.json", this::updateClientToken);
		open("/account/v1/user/register.json", this::register);
		open("/account/v1/user/checkPhone.json", this::checkPhone);
		on("/account/v1/user/update_password.json", this::updatePassword);
		on("/account/v1/user/grade_info.json", this::gradeInfo);
		// api/1.0
		open("/api/1.0/passport/get_reg_code", this::getRegCode);
		open("/api/1.0/passport/active_login", this::activeLogin);
		open("/api/1.0/passport/register", this::registerInClass);
		open("/api/1.0/org/list", this::orgList);
		on("/api/1.0/user/check_password", this::checkPassword);
		on("/api/1.0/user/update_nickname", c -> done(c.user.nickname = c.req("nickname")));
		on("/api/1.0/user/update_phone", this::updatePhone);
		on("/api/1.0/user/update_sign", c -> done(c.user.sign = c.req("username")));
		on("/api/1.0/user/update_avatar", c -> done(c.user.avatar = c.req("avatar_url")));
		on("/api/1.0/user/get_uptoken", this::getUptoken);
		on("/api/1.0/user/sms_limit", c -> obj("count", joinedClass(c).smsLeft));
		on("/api/1.0/user/my_invite_list", this::myInviteList);
		on("/api/1.0/user/update_role_name", c -> done(myStudent(c).tags = c.req("role_name")));
		on("/api/1.0/user/update_student_name", c -> done(myStudent(c).userName = c.req("new_name")));
		on("/api/1.0/user/update_teacher_name", this::updateTeacherName);
		on("/api/1.0/user/switch_notify", this::switchNotify);
		on("/api/1.0/user/get_notify_settings", this::notifySettings);
		on("/api/1.0/chatroom/create", this::createRoom);
		on("/api/1.0/chatroom/get", c -> roomJson(joinedClass(c), myRoom(c), c.user));
		on("/api/1.0/chatroom/leave", this::leaveRoom);
		on("/api/1.0/chatroom/invite", this::inviteToRoom);
		on("/api/1.0/chatroom/removeuser", this::removeFromRoom);
		on("/api/1.0/chatroom/quiet", this::quietRoom);
		on("/api/1.0/chatroom/rename", c -> done(changed(c).name = c.req("room_name")));
		on("/api/1.0/class/set_notice", c -> done(changed(c).notice = c.p("notice") == null ? "" : c.p("notice")));
		on("/api/1.0/class/set_gag", this::setGag);
		on("/api/1.0/class/update_avatar", c -> done(changed(teacherOf(c)).avatar = c.req("avatar_url")));
		on("/api/1.0/class/update_background", c -> done(changed(teacherOf(c)).background = c.req("background")));
		on("/api/1.0/class/my_class", this::myClasses);
		on("/api/1.0/statuses/post", this::postStatus);
		on("/api/1.0/statuses/list2", c -> listStatuses(c, joinedClass(c), 3, c.p("list_type")));
		on("/api/1.0/statuses/list", c -> listStatuses(c, joinedClass(c), 4, null));
		on("/api/1.0/statuses/delete", this::deleteStatus);
		on("/api/1.0/statuses/nlatest", this::newestStatuses);
		on("/api/1.0/comment/post", this::postComment);
		on("/api/1.0/comment/delete", this::deleteComment);
		on("/api/1.0/comment/list", this::listComments);
		on("/api/1.0/news/info", c -> obj("is_digg", newsOf(c).diggs.contains(c.user.id) ? 1 : 0,
				"digg_count", newsOf(c).diggs.size(), "comment_count", newsOf(c).comments.size()));
		on("/api/1.0/digg/do", c -> diggsOf(c).add(c.user.id) ? earn(c) : null);
		on("/api/1.0/digg/cancel", c -> done(diggsOf(c).remove(c.user.id)));
		on("/api/1.0/digg/receive", c -> done(diggOf(c).receipts.add(c.user.id)));
		on("/api/1.0/feedback/post", this::feedback);
		// api v1, v2, paccount, statuses (legacy)
		on("/api/v2/class/getClassList", this::classList);
		on("/api/v1/class/get", c -> classJson(classOf(c), c.user));
		on("/api/v1/class/refuse_invite", this::refuseInvite);
		on("/api/v1/user/my_invite_list", this::myInviteList);
		on("/api/v1/class/check_mixkey", this::checkMixkey);
		on("/api/v1/contact/list", this::contactList);
		on("/api/v1/user/get_friend_info", this::friendInfo);
		on("/api/paccount/get", this::publicAccount);
		on("/api/paccount/attention", this::follow);
		on("/api/paccount/cancel", c -> done(publicOf(c, "broaduser_id").followers.remove(c.user.id)));
		on("/api/v1/teacher/delparent", this::deleteParent);
		on("/api/statuses/list", c -> listStatuses(c, c.p("class_id") == null || c.p("class_id").isEmpty() ? null : joinedClass(c), 3, null));
		on("/api/statuses/post", this::postToClasses);
		on("/api/v1/statuses/post", this::postToClasses);
		on("/api/v1/class/accept_join", this::acceptJoin);
		on("/api/v1/user/batch_invite", this::batchInvite);
		on("/api/v1/class/mixurl", c -> obj("url", mixUrl(joinedOrInvited(c))));
		on("/api/v1/teacher/updateChatSchedule", this::updateChatSchedule);
		on("/api/v1/teacher/getChatSchedule", c -> obj("is_chat_switch_on", c.user.chatOn ? 1 : 0,
				"allow_to_chat_week", c.user.chatWeek, "start_chat_time", c.user.chatStart, "end_chat_time", c.user.chatEnd));
		on("/api/v1/teacher/updateClassInfo", this::updateClassInfo);
		on("/api/v1/teacher/getShutPhoneFlag", c -> obj("is_shut_phone_number", c.user.shutPhone ? 1 : 0));
		on("/api/v1/teacher/updateShutPhoneFlag", c -> done(c.user.shutPhone = "1".equals(c.req("is_shut_phone_number"))));
		on("/api/v1/class/join", this::joinClass);
		on("/api/v1/class/create", this::createClass);
		on("/api/v1/class/exit", this::exitClass);
	}

	private void on(String path, Handler handler) {
		handlers.put(path, handler);
	}

	private void open(String path, Handler handler) {
		handlers.put(path, handler);
		open.add(path);
	}

	boolean has(String path) {
		return handlers.containsKey(path);
	}

	/** Runs the handler of path: {err_code 0, err_msg "", data} or {err_code, err_msg}. */
	String call(String path, Map<String, String> params) {
		synchronized (store) {
			try {
				Call c = new Call(params);
				if (!open.contains(path)) {
					c.user = store.userByToken(params.get("user_id"), params.get("access_token"));
					if (c.user == null) throw new ApiError(TOKEN_EXPIRED, "token 失效");
				}
				Object data = handlers.get(path).handle(c);
				// Handlers that only change state answer "ok".
				return Json.write(obj("err_code", 0, "err_msg", "", "data", data == null ? "ok" : data));
			} catch (ApiError e) {
				return Json.write(obj("err_code", e.code, "err_msg", e.getMessage()));
			}
		}
	}

	/** For mod_class_chat: the members of a room as "1,2,3", or null if user_id may not post there. */
	String roomMembers(Map<String, String> params) {
		synchronized (store) {
			SchoolClass k = store.classes.get(params.get("class_id"));
			Member m = k == null ? null : k.member(params.get("user_id"));
			Room r = k == null ? null : k.rooms.get(params.get("room_id"));
			if (m == null || m.gag || r == null || !k.roomMembers(r).contains(m.userId)) return null;
			return String.join(",", k.roomMembers(r));
		}
	}

	/** For handlers that only change state: their data is "ok". */
	private static Object done(Object changedValue) {
		return null;
	}

	// ---- accounts

	private Object loginAnswer(User u) {
		return obj("access_token", store.newToken(u),
				"user_info", obj("user_id", u.id, "nick_name", u.nickname, "avatar_url", u.avatar),
				"xmpp_info", obj("ip", push.host, "port", push.port, "domain", push.domain));
	}

	private User newUser(String phone, String nickname) {
		User u = store.newUser(phone, nickname);
		push.drain(u.id);
		return u;
	}

	private Object login(Call c) throws ApiError {
		User u = store.userByPhone(c.req("phone"));
		if (u == null) throw new ApiError(HAS_NOT_REGISTER, "该手机号未注册");
		if (u.password == null || !u.password.equals(c.req("password"))) throw new ApiError(LOGIN_ERROR, "密码错误");
		return loginAnswer(u);
	}

	private Object logout(Call c) {
		store.tokens.remove(c.p("access_token"));
		return null;
	}

	private Object updateClientToken(Call c) {
		store.tokens.remove(c.p("access_token"));
		return obj("token", store.newToken(c.user));
	}

	private Object register(Call c) throws ApiError {
		String phone = c.req("phone");
		if (store.userByPhone(phone) != null) throw new ApiError(HAS_REGISTER, "该手机号已注册");
		useCode(phone, c.req("checkcode"));
		return loginAnswer(newUser(phone, c.p("nickname")));
	}

	/** Never 0: 12004 registered, 12005 not. */
	private Object checkPhone(Call c) throws ApiError {
		if (store.userByPhone(c.req("phone")) != null) throw new ApiError(HAS_REGISTER, "该手机号已注册");
		throw new ApiError(HAS_NOT_REGISTER, "该手机号未注册");
	}

	private Object updatePassword(Call c) throws ApiError {
		c.user.password = c.req("password");
		return null;
	}

	/** Grades grow with experience; a star is a grade, a moon four stars, a sun four moons. */
	private Object gradeInfo(Call c) {
		int exp = c.user.exp, grade = 1 + exp / 10;
		return obj("exp", exp, "grade", grade, "sun", grade / 16, "moon", grade % 16 / 4, "star", grade % 4, "coin", exp);
	}

	private Object earn(Call c) {
		c.user.exp++;
		return null;
	}

	private Object getRegCode(Call c) throws ApiError {
		String phone = c.req("phone");
		boolean known = store.userByPhone(phone) != null;
		if ("register".equals(c.p("code_type")) && known) throw new ApiError(HAS_REGISTER, "该手机号已注册");
		if ("forgetpwd".equals(c.p("code_type")) && !known) throw new ApiError(HAS_NOT_REGISTER, "该手机号未注册");
		String code = String.format("%06d", store.random.nextInt(1000000));
		server.sms(phone, "验证码 " + code, code);
		return null;
	}

	private void useCode(String phone, String code) throws ApiError {
		if (!code.equals(store.smsCodes.get(phone))) throw new ApiError(VCODE_ERROR, "验证码输入有误");
		store.smsCodes.remove(phone);
	}

	private Object activeLogin(Call c) throws ApiError {
		String phone = c.req("phone");
		User u = store.userByPhone(phone);
		if (u == null) throw new ApiError(HAS_NOT_REGISTER, "该手机号未注册");
		useCode(phone, c.req("code"));
		return loginAnswer(u);
	}

	/** passport/register: account, password and a place in the class picked from org/list. */
	private Object registerInClass(Call c) throws ApiError {
		String phone = c.req("phone");
		if (store.userByPhone(phone) != null) throw new ApiError(HAS_REGISTER, "该手机号已注册");
		SchoolClass k = store.classes.get(c.p("class_id"));
		if (k == null) throw new ApiError(PARAM_ERROR, "班级不存在");
		useCode(phone, c.req("code"));
		User u = newUser(phone, c.p("stu_name"));
		u.password = c.req("password");
		// role_id is the parent's relation (the app's parent_roles_id): who registers here is a parent.
		Member m = store.newMember(k, u.id, 0);
		m.userName = c.p("stu_name") == null ? "" : c.p("stu_name");
		m.tags = "家长";
		changed(k);
		m.joined = true;
		return loginAnswer(u);
	}

	private Object checkPassword(Call c) throws ApiError {
		if (!md5(c.req("password")).equals(c.user.password)) throw new ApiError(LOGIN_ERROR, "密码错误");
		return null;
	}

	private Object updatePhone(Call c) throws ApiError {
		String phone = c.req("new_phone");
		User other = store.userByPhone(phone);
		if (other != null && other != c.user) throw new ApiError(HAS_REGISTER, "该手机号已注册");
		c.user.phone = phone;
		return null;
	}

	/** A Qiniu-style upload token "stub:<sign>:<base64 {scope, deadline}>", valid one hour. */
	private Object getUptoken(Call c) {
		String type = c.p("type") == null ? "image" : c.p("type");
		String policy = Json.write(obj("scope", "im-" + type, "deadline", System.currentTimeMillis() / 1000 + 3600));
		String token = "stub:" + store.hex(10) + ":"
				+ Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
		store.upTokens.put(token, type);
		return token;
	}

	private Object switchNotify(Call c) throws ApiError {
		int type = Integer.parseInt(c.req("notify_type"));
		if (type < 1 || type > 5) throw new ApiError(PARAM_ERROR, "参数错误：notify_type");
		c.user.notify[type] = "1".equals(c.req("s")) ? 1 : 0;
		return null;
	}

	private Object notifySettings(Call c) {
		Map<String, Object> data = obj();
		for (int i = 1; i <= 5; i++) data.put(String.valueOf(i), c.user.notify[i]);
		return data;
	}

	private Object updateChatSchedule(Call c) throws ApiError {
		User u = c.user;
		u.chatOn = "1".equals(c.req("is_chat_switch_on"));
		if (u.chatOn) {
			u.chatWeek = c.req("allow_to_chat_week");
			u.chatStart = c.req("start_chat_time");
			u.chatEnd = c.req("end_chat_time");
		}
		for (SchoolClass k : store.classes.values()) if (k.member(u.id) != null) changed(k);
		return null;
	}

	private Object feedback(Call c) throws ApiError {
		store.feedback.add(obj("user_id", c.user.id, "content", c.req("content"), "device_model", c.p("device_model"),
				"sys_version", c.p("sys_version"), "network_type", c.p("network_type"), "time", System.currentTimeMillis()));
		return null;
	}

	// ---- classes

	private SchoolClass classOf(Call c) throws ApiError {
		SchoolClass k = store.classes.get(c.req("class_id"));
		if (k == null) throw new ApiError(PARAM_ERROR, "班级不存在");
		return k;
	}

	/** The class of class_id, which the caller must have joined. */
	private SchoolClass joinedClass(Call c) throws ApiError {
		SchoolClass k = classOf(c);
		if (k.member(c.user.id) == null) throw new ApiError(DISPLAY_ERROR, "你不在该班级中");
		return k;
	}

	/** The class of class_id, which the caller must have joined or be invited to (the invitee's class card). */
	private SchoolClass joinedOrInvited(Call c) throws ApiError {
		SchoolClass k = classOf(c);
		if (k.member(c.user.id) == null && store.invite(k.id, c.user.phone) == null) throw new ApiError(DISPLAY_ERROR, "你不在该班级中");
		return k;
	}

	private SchoolClass teacherOf(Call c) throws ApiError {
		SchoolClass k = joinedClass(c);
		if (!k.member(c.user.id).isTeacher()) throw new ApiError(DISPLAY_ERROR, "只有老师可以这样做");
		return k;
	}

	private static SchoolClass changed(SchoolClass k) {
		k.version++;
		return k;
	}

	private String showName(Member m) {
		return m.isTeacher() ? m.userName : m.userName + m.tags;
	}

	/** A user's name in a class, or the nickname where the user has left it. */
	private String nameIn(SchoolClass k, String userId) {
		Member m = k == null ? null : k.members.get(userId);
		User u = store.users.get(userId);
		return m != null ? showName(m) : u != null ? u.nickname : "";
	}

	private Object classJson(SchoolClass k, User viewer) {
		Member m = k.members.get(viewer.id);
		return obj("class_id", k.id, "short_name", k.name, "display_name", k.displayName(), "class_name", k.name,
				"school_name", k.schoolName, "class_avatar", k.avatar, "class_background", k.background,
				"is_open", k.open ? 1 : 0, "is_v", k.verified ? 1 : 0, "modules", k.modules,
				"join_confirm_type", k.joinConfirmType, "class_type", m == null ? 2 : m.joined ? 0 : 1,
				"role_id", m == null ? 0 : m.roleId, "show_name", m == null ? "" : showName(m),
				"user_name", m == null ? "" : m.userName, "tags", m == null ? "" : m.tags);
	}

	/** Joined classes and those whose join application waits. */
	private Object classList(Call c) {
		List<Object> list = new ArrayList<Object>();
		for (SchoolClass k : store.classes.values()) if (k.members.containsKey(c.user.id)) list.add(classJson(k, c.user));
		return list;
	}

	private Object createClass(Call c) throws ApiError {
		String name = c.req("class_name");
		int made = 0;
		for (SchoolClass k : store.classes.values()) if (k.creatorId.equals(c.user.id)) made++;
		if (made >= CLASS_LIMIT) throw new ApiError(NEED_VERIFY, "未认证的老师最多创建" + CLASS_LIMIT + "个班级，请先申请认证");
		SchoolClass k = store.newClass(name, c.p("school_name"), c.user);
		Member m = store.newMember(k, c.user.id, 1);
		m.userName = c.p("user_name") == null ? c.user.nickname : c.p("user_name");
		m.tags = "其他";
		m.joined = true;
		return obj("class_id", k.id, "code", 0);
	}

	private String mixUrl(SchoolClass k) {
		return server.url() + "/class/" + k.mixkey;
	}

	/** The class of a scanned QR text: its mixurl, or the bare mixkey. */
	private SchoolClass byMixkey(String text) {
		for (SchoolClass k : store.classes.values()) {
			if (text != null && (text.equals(k.mixkey) || text.endsWith("/class/" + k.mixkey))) return k;
		}
		return null;
	}

	private Object checkMixkey(Call c) throws ApiError {
		SchoolClass k = byMixkey(c.req("mixkey"));
		if (k == null) throw new ApiError(PARAM_ERROR, "无效的班级二维码");
		return classJson(k, c.user);
	}

	/**
	 * Joins at once with an invitation, a valid QR text, an open class or join_confirm_type 1;
	 * with type 2 it files an application and tells the class's teachers; type 3 refuses.
	 */
	private Object joinClass(Call c) throws ApiError {
		SchoolClass k = classOf(c);
		User u = c.user;
		if (k.member(u.id) != null) throw new ApiError(DISPLAY_ERROR, "你已经在该班级中");
		Invite invite = store.invite(k.id, u.phone);
		boolean scanned = byMixkey(c.p("mixkey")) == k;
		boolean direct = invite != null || scanned || k.open || k.joinConfirmType == 1;
		if (!direct && k.joinConfirmType == 3) throw new ApiError(NEED_VERIFY, "该班级不允许加入");
		boolean parent = c.p("role_type") == null || "0".equals(c.p("role_type"));
		Member m = store.newMember(k, u.id, parent ? 0 : 2);
		m.tags = c.p("role_sub_name") == null ? "" : c.p("role_sub_name");
		m.userName = c.p("user_name") == null ? "" : c.p("user_name");
		if (direct) {
			m.joined = true;
			if (invite != null) invite.status = 1;
			changed(k);
			return obj("msg", "你已成功加入" + k.displayName());
		}
		for (Member t : k.joined()) {
			if (t.isTeacher()) {
				push.notice(t.userId, 2, 1, classNotice(1, showName(m) + "申请加入" + k.displayName(), k, u, u.nickname), k.id);
			}
		}
		return obj("msg", "申请已发送，请等待老师审核");
	}

	/** notify_type 2 content: 0 an invitation, 1 a join application. */
	private String classNotice(int type, String text, SchoolClass k, User about, String inviter) {
		return encode(obj("type", type, "content", text, "class_id", k.id, "user_id", about.id, "class_name", k.displayName(),
				"class_avatar", k.avatar, "invite_user_name", inviter, "invited_user_name", about.nickname,
				"school_name", k.schoolName));
	}

	/** notify_type 1 content: a system notice; sync makes the app sync its classes and contacts. */
	private String systemNotice(String title, String text) {
		return encode(obj("icon", "", "title", title, "html", text, "link", "", "btn_text", "", "sync", 1));
	}

	private static String encode(Object json) {
		return URLEncoder.encode(Json.write(json), StandardCharsets.UTF_8);
	}

	/** Answers a join application; the data is the text the app shows. */
	private Object acceptJoin(Call c) throws ApiError {
		SchoolClass k = teacherOf(c);
		String applicant = c.req("apply_user_id");
		Member m = k.members.get(applicant);
		if (m == null || m.joined) throw new ApiError(DISPLAY_ERROR, "该申请已处理");
		boolean accept = "1".equals(c.req("is_accept"));
		if (accept) {
			m.joined = true;
		} else {
			k.members.remove(applicant);
		}
		changed(k);
		push.notice(applicant, 1, 1, systemNotice(accept ? "加入班级申请已通过" : "加入班级申请未通过",
				(accept ? "你已加入" : "老师拒绝了你加入") + k.displayName()), null);
		return accept ? "已批准" : "已拒绝";
	}

	private Object batchInvite(Call c) throws ApiError {
		SchoolClass k = joinedClass(c);
		int sent = 0, repeated = 0;
		for (String phone : strings(jsonParam(c, "phone_list"))) {
			if (phone.isEmpty()) continue;
			User invitee = store.userByPhone(phone);
			if (invitee != null && k.member(invitee.id) != null) continue;
			if (store.invite(k.id, phone) != null) {
				repeated++;
				continue;
			}
			Invite i = new Invite();
			i.classId = k.id;
			i.phone = phone;
			i.inviterId = c.user.id;
			store.invites.add(i);
			sent++;
			String text = nameIn(k, c.user.id) + "邀请你加入" + k.displayName();
			if (invitee != null) {
				push.notice(invitee.id, 2, 0, classNotice(0, text, k, invitee, nameIn(k, c.user.id)), k.id);
			} else {
				server.sms(phone, text, null);
			}
		}
		if (sent == 0 && repeated > 0) throw new ApiError(DUPLICATE_INVITE, "他已经收到短信，不用再邀请我哟！");
		return null;
	}

	/** Invitations to the caller's phone that are not refused; status 1 once joined. */
	private Object myInviteList(Call c) {
		List<Object> list = new ArrayList<Object>();
		for (Invite i : store.invites) {
			SchoolClass k = store.classes.get(i.classId);
			if (!i.phone.equals(c.user.phone) || i.status < 0 || k == null) continue;
			String inviter = nameIn(k, i.inviterId);
			list.add(obj("class_id", k.id, "class_name", k.name, "content", inviter + "邀请你加入" + k.displayName(),
					"class_avatar", k.avatar, "invite_user_name", inviter, "invited_user_name", c.user.nickname,
					"school_name", k.schoolName, "is_v", k.verified ? 1 : 0, "status", k.member(c.user.id) != null ? 1 : 0));
		}
		return list;
	}

	private Object refuseInvite(Call c) throws ApiError {
		Invite i = store.invite(classOf(c).id, c.user.phone);
		if (i == null || i.status != 0) throw new ApiError(DISPLAY_ERROR, "没有待处理的邀请");
		i.status = -1;
		return null;
	}

	private Object exitClass(Call c) throws ApiError {
		SchoolClass k = classOf(c);
		if (k.members.remove(c.user.id) == null) throw new ApiError(DISPLAY_ERROR, "你不在该班级中");
		for (Room r : k.rooms.values()) r.members.remove(c.user.id);
		changed(k);
		return null;
	}

	private Object deleteParent(Call c) throws ApiError {
		SchoolClass k = teacherOf(c);
		String target = c.req("to_delete_user");
		Member m = k.member(target);
		if (m == null || m.isTeacher()) throw new ApiError(DISPLAY_ERROR, "只能删除本班家长");
		k.members.remove(target);
		for (Room r : k.rooms.values()) r.members.remove(target);
		changed(k);
		push.notice(target, 1, 1, systemNotice("你已被移出班级", "老师把你移出了" + k.displayName()), null);
		return null;
	}

	/** class_id plus one of class_name, join_confirm_type (teachers), tags, user_name (one's own). */
	private Object updateClassInfo(Call c) throws ApiError {
		SchoolClass k = joinedClass(c);
		Member me = k.member(c.user.id);
		if ((c.p("class_name") != null || c.p("join_confirm_type") != null) && !me.isTeacher()) {
			throw new ApiError(DISPLAY_ERROR, "只有老师可以修改班级信息");
		}
		if (c.p("class_name") != null) k.name = c.req("class_name");
		if (c.p("join_confirm_type") != null) k.joinConfirmType = Integer.parseInt(c.req("join_confirm_type"));
		if (c.p("tags") != null) me.tags = c.p("tags");
		if (c.p("user_name") != null) me.userName = c.req("user_name");
		changed(k);
		return null;
	}

	/** A member as contact/list and get_friend_info give it. */
	private Object contactJson(Member m) {
		User u = store.users.get(m.userId);
		return obj("user_id", m.userId, "show_name", showName(m), "role_name", m.tags, "role_id", m.roleId,
				"new_sign", u.sign, "phone", u.shutPhone ? "" : u.phone, "sex", 1, "is_gag", m.gag ? 1 : 0,
				"avatar_url", u.avatar, "user_name", m.userName, "tags", m.tags, "is_chat_switch_on", u.chatOn ? 1 : 0,
				"allow_to_chat_week", u.chatWeek, "start_chat_time", u.chatStart, "end_chat_time", u.chatEnd);
	}

	/** Always the whole book (both arrays), with the class's current hash_code. */
	private Object contactList(Call c) throws ApiError {
		SchoolClass k = joinedClass(c);
		Member me = k.member(c.user.id);
		List<Object> rooms = new ArrayList<Object>(), users = new ArrayList<Object>();
		for (Room r : k.rooms.values()) {
			boolean all = "0".equals(r.id);
			if (!k.roomMembers(r).contains(me.userId)) continue;
			rooms.add(obj("room_id", r.id, "room_name", all ? k.displayName() : r.name, "is_quiet", r.quiet.contains(me.userId) ? 1 : 0,
					"notice", r.notice, "is_gag", me.gag ? 1 : 0, "users", all ? "" : String.join(",", r.members),
					"room_avatar", all ? k.avatar : ""));
		}
		for (Member m : k.joined()) users.add(contactJson(m));
		return obj("hash_code", String.valueOf(k.version), "chatroom_list", rooms, "user_list", users);
	}

	private Object friendInfo(Call c) throws ApiError {
		Member m = joinedClass(c).member(c.req("friend_id"));
		if (m == null) throw new ApiError(DISPLAY_ERROR, "该用户不在班级中");
		return contactJson(m);
	}

	/** Joined classes with the caller's places in them; a parent's place lists the student's parents. */
	private Object myClasses(Call c) {
		List<Object> list = new ArrayList<Object>();
		for (SchoolClass k : store.classes.values()) {
			Member m = k.member(c.user.id);
			if (m == null) continue;
			Map<String, Object> place = obj("role_id", m.roleId, "role_name", m.tags, "stu_id", m.stuId,
					"stu_name", m.isTeacher() ? "" : m.userName, "subject_name", m.isTeacher() ? m.tags : "", "show_name", showName(m));
			if (!m.isTeacher()) {
				List<Object> relations = new ArrayList<Object>();
				for (Member p : k.joined()) {
					if (!p.isTeacher() && p.userName.equals(m.userName)) relations.add(obj("role_name", p.tags, "phone", store.users.get(p.userId).phone));
				}
				place.put("relations", relations);
			}
			list.add(obj("class_id", Long.parseLong(k.id), "short_name", k.name, "display_name", k.displayName(),
					"class_avatar", k.avatar, "class_background", k.background, "is_v", k.verified ? 1 : 0,
					"school_name", k.schoolName, "list", Arrays.asList(place)));
		}
		return list;
	}

	/** The caller's place with stu_id. */
	private Member myStudent(Call c) throws ApiError {
		String stuId = c.req("stu_id");
		for (SchoolClass k : store.classes.values()) {
			Member m = k.member(c.user.id);
			if (m != null && String.valueOf(m.stuId).equals(stuId)) {
				changed(k);
				return m;
			}
		}
		throw new ApiError(PARAM_ERROR, "参数错误：stu_id");
	}

	/** The app sends this class id under "class_id " (with a space). */
	private Object updateTeacherName(Call c) throws ApiError {
		SchoolClass k = store.classes.get(c.p("class_id "));
		Member m = k == null ? null : k.member(c.user.id);
		if (m == null || !m.isTeacher()) throw new ApiError(DISPLAY_ERROR, "只有本班老师可以修改");
		m.userName = c.req("new_name");
		changed(k);
		return null;
	}

	private Object setGag(Call c) throws ApiError {
		SchoolClass k = teacherOf(c);
		Member m = k.member(c.req("gag_user_id"));
		if (m == null) throw new ApiError(DISPLAY_ERROR, "该用户不在班级中");
		m.gag = "1".equals(c.req("is_gag"));
		changed(k);
		return null;
	}

	/** Schools of a region block, with their groups and the groups' classes. */
	private Object orgList(Call c) throws ApiError {
		long block = Long.parseLong(c.req("block_id"));
		List<Object> schools = new ArrayList<Object>();
		for (Org school : store.orgs) {
			if (school.type != 1 || school.blockId != block) continue;
			List<Object> groups = new ArrayList<Object>();
			for (Org g : store.orgs) {
				if (g.parentId != school.id) continue;
				List<Object> classes = new ArrayList<Object>();
				for (SchoolClass k : store.classes.values()) {
					if (k.groupId == g.id) classes.add(obj("class_id", Long.parseLong(k.id), "short_name", k.name, "full_name", k.displayName(), "parent_id", g.id));
				}
				groups.add(obj("org_id", g.id, "short_name", g.shortName, "full_name", g.fullName, "parent_id", school.id, "children", classes));
			}
			schools.add(obj("org_id", school.id, "short_name", school.shortName, "full_name", school.fullName, "children", groups));
		}
		return schools;
	}

	// ---- chat rooms

	/** The room of class_id + room_id, which the caller must be in. */
	private Room myRoom(Call c) throws ApiError {
		SchoolClass k = joinedClass(c);
		Room r = k.rooms.get(c.req("room_id"));
		if (r == null || !k.roomMembers(r).contains(c.user.id)) throw new ApiError(DISPLAY_ERROR, "你不在该讨论组中");
		return r;
	}

	/** myRoom, for a change of the room: the class's hash_code moves on. */
	private Room changed(Call c) throws ApiError {
		Room r = myRoom(c);
		changed(store.classes.get(c.p("class_id")));
		return r;
	}

	private Object roomJson(SchoolClass k, Room r, User viewer) {
		List<Object> ids = new ArrayList<Object>();
		for (String id : k.roomMembers(r)) ids.add(Long.parseLong(id));
		return obj("room_id", r.id, "room_name", "0".equals(r.id) ? k.displayName() : r.name,
				"is_quiet", r.quiet.contains(viewer.id) ? 1 : 0, "user_list", ids);
	}

	/** Ids of with_users that are members of the class. */
	private Set<String> classmates(SchoolClass k, String csv) throws ApiError {
		Set<String> ids = new LinkedHashSet<String>();
		for (String id : csv == null ? new String[0] : csv.split(",")) {
			if (id.trim().isEmpty()) continue;
			if (k.member(id.trim()) == null) throw new ApiError(DISPLAY_ERROR, "成员不在班级中：" + id);
			ids.add(id.trim());
		}
		return ids;
	}

	private Object createRoom(Call c) throws ApiError {
		SchoolClass k = joinedClass(c);
		Set<String> with = classmates(k, c.p("with_users"));
		with.remove(c.user.id);
		if (with.isEmpty()) throw new ApiError(PARAM_ERROR, "参数错误：with_users");
		Room r = store.newRoom(k, c.user.id);
		r.members.add(c.user.id);
		r.members.addAll(with);
		List<String> names = new ArrayList<String>();
		for (String id : r.members) if (names.size() < 3) names.add(nameIn(k, id));
		r.name = String.join("、", names);
		changed(k);
		return obj("room_id", r.id, "room_name", r.name);
	}

	private Object leaveRoom(Call c) throws ApiError {
		Room r = changed(c);
		if ("0".equals(r.id)) throw new ApiError(DISPLAY_ERROR, "不能退出班级群");
		r.members.remove(c.user.id);
		if (r.members.isEmpty()) store.classes.get(c.p("class_id")).rooms.remove(r.id);
		return null;
	}

	private Object inviteToRoom(Call c) throws ApiError {
		Room r = changed(c);
		SchoolClass k = store.classes.get(c.p("class_id"));
		if ("0".equals(r.id)) throw new ApiError(DISPLAY_ERROR, "班级群包含全班成员");
		r.members.addAll(classmates(k, c.p("with_users")));
		return roomJson(k, r, c.user);
	}

	/** The room's creator or a teacher may remove others. */
	private Object removeFromRoom(Call c) throws ApiError {
		Room r = changed(c);
		SchoolClass k = store.classes.get(c.p("class_id"));
		if ("0".equals(r.id) || !(c.user.id.equals(r.creatorId) || k.member(c.user.id).isTeacher())) {
			throw new ApiError(DISPLAY_ERROR, "没有权限移除成员");
		}
		r.members.remove(c.req("remove_id"));
		return roomJson(k, r, c.user);
	}

	private Object quietRoom(Call c) throws ApiError {
		Room r = changed(c);
		if ("1".equals(c.req("quiet"))) r.quiet.add(c.user.id);
		else r.quiet.remove(c.user.id);
		return null;
	}

	// ---- statuses, comments, diggs

	/** Whole-class posts, and those to a list of users, seen by the author, those users and teachers. */
	private boolean visible(Status s, User u) {
		SchoolClass k = store.classes.get(s.classId);
		Member m = k == null ? null : k.member(u.id);
		return m != null && (s.toUsers == null || s.userId.equals(u.id) || s.toUsers.contains(u.id) || m.isTeacher());
	}

	private Object statusJson(Status s, User viewer) {
		SchoolClass k = store.classes.get(s.classId);
		User author = store.users.get(s.userId);
		String toWhos = s.toUsers == null ? "@全部" : s.toUsers.contains(viewer.id) ? "@我" : "@" + s.toUsers.size() + "人";
		List<String> names = new ArrayList<String>();
		for (String id : s.toUsers == null ? new ArrayList<String>() : s.toUsers) names.add(nameIn(k, id));
		List<Object> comments = new ArrayList<Object>(), diggs = new ArrayList<Object>(), receipts = new ArrayList<Object>();
		for (Comment cm : s.comments) comments.add(obj("comment_id", cm.id, "user_id", cm.userId, "show_name", nameIn(k, cm.userId), "comment", cm.content, "time", cm.time));
		for (String id : s.diggs) diggs.add(obj("user_id", id, "show_name", nameIn(k, id)));
		for (String id : s.receipts) receipts.add(obj("user_id", id, "show_name", nameIn(k, id)));
		return obj("msg_id", s.msgId, "user_id", s.userId, "send_user_id", s.userId, "class_id", s.classId,
				"clas_name", k.displayName(), "class_name", k.displayName(), "creation_date", s.time,
				"is_private", s.toUsers == null ? 0 : 1, "read_count", s.readers.size(), "user_avatar", author.avatar,
				"show_name", nameIn(k, s.userId), "send_user_name", nameIn(k, s.userId), "to_whos", toWhos,
				"to_whos_detail", String.join("、", names), "msg_type", s.msgType, "s_type", s.sType, "content", s.content,
				"url_key", server.url() + "/status/" + s.msgId, "attachment", s.attachments, "comment_list", comments, "digg_list", diggs,
				"is_digg", s.diggs.contains(viewer.id) ? 1 : 0, "receive_list", receipts, "is_receive", s.receipts.contains(viewer.id) ? 1 : 0);
	}

	/**
	 * Newest first, PAGE at a time, older than msg_id when given; of one class (k) or of all the
	 * caller's classes. Listing marks them read by the caller.
	 */
	private Object listStatuses(Call c, SchoolClass k, int scope, String listType) {
		List<Object> list = new ArrayList<Object>();
		String before = c.p("msg_id") == null || c.p("msg_id").isEmpty() ? null : c.p("msg_id");
		for (Status s : (before == null ? store.statuses : store.statuses.headMap(before, false)).descendingMap().values()) {
			if (list.size() == PAGE) break;
			if (s.scope != scope || k != null && !k.id.equals(s.classId) || !visible(s, c.user)) continue;
			if (listType != null && !"-1".equals(listType) && !listType.equals(String.valueOf(s.sType))) continue;
			if (!s.userId.equals(c.user.id)) s.readers.add(c.user.id);
			list.add(statusJson(s, c.user));
		}
		return list;
	}

	/** A JSON parameter, sent plain or URL-encoded once more. */
	private static Object jsonParam(Call c, String key) throws ApiError {
		String v = c.p(key);
		if (v == null || v.isEmpty()) return null;
		try {
			return Json.parse(v);
		} catch (IllegalArgumentException e) {
			try {
				return Json.parse(URLDecoder.decode(v, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e2) {
				throw new ApiError(PARAM_ERROR, "参数错误：" + key);
			}
		}
	}

	private static List<String> strings(Object list) {
		List<String> out = new ArrayList<String>();
		if (list instanceof List) for (Object o : (List<?>) list) out.add(String.valueOf(o));
		return out;
	}

	private static List<Object> images(Object urls) {
		List<Object> list = new ArrayList<Object>();
		for (String url : strings(urls)) list.add(obj("msg_type", 1, "url", url));
		return list;
	}

	/** Tells the post's readers (all but its author) over XMPP (notify_type 3). */
	private void announce(Status s) {
		SchoolClass k = store.classes.get(s.classId);
		for (Member m : k.joined()) {
			if (!m.userId.equals(s.userId) && (s.toUsers == null || s.toUsers.contains(m.userId))) {
				push.notice(m.userId, 3, s.msgType, s.content.isEmpty() ? "[新动态]" : s.content, k.id);
			}
		}
		store.users.get(s.userId).exp += 2;
	}

	/** statuses/post (1.0): one class; with_users limits the readers; data.msg_id. */
	private Object postStatus(Call c) throws ApiError {
		SchoolClass k = joinedClass(c);
		Status s = store.newStatus(k, c.user);
		s.scope = Integer.parseInt(c.req("scope"));
		s.sType = c.p("s_type") == null ? 1 : Integer.parseInt(c.p("s_type"));
		s.msgType = 1;
		s.content = c.p("content") == null ? "" : c.p("content");
		s.attachments = images(jsonParam(c, "images"));
		List<String> with = strings(jsonParam(c, "with_users"));
		s.toUsers = with.isEmpty() ? null : with;
		s.sendSms = "1".equals(c.p("send_msg"));
		if (s.sendSms) k.smsLeft = Math.max(0, k.smsLeft - 1);
		announce(s);
		return obj("msg_id", s.msgId);
	}

	/**
	 * statuses/post (legacy and v1): one post per entry of to_classes, {class_id, type 1} for the
	 * whole class or {class_id, type 0, to_user}; attachment (legacy) or images (v1).
	 */
	private Object postToClasses(Call c) throws ApiError {
		Object targets = jsonParam(c, "to_classes");
		if (!(targets instanceof List) || ((List<?>) targets).isEmpty()) throw new ApiError(PARAM_ERROR, "参数错误：to_classes");
		Object attachment = jsonParam(c, "attachment");
		for (Object t : (List<?>) targets) {
			Map<?, ?> target = (Map<?, ?>) t;
			SchoolClass k = store.classes.get(String.valueOf(target.get("class_id")));
			if (k == null || k.member(c.user.id) == null) throw new ApiError(DISPLAY_ERROR, "你不在该班级中");
		}
		for (Object t : (List<?>) targets) {
			Map<?, ?> target = (Map<?, ?>) t;
			Status s = store.newStatus(store.classes.get(String.valueOf(target.get("class_id"))), c.user);
			s.scope = 3;
			s.sType = 1;
			s.msgType = c.p("msg_type") == null ? 1 : Integer.parseInt(c.p("msg_type"));
			s.content = c.p("content") == null ? "" : c.p("content");
			s.attachments = attachment instanceof List ? new ArrayList<Object>((List<?>) attachment) : images(jsonParam(c, "images"));
			s.toUsers = "1".equals(String.valueOf(target.get("type"))) ? null : strings(target.get("to_user"));
			announce(s);
		}
		return null;
	}

	/** The status of msg_id (item_id), which the caller must see. */
	private Status statusOf(Call c, String key) throws ApiError {
		Status s = store.statuses.get(c.req(key));
		if (s == null || !visible(s, c.user)) throw new ApiError(DISPLAY_ERROR, "该动态不存在");
		return s;
	}

	private Status diggOf(Call c) throws ApiError {
		return statusOf(c, "item_id");
	}

	/** By its author or a teacher of its class. */
	private Object deleteStatus(Call c) throws ApiError {
		Status s = statusOf(c, "msg_id");
		if (!s.userId.equals(c.user.id) && !store.classes.get(s.classId).member(c.user.id).isTeacher()) {
			throw new ApiError(DISPLAY_ERROR, "只能删除自己的动态");
		}
		store.statuses.remove(s.msgId);
		return null;
	}

	/** The newest status of each of the caller's classes, for scope 3 and 4. */
	private Object newestStatuses(Call c) {
		Map<String, Object> data = obj();
		for (int scope = 3; scope <= 4; scope++) {
			List<Object> list = new ArrayList<Object>();
			Set<String> seen = new HashSet<String>();
			for (Status s : store.statuses.descendingMap().values()) {
				if (s.scope == scope && visible(s, c.user) && seen.add(s.classId)) {
					list.add(obj("class_id", s.classId, "msg_id", s.msgId, "content", s.content));
				}
			}
			data.put(String.valueOf(scope), list);
		}
		return data;
	}

	/** The news article of item_id (item_type 2). */
	private News newsOf(Call c) throws ApiError {
		News n = store.news.get(c.req("item_id"));
		if (n == null) throw new ApiError(DISPLAY_ERROR, "该文章不存在");
		return n;
	}

	/** Who liked the item: a news article (item_type 2) or a status. */
	private Set<String> diggsOf(Call c) throws ApiError {
		return NEWS.equals(c.p("item_type")) ? newsOf(c).diggs : diggOf(c).diggs;
	}

	/** The comments of the item: a news article (item_type 2) or a status. */
	private List<Comment> commentsOf(Call c) throws ApiError {
		return NEWS.equals(c.p("item_type")) ? newsOf(c).comments : statusOf(c, "item_id").comments;
	}

	/** Newest first, PAGE at a time, older than the comment max_id when given. */
	private Object listComments(Call c) throws ApiError {
		List<Comment> comments = commentsOf(c);
		Status s = NEWS.equals(c.p("item_type")) ? null : statusOf(c, "item_id");
		long before = c.p("max_id") == null || c.p("max_id").isEmpty() ? Long.MAX_VALUE : Long.parseLong(c.p("max_id"));
		List<Object> list = new ArrayList<Object>();
		for (int i = comments.size() - 1; i >= 0 && list.size() < PAGE; i--) {
			Comment cm = comments.get(i);
			if (Long.parseLong(cm.id) >= before) continue;
			User u = store.users.get(cm.userId);
			list.add(obj("comment_id", cm.id, "item_type", c.p("item_type"), "item_id", c.p("item_id"), "content", cm.content,
					"creation_date", String.valueOf(cm.time), "user_id", cm.userId, "user_avatar", u.avatar,
					"user_name", s == null ? u.nickname : nameIn(store.classes.get(s.classId), cm.userId)));
		}
		return list;
	}

	private Object postComment(Call c) throws ApiError {
		Comment cm = store.newComment(commentsOf(c), c.user, c.req("content"));
		c.user.exp++;
		return obj("comment_id", cm.id);
	}

	/** By the comment's author or the status's author. */
	private Object deleteComment(Call c) throws ApiError {
		List<Comment> comments = commentsOf(c);
		String owner = NEWS.equals(c.p("item_type")) ? null : statusOf(c, "item_id").userId;
		for (Comment cm : comments) {
			if (cm.id.equals(c.req("comment_id"))) {
				if (!cm.userId.equals(c.user.id) && !c.user.id.equals(owner)) throw new ApiError(DISPLAY_ERROR, "只能删除自己的评论");
				comments.remove(cm);
				return null;
			}
		}
		throw new ApiError(DISPLAY_ERROR, "该评论不存在");
	}

	// ---- public accounts

	private PublicAccount publicOf(Call c, String key) throws ApiError {
		PublicAccount p = store.publicAccounts.get(c.req(key));
		if (p == null) throw new ApiError(PARAM_ERROR, "公众号不存在");
		return p;
	}

	private Object publicAccount(Call c) throws ApiError {
		PublicAccount p = publicOf(c, "paccount_id");
		return obj("name_code", p.nameCode, "is_attention", p.followers.contains(c.user.id) ? 1 : 0, "name", p.name,
				"info", p.info, "avatar_url", p.avatar);
	}

	private Object follow(Call c) throws ApiError {
		if (!publicOf(c, "broaduser_id").followers.add(c.user.id)) throw new ApiError(HAS_ATTENTION, "您已关注该公众号");
		return null;
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
