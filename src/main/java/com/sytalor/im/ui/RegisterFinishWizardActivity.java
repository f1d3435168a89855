/*
 * Shows the start screen for a user who is in no class yet. On each resume it loads invitations in
 * the background. A MSG_LOAD_INVITES message to the handler then either fills the list through
 * InvitedClassAdapter or, when the list is empty, checks the local class store: it opens the main
 * screen if a class exists and shows the empty view otherwise. A class-list sync broadcast makes
 * requestClassList read the stored classes and post MSG_UPDATE_CLASSES, and handleClassList leaves
 * for the main screen only when classes exist and no invitations are pending. The remaining
 * buttons open search, scanning, class creation or help pages.
 */
package com.sytalor.im.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.InvitedMsg;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.task.LogoutTask;
import com.sytalor.im.util.ActivityNavigator;

import java.util.ArrayList;

/**
 * 根据网络的邀请信息，展示已经开通的邀请信息
 */
public class RegisterFinishWizardActivity extends BaseActivity implements OnClickListener {
    ListView inviteList;
    View emptyView;
    /**
     * Null until showInvites runs; handleClassList treats null like an empty list, so a class sync
     * that arrives before any invitations are shown can leave this screen.
     */
    ArrayList<InvitedMsg> invitedMessages;
    ClassListReceiver classListReceiver;

    /**
     * Message codes read by MainMessageHandler.onMessage: MSG_LOAD_INVITES carries an ArrayList of
     * InvitedMsg in obj, and MSG_UPDATE_CLASSES carries an ArrayList of IMClass.
     */
    private final static int MSG_LOAD_INVITES = 1;
    private final static int MSG_UPDATE_CLASSES = 2;

    SafeHandler handler = new MainMessageHandler(this);
    /**
     * Starting at zero puts the first back press far outside the 2000 ms window, so that press
     * only shows the hint.
     */
    private long lastBackPressTime = 0;

    /**
     * State for the hidden logout gesture on back_layout: the number of taps required, the count
     * so far, and the time of the previous tap.
     */
    private final int requiredTapCount = 5;
    private int tapCount = 0;
    private long lastTapTime = 0;

    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
        setContentView(R.layout.register_finish_wizard);
        inviteList = (ListView) findViewById(R.id.invite_list);
        emptyView = findViewById(R.id.empty_invite);
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.btn_left).setVisibility(View.INVISIBLE);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("开始使用");
        ImageView iconRight = (ImageView) findViewById(R.id.icon_right);
        iconRight.setImageResource(R.drawable.icon_info);
        iconRight.setVisibility(View.VISIBLE);
        iconRight.setOnClickListener(this);

        findViewById(R.id.search_class).setOnClickListener(this);
        findViewById(R.id.what_class_id).setOnClickListener(this);
        findViewById(R.id.scan_class_qr_code).setOnClickListener(this);
        findViewById(R.id.qcode_help).setOnClickListener(this);
        findViewById(R.id.create_class).setOnClickListener(this);
        findViewById(R.id.invite_teacher_create).setOnClickListener(this);

        classListReceiver = new ClassListReceiver();
        IntentFilter filter = new IntentFilter("com.sytalor.im.sync.class_list");
        // Registered here and unregistered in onDestroy, so broadcasts reach this screen for its
        // whole lifetime, including while it is in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(classListReceiver, filter);

        // The sync starts only after the receiver is registered, so any class-list broadcast sent
        // after this point reaches the receiver.
        ActivityNavigator.startSchoolMessageSync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the invitation list is reloaded each time this screen comes
        // back to the front.
        loadClasses();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(classListReceiver);
    }

    private void loadClasses() {
        new LoadInvitedMsgsTask(this).start();
    }

    void handleClassList(ArrayList<IMClass> classList) {
        // Example: two stored classes and invitedMessages still null opens the main screen; the
        // same two classes with one pending invitation keep the user here so the invitation can be
        // answered.
        if (classList != null && classList.size() > 0
                && (invitedMessages == null || invitedMessages.size() <= 0)) {
            // 已经加入班级, 进入主界面
            ActivityNavigator.openMainAndFinish(this);
        }
    }

    void updateEmptyState() {
        // Reads the local store, not the network. Besides the empty-invitation case, it is also
        // reached from removeInvite when the last invitation is removed.
        ArrayList<IMClass> classList = ImDao.getAllClasses();
        if (classList.size() > 0) {
            // 有班级, 跳转到主界面
            ActivityNavigator.openMainAndFinish(this);
        } else {
            // 当没有加入班级的时候使用
            inviteList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    void showInvites(ArrayList<InvitedMsg> invites) {
        // Keeps the list so that handleClassList can see pending invitations. A new adapter is
        // built on each call rather than updating the old one.
        invitedMessages = invites;
        inviteList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        InvitedClassAdapter adapter = new InvitedClassAdapter(this, invites);
        inviteList.setAdapter(adapter);
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText("收到的邀请");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icon_right:
                // 查看操作指导
                ActivityNavigator.openWebViewWithBack(this, "", "操作指南", "http://help.app.example/guide", "返回");
                break;

            case R.id.back_layout:
                // 两秒内连续点击五次时执行 LogoutTask
                if ((System.currentTimeMillis() - lastTapTime) < 2000) {
                    tapCount++;
                    if (tapCount >= requiredTapCount) {
                        TaskExecutor.execute(new LogoutTask(this), new String[0]);
                        // Resetting the count means a sixth quick tap does not start a second
                        // logout at once; five more taps are needed.
                        tapCount = 0;
                    }
                } else {
                    tapCount = 1;
                }
                lastTapTime = System.currentTimeMillis();
                break;

            case R.id.search_class:
                // 搜索班级
                ActivityNavigator.openClassCreateSearchByClassid(this);
                break;

            case R.id.scan_class_qr_code:
                // 扫描班级咔片
                ActivityNavigator.openCapture(this);
                break;

            case R.id.create_class:
                ActivityNavigator.openCreateClass(this);
                break;

            case R.id.what_class_id:
                // 什么是班级号
                ActivityNavigator.openWebViewWithBack(this, "", "什么是班级号", "http://help.app.example/class-num", "返回");
                break;

            case R.id.qcode_help:
                // 如何获取班级咔片
                ActivityNavigator.openWebViewWithBack(this, "", "如何获取二维码", "http://help.app.example/get-qr", "返回");
                break;

            case R.id.invite_teacher_create:
                ActivityNavigator.openWebViewWithBack(this, "", "邀请老师创建班级", "http://help.app.example/guide", "返回");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for request code 105 that comes back with RESULT_OK is handled; its
        // EXTRA_TEXT is passed on to the scan result screen.
        if (requestCode == 105 &&
                resultCode == Activity.RESULT_OK) {
            String sms = data.getStringExtra(Intent.EXTRA_TEXT);
            ActivityNavigator.openScanClassResult(this, sms);
        }
    }

    @Override
    public void onBackPressed() {
        // A first press, or any press more than 2000 ms after the last hint, shows the hint and
        // restarts the window. A second press within 2000 ms exits all activities.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ActivityNavigator.showToast("再按一次退出晓聊");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            exitAllActivities();
        }
    }

    public void requestClassList() {
        // Skips the work once the activity is finishing, since a broadcast can still arrive after
        // openMainAndFinish and before onDestroy unregisters the receiver.
        if (isFinishing()) {
            return;
        }

        ArrayList<IMClass> classList = ImDao.getAllClasses();
        // The stored list is posted to the handler rather than passed to handleClassList directly,
        // so the decision is made in MainMessageHandler.onMessage.
        Message classesMsg = handler.obtainMessage(MSG_UPDATE_CLASSES);
        classesMsg.obj = classList;
        classesMsg.sendToTarget();
    }

    class ClassListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is checked again here even though the filter admits only this action.
            if ("com.sytalor.im.sync.class_list".equals(action)) {
                requestClassList();
            }
        }
    }

    static class MainMessageHandler extends SafeHandler<RegisterFinishWizardActivity> {

        public MainMessageHandler(RegisterFinishWizardActivity activity) {
            super(activity);
        }

        @Override
        public void onMessage(RegisterFinishWizardActivity activity, Message msg) {
            // The casts are unchecked, so whoever sends these codes must put the matching list
            // type in obj.
            switch (msg.what) {
                case MSG_LOAD_INVITES:
                    ArrayList<InvitedMsg> invites = (ArrayList<InvitedMsg>) msg.obj;
                    if (invites != null && invites.size() > 0) {
                        activity.showInvites(invites);
                    } else {
                        activity.updateEmptyState();
                    }
                    break;

                case MSG_UPDATE_CLASSES:
                    activity.handleClassList((ArrayList<IMClass>) msg.obj);
                    break;
            }
        }

    }

    /**
     * 未加入班级的Adapter
     */
    static class InvitedClassAdapter extends BaseAdapter implements OnClickListener {
        ArrayList<InvitedMsg> invites;
        RegisterFinishWizardActivity activity;
        LayoutInflater inflater;

        int avatarSize;
        String avatarUrlSuffix;

        public InvitedClassAdapter(RegisterFinishWizardActivity activity, ArrayList<InvitedMsg> invites) {
            this.invites = invites;
            this.activity = activity;
            this.inflater = LayoutInflater.from(activity);
            // The pixel size of the avatar is computed once per adapter, and its suffix is
            // appended to each avatar URL to request an image of that size.
            this.avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.size_60dp);
            this.avatarUrlSuffix = ImageSizeUtil.getSizeSuffix(avatarSize);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView asks for no rows.
            return invites == null ? 0 : invites.size();
        }

        @Override
        public Object getItem(int position) {
            return invites.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return InvitedItemViewHolder.bindView(this, position, convertView, parent);
        }

        static class InvitedItemViewHolder {
            private View itemView;
            private ImageView avatarView;
            private ImageView qrCardView;

            private TextView schoolNameView;
            private TextView classIdView;

            private View acceptButton;
            private View rejectButton;

            public InvitedItemViewHolder(InvitedClassAdapter adapter, ViewGroup parent) {
                itemView = adapter.inflater.inflate(R.layout.invited_item_class_view, parent, false);
                avatarView = (ImageView) itemView.findViewById(R.id.class_avatar);
                qrCardView = (ImageView) itemView.findViewById(R.id.class_qr_card);

                schoolNameView = (TextView) itemView.findViewById(R.id.school_name);
                classIdView = (TextView) itemView.findViewById(R.id.class_id);

                acceptButton = itemView.findViewById(R.id.accept);
                rejectButton = itemView.findViewById(R.id.reject);

                // The holder is stored in the row's tag so that bindView can find it again when
                // the row is recycled.
                itemView.setTag(this);
            }

            public static View bindView(InvitedClassAdapter adapter, int position, View contentView, ViewGroup parent) {
                InvitedItemViewHolder viewHolder;
                // A row is inflated only when the ListView passes no recycled view. Otherwise the
                // holder in the recycled view's tag is reused, and every field is overwritten
                // below, so nothing from the previous row remains.
                if (contentView == null) {
                    viewHolder = new InvitedItemViewHolder(adapter, parent);
                } else {
                    viewHolder = (InvitedItemViewHolder) contentView.getTag();
                }

                InvitedMsg invite = (InvitedMsg) adapter.getItem(position);

                // An empty or null avatar shows the default class avatar. Otherwise the sized URL
                // is loaded, with the same default used as the placeholder.
                if (TextUtils.isEmpty(invite.class_avatar)) {
                    viewHolder.avatarView.setImageResource(R.drawable.avatar_class_r);
                } else {
                    String avatarUrl = invite.class_avatar + adapter.avatarUrlSuffix;
                    ImageUtils.showImage(avatarUrl, viewHolder.avatarView, R.drawable.avatar_class_r);
                }

                String classId = invite.classId;
                viewHolder.schoolNameView.setText(invite.content);
                viewHolder.classIdView.setText("班级号：" + classId);

                // The tags carry the row's data to the adapter's shared onClick, which reads the
                // class id from the QR card and the invitation from accept or reject. They are
                // reset on every bind, so recycled rows point at the current invitation.
                viewHolder.qrCardView.setTag(classId);
                viewHolder.acceptButton.setTag(invite);
                viewHolder.rejectButton.setTag(invite);

                viewHolder.qrCardView.setOnClickListener(adapter);
                viewHolder.acceptButton.setOnClickListener(adapter);
                viewHolder.rejectButton.setOnClickListener(adapter);

                return viewHolder.itemView;
            }
        }

        public void removeInvite(InvitedMsg invite) {
            // Does nothing when the invitation is no longer in the list, for example when it is
            // removed twice. When the last one goes, updateEmptyState chooses between the main
            // screen and the empty view.
            if (getCount() > 0 && invites.contains(invite)) {
                invites.remove(invite);
                notifyDataSetChanged();
                if (invites.size() == 0) {
                    activity.updateEmptyState();
                }
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.class_qr_card:
                    String classId = (String) view.getTag();
                    if (classId != null) {
                        ActivityNavigator.openEncodeActivity(activity, classId);
                    }
                    break;

                case R.id.accept:
                    InvitedMsg invite = (InvitedMsg) view.getTag();
                    if (invite != null) {
                        ActivityNavigator.openClassJoinFromInvite(activity, invite);
                    }
                    break;

                case R.id.reject:
                    // The network is checked before the tag is read, so an offline tap only shows
                    // a toast and starts no task.
                    if (!NetworkUtil.isNetworkAvailable()) {
                        ActivityNavigator.showToast("暂无网络，请连接网络重试");
                        break;
                    }
                    invite = (InvitedMsg) view.getTag();
                    if (invite != null) {
                        new RejectInvitedClassTask(this, invite).start();
                    }
                    break;
            }
        }
    }

}
