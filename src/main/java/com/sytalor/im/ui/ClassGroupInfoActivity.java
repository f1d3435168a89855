/*
 * Shows a class chat group's details: notice, notification switch, member grid and a
 * delete-history action. onCreate starts a GroupInfoLoadTask with the class and room ids from the
 * intent, and the ClassGroupInfoHandler's MSG_INIT_INFO message then binds the views and fills
 * them from the imClass and chatRoom fields. Showing the info ends with loadMembers, which clears
 * the members list and runs ChatRoomMembersLoader on TaskExecutor. refreshMemberList then lays the
 * members out in rows of five. Clicks on the notify switch, notice, history and member cells go to
 * listener and callback objects that receive this activity.
 */
package com.sytalor.im.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.task.ChatRoomMembersLoader;
import com.sytalor.im.task.SetNotifyTask;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.UserPrefs;

import java.util.ArrayList;

public class ClassGroupInfoActivity extends BaseActivity implements OnClickListener
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_info);
        // The view-binding fields stay null until MSG_INIT_INFO is handled, so nothing else here
        // may touch them earlier.
        fetchClassInfo();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
	}
    
    private void fetchClassInfo()
    {
        Intent intent = getIntent();
        // With no intent, no task starts, so the screen keeps its bare layout and no info is
        // loaded.
        if (intent != null) {
            String classId = intent.getStringExtra("class_id");
            String roomId = intent.getStringExtra("room_id");
            new GroupInfoLoadTask(this, classId, roomId).start();
        }
    }
    
    private void initViews() {
    	// The avatar pixel size is read once here and later turned into an image URL size suffix
    	// in bindMemberItem.
    	avatarSize = getResources().getDimensionPixelSize(R.dimen.size_50dp);
    	noticeContent = (TextView) findViewById(R.id.class_notice_content);
        memberCountView = (TextView) findViewById(R.id.member_count);
        findViewById(R.id.delete_history).setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.subtitle)).setText(R.string.contacts);
        ((TextView) findViewById(R.id.title)).setText(R.string.detail_info);
        userListLayout = (ViewGroup) findViewById(R.id.user_list_layout);
    }
    
    public void updateNotifySwitch() {
        ImageView notifySwitch= (ImageView) findViewById(R.id.notify_switch);
        notifySwitch.setOnClickListener(this);
        // The icon mirrors the current chatRoom flag; call this again after the flag changes to
        // keep the switch in step.
        notifySwitch.setImageResource(chatRoom.isNotify() ? R.drawable.bg_check_on : R.drawable.bg_check_off);
    }
    
    private void showClassInfo()
    {
        // A null chatRoom skips all filling; imClass is then dereferenced without its own check.
        if (chatRoom != null) {
            updateNotifySwitch();
            noticeContent.setText(chatRoom.getNotice());
            TextView className= (TextView) findViewById(R.id.current_class_name);
            className.setText(imClass.getDisplayName());
            
            // Only teachers get the edit hint and a click handler on the notice row, so for others
            // the class_notice_layout case in onClick is never reached.
            if (imClass.isTeacher()) {
                findViewById(R.id.can_modify_notice).setVisibility(View.VISIBLE);
                findViewById(R.id.class_notice_layout).setOnClickListener(this);
            }
            
            loadMembers();
        }
    }

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.back_layout:
				onBackPressed();
				break;
			case R.id.notify_switch:
				if(NetworkUtil.isNetworkAvailable()) {
			    	// The task asks for the opposite of the room's current notify state; the
			    	// result comes back through GroupInfoRoomCallback.
			    	SetNotifyTask setNotifyTask = new SetNotifyTask(chatRoom, !chatRoom.isNotify());
			    	setNotifyTask.setCallback(new GroupInfoRoomCallback(this));
			        TaskExecutor.execute(setNotifyTask);
				} else {
					ActivityNavigator.showToast("网络错误！");
				}
		        break;
			case R.id.class_notice_layout:
				showEditNoticeDialog();
				break;
            case R.id.delete_history: {
                String chatId= chatRoom.getChatId();
                String classId= chatRoom.getClassId();
                // The user key is looked up per class id, so history deletion is scoped to the
                // current user in this class.
                String userId= UserPrefs.getUserKey(classId);
                AlertDialog.Builder builder= TaskExecutor.createDialogBuilder(this);
                builder.setMessage("确定删除和"+ "该群组" + "的聊天记录吗？");
                builder.setPositiveButton(R.string.confirm, new GroupDeleteConfirmListener(this, chatId, userId));
                builder.setNegativeButton(R.string.cancel, null);
                builder.create().show();
            }
            break;
			default:
				break;
		}
	}
	
	private void showEditNoticeDialog() {
		View layout = LayoutInflater.from(this).inflate(R.layout.change_chat_room_name_layout, null);
		EditText input = (EditText)layout.findViewById(R.id.username_edit);
		Button confirm= (Button)layout.findViewById(R.id.confirm);
		
		// The editor starts from the current notice; GroupNoticeClickListener receives the input
		// and dialog to read the text and close it.
		input.setText(chatRoom.getNotice());
		Dialog inputDialog = new Dialog(this, R.style.no_frame_dialog);
		inputDialog.setContentView(layout);
		Window window = inputDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		inputDialog.setCanceledOnTouchOutside(true);
		
		confirm.setOnClickListener(new GroupNoticeClickListener(this, input, inputDialog));
		
		inputDialog.setOnShowListener(new GroupInfoDialogShowListener(this));
		inputDialog.show();
	}
		
    public void loadMembers() {
    	// Clearing first means the list is empty until the loader's listener fills it, so a
    	// refresh in between shows zero members.
    	members.clear();
    	ChatRoomMembersLoader loader= new ChatRoomMembersLoader(chatRoom);
        loader.setListener(new GroupInfoMembersCallback(this));
        TaskExecutor.execute(loader);
    }
    
    /**
     * Rebuilds the member grid from scratch: each inflated row holds five cells, and user i goes
     * to row i / 5, cell i % 5.
     */
    public void refreshMemberList() {
		LayoutInflater inflater= LayoutInflater.from(this);
		userListLayout.removeAllViewsInLayout();
		int memberLayoutCount = 5;
		View[] muteLayout = new View[memberLayoutCount];
		ImageView[] muteAvatar = new ImageView[memberLayoutCount];
		ImageView[] muteSwitch = new ImageView[memberLayoutCount];
		ImageView[] muteDelete = new ImageView[memberLayoutCount];
		TextView[] muteName = new TextView[memberLayoutCount];
		
		// A trailing "-1" user is the mute placeholder from an earlier refresh; dropping it here
		// keeps the count correct and stops it from being added twice.
		if(members.size()>0) {
			User user= members.get(members.size()-1);
			if("-1".equals(user.getUserId())) {
				members.remove(user);
			}
		}
		// For members [a, b, -1], the placeholder is removed, so the label shows 2 before any
		// teacher placeholder is appended again.
		memberCountView.setText(members.size()+"人");
		if(imClass.isTeacher()) {
			// placeholder entry acting as the mute toggle
			User user = new User();
			user.setShowName("禁言");
			user.setUserId("-1");
			members.add(user);
		}
		// The size is taken after the placeholder is added, so a teacher sees it as the last cell
		// of the grid.
		int size= members.size();
		for(int i=0; i<size; i++) {
			User user= members.get(i);
			// A new row is inflated at indices 0, 5, 10 and so on, and the arrays are pointed at
			// its cells. With 8 users, the second row binds cells 0 to 2, and cells 3 and 4 keep
			// whatever the layout inflates them with.
			if (i%muteLayout.length == 0) {
				View layout= inflater.inflate(R.layout.chat_user_list_item, userListLayout, false);
				muteLayout[0] = layout.findViewById(R.id.item1);
				muteAvatar[0] = (ImageView) layout.findViewById(R.id.user_avatar1);
				muteSwitch[0] = (ImageView) layout.findViewById(R.id.mute_user1);
				muteDelete[0] = (ImageView) layout.findViewById(R.id.delete_user1);
				muteName[0] = (TextView) layout.findViewById(R.id.user_name1);
				muteLayout[1] = layout.findViewById(R.id.item2);
				muteAvatar[1] = (ImageView) layout.findViewById(R.id.user_avatar2);
				muteSwitch[1] = (ImageView) layout.findViewById(R.id.mute_user2);
				muteDelete[1] = (ImageView) layout.findViewById(R.id.delete_user2);
				muteName[1] = (TextView) layout.findViewById(R.id.user_name2);
				muteLayout[2] = layout.findViewById(R.id.item3);
				muteAvatar[2] = (ImageView) layout.findViewById(R.id.user_avatar3);
				muteSwitch[2] = (ImageView) layout.findViewById(R.id.mute_user3);
				muteDelete[2] = (ImageView) layout.findViewById(R.id.delete_user3);
				muteName[2] = (TextView) layout.findViewById(R.id.user_name3);
				muteLayout[3] = layout.findViewById(R.id.item4);
				muteAvatar[3] = (ImageView) layout.findViewById(R.id.user_avatar4);
				muteSwitch[3] = (ImageView) layout.findViewById(R.id.mute_user4);
				muteDelete[3] = (ImageView) layout.findViewById(R.id.delete_user4);
				muteName[3] = (TextView) layout.findViewById(R.id.user_name4);
				muteLayout[4] = layout.findViewById(R.id.item5);
				muteAvatar[4] = (ImageView) layout.findViewById(R.id.user_avatar5);
				muteSwitch[4] = (ImageView) layout.findViewById(R.id.mute_user5);
				muteDelete[4] = (ImageView) layout.findViewById(R.id.delete_user5);
				muteName[4] = (TextView) layout.findViewById(R.id.user_name5);
				userListLayout.addView(layout);
			}
			bindMemberItem(user, muteLayout[i%muteLayout.length], muteAvatar[i%muteLayout.length], muteSwitch[i%muteLayout.length], muteDelete[i%muteLayout.length], muteName[i%muteLayout.length]);
		}
		// A tap on the grid container outside any cell goes to GroupEditDoneClickListener.
		userListLayout.setOnClickListener(new GroupEditDoneClickListener(this));
	}
    
	/**
	 * Fills one cell. The "-1" placeholder gets the mute icon and GroupEditToggleClickListener,
	 * and a real user gets a sized avatar and a MuteClickListener that holds this cell's switch
	 * image.
	 */
	private void bindMemberItem(final User user, View layout, ImageView avatar, final ImageView muteSwitch, ImageView muteDelete, TextView name) {
    	muteDelete.setVisibility(View.GONE);
    	if("-1".equals(user.getUserId())) {
    		layout.setVisibility(View.VISIBLE);
    		muteSwitch.setVisibility(View.INVISIBLE);
    		avatar.setImageResource(R.drawable.icon_info_mute);
    		layout.setOnClickListener(new GroupEditToggleClickListener(this));
    	} else {
    		layout.setVisibility(View.VISIBLE);
    		muteSwitch.setVisibility(View.VISIBLE);
            ImageUtils.showImage(user.getAvatar() + ImageSizeUtil.getSizeSuffix(avatarSize), avatar,
					R.drawable.avatar_person);
    		layout.setOnClickListener(new MuteClickListener(this, user, muteSwitch));
    	}
		name.setText(user.getShowName());
    
    	// In mute-edit mode every cell's switch is shown, with the off icon for gagged users and
    	// the on icon otherwise. Outside it, only gagged users show a switch.
    	if(showMuteStatus) {
    		muteSwitch.setVisibility(View.VISIBLE);
    		if(user.isGag()) {
    			muteSwitch.setImageResource(R.drawable.icon_info_mute_off);
    		} else {
    			muteSwitch.setImageResource(R.drawable.icon_info_mute_on);
    		}
    	} else {
    		if(user.isGag()) {
    			muteSwitch.setVisibility(View.VISIBLE); 
    			muteSwitch.setImageResource(R.drawable.icon_info_mute_off);
    		} else {
    			muteSwitch.setVisibility(View.INVISIBLE);
    		}
    	}
    	// This runs last because the showMuteStatus branch above may have made the placeholder's
    	// switch visible.
    	if("-1".equals(user.getUserId())) {
    		muteSwitch.setVisibility(View.INVISIBLE);
    	}
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The custom slide-out animation must be set right after finishing to replace the default
		// exit transition.
		overridePendingTransition(R.anim.stay, R.anim.push_right_out);
	}
	
	ViewGroup userListLayout;
	IMClass imClass;
	ChatRoom chatRoom;
	TextView noticeContent;
	/**
	 * Filled by the member loader's listener and changed in place by refreshMemberList, which may
	 * append the placeholder user.
	 */
	ArrayList<User> members = new ArrayList<User>();
    private TextView memberCountView;
    int avatarSize;
	/**
	 * Mute-edit mode for bindMemberItem. It starts false, and this class never changes it; the
	 * listeners that hold this activity can.
	 */
	boolean showMuteStatus = false;

	static final int MSG_INIT_INFO = 1;
    SafeHandler handler= new ClassGroupInfoHandler(this);
    /**
     * Runs UI setup on the handler's thread; SafeHandler passes the activity into onMessage, so
     * this nested class keeps no reference of its own.
     */
    static class ClassGroupInfoHandler extends SafeHandler<ClassGroupInfoActivity>{

        public ClassGroupInfoHandler(ClassGroupInfoActivity activity) {
            super(activity);
        }

        @Override
        public void onMessage(ClassGroupInfoActivity activity, Message msg) {
            switch (msg.what) {
                case MSG_INIT_INFO:
                    // initViews must come before showClassInfo, which writes to noticeContent and,
                    // through the member loading, uses userListLayout.
                    activity.initViews();
                    activity.showClassInfo();
                    break;
                default:
                    break;
            }
        }
    }
}
