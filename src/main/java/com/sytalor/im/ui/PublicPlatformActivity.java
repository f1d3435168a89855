/*
 * Shows the profile of one public account named by the broad_id extra and lets the user follow it,
 * unfollow it through a bottom popup, open its chat or its history page. Loading, refreshing,
 * following and unfollowing each run in a task object started with this activity. MessageHandler
 * dispatches on the message code: MSG_UPDATE_INFO binds the data and then starts a network
 * refresh, MSG_REFRESH_INFO only binds, and the others go back, toast or finish. bindBroadUser
 * drives the follow button and right icon from the account's attention flag, and onBackPressed
 * uses the same flag to decide between closing and starting a reset task.
 */
package com.sytalor.im.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.model.BroadUser;
import com.sytalor.im.sdk.image3.DeviceUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.util.ActivityNavigator;

/**
 * 公共号
 */
public class PublicPlatformActivity extends BaseActivity implements View.OnClickListener {
    private PopupWindow popupWindow;
    private TextView nameText;
    private TextView publicCodeText;
    private TextView attentionButton;
    private ImageView avatarView;
    private ImageView rightIcon;
    private TextView infoText;

    BroadUser broadUser;
    String broadId;

    private int avatarSize;

    /**
     * What codes read by MessageHandler; msg.obj holds a BroadUser for the first two codes and a
     * String for MSG_TOAST.
     */
    private static final int MSG_UPDATE_INFO = 0;
    private static final int MSG_REFRESH_INFO = 1;
    private static final int MSG_BACK = 2;
    private static final int MSG_TOAST = 3;
    private static final int MSG_FINISH = 4;

    static class MessageHandler extends SafeHandler<PublicPlatformActivity> {
        public MessageHandler(PublicPlatformActivity context) {
            super(context);
        }

        @Override
        public void onMessage(PublicPlatformActivity activity, Message msg) {
            switch (msg.what) {
                // Binds the data and then asks for a refresh; MSG_REFRESH_INFO binds only, so
                // binding refreshed data does not start another refresh.
                case MSG_UPDATE_INFO: {
                    activity.bindBroadUser((BroadUser) msg.obj);
                    activity.refreshBroadUser();
                    break;
                }

                case MSG_REFRESH_INFO: {
                    activity.bindBroadUser((BroadUser) msg.obj);
                    break;
                }
                case MSG_BACK: {
                    activity.onBackPressed();
                    break;
                }
                case MSG_TOAST: {
                    String message = (String) msg.obj;
                    // A null or empty text shows no toast.
                    if (!TextUtils.isEmpty(message)) ActivityNavigator.showToast(message);
                    break;
                }
                case MSG_FINISH: {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.stay, R.anim.push_right_out);
                    break;
                }
            }
        }
    }

    SafeHandler handler = new MessageHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_platform);

        initViews();

        broadId = getIntent().getStringExtra("broad_id");
        // A missing or empty broad_id closes the screen at once, since nothing can be loaded
        // without it.
        if (!TextUtils.isEmpty(broadId)) {
            loadBroadUser();
        } else {
            finish();
        }
    }

    private void initViews() {
        // Used as both width and height of the avatar image.
        avatarSize = getResources().getDimensionPixelSize(R.dimen.size_44dp);

        rightIcon = (ImageView) findViewById(R.id.icon_right);
        rightIcon.setOnClickListener(this);

        attentionButton = (TextView) findViewById(R.id.btn_attention);
        infoText = (TextView) findViewById(R.id.public_platform_info);
        avatarView = (ImageView) findViewById(R.id.public_platform_avatar);
        nameText = (TextView) findViewById(R.id.public_name);
        publicCodeText = (TextView) findViewById(R.id.public_code);

        findViewById(R.id.relation_layout_attention).setOnClickListener(this);
        //历史消息
        findViewById(R.id.discovery_previous_info).setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        // Builds the popup once at startup; tapping the right icon rebuilds it before showing it.
        resetPopup();
    }


    /**
     * A null account hides the follow button. A followed account shows the right icon, which opens
     * the unfollow popup, and the enter label; otherwise the label reads follow and the icon is
     * made invisible, keeping its layout space.
     */
    void bindBroadUser(BroadUser user) {
        broadUser = user;
        if (broadUser != null) {
            infoText.setText(broadUser.getInfo());
            ImageUtils.showImageWithSize(user.getAvatarUrl(), avatarView,
                    avatarSize, avatarSize, R.drawable.avatar_class_r);
            nameText.setText(user.getName());
            publicCodeText.setText("公众号: " + user.getNameCode());

            attentionButton.setVisibility(View.VISIBLE);
            if (broadUser.isAttention()) {
                rightIcon.setVisibility(View.VISIBLE);
                attentionButton.setText("进入公众号");
            } else {
                attentionButton.setText("关注");
                rightIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            attentionButton.setVisibility(View.GONE);
        }
    }

    void loadBroadUser() {
        new LoadPlatformInfoTask(this).start();
    }

    void refreshBroadUser() {
        // Without network, a toast appears only when nothing is bound yet, so data already on
        // screen stays without a message.
        if (NetworkUtil.isNetworkAvailable()) {
            new LoadBroadUserTask(this).start();
        } else if (broadUser == null) {
            ActivityNavigator.showToast("网络加载失败");
        }
    }

    private void resetPopup() {
        dismissPopup();
        createPopup();
    }

    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    private void createPopup() {
        LinearLayout root = (LinearLayout) findViewById(R.id.root_view);
        // Inflated with root_view for layout parameters but not attached to it.
        View contentView = LayoutInflater.from(this).inflate(R.layout.public_paltfrom_popup_window, root, false);

        contentView.findViewById(R.id.cancel_attention).setOnClickListener(this);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);

        // The popup spans the device's physical width at a fixed height of 100dp and is focusable.
        int width = DeviceUtil.getPhysicalWidth(this);
        int height = getResources().getDimensionPixelSize(R.dimen.size_100dp);

        popupWindow = new PopupWindow(contentView, width, height);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
    }

    void followBroad() {
        if (NetworkUtil.isNetworkAvailable()) {
            new FollowPlatformTask(this).start();
        } else {
            ActivityNavigator.showToast("网络未连接，请连接网络");
        }
    }

    public void cancelFollow() {
        if (NetworkUtil.isNetworkAvailable()) {
            new UnfollowPlatformTask(this).start();
        } else {
            ActivityNavigator.showToast("网络未连接，请连接网络");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.icon_right:
                resetPopup();
                popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.cancel:
                dismissPopup();
                break;
            case R.id.cancel_attention:
                dismissPopup();
                // The popup is closed before the unfollow request starts.
                cancelFollow();
                break;
            case R.id.discovery_previous_info:
                // The history page address is built from broadId.
                ActivityNavigator.openDetailWebView(this, "http://discover.example/public/" + broadId + "/history.html");
                break;
            case R.id.relation_layout_attention:
                // When the account is followed, this opens its chat and closes this screen.
                // Otherwise, once data is bound, it sends a follow request.
                if (broadUser == null) break;
                if (broadUser.isAttention()) {
                    ActivityNavigator.openSystemNotice(this, broadUser.getBroadId());
                    finish();
                } else {
                    followBroad();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving an account that is loaded but not followed starts ResetPlatformDataTask and does
        // not finish the screen here; with no data or a followed account, the screen closes with a
        // slide-out to the right.
        if (broadUser != null && !broadUser.isAttention()) {
            new ResetPlatformDataTask(this).start();
        } else {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.push_right_out);
        }
    }
}
