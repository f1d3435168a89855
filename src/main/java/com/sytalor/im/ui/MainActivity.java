/*
 * Main screen that hosts five fragment tabs and relays message broadcasts. onCreate starts a
 * message sync, registers MessageReceiver for four local actions, builds the tab indicators and
 * runs an update check; the launching intent, and any later one through onNewIntent, may select a
 * tab or open the add-contacts screen for a class. MessageReceiver forwards messages whose sender
 * is the current user as internal broadcasts, and for anything else asks for a recent-list refresh
 * and shows the new-message dot on the chat tab. Each resume updates the connection and starts
 * MainStartupThread, and the dot is shown or hidden by posting MSG_SHOW_ICON messages to
 * MainHandler.
 */
package com.sytalor.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.sytalor.im.R;
import com.sytalor.im.base.App;
import com.sytalor.im.classapi.UserAccount;
import com.sytalor.im.classes.ClassTabFragment;
import com.sytalor.im.classes.ClassStateFragment;
import com.sytalor.im.classes.DiscoveryFragment;
import com.sytalor.im.classes.PersonalFragment;
import com.sytalor.im.classes.RecentFragment;
import com.sytalor.im.connection.LoginManager;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.util.ActivityNavigator;

public class MainActivity extends BaseActivity {
    /**
     * Message code for toggling the new-message dot; arg1 of 1 shows it and any other value hides
     * it.
     */
    private static final int MSG_SHOW_ICON = 1;
    public static final int TAB_FIRST = 0;
    public static final int TAB_SECOND = 1;
    public static final int TAB_THIRD = 2;

    FragmentTabHost tabHost;
    View newMessageIcon;
    LocalBroadcastManager broadcastManager;
    private MessageReceiver receiver;
    /**
     * Most recently started MainStartupThread; it is replaced on each start and set to null
     * whenever MainHandler handles an icon message.
     */
    private Thread refreshThread = null;

    /**
     * Time of the last back press that showed the exit prompt; 0 means there has been none yet.
     */
    private long mExitTime = 0;

    private SafeHandler handler = new MainHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        ActivityNavigator.startSchoolMessageSync();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new MessageReceiver();
        getSupportFragmentManager();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sytalor.im.new_message");
        filter.addAction("com.sytalor.im.reconnect.state");
        filter.addAction("com.sytalor.im.sys_message");
        filter.addAction("com.sytalor.im.internal.update_indicator");
        // Registered with the local broadcast manager here and unregistered in onDestroy.
        broadcastManager.registerReceiver(receiver, filter);

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        LayoutInflater inflater = LayoutInflater.from(this);
        View tab1 = inflater
                .inflate(R.layout.tab_item_view, tabHost.getTabWidget(), false);
        setupTab(tab1, R.drawable.icon_timeline, R.string.tab_state);
        View tab2 = inflater
                .inflate(R.layout.tab_item_view, tabHost.getTabWidget(), false);
        setupTab(tab2, R.drawable.icon_chat, R.string.tab_dialog);
        // Only the chat tab's new-message view is kept, because that is the one the handler shows
        // and hides.
        newMessageIcon = tab2.findViewById(R.id.icon_new);
        View tab3 = inflater
                .inflate(R.layout.tab_item_view, tabHost.getTabWidget(), false);
        setupTab(tab3, R.drawable.icon_class, R.string.tab_contact);
        View tab4 = inflater
                .inflate(R.layout.tab_item_view, tabHost.getTabWidget(), false);
        setupTab(tab4, R.drawable.icon_faxian, R.string.tab_find);
        View tab5 = inflater
                .inflate(R.layout.tab_item_view, tabHost.getTabWidget(), false);
        setupTab(tab5, R.drawable.icon_me, R.string.tab_personal);

        // Tags are the tab titles, and the order of addTab calls fixes the indexes used by the
        // position extra: 0 state, 1 chats, 2 contacts, 3 discovery, 4 personal.
        TabSpec tab1Spec = tabHost.newTabSpec(getString(R.string.tab_state))
                .setIndicator(tab1);
        tabHost.addTab(tab1Spec, ClassStateFragment.class, null);
        TabSpec tab2Spec = tabHost.newTabSpec(getString(R.string.tab_dialog))
                .setIndicator(tab2);
        tabHost.addTab(tab2Spec, RecentFragment.class, null);
        TabSpec tab3Spec = tabHost.newTabSpec(getString(R.string.tab_contact))
                .setIndicator(tab3);
        tabHost.addTab(tab3Spec, ClassTabFragment.class, null);
        TabSpec tab4Spec = tabHost.newTabSpec(getString(R.string.tab_find))
                .setIndicator(tab4);
        tabHost.addTab(tab4Spec, DiscoveryFragment.class, null);
        TabSpec tab5Spec = tabHost.newTabSpec(
                getString(R.string.tab_personal)).setIndicator(tab5);
        tabHost.addTab(tab5Spec, PersonalFragment.class, null);

        // Runs the Umeng update check with its default settings.
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.update(this);
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        int position = intent.getIntExtra("position", -1);
        // Only positions below 4 switch tabs; -1, the default when the extra is absent, and 4 or
        // more leave the current tab, so the personal tab at index 4 cannot be chosen this way.
        if (position != -1 && position < 4) {
            tabHost.setCurrentTab(position);
        }

        // Opens the add-contacts screen only when the flag is set and a non-empty class id comes
        // with it.
        if (intent.getBooleanExtra("isInviteContacts", false)) {
            String classId = intent.getStringExtra("class_id");
            if (!TextUtils.isEmpty(classId)) {
                ActivityNavigator.openAddContactsJustCreated(this, classId);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void setupTab(View view, int icon, int title) {
        ImageView iv = (ImageView) view.findViewById(R.id.icon);
        TextView tv = (TextView) view.findViewById(R.id.title);
        iv.setImageResource(icon);
        tv.setText(title);
    }

    /**
     * Stops receiving broadcasts, then starts a token refresh if a network is available.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(receiver);
        if (NetworkUtil.isNetworkAvailable()) {
            UserAccount.startTokenRefresh();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Updates the connection and reruns the startup thread each time the screen returns to the
        // foreground.
        LoginManager.updateConnection();
        startRefreshThread();
    }
    
    /**
     * Interrupts a still-running previous thread before replacing it, so only the newest thread is
     * referenced; interrupt only requests a stop, so the old thread may still finish its work, and
     * any exception from it is ignored.
     */
    void startRefreshThread() {
        if(refreshThread != null && refreshThread.isAlive()) {
            try{
                refreshThread.interrupt();
            } catch (Exception e) {
            }
        }
        
        refreshThread = new MainStartupThread(this);
        refreshThread.start();
    }
    
    /**
     * Posts MSG_SHOW_ICON with arg1 set to 1; MainHandler changes the view when it handles the
     * message.
     */
    void showNewMessageIcon() {
        Message m = handler.obtainMessage(MSG_SHOW_ICON);
        m.arg1 = 1;
        m.sendToTarget();
    }
    
    void hideNewMessageIcon() {
        Message m = handler.obtainMessage(MSG_SHOW_ICON);
        m.arg1 = 0;
        m.sendToTarget();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The first press shows a prompt and records the time; a second press within 2000 ms exits all
     * activities. For example, presses 1500 ms apart exit, while presses 2500 ms apart only show
     * the prompt again, and the later press becomes the new starting time.
     */
    @Override
    public void onBackPressed() {
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ActivityNavigator.showToast("再按一次退出言传");
            mExitTime = System.currentTimeMillis();
        } else {
            exitAllActivities();
        }
    }

    static class MainHandler extends SafeHandler<MainActivity> {
        public MainHandler(MainActivity owner) {
            super(owner);
        }

        @Override
        public void onMessage(MainActivity activity, Message msg) {
            switch (msg.what) {
            case MSG_SHOW_ICON:
                if(activity != null) {
                    if(msg.arg1 == 1) {
                        activity.newMessageIcon.setVisibility(View.VISIBLE);
                    } else {
                        activity.newMessageIcon.setVisibility(View.GONE);
                    }
                    // refreshThread is cleared after each icon update, so the next
                    // startRefreshThread finds no thread to interrupt.
                    activity.refreshThread = null;
                }
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Inner class so it can use the activity's broadcast manager and icon methods; both incoming
     * actions and the internal ones it sends travel through the same local manager.
     */
    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.sytalor.im.new_message".equals(action)) {
                // 收到消息后发到各个监听的activity
                IMMessage msg = (IMMessage) intent.getSerializableExtra("message");
                // The internal new_message broadcast is sent only for a non-null message whose
                // sender equals the current user id; a null message, an unset user id or any other
                // sender falls through to the recent-list refresh and the dot.
                if (msg != null && App.currentUserId != null 
                        && App.currentUserId.equals(msg.getMsgFrom())) {
                    Intent newIntent = new Intent("com.sytalor.im.internal.new_message");
                    newIntent.putExtra("message", msg);
                    broadcastManager.sendBroadcast(newIntent);
                } else {
                    broadcastManager.sendBroadcast(new Intent("com.sytalor.im.internal.recent_refresh"));
                    showNewMessageIcon();
                }
            } else if ("com.sytalor.im.reconnect.state"
                    .equals(action)) {
                // Copies the reconnect flag, which is false when absent, onto the internal
                // reconnect action.
                boolean isReconnecting = intent.getBooleanExtra(
                        "reconnect_state", false);
                Intent newIntent = new Intent(
                        "com.sytalor.im.internal.reconnect.state");
                newIntent.putExtra("reconnect_state",
                        isReconnecting);
                broadcastManager.sendBroadcast(newIntent);
            } else if ("com.sytalor.im.sys_message"
                    .equals(action)) {
                IMMessage m = (IMMessage) intent.getSerializableExtra("message");
                // Uses the same sender test as for new messages, but forwards to the internal
                // system-message action.
                if (m != null && App.currentUserId != null 
                        && App.currentUserId.equals(m.getMsgFrom())) {
                    Intent newIntent = new Intent(
                            "com.sytalor.im.internal.new_sys_message");
                    newIntent.putExtra("message", m);
                    broadcastManager.sendBroadcast(newIntent);
                } else {
                    broadcastManager.sendBroadcast(new Intent("com.sytalor.im.internal.recent_refresh"));
                    showNewMessageIcon();
                }
            } else if("com.sytalor.im.internal.update_indicator"
                    .equals(action)) {
                startRefreshThread();
            }

        }
    }
}
