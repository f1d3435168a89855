/*
 * Lists the chat rooms of one class and either opens the tapped room or, when a share item was
 * passed in, asks for confirmation before sharing into it. The class id and the optional share
 * item come from the launching intent. Each onResume starts LoadRoomsTask, which reads rooms from
 * ImDao and loads their avatars off the UI thread. The task then passes the list to showRooms
 * through a weak reference.
 */
package com.sytalor.im.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.adapter.ChatRoomAdapter;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.model.ShareItem;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.util.ActivityNavigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 群聊天室
 */
public class PersonalChatRoomActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
    private ListView listView;
    /**
     * When this is empty, onResume finishes the screen instead of loading.
     */
    private String classId;
    /**
     * When this is non-null, a tap on a room asks for share confirmation instead of opening the
     * chat.
     */
    ShareItem shareItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_chat_room_list);

        // The views are set up before the intent is read; they do not depend on classId.
        initViews();
        Intent intent = getIntent();
        if (intent != null) {
            classId = intent.getStringExtra("classId");
            shareItem = (ShareItem) intent.getSerializableExtra("share_item");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(classId)) {
            finish();
        } else {
            // This runs on every resume, so the list is rebuilt each time the screen returns to
            // the foreground.
            TaskExecutor.execute(new LoadRoomsTask(this, classId), new String[0]);
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.list);

        findViewById(R.id.back_layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.subtitle)).setText(R.string.back);
        ((TextView) findViewById(R.id.title)).setText(R.string.personal_chat_room);
    }

    /**
     * Each delivery creates a fresh adapter. The item click listener is attached only here, so
     * taps have no effect until rooms have loaded.
     */
    void showRooms(ArrayList<ChatRoom> rooms) {
        ChatRoomAdapter adapter = new ChatRoomAdapter(this, rooms);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_layout:
            onBackPressed();
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatRoomAdapter adapter = (ChatRoomAdapter) parent.getAdapter();
        ChatRoom room = (ChatRoom) adapter.getItem(position);
        if (shareItem != null) {
            // Text shares preview their content cast to String, and every other type shows the
            // placeholder [图片]. Confirm hands the room to ExitChatRoomDialogListener, and cancel
            // has no listener, so it only closes the dialog.
            String text = shareItem.shareType == ShareItem.TYPE_TEXT ? (String) shareItem.shareContent :
                    "[图片]";
            TaskExecutor.createDialogBuilder(this).setTitle("分享")
                    .setMessage(text)
                    .setPositiveButton(R.string.confirm, new ExitChatRoomDialogListener(this, room))
                    .setNegativeButton(R.string.cancel, null)
                    .create().show();
        } else {
            ActivityNavigator.openChatWithRoom(this, room);
        }
    }

    static class LoadRoomsTask extends AsyncTask<Object, Object, ArrayList<ChatRoom>> {
        private WeakReference<PersonalChatRoomActivity> activityRef;
        private String classId;

        public LoadRoomsTask(PersonalChatRoomActivity activity, String classId) {
            activityRef = new WeakReference<PersonalChatRoomActivity>(activity);
            this.classId = classId;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ArrayList<ChatRoom> doInBackground(Object... params) {
            return fetchRooms((String[]) params);
        }

        @Override
        protected void onPostExecute(ArrayList<ChatRoom> rooms) {
            deliverRooms(rooms);
        }

        protected ArrayList<ChatRoom> fetchRooms(String... params) {
            // Avatars are loaded room by room on the background thread. A null or empty list is
            // returned unchanged.
            ArrayList<ChatRoom> rooms = ImDao.getChatRoomsOfClass(classId);
            if (rooms != null && rooms.size() > 0) {
                for (ChatRoom chatRoom : rooms) {
                    ImDao.loadRoomAvatars(chatRoom);
                }
            }
            return rooms;
        }

        protected void deliverRooms(ArrayList<ChatRoom> rooms) {
            PersonalChatRoomActivity activity = activityRef.get();
            // Rooms are dropped when the activity has been collected.
            if (activity != null) {
                activity.showRooms(rooms);
            }
        }
    }
}
