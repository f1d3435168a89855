/*
 * Background task that fills the pick-users screen's data: the role classes, each class's student
 * users keyed by class id, a class-id-to-class map, and the index of the group to open first. It
 * then copies an earlier selection onto the freshly loaded objects. pickedList holds IMClass
 * entries, and selectionMap maps a class id to a user list. Code 1 goes to the handler only after
 * every field is set.
 */
package com.sytalor.im.ui;

import android.text.TextUtils;

import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.base.BaseTask;

import java.util.ArrayList;
import java.util.HashMap;

class LoadPickUsersTask extends BaseTask {
    private final PublishStatePickUsersActivity activity;
    private final String classId;
    private final ArrayList pickedList;
    private final HashMap selectionMap;

    LoadPickUsersTask(PublishStatePickUsersActivity activity, String classId, ArrayList pickedList, HashMap selectionMap) {
        this.activity = activity;
        this.classId = classId;
        this.pickedList = pickedList;
        this.selectionMap = selectionMap;
    }

    @Override
    public void execute() {
        activity.classes = ImDao.getRoleClasses();
        activity.classUsers = new HashMap<>(activity.classes.size());
        //转为MAP
        activity.classMap = new HashMap<>(activity.classes.size());
        // index counts the classes before the first one whose id equals classId, and
        // defaultOpenGroup takes that value only while it is still -1 and classId is non-empty.
        // For example, with classes A, B, C and classId B: A raises index to 1, then B sets
        // defaultOpenGroup to 1.
        int index = 0;
        for (IMClass imClass : activity.classes) {
            String cid = imClass.getClassId();
            if (activity.defaultOpenGroup == -1 && !TextUtils.isEmpty(classId) && classId.equals(cid)) {
                activity.defaultOpenGroup = index;
            } else {
                index++;
            }
            ArrayList<User> users = ImDao.getStudentUsersOfClass(imClass.getClassId());
            activity.classUsers.put(cid, users);
            activity.classMap.put(cid, imClass);
        }
        //更新选择状态
        if (pickedList != null && pickedList.size() > 0) {
            // Reused for each partly picked class and cleared before each fill. Keys join the
            // class id and user id with "_", so the same user in two classes gives two distinct
            // keys.
            HashMap<String, User> selectedByKey = new HashMap<>();
            int len = pickedList.size();
            for (int i = 0; i < len; i++) {
                IMClass cls = (IMClass) pickedList.get(i);
                String cid = cls.getClassId();
                IMClass curClass = activity.classMap.get(cid);
                // A full pick marks the fresh class as wholly selected and every one of its users
                // as selected, whatever selectionMap holds.
                if (cls.isSelectAll()) {
                    curClass.setSelectAll(true);
                    curClass.setSelectPart(false);
                    ArrayList<User> users = activity.classUsers.get(cid);
                    for (User user : users) {
                        user.setSelected(true);
                    }
                } else {
                    // A partial pick needs selectionMap; without it the class keeps its freshly
                    // loaded state, and pickedUsers must exist for this id.
                    if (selectionMap == null || selectionMap.size() <= 0) {
                        continue;
                    }
                    curClass.setSelectAll(false);
                    curClass.setSelectPart(true);
                    ArrayList<User> users = activity.classUsers.get(cid);
                    ArrayList<User> pickedUsers = (ArrayList<User>) selectionMap.get(cid);
                    //更新当前选中
                    selectedByKey.clear();
                    // Only users flagged as selected in the earlier list count. Matching is done
                    // by key, not by object, so the newly loaded User instances can be marked.
                    for (User user : pickedUsers) {
                        if (user.isSelected()) {
                            selectedByKey.put(user.getClassId() + "_" + user.getUserId(), user);
                        }
                    }
                    // Users missing from the earlier selection keep their loaded state and are not
                    // set to false.
                    for (User user : users) {
                        if (selectedByKey.containsKey(user.getClassId() + "_" + user.getUserId())) {
                            user.setSelected(true);
                        }
                    }
                }
            }
        }
        activity.handler.sendEmptyMessage(1);
    }
}
