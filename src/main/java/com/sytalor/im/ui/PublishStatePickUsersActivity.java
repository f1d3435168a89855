/*
 * Lets the user pick recipients grouped by class. LoadPickUsersTask is started with the classes
 * and per-class users chosen earlier and with a class to open by default. A PickUsersHandler
 * message MSG_UPDATE_LIST then makes initList build the expandable list from the loaded fields.
 * Confirming collects the fully and partly selected classes into a result Intent that uses the
 * same two extra keys the screen was started with, then closes the screen.
 */
package com.sytalor.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.adapter.ContactExpandableAdapter;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.User;
import com.sytalor.im.view.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

public class PublishStatePickUsersActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The only message code the handler acts on; it triggers initList.
     */
    private static final int MSG_UPDATE_LIST = 1;

    AnimatedExpandableListView pickList;
    /**
     * Group index to expand when the list is first shown; -1 means none.
     */
    int defaultOpenGroup = -1;
    Button confirmButton;
    ArrayList<IMClass> classes;
    /**
     * Users per class id; confirmSelection reads the list of each partly selected class from here.
     */
    HashMap<String, ArrayList<User>> classUsers;
    HashMap<String, IMClass> classMap;

    SafeHandler handler = new PickUsersHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_state_pick_user_layout);
        confirmButton = (Button) findViewById(R.id.btn_right);
        confirmButton.setText(R.string.ok);
        confirmButton.setVisibility(View.VISIBLE);
        // Starts disabled; initList later attaches PickUsersEnableListener to the adapter's
        // selection events.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("请选择联系人");
        pickList = (AnimatedExpandableListView) findViewById(R.id.pick_list);

        //需要加载选中的班级和班级列表
        ArrayList<IMClass> selectedClasses = (ArrayList<IMClass>) getIntent().getSerializableExtra("SelectedClass");
        HashMap<String, ArrayList<User>> selectedClassUsers = (HashMap<String, ArrayList<User>>) getIntent().getSerializableExtra("SelectedClassUserMap");
        String defaultOpenClassId = getIntent().getStringExtra("defaultOpenClassId");
        new LoadPickUsersTask(this, defaultOpenClassId, selectedClasses, selectedClassUsers).start();//加载联系人列表
    }

    /**
     * Reads classes, classUsers, classMap and defaultOpenGroup, so these must be filled before
     * MSG_UPDATE_LIST is handled. With no default group and exactly one class, that class opens.
     */
    public void initList() {
        ContactExpandableAdapter classAdapter = new ContactExpandableAdapter(this, classes, classUsers, classMap);
        pickList.setAdapter(classAdapter);
        classAdapter.setSelectionListener(new PickUsersEnableListener(this));
        pickList.setOnGroupClickListener(new GroupToggleClickListener(this));
        pickList.setOnGroupExpandListener(new ExpandGroupCollapseOthersListener(this, classAdapter));

        //默认加载
        if (defaultOpenGroup != -1) {
            pickList.expandGroup(defaultOpenGroup);
        } else if (classes != null && classes.size() == 1) {
            pickList.expandGroup(0);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }

    static class PickUsersHandler extends SafeHandler<PublishStatePickUsersActivity> {

        public PickUsersHandler(PublishStatePickUsersActivity activity) {
            super(activity);
        }

        @Override
        public void onMessage(PublishStatePickUsersActivity activity, Message msg) {
            // Any other message code is ignored.
            switch (msg.what) {
                case MSG_UPDATE_LIST:
                    activity.initList();//返回的班级和联系人数据
                    break;
            }
        }
    }

    /**
     * Select-all classes are returned without a user list. Partly selected classes get a list of
     * their users whose isSelected is true: a class of 30 with 3 ticked yields the class plus an
     * entry holding those 3. Classes with neither flag are left out. The result is set before
     * onBackPressed finishes the screen.
     */
    public void confirmSelection() {
        ArrayList<IMClass> selectedClasses = new ArrayList<IMClass>();
        HashMap<String, ArrayList<User>> selectedClassUserMap = new HashMap<String, ArrayList<User>>();
        for (IMClass imClass : classes) {
            String classId = imClass.getClassId();
            if (imClass.isSelectAll()) {//全部
                selectedClasses.add(imClass);
            } else if (imClass.isSelectPart()) {    //部分选中
                ArrayList<User> selectedUsers = new ArrayList<User>();
                ArrayList<User> users = classUsers.get(classId);
                for (User user : users) {
                    if (user.isSelected()) {
                        selectedUsers.add(user);
                    }
                }
                // The class is kept when its full user list is non-empty.
                if (users.size() > 0) {
                    selectedClasses.add(imClass);
                    selectedClassUserMap.put(classId, selectedUsers);
                }
            }
        }

        Intent intent = new Intent();
        intent.putExtra("SelectedClass", selectedClasses);
        intent.putExtra("SelectedClassUserMap", selectedClassUserMap);
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.btn_right:
                confirmSelection();     //点击确定按钮，进行选中
                break;
        }
    }
}
