/*
 * Shows the system notices of one broadcast account, whose id arrives in the "broad_id" extra.
 * While the screen is visible that id is held in App.currentUserId: it is set on each intent and
 * on resume, and cleared on pause. Each resume starts a LoadSystemNoticesTask. Any message on the
 * handler then runs loadUserInfo, which needs broadUser to be set; it titles the screen and runs
 * LoadSystemNoticeTask. setMessages fills the list from a message list, and later notices arrive
 * through a local broadcast that appends them to the current adapter.
 */
package com.sytalor.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.adapter.ChatMessageAdapter;
import com.sytalor.im.base.App;
import com.sytalor.im.model.BroadUser;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.task.LoadSystemNoticeTask;
import com.sytalor.im.util.ActivityNavigator;

import java.util.ArrayList;

public class SystemNoticeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

    ListView chatListView;
    ChatMessageAdapter adapter;

    String broadId;

    BroadUser broadUser;

    /**
     * Every message posted to this handler leads to loadUserInfo, whatever its what value; see
     * ActivityHandler.
     */
    SafeHandler handler = new ActivityHandler(this);

    private LocalBroadcastManager broadcastManager;

    private NewNoticeReceiver noticeReceiver;

    @Override
    protected void onCreate(final Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.system_notice);
        initViews();
    }

    private void initViews() {
        chatListView = (ListView) findViewById(R.id.chat_list);
        chatListView.setOnItemLongClickListener(this);
        ImageView rightView = (ImageView) findViewById(R.id.icon_right);
        rightView.setImageResource(R.drawable.icon_chat_info);
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);

        TextView subtitle = (TextView) findViewById(R.id.subtitle);
        subtitle.setText(R.string.chat);

        // The receiver goes through the local broadcast manager, so only broadcasts sent inside
        // this app process through that manager reach it; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction("com.sytalor.im.internal.new_sys_message");
        noticeReceiver = new NewNoticeReceiver();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(noticeReceiver, filter);

        // Only the launching intent is read here; later intents to a running instance arrive
        // through onNewIntent.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * An intent without a broad_id leaves the screen at once. A null intent changes nothing and
     * keeps the previous broadId.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            broadId = intent.getStringExtra("broad_id");
            if (TextUtils.isEmpty(broadId)) {
                onBackPressed();
                return;
            }
            App.currentUserId = broadId;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(broadcastManager != null) {
            broadcastManager.unregisterReceiver(noticeReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the id that onPause cleared, so App.currentUserId names this account only while
        // the screen is in front.
        if (!TextUtils.isEmpty(broadId)) {
            App.currentUserId = broadId;
        }
        // Started on every resume, so coming back to the screen loads the notices again.
        new LoadSystemNoticesTask(this).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.currentUserId = null;
    }

    /**
     * Reached only from the handler. If broadUser is still null the screen closes; otherwise the
     * title shows the account name and the notices load with an empty argument array.
     */
    private void loadUserInfo() {
        if (broadUser == null) {
            finish();
        } else {
            TextView title = (TextView) findViewById(R.id.title);
            title.setText(broadUser.getName());
            //加载系统消息
            TaskExecutor.execute(new LoadSystemNoticeTask(this, broadUser), new String[0]);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.icon_right:
                // The info button does nothing until broadUser is known, even though the platform
                // is opened by broadId.
                if (broadUser != null) {
                    ActivityNavigator.openPublicPlatform(this, broadId);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long click unconsumed, so it has no effect here.
        return false;
    }
    /**
     * A null list is ignored. Each call replaces the adapter and then scrolls to the last row, so
     * the newest notice is in view.
     */
    public void setMessages(ArrayList<IMMessage> messages) {
        if (messages != null) {
            adapter = new ChatMessageAdapter(this, broadUser, messages);
            chatListView.setAdapter(adapter);
            chatListView.setSelection(adapter.getCount() - 1);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Adds the slide-out animation after the default back handling.
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }

    class NewNoticeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to this action; the check keeps the handler tied
            // to that one action.
            // Before the first load has set the adapter, that load brings the message along.
            if("com.sytalor.im.internal.new_sys_message".equals(intent.getAction()) && adapter != null) {
                IMMessage message = (IMMessage) intent.getSerializableExtra("message");
                adapter.appendMessage(message);
                // Keeps the newly appended notice in view.
                chatListView.setSelection(adapter.getCount() - 1);
            }
        }
    }

    static class ActivityHandler extends SafeHandler<SystemNoticeActivity> {

        public ActivityHandler(SystemNoticeActivity activity) {
            super(activity);
        }

        @Override
        public void onMessage(SystemNoticeActivity activity, Message msg) {
            // The message content is never read; every message runs the same reload.
            activity.loadUserInfo();
        }
    }
}
