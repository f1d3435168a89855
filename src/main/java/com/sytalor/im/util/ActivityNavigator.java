/*
 * Builds explicit Intents that open the app's screens, start its two background services and send
 * in-process broadcasts, so callers elsewhere only pass the data each screen needs. Most helpers
 * follow one shape: create an Intent aimed at one component, attach extras under string keys that
 * the target must read back with identical spelling, start it, then call overridePendingTransition
 * straight away so the named animation applies to that switch. Screens opened for a result use
 * fixed request codes (1 and 103 to 107) or a code the caller supplies, and the caller's
 * onActivityResult must compare against the same number. Service starts and broadcasts take their
 * context from App.getInstance(), so they can be called without an Activity.
 */
package com.sytalor.im.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.sytalor.im.R;
import com.sytalor.im.base.App;
import com.sytalor.im.imservice.SchoolMessageAsyncTask;
import com.sytalor.im.imservice.UploadClassStateService;
import com.sytalor.im.model.AttachmentItem;
import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.InvitedMsg;
import com.sytalor.im.model.NewsItemBean;
import com.sytalor.im.model.ShareItem;
import com.sytalor.im.model.UploadClassStateItem;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.image3.Toaster;
import com.sytalor.im.ui.AdActivity;
import com.sytalor.im.ui.AddContactsActivity;
import com.sytalor.im.ui.AllcomActivity;
import com.sytalor.im.ui.ArticleActivity;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.ui.ChatPageActivity;
import com.sytalor.im.ui.ChatSettingActivity;
import com.sytalor.im.ui.ClassCreateApplyJoinActivity;
import com.sytalor.im.ui.ClassCreateInputInfoActivity;
import com.sytalor.im.ui.ClassCreateSearchByClassidActivity;
import com.sytalor.im.ui.ClassCreateSearchResultActivity;
import com.sytalor.im.ui.ClassGroupInfoActivity;
import com.sytalor.im.ui.ClassSettingActivity;
import com.sytalor.im.ui.ClassStateActivity;
import com.sytalor.im.ui.ClassStateActivityOld;
import com.sytalor.im.ui.ContactsListActivity;
import com.sytalor.im.ui.CreateChatRoomActivity;
import com.sytalor.im.ui.CreateClassActivity;
import com.sytalor.im.ui.CreateNewChatActivity;
import com.sytalor.im.ui.DetailWebViewActivity;
import com.sytalor.im.ui.ForgetPwdPageActivity;
import com.sytalor.im.ui.GetForgetActiveCodeActivity;
import com.sytalor.im.ui.GetRegisterActiveCodeActivity;
import com.sytalor.im.ui.IMImageViewActivity;
import com.sytalor.im.ui.IMVideoShowActivity;
import com.sytalor.im.ui.IMVideoShow_v4Activity;
import com.sytalor.im.ui.InvitePersonFromContactsActivity;
import com.sytalor.im.ui.InviteUserActivity;
import com.sytalor.im.ui.LoginActivity;
import com.sytalor.im.ui.MainActivity;
import com.sytalor.im.ui.ModifyClassBackgroundActivity;
import com.sytalor.im.ui.MyselfClassSettingActivity;
import com.sytalor.im.ui.NewFeedbackActivity;
import com.sytalor.im.ui.ParentStateActivity;
import com.sytalor.im.ui.PersonalChatRoomActivity;
import com.sytalor.im.ui.PersonalInfoActivity;
import com.sytalor.im.ui.PersonalMyClassActivity;
import com.sytalor.im.ui.PersonalSettingNoticeActivity;
import com.sytalor.im.ui.PersonalSettingPrivacyActivity;
import com.sytalor.im.ui.PickUsersActivity;
import com.sytalor.im.ui.PicturePickActivity;
import com.sytalor.im.ui.PublicPlatformActivity;
import com.sytalor.im.ui.PublishAllStateActivity;
import com.sytalor.im.ui.PublishClassStateActivity;
import com.sytalor.im.ui.PublishParentStateActivity;
import com.sytalor.im.ui.PublishStatePickUsersActivity;
import com.sytalor.im.ui.RegisterActivity;
import com.sytalor.im.ui.RegisterFinishWizardActivity;
import com.sytalor.im.ui.ScanClassResultActivity;
import com.sytalor.im.ui.SystemNoticeActivity;
import com.sytalor.im.ui.UpdatePersonalInfoActivity;
import com.sytalor.im.ui.UpdatePersonalStdNameActivity;
import com.sytalor.im.ui.UpdatePwdPersonalInfoActivity;
import com.sytalor.im.ui.UserChatSettingActivity;
import com.sytalor.im.ui.UserInfoActivity;
import com.sytalor.im.ui.WebViewActivity;
import com.sytalor.im.zxing.EncodeActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Declares only static methods and no fields, so no call depends on an earlier one; each effect
 * depends only on the context, activity or fragment passed in and the values put into the Intent.
 */
public class ActivityNavigator extends Toaster {
    // 打开视频播放器
    public static void openVideoPlayer(Context ctx, String url) {
        Intent intent = new Intent();
        intent.putExtra("video_url", url);
        // The target is chosen by API level: on a device at API 14 or above, for example API 21,
        // IMVideoShow_v4Activity opens; below 14 IMVideoShowActivity opens. Both receive the same
        // video_url extra.
        if (Build.VERSION.SDK_INT >= 14) {
            intent.setClass(ctx, IMVideoShow_v4Activity.class);
        } else {
            intent.setClass(ctx, IMVideoShowActivity.class);
        }
        ctx.startActivity(intent);
        // overridePendingTransition exists only on Activity, so when a non-Activity context such
        // as the application is passed, the player still starts but the alpha animation is not
        // set.
        if (ctx instanceof Activity) {
            ((Activity) ctx).overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
        }
    }

    /**
     * Always opens IMVideoShowActivity whatever the API level, unlike openVideoPlayer, while
     * passing the same video_url extra and using the same alpha animation when the context is an
     * Activity.
     */
    public static void openVideoPlayerLegacy(Context ctx, String url) {
        Intent intent = new Intent();
        intent.putExtra("video_url", url);
        intent.setClass(ctx, IMVideoShowActivity.class);
        ctx.startActivity(intent);
        if (ctx instanceof Activity) {
            ((Activity) ctx).overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
        }
    }

    /**
     * Shows a short toast centred on screen whose whole body is the inflated discovery_digg_ok
     * layout rather than plain text.
     */
    public static void showDiggOkToast(BaseActivity baseActivity) {
        // Inflating with a null root drops the layout root's own layout parameters; the view is
        // handed to the toast unattached to any parent.
        View view = LayoutInflater.from(baseActivity).inflate(R.layout.discovery_digg_ok, null);
        Toast toast = new Toast(baseActivity);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * Opens the main screen and finishes the caller, so Back from the main screen does not return
     * to the caller.
     */
    public static void openMainAndFinish(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        // Called after startActivity and before finish so that the push animation is the one
        // applied to this switch rather than the default.
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        activity.finish();
    }

    /**
     * Same flow as openMainAndFinish but passes position as an int extra that MainActivity reads;
     * the caller is finished afterwards.
     */
    public static void openMainAtPosition(Activity activity, int position) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("position", position);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        activity.finish();
    }

    /**
     * Passes isInviteContacts=true together with the class id to MainActivity, then finishes the
     * caller so it leaves the back stack.
     */
    public static void openMainInviteContacts(Activity activity, String classId) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("isInviteContacts", true);
        intent.putExtra("class_id", classId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        activity.finish();
    }

    /**
     * The chat helpers all open ChatPageActivity and differ only in extras: user for a single
     * user, room for a ChatRoom, notice_from with show_name for a notice sender, and share_item
     * added when content is forwarded. Which extras are present is what separates one kind of chat
     * from another, so a new chat variant needs a key ChatPageActivity reads.
     */
    public static void openChatWithUser(BaseActivity activity, User user) {
        Intent intent = new Intent(activity, ChatPageActivity.class);
        intent.putExtra("user", user);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    // 打开通知会话聊天页面
    public static void openChatWithNotice(BaseActivity activity, String user_id, String nickName) {
        // The sender id goes under notice_from and the display name under show_name; no User or
        // ChatRoom object is attached in this variant.
        Intent intent = new Intent(activity, ChatPageActivity.class);
        intent.putExtra("notice_from", user_id);
        intent.putExtra("show_name", nickName);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    public static void openChatWithRoom(BaseActivity activity, ChatRoom chatRoom) {
        Intent intent = new Intent(activity, ChatPageActivity.class);
        intent.putExtra("room", chatRoom);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * Same as openChatWithUser plus the share_item extra, so the chat opens with an item ready to
     * forward to that user.
     */
    public static void openChatWithUserShare(BaseActivity activity, User user, ShareItem shareItem) {
        Intent intent = new Intent(activity, ChatPageActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("share_item", shareItem);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * Same as openChatWithRoom plus the share_item extra, for forwarding an item into a room.
     */
    public static void openChatWithRoomShare(BaseActivity activity, ChatRoom chatRoom, ShareItem shareItem) {
        Intent intent = new Intent(activity, ChatPageActivity.class);
        intent.putExtra("room", chatRoom);
        intent.putExtra("share_item", shareItem);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * Only the broad_id string is passed; SystemNoticeActivity has to look up the rest itself.
     */
    public static void openSystemNotice(BaseActivity activity, String broadId) {
        Intent intent = new Intent(activity, SystemNoticeActivity.class);
        intent.putExtra("broad_id", broadId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * The account screens from here to openCreateNewChat pair push_left_in with push_left_out and
     * do not finish the caller, so Back returns to the screen that opened them.
     */
    public static void openLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void openRegister(Activity activity) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void openForgetPwd(Activity activity) {
        Intent intent = new Intent(activity, ForgetPwdPageActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void openForgetActiveCode(Activity activity) {
        Intent intent = new Intent(activity, GetForgetActiveCodeActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void openPersonalInfo(Activity activity) {
        Intent intent = new Intent(activity, PersonalInfoActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void openRegisterActiveCode(Activity activity) {
        Intent intent = new Intent(activity, GetRegisterActiveCodeActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void openCreateChatRoom(Activity activity) {
        Intent intent = new Intent(activity, CreateChatRoomActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void openCreateNewChat(Activity activity) {
        Intent intent = new Intent(activity, CreateNewChatActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Carries share_item so the new chat screen starts with an item to forward; without it this is
     * the same as openCreateNewChat.
     */
    public static void openCreateNewChatShare(Activity activity, ShareItem shareItem) {
        Intent intent = new Intent(activity, CreateNewChatActivity.class);
        intent.putExtra("share_item", shareItem);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * The whole ChatRoom goes under the room key, the same key the chat screen helpers use.
     */
    public static void openInviteUser(Activity activity, ChatRoom chatRoom) {
        Intent intent = new Intent(activity, InviteUserActivity.class);
        intent.putExtra("room", chatRoom);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Opens UserInfoActivity for a result with request code 104. Only the user's class id and user
     * id are sent, not the User object, and user must not be null because both getters are called
     * on it.
     */
    public static void openUserInfoForResult(Activity activity, User user) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("class_id", user.getClassId());
        intent.putExtra("user_id", user.getUserId());
        activity.startActivityForResult(intent, 104);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * Started for a result with the fixed request code 1 and the alpha animation; updateContent
     * and the int words go as extras.
     */
    public static void openUpdatePersonalInfo(Activity activity, String updateContent, int words) {
        Intent intent = new Intent(activity, UpdatePersonalInfoActivity.class);
        intent.putExtra("updateContent", updateContent);
        intent.putExtra("words", words);
        activity.startActivityForResult(intent, 1);
        activity.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
    }

    /**
     * from_type is an int the target reads; the screen is started without a request code, so
     * nothing comes back to the caller.
     */
    public static void openUpdatePwdPersonalInfo(Activity activity, int fromType) {
        Intent intent = new Intent(activity, UpdatePwdPersonalInfoActivity.class);
        intent.putExtra("from_type", fromType);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * Request code 103 is shared by openClassGroupInfoForResult, openClassGroupInfoById,
     * openClassSetting, openMyselfClassSetting and openUserChatSettingForResult, so a caller that
     * launches more than one of them cannot tell the results apart by code alone. room must not be
     * null, since its ids are read here.
     */
    public static void openClassGroupInfoForResult(Activity activity, ChatRoom room) {
        Intent intent = new Intent(activity, ClassGroupInfoActivity.class);
        intent.putExtra("class_id", room.getClassId());
        intent.putExtra("room_id", room.getRoomId());
        activity.startActivityForResult(intent, 103);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    // 打开班级详情
    public static void openClassGroupInfoById(Activity activity, String classId, String roomId) {
        // Takes the ids directly instead of a ChatRoom but sends the same class_id and room_id
        // extras and the same request code 103 as openClassGroupInfoForResult.
        Intent intent = new Intent(activity, ClassGroupInfoActivity.class);
        intent.putExtra("class_id", classId);
        intent.putExtra("room_id", roomId);
        activity.startActivityForResult(intent, 103);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    public static void openClassSetting(Activity activity, String classId) {
        Intent intent = new Intent(activity, ClassSettingActivity.class);
        intent.putExtra("class_id", classId);
        activity.startActivityForResult(intent, 103);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    public static void openMyselfClassSetting(Activity activity, String classId) {
        Intent intent = new Intent(activity, MyselfClassSettingActivity.class);
        intent.putExtra("class_id", classId);
        activity.startActivityForResult(intent, 103);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    public static void openChatSetting(Activity activity) {
        Intent intent = new Intent(activity, ChatSettingActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }


    /**
     * The IMClass object goes under the key IMClass, the same key used by the class-state,
     * parent-state, pick-user and background helpers below.
     */
    public static void openContactsList(Activity activity, IMClass imClass) {
        Intent intent = new Intent(activity, ContactsListActivity.class);
        intent.putExtra("IMClass", imClass);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    public static void openUserChatSettingForResult(BaseActivity activity, ChatRoom room) {
        Intent intent = new Intent(activity, UserChatSettingActivity.class);
        intent.putExtra("room", room);
        activity.startActivityForResult(intent, 103);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * Sends the same extras as openUserInfoForResult but uses startActivity, so no result reaches
     * the caller and onActivityResult is not called for it.
     */
    public static void openUserInfo(BaseActivity activity, User user) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("class_id", user.getClassId());
        intent.putExtra("user_id", user.getUserId());
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    public static void openModifyClassBackground(Activity activity, IMClass imClass) {
        Intent intent = new Intent(activity, ModifyClassBackgroundActivity.class);
        intent.putExtra("IMClass", imClass);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * Starts AdActivity and finishes the caller, so Back from the ad screen does not return to the
     * screen that opened it.
     */
    public static void openAd(Activity activity) {
        Intent intentAd = new Intent(activity, AdActivity.class);
        activity.startActivity(intentAd);
        activity.finish();
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * Same as openClassStateOld plus the int list_type extra; without it the target gets only
     * IMClass.
     */
    public static void openClassStateOldWithType(Activity activity, IMClass imClass, int type) {
        Intent intent = new Intent(activity, ClassStateActivityOld.class);
        intent.putExtra("IMClass", imClass);
        intent.putExtra("list_type", type);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    public static void openClassStateOld(Activity activity, IMClass imClass) {
        Intent intent = new Intent(activity, ClassStateActivityOld.class);
        intent.putExtra("IMClass", imClass);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * Accepts any Context and sets no animation, because overridePendingTransition is only
     * available on an Activity.
     */
    public static void openClassStateOldFromContext(Context cxt, IMClass imClass) {
        Intent intent = new Intent(cxt, ClassStateActivityOld.class);
        intent.putExtra("IMClass", imClass);
        cxt.startActivity(intent);
    }

    public static void openParentState(Activity activity, IMClass imClass) {
        Intent intent = new Intent(activity, ParentStateActivity.class);
        intent.putExtra("IMClass", imClass);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * Passes the class plus the s_type and scope ints; openPublishParentState sends the same three
     * extras to a different screen.
     */
    public static void openPickUsers(Activity activity, IMClass imClass, int s_type, int scope) {
        Intent intent = new Intent(activity, PickUsersActivity.class);
        intent.putExtra("IMClass", imClass);
        intent.putExtra("s_type", s_type);
        intent.putExtra("scope", scope);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * Started for a result with request code 106. The list and the map are attached through the
     * Serializable overload of putExtra, so every IMClass and User inside them must also be
     * serializable for the Intent to be written.
     */
    public static void openPublishStatePickUsers(Activity activity, ArrayList<IMClass> selectedClass, HashMap<String, ArrayList<User>> selectedClassUserMap, String defaultOpenClassId) {
        Intent intent = new Intent(activity, PublishStatePickUsersActivity.class);
        intent.putExtra("SelectedClass", selectedClass);
        intent.putExtra("SelectedClassUserMap", selectedClassUserMap);
        intent.putExtra("defaultOpenClassId", defaultOpenClassId);
        activity.startActivityForResult(intent, 106);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    public static void openPublishParentState(Activity activity, IMClass imClass, int s_type, int scope) {
        Intent intent = new Intent(activity, PublishParentStateActivity.class);
        intent.putExtra("IMClass", imClass);
        intent.putExtra("s_type", s_type);
        intent.putExtra("scope", scope);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * Copies every extra of the given intent into a new Intent for PublishClassStateActivity, then
     * adds users and isSendAll. Because those two are put after putExtras, they replace any extras
     * of the same names carried over. The caller is finished afterwards, so Back from the publish
     * screen skips it.
     */
    public static void openPublishClassState(Activity activity, Intent intent, ArrayList<User> selectedUsers, boolean isSendAll) {
        Intent publishIntent = new Intent(activity, PublishClassStateActivity.class);
        publishIntent.putExtras(intent);
        publishIntent.putExtra("users", selectedUsers);
        publishIntent.putExtra("isSendAll", isSendAll);
        activity.startActivity(publishIntent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
        activity.finish();
    }

    public static void openPublishAllState(Activity activity) {
        Intent intent = new Intent(activity, PublishAllStateActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * Same screen as openPublishAllState, carrying an AttachmentItem under the AttachmentItem key.
     */
    public static void openPublishAllStateWithAttachment(Activity activity, AttachmentItem attachmentItem) {
        Intent intent = new Intent(activity, PublishAllStateActivity.class);
        intent.putExtra("AttachmentItem", attachmentItem);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * Same screen again, carrying a ShareItem under share_item instead.
     */
    public static void openPublishAllStateWithShare(Activity activity, ShareItem shareItem) {
        Intent intent = new Intent(activity, PublishAllStateActivity.class);
        intent.putExtra("share_item", shareItem);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * Mirrors openPublishClassState for PublishParentStateActivity: copied extras first, then
     * users and isSendAll override, then the caller is finished.
     */
    public static void openPublishParentStateWithIntent(Activity activity, Intent intent, ArrayList<User> selectedUsers, boolean isSendAll) {
        Intent publishIntent = new Intent(activity, PublishParentStateActivity.class);
        publishIntent.putExtras(intent);
        publishIntent.putExtra("users", selectedUsers);
        publishIntent.putExtra("isSendAll", isSendAll);
        activity.startActivity(publishIntent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
        activity.finish();
    }

    /**
     * The personal settings screens from here to openPersonalSettingPrivacy take no extras and are
     * not started for a result.
     */
    public static void openNewFeedback(BaseActivity activity) {
        Intent intent = new Intent(activity, NewFeedbackActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    public static void openPersonalSettingNotice(BaseActivity activity) {
        Intent intent = new Intent(activity, PersonalSettingNoticeActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    public static void openPersonalMyClass(BaseActivity activity) {
        Intent intent = new Intent(activity, PersonalMyClassActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    public static void openPersonalSettingPrivacy(BaseActivity activity) {
        Intent intent = new Intent(activity, PersonalSettingPrivacyActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * All inputs are sent as extras and the request code is the caller's own, so one caller can
     * open this screen with distinct codes for distinct edits and separate the results in
     * onActivityResult.
     */
    public static void openUpdatePersonalStdName(Activity activity, int roleId, String title, String oldName, int id, int requestCode, int words) {
        Intent intent = new Intent(activity, UpdatePersonalStdNameActivity.class);
        intent.putExtra("roleId", roleId);
        intent.putExtra("title", title);
        intent.putExtra("oldName", oldName);
        intent.putExtra("id", id);
        intent.putExtra("words", words);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
    }

    /**
     * Like openUpdatePersonalStdName, the request code comes from the caller and the alpha
     * animation is used; title, content and words are passed through unchanged.
     */
    public static void openClassCreateInputInfo(Activity activity, int requestCode, String title, String content, int words) {
        Intent intent = new Intent(activity, ClassCreateInputInfoActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("words", words);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
    }

    public static void openClassCreateSearchByClassid(Activity activity) {
        Intent intent = new Intent(activity, ClassCreateSearchByClassidActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * Sets isSearchByClassid=false with location ids and names, while
     * openClassCreateSearchResultByClassid sets it true with classId instead, so the flag tells
     * the target which set of extras to read. Both pass jsonData and isHow.
     */
    public static void openClassCreateSearchResult(BaseActivity activity, int provinceId, int cityId, int blockId, String schoolName, String className, String jsonData, boolean isFromHow) {
        Intent intent = new Intent(activity, ClassCreateSearchResultActivity.class);
        intent.putExtra("isSearchByClassid", false);
        intent.putExtra("provinceId", provinceId);
        intent.putExtra("cityId", cityId);
        intent.putExtra("blockId", blockId);
        intent.putExtra("schoolName", schoolName);
        intent.putExtra("className", className);
        intent.putExtra("jsonData", jsonData);
        intent.putExtra("isHow", isFromHow);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    public static void openClassCreateSearchResultByClassid(BaseActivity activity, String classId, String jsonData, boolean isFromHow) {
        Intent intent = new Intent(activity, ClassCreateSearchResultActivity.class);
        intent.putExtra("isSearchByClassid", true);
        intent.putExtra("classId", classId);
        intent.putExtra("jsonData", jsonData);
        intent.putExtra("isHow", isFromHow);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * The params map goes in as a Serializable extra, so its String keys and values travel
     * unchanged.
     */
    public static void openClassCreateApplyJoin(BaseActivity activity, boolean isJoin, String classId, String className, HashMap<String, String> params) {
        Intent intent = new Intent(activity, ClassCreateApplyJoinActivity.class);
        intent.putExtra("isJoin", isJoin);
        intent.putExtra("classId", classId);
        intent.putExtra("className", className);
        intent.putExtra("params", params);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * Always sets isJoin=true. The mixkey extra is added only when mixKey is neither null nor
     * zero-length, so in those cases the target finds no mixkey key at all; note the key is
     * spelled in lower case.
     */
    public static void openClassJoinApply(BaseActivity activity, String classId, String className, String mixKey) {
        Intent intent = new Intent(activity, ClassCreateApplyJoinActivity.class);
        intent.putExtra("isJoin", true);
        intent.putExtra("classId", classId);
        intent.putExtra("className", className);
        if (!TextUtils.isEmpty(mixKey)) {
            intent.putExtra("mixkey", mixKey);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * Sends the InvitedMsg object and isFromInvitedList=true instead of class id and name, with
     * isJoin fixed to true.
     */
    public static void openClassJoinFromInvite(BaseActivity activity, InvitedMsg msg) {
        Intent intent = new Intent(activity, ClassCreateApplyJoinActivity.class);
        intent.putExtra("isJoin", true);
        intent.putExtra("InvitedMsg", msg);
        intent.putExtra("isFromInvitedList", true);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    public static void openImageViewer(String[] imageUrls, String currentImageUrl, Activity activity) {
        // When imageUrls is null nothing happens and no viewer opens, even if currentImageUrl is
        // set.
        if (imageUrls != null) {
            for (int i = 0; i < imageUrls.length; i++) {
                // Each entry is passed through ImageContentProvider.fromContentUri and written
                // back into the same array, so the caller's array is changed in place.
                imageUrls[i] = ImageContentProvider.fromContentUri(imageUrls[i]);
            }
            // The current URL gets the same conversion so it can still match one of the converted
            // entries in the viewer.
            currentImageUrl = ImageContentProvider.fromContentUri(currentImageUrl);
            Intent intent = new Intent();
            intent.setClass(activity, IMImageViewActivity.class);
            // Both values are put into a Bundle and copied into the Intent; the target reads
            // imageUrls as a string array and currentImageUrl as a string.
            Bundle bundle = new Bundle();
            bundle.putStringArray("imageUrls", imageUrls);
            bundle.putString("currentImageUrl", currentImageUrl);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
        }
    }

    public static void openPersonalChatRoom(BaseActivity activity, String classId) {
        Intent intent = new Intent(activity, PersonalChatRoomActivity.class);
        intent.putExtra("classId", classId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * The request goes through the parent fragment, so the scan result arrives in the parent
     * fragment's onActivityResult under 105. The given fragment must be nested in another fragment
     * and attached to an activity, or getParentFragment or getActivity returns null and the call
     * throws.
     */
    public static void openCaptureFromFragment(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), CaptureActivity.class);
        fragment.getParentFragment().startActivityForResult(intent, 105);
        fragment.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Here the fragment itself starts the scanner, so it receives the result under 105 in its own
     * onActivityResult.
     */
    public static void openCaptureForResultFromFragment(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), CaptureActivity.class);
        fragment.startActivityForResult(intent, 105);
        fragment.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The activity starts the scanner itself and receives the result under request code 105.
     */
    public static void openCapture(Activity activity) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        activity.startActivityForResult(intent, 105);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The text to encode uses the standard Intent.EXTRA_TEXT key rather than a custom one.
     */
    public static void openEncodeActivity(Activity activity, String content) {
        Intent intent = new Intent(activity, EncodeActivity.class);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The three ScanClassResultActivity helpers each send one input: raw scanned text under
     * EXTRA_TEXT, an IMClass, or a class_id string.
     */
    public static void openScanClassResult(Activity activity, String content) {
        Intent intent = new Intent(activity, ScanClassResultActivity.class);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void openScanClassResultByClass(Activity activity, IMClass imClass) {
        Intent intent = new Intent(activity, ScanClassResultActivity.class);
        intent.putExtra("IMClass", imClass);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void openScanClassResultById(Activity activity, String classId) {
        Intent intent = new Intent(activity, ScanClassResultActivity.class);
        intent.putExtra("class_id", classId);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    // 打开班级动态
    public static void openClassState(Activity activity, String classId, String className) {
        // Passes class_id and class_name strings, whereas the older ClassStateActivityOld helpers
        // pass the whole IMClass.
        Intent intent = new Intent(activity, ClassStateActivity.class);
        intent.putExtra("class_id", classId);
        intent.putExtra("class_name", className);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * Started for a result with request code 107; alreadySelectedImages is the int count the
     * caller already holds.
     */
    public static void openPicturePick(Activity activity, int alreadySelectedImages) {
        Intent intent = new Intent(activity, PicturePickActivity.class);
        intent.putExtra("alreadySelectedImages", alreadySelectedImages);
        activity.startActivityForResult(intent, 107);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Same as openPersonalChatRoom plus share_item for forwarding into that class chat.
     */
    public static void openPersonalChatRoomShare(BaseActivity activity, String classId, ShareItem shareItem) {
        Intent intent = new Intent(activity, PersonalChatRoomActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("share_item", shareItem);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * Uses the application instance so it can run from any component, and starts
     * SchoolMessageAsyncTask as a service with sync_type_key set to SYNC_TYPE_SCHOOL.
     */
    public static void startSchoolMessageSync() {
        Context cxt = App.getInstance();
        Intent intent = new Intent(cxt, SchoolMessageAsyncTask.class);
        intent.putExtra("sync_type_key", SchoolMessageAsyncTask.SYNC_TYPE_SCHOOL);
        cxt.startService(intent);
    }

    /**
     * Class-scoped variant: sync type SYNC_TYPE_CLASS plus the classId and hashCode strings.
     */
    public static void startSchoolMessageSyncForClass(String classId, String hashCode) {
        Context cxt = App.getInstance();
        Intent intent = new Intent(cxt, SchoolMessageAsyncTask.class);
        intent.putExtra("sync_type_key", SchoolMessageAsyncTask.SYNC_TYPE_CLASS);
        intent.putExtra("classId", classId);
        intent.putExtra("hashCode", hashCode);
        cxt.startService(intent);
    }

    /**
     * The three upload helpers send the item alone, the type alone, or both; each call starts
     * UploadClassStateService with a new Intent through the application context.
     */
    public static void startUploadClassState(UploadClassStateItem item) {
        Context cxt = App.getInstance();
        Intent intent = new Intent(cxt, UploadClassStateService.class);
        intent.putExtra("uploadClassStateItem", item);
        cxt.startService(intent);
    }

    public static void startUploadClassStateType(int type) {
        Context cxt = App.getInstance();
        Intent intent = new Intent(cxt, UploadClassStateService.class);
        intent.putExtra("type", type);
        cxt.startService(intent);
    }

    public static void startUploadClassStateWithType(UploadClassStateItem item, int type) {
        Context cxt = App.getInstance();
        Intent intent = new Intent(cxt, UploadClassStateService.class);
        intent.putExtra("uploadClassStateItem", item);
        intent.putExtra("type", type);
        cxt.startService(intent);
    }

    /**
     * Example chain: openWebView(activity, null, title, url) calls openWebViewWithBack with a null
     * backTitle, which calls openWebViewFull with showTitle=false and isFromHow=false. The
     * resulting Intent carries url, title, showTitle and isHow only, because the null classId and
     * backTitle are skipped.
     */
    public static void openWebView(Activity activity, String classId, String title, String url) {
        openWebViewWithBack(activity, classId, title, url, null);
    }

    public static void openWebViewWithBack(Activity activity, String classId, String title, String url, String backTitle) {
        openWebViewFull(activity, classId, title, url, backTitle, false, false);
    }

    public static void openWebViewFull(Activity activity, String classId, String title, String url, String backTitle, boolean showTitle, boolean isFromHow) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // The class id is stored under the key itemId, not class_id, and only when it is non-null.
        if (classId != null) {
            intent.putExtra("itemId", classId);
        }
        intent.putExtra("showTitle", showTitle);
        intent.putExtra("isHow", isFromHow);
        // backTitle is added only when non-null, so the target finds the key absent rather than
        // holding null.
        if (backTitle != null) {
            intent.putExtra("backTitle", backTitle);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * Delegates with a null backTitle, so the article screen gets newsItem alone.
     */
    public static void openArticle(Activity activity, NewsItemBean newsItem) {
        openArticleWithBack(activity, newsItem, null);
    }

    public static void openArticleWithBack(Activity activity, NewsItemBean newsItem, String backTitle) {
        Intent intent = new Intent(activity, ArticleActivity.class);
        intent.putExtra("newsItem", newsItem);
        if (backTitle != null) {
            intent.putExtra("backTitle", backTitle);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    public static void openAddContacts(Activity activity, String classId) {
        Intent intent = new Intent(activity, AddContactsActivity.class);
        intent.putExtra("class_id", classId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * Same as openAddContacts plus is_just_create=true.
     */
    public static void openAddContactsJustCreated(Activity activity, String classId) {
        Intent intent = new Intent(activity, AddContactsActivity.class);
        intent.putExtra("class_id", classId);
        intent.putExtra("is_just_create", true);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    public static void openInvitePersonFromContacts(Activity activity, String classId) {
        Intent intent = new Intent(activity, InvitePersonFromContactsActivity.class);
        intent.putExtra("class_id", classId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * Here backTitle is put unconditionally, so a null value is stored under the key instead of
     * being skipped as in openWebViewFull.
     */
    public static void openAllcom(Activity activity, String itemType, String itemId, String backTitle) {
        Intent intent = new Intent(activity, AllcomActivity.class);
        intent.putExtra("itemType", itemType);
        intent.putExtra("itemId", itemId);
        intent.putExtra("backTitle", backTitle);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    public static void openCreateClass(Activity activity) {
        Intent intent = new Intent(activity, CreateClassActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    public static void openRegisterFinishWizard(Activity activity) {
        Intent intent = new Intent(activity, RegisterFinishWizardActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    public static void openPublicPlatform(Activity activity, String broadId) {
        Intent intent = new Intent(activity, PublicPlatformActivity.class);
        intent.putExtra("broad_id", broadId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.stay);
    }

    /**
     * LocalBroadcastManager delivers only inside this process, to receivers registered through it
     * for exactly this action string; sendBroadcast returns without waiting for them to run.
     */
    public static void broadcastClassListSync() {
        Intent intent = new Intent("com.sytalor.im.sync.class_list");
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }

    /**
     * Receivers get the class id under classId to know which contact list to sync.
     */
    public static void broadcastContactsListSync(String classId) {
        Intent intent = new Intent("com.sytalor.im.sync.contacts_list");
        intent.putExtra("classId", classId);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }

    /**
     * Success and failure use separate action strings, so a listener that needs both outcomes must
     * register for both.
     */
    public static void broadcastUploadStateSuccess() {
        Intent intent = new Intent("com.sytalor.im.internal.upload_state_finish_SUCCESS");
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }

    public static void broadcastUploadStateFail() {
        Intent intent = new Intent("com.sytalor.im.internal.upload_state_finish_FAIL");
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }

    /**
     * Carries no extras; the action string alone is the signal.
     */
    public static void broadcastPublishActivityFinish() {
        Intent intent = new Intent("com.sytalor.im.internal.publish_activity_finish");
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }

    public static void broadcastNetworkChanged() {
        Intent intent = new Intent("com.sytalor.im.internal.network_changed");
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }

    /**
     * No overridePendingTransition here, so the default window animation applies.
     */
    public static void openDetailWebView(Activity activity, String url) {
        Intent intent = new Intent(activity, DetailWebViewActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /**
     * Sends an AttachmentItem instead of a url to the same DetailWebViewActivity, again with the
     * default animation.
     */
    public static void openDetailWebViewWithAttachment(Activity activity, AttachmentItem attachItem) {
        Intent intent = new Intent(activity, DetailWebViewActivity.class);
        intent.putExtra("AttachmentItem", attachItem);
        activity.startActivity(intent);
    }

}
