/*
 * Collects the endpoint addresses, web page templates, media host prefixes and in-app action names
 * used across the SDK, each built as a compile-time string by joining a host constant to a path.
 * Endpoints are split across hosts: baseUrl carries the /api/1.0 paths, apiHostUrl the /api/v1,
 * /api/v2 and unversioned /api paths, and accountHostUrl the account and passport .json paths.
 * toServer and uploadConfiguration read the im.server property on each call. Redirection happens
 * only where a caller passes a constant through them, since the constants themselves are fixed
 * when the class loads.
 */
package com.sytalor.im.sdk.api;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;

import java.net.URI;

public class ApiUrls {
    /**
     * Prefix of every constant built from baseUrl, so changing it moves all the /api/1.0 endpoints
     * at once.
     */
    private static final String baseUrl = "http://api.chatapp.example/api/1.0";

    private static final String accountHostUrl = "http://203.0.113.1";
    private static final String host8081Url = "http://203.0.113.4:8081";
    private static final String host8085Url = "http://203.0.113.4:8085";

    /**
     * Account and passport endpoints on this host end in .json, unlike the paths under baseUrl.
     */
    public static final String loginUrl = accountHostUrl + "/account/v1/passport/login.json";
    public static final String logoutUrl = accountHostUrl + "/account/v1/passport/logout.json";
    public static final String updateClientTokenUrl = accountHostUrl + "/account/v1/passport/updateClientToken.json";

    /**
     * This host carries no version segment of its own, so each path built on it names its version,
     * or none for the older /api paths.
     */
    private static final String apiHostUrl = "http://203.0.113.2";
    public static final String classListUrl = apiHostUrl + "/api/v2/class/getClassList";
    public static final String contactListUrl = apiHostUrl + "/api/v1/contact/list";
    public static final String getFriendInfoUrl = apiHostUrl + "/api/v1/user/get_friend_info";
    public static final String sendMessageUrl = baseUrl + "/message/send";
    public static final String createChatroomUrl = baseUrl + "/chatroom/create";
    public static final String getChatroomUrl = baseUrl + "/chatroom/get";
    public static final String leaveChatroomUrl = baseUrl + "/chatroom/leave";
    public static final String inviteChatroomUrl = baseUrl + "/chatroom/invite";
    public static final String removeChatroomUserUrl = baseUrl + "/chatroom/removeuser";
    public static final String setClassGagUrl = baseUrl + "/class/set_gag";
    public static final String updateNicknameUrl = baseUrl + "/user/update_nickname";
    public static final String updatePhoneUrl = baseUrl + "/user/update_phone";
    public static final String updateSignUrl = baseUrl + "/user/update_sign";
    public static final String updatePasswordUrl = baseUrl + "/user/update_password";
    public static final String updateAvatarUrl = baseUrl + "/user/update_avatar";

    public static final String uptokenUrl = baseUrl + "/user/get_uptoken";
    public static final String newsSlideUrl = baseUrl + "/news/slide";
    public static final String broadUserGetUrl = baseUrl + "/broaduser/get";
    public static final String feedbackPostUrl = baseUrl + "/feedback/post";

    /**
     * 注册、登录相关
     */
    public static final String regionListUrl = baseUrl + "/region/list";
    public static final String regCodeUrl = baseUrl + "/passport/get_reg_code";
    public static final String userCheckUrl = baseUrl + "/passport/user_check";
    public static final String orgListUrl = baseUrl + "/org/list";
    public static final String registerUrl = baseUrl + "/passport/register";
    public static final String register2Url = baseUrl + "/passport/register2";

    /**
     * An action name, not an endpoint, placed among the URLs; like every constant ending in Action
     * or Key it has no scheme, so toServer returns it as given.
     */
    public static final String exitAllActivityAction = "exit_all_activity";
    public static final String smsLimitUrl = baseUrl + "/user/sms_limit";
    public static final String updateStudentNameUrl = baseUrl + "/user/update_student_name";
    public static final String batchInviteUrl = apiHostUrl + "/api/v1/user/batch_invite";

    public static final String updateTeacherNameUrl = baseUrl + "/user/update_teacher_name";
    public static final String searchClassUrl = baseUrl + "/class/search";
    public static final String getClassUrl = apiHostUrl + "/api/v1/class/get";
    public static final String joinClassUrl = apiHostUrl + "/api/v1/class/join";
    public static final String createClassUrl = apiHostUrl + "/api/v1/class/create";

    public static final String myClassUrl = baseUrl + "/class/my_class";
    public static final String updateRoleNameUrl = baseUrl + "/user/update_role_name";
    public static final String exitClassUrl = apiHostUrl + "/api/v1/class/exit";
    public static final String switchNotifyUrl = baseUrl + "/user/switch_notify";
    public static final String notifySettingsUrl = baseUrl + "/user/get_notify_settings";
    public static final String checkPasswordUrl = baseUrl + "/user/check_password";
    public static final String acceptJoinUrl = apiHostUrl + "/api/v1/class/accept_join";


    /**
     * Template for String.format with three %s slots, filled in order with class id, user id and
     * token; nothing here escapes the inserted values, so a value holding & or = changes the
     * query.
     */
    public static final String scoreUrl = "http://i.chatapp.example/chengji?class_id=%s&user_id=%s&token=%s";
    public static final String helpUrl = "http://help.chatapp.example";
    /**
     * Ends at uid=, so the user id is appended directly instead of being formatted in.
     */
    public static final String scoreHelpUrl = helpUrl + "/score?uid=";
    /**
     * Four %s slots, in order app token, device id, user id and the URL to return to; the return
     * URL sits inside the query, so it has to arrive already encoded.
     */
    public static final String mallLoginUrl = "http://mall.chatapp.example/passport/apilogin?apptoken=%s&deviceid=%s&userid=%s&backurl=%s";
    public static final String myInviteListUrl = baseUrl + "/user/my_invite_list";
    public static final String refuseInviteUrl = apiHostUrl + "/api/v1/class/refuse_invite";

    public static final String checkMixKeyUrl = apiHostUrl + "/api/v1/class/check_mixkey";
    public static final String mixUrl = apiHostUrl + "/api/v1/class/mixurl";

    public static final String updateChatScheduleUrl = apiHostUrl + "/api/v1/teacher/updateChatSchedule";
    public static final String getChatScheduleUrl = apiHostUrl + "/api/v1/teacher/getChatSchedule";
    public static final String updateClassInfoUrl = apiHostUrl + "/api/v1/teacher/updateClassInfo";

    public static final String myClassesUrl = baseUrl + "/user/get_my_class";
    public static final String quietChatroomUrl = baseUrl + "/chatroom/quiet";
    public static final String renameChatroomUrl = baseUrl + "/chatroom/rename";
    public static final String setNoticeUrl = baseUrl + "/class/set_notice";

    public static final String statusesListUrl = baseUrl + "/statuses/list";
    public static final String statusesList2Url = baseUrl + "/statuses/list2";
    public static final String statusesListV1Url = apiHostUrl + "/api/v1/statuses/list";
    /**
     * The api_version query is part of the constant, so further parameters must be joined with &
     * rather than ?.
     */
    public static final String statusesListLegacyUrl = apiHostUrl + "/api/statuses/list?api_version=v1";
    public static final String postStatusUrl = baseUrl + "/statuses/post";
    public static final String postStatusV1Url = apiHostUrl + "/api/v1/statuses/post";
    public static final String postStatusLegacyUrl = apiHostUrl + "/api/statuses/post?api_version=v1";
    public static final String deleteStatusUrl = baseUrl + "/statuses/delete";
    public static final String latestStatusUrl = baseUrl + "/statuses/latest";
    public static final String nlatestStatusUrl = baseUrl + "/statuses/nlatest";

    public static final String newsListUrl = baseUrl + "/news/list";
    public static final String newsInfoUrl = baseUrl + "/news/info";
    public static final String postCommentUrl = baseUrl + "/comment/post";
    public static final String commentListUrl = baseUrl + "/comment/list";
    public static final String deleteCommentUrl = baseUrl + "/comment/delete";
    public static final String receiveDiggUrl = baseUrl + "/digg/receive";
    public static final String doDiggUrl = baseUrl + "/digg/do";
    public static final String cancelDiggUrl = baseUrl + "/digg/cancel";

    public static final String updateClassAvatarUrl = baseUrl + "/class/update_avatar";
    public static final String updateClassBackgroundUrl = baseUrl + "/class/update_background";

    public static final String getScoreUrl = baseUrl + "/user/get_score";

    //获取用户的学生年级信息
    public static final String gradeInfoUrl = "http://203.0.113.1/account/v1/user/grade_info.json";

    /**
     * Action names use the com.sytalor.im prefix, with SDK-internal ones under an extra .internal
     * segment; reconnectStateKey is a plain key name, not an action.
     */
    public static final String newMessageAction = "com.sytalor.im.new_message";

    public static final String updateShutPhoneFlagUrl = apiHostUrl + "/api/v1/teacher/updateShutPhoneFlag";
    public static final String getShutPhoneFlagUrl = apiHostUrl + "/api/v1/teacher/getShutPhoneFlag";
    public static final String deleteParentUrl = apiHostUrl + "/api/v1/teacher/delparent";

    public static final String checkPhoneUrl = accountHostUrl + "/account/v1/user/checkPhone.json";
    public static final String regCodeAltUrl = baseUrl + "/passport/get_reg_code";
    public static final String registerAccountUrl = accountHostUrl + "/account/v1/user/register.json";
    public static final String updateAccountPasswordUrl = accountHostUrl + "/account/v1/user/update_password.json";
    public static final String activeLoginUrl = baseUrl + "/passport/active_login";

    public static final String myInviteListV1Url = apiHostUrl + "/api/v1/user/my_invite_list";

    public static final String getPaccountUrl = apiHostUrl + "/api/paccount/get";
    public static final String cancelPaccountUrl = apiHostUrl + "/api/paccount/cancel";
    public static final String attentionPaccountUrl = apiHostUrl + "/api/paccount/attention";

    public static final String sysMessageAction = "com.sytalor.im.sys_message";
    public static final String reconnectStateAction = "com.sytalor.im.reconnect.state";

    public static final String reconnectStateKey = "reconnect_state";

    public static final String internalNewMessageAction = "com.sytalor.im.internal.new_message";
    public static final String internalNewSysMessageAction = "com.sytalor.im.internal.new_sys_message";
    public static final String internalRecentRefreshAction = "com.sytalor.im.internal.recent_refresh";
    public static final String internalReconnectStateAction = "com.sytalor.im.internal.reconnect.state";
    public static final String internalTokenExpiredAction = "com.sytalor.im.internal.token.expired";
    public static final String internalUpdateClassImageAction = "com.sytalor.im.internal.update_class_image";
    public static final String internalUpdateIndicatorAction = "com.sytalor.im.internal.update_indicator";
    public static final String internalNetworkChangedAction = "com.sytalor.im.internal.network_changed";
    public static final String internalUploadSuccessAction = "com.sytalor.im.internal.upload_state_finish_SUCCESS";
    public static final String internalUploadFailAction = "com.sytalor.im.internal.upload_state_finish_FAIL";
    public static final String internalPublishActivityFinishAction = "com.sytalor.im.internal.publish_activity_finish";

    public static final String syncClassListAction = "com.sytalor.im.sync.class_list";
    public static final String syncContactsListAction = "com.sytalor.im.sync.contacts_list";

    /**
     * Media host prefixes end in a slash, so a stored file key is appended without adding one.
     */
    public static final String qiniuImageHostUrl = "http://cdn.chatapp.example/";
    public static final String imageHostUrl = "http://img.chatapp.example/";
    public static final String audioHostUrl = "http://audio.chatapp.example/";
    public static final String videoHostUrl = "http://video.chatapp.example/";

    public static final String bindPassportUrl = baseUrl + "/passport/bind";
    public static final String userListUrl = baseUrl + "/user/list";

    private static final String testHostUrl = "http://203.0.113.3:30101/api/1.0";

    /**
     * The one setting that points the app at a stand-in server on this machine: the system
     * property im.server, its base URL (e.g. http://127.0.0.1:18080). When it is set, every API
     * request, download and upload goes there, whatever host the code names; unset, the code's
     * own hosts stay. Read on each use, so it may be set after the app's classes load.
     */
    public static final String SERVER_PROPERTY = "im.server";

    /** url with its scheme and host replaced by the stand-in's base URL, when im.server is set. */
    public static String toServer(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        int schemeEnd = url == null ? -1 : url.indexOf("://");
        if (server == null || schemeEnd < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', schemeEnd + 3);
        // helpUrl, which has nothing after its host, maps to the server value alone. A trailing
        // slash on the server value gives a doubled slash in the result, since the kept path
        // starts with its own slash.
        return server + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    /** Qiniu upload settings: with im.server set, its host and port are the only upload host. */
    public static Configuration uploadConfiguration() {
        // A new builder on each call, so each configuration reflects the property at that moment;
        // without the property the builder's defaults are returned.
        Configuration.Builder builder = new Configuration.Builder();
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null) {
            // getAuthority keeps the host and port of the server value and drops its scheme and
            // path, e.g. a value ending in :18080 gives host:18080 as the single upload host.
            // URI.create throws IllegalArgumentException if the value is not a valid URI.
            builder.zone(new FixedZone(new String[] {URI.create(server).getAuthority()}));
        }
        return builder.build();
    }
}
