/*
 * Shows and edits one class's settings, loaded by the class_id extra. onCreate starts
 * ClassLoadTask, and MessageHandler then calls showClassInfo on WHAT_SHOW_INFO, which builds the
 * teacher or parent layout and fills it through updateInfoViews. Row taps open edit or choice
 * dialogs whose results go to saveField, which runs ClassFieldUpdateTask. Avatar changes run
 * through onActivityResult: pick or shoot, crop into a BitmapCache file, then upload. The
 * avatarPath field carries that file's key across those callbacks.
 */
package com.sytalor.im.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.sdk.base.BitmapCache;
import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.task.ExitClassTask;
import com.sytalor.im.task.UploadTask;
import com.sytalor.im.util.DialogHelper;
import com.sytalor.im.util.UserPrefs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 班级设置类
 */
public class ClassSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for MessageHandler. WHAT_SHOW_INFO builds the screen, WHAT_UPDATE_INFO
     * refreshes only the text views, and WHAT_SHOW_TOAST shows msg.obj as a String.
     */
    static final int WHAT_SHOW_INFO = 1;
    static final int WHAT_UPDATE_INFO = 2;
    static final int WHAT_SHOW_TOAST = 3;

    /**
     * Field keys passed to saveField and ChoiceListener; EDIT_USER_NAME covers both the teacher's
     * own name and the child's name.
     */
    static final int EDIT_CLASS_NAME = 1;
    static final int EDIT_JOIN_WAY = 2;
    static final int EDIT_SUBJECT = 3;
    static final int EDIT_ROLE = 4;
    static final int EDIT_USER_NAME = 5;

    ViewStub settingStub;

    TextView schoolNameText;
    TextView classNameText;
    TextView personalityText;
    TextView roleText;
    TextView nameTeacherText;
    TextView nameStudentText;
    TextView subjectText;
    TextView titleView;
    ImageView avatarView;

    IMClass classInfo;
    /**
     * Eight border-colour swatches; the array index is the value stored per user and class, so a
     * stored value outside 0 to 7 cannot be shown.
     */
    ImageView[] colorViews = new ImageView[8];
    String userId;

    SafeHandler handler = new MessageHandler(this);

    /**
     * Pixel size appended through ImageSizeUtil.getSizeSuffix when loading the class avatar, so
     * the image is fetched at the 44dp display size.
     */
    int avatarSize;
    /**
     * 班级头像，裁剪后保存本地的key，该key即为班级头像在服务器上的地址
     */
    String avatarPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_setting);
        loadClassInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Without an intent nothing is loaded and the screen stays blank; a null class_id is still
     * handed to the task.
     */
    private void loadClassInfo() {
        Intent intent = getIntent();
        if (intent != null) {
            String classId = intent.getStringExtra("class_id");
            new ClassLoadTask(this, classId).start();
        }
    }

    /**
     * Runs when the load task posts WHAT_SHOW_INFO. A null classInfo means the load failed, so it
     * shows a toast and closes instead of building views.
     */
    private void showClassInfo() {
        if (classInfo == null) {
            ActivityNavigator.showToast("获取班级失败，请重试");
            onBackPressed();
        } else {
            findViewById(R.id.back_layout).setOnClickListener(this);
            findViewById(R.id.exit_class).setOnClickListener(this);
            ((TextView) findViewById(R.id.subtitle)).setText(R.string.name_class);
            ((TextView) findViewById(R.id.title)).setText(R.string.class_setting);
            if (classInfo.isTeacher()) {
                // Teachers get the stub with avatar, class name, subject and teacher name rows;
                // parents get role and child name rows. Inflating puts the rows into the
                // activity's view tree, so the later findViewById calls on the activity find them.
                settingStub = (ViewStub) findViewById(R.id.teacher_setting);
                View view = settingStub.inflate();
                avatarView = (ImageView) view.findViewById(R.id.class_avatar);
                view.findViewById(R.id.avatar_layout).setOnClickListener(this);
                view.findViewById(R.id.class_name_layout).setOnClickListener(this);
                view.findViewById(R.id.subject_layout).setOnClickListener(this);
                view.findViewById(R.id.name_teacher_layout).setOnClickListener(this);
                schoolNameText = (TextView) findViewById(R.id.school_name);
                classNameText = (TextView) findViewById(R.id.class_name);
                personalityText = (TextView) findViewById(R.id.my_personality);
                subjectText = (TextView) findViewById(R.id.subject);
                nameTeacherText = (TextView) findViewById(R.id.name_teacher);

                // The avatar URL gets a size suffix for 44dp in pixels and falls back to
                // avatar_class_r when missing.
                avatarSize = getResources().getDimensionPixelSize(R.dimen.size_44dp);
                ImageUtils.showImageWithDefault(classInfo.getClassAvatar()
                        + ImageSizeUtil.getSizeSuffix(avatarSize), avatarView, R.drawable.avatar_class_r);
            } else {
                settingStub = (ViewStub) findViewById(R.id.parent_setting);
                View view = settingStub.inflate();
                view.findViewById(R.id.role_layout).setOnClickListener(this);
                view.findViewById(R.id.name_student_layout).setOnClickListener(this);
                personalityText = (TextView) findViewById(R.id.my_personality);
                roleText = (TextView) findViewById(R.id.role);
                nameStudentText = (TextView) findViewById(R.id.name_student);
            }
            colorViews[0] = (ImageView) findViewById(R.id.color_0);
            colorViews[1] = (ImageView) findViewById(R.id.color_1);
            colorViews[2] = (ImageView) findViewById(R.id.color_2);
            colorViews[3] = (ImageView) findViewById(R.id.color_3);
            colorViews[4] = (ImageView) findViewById(R.id.color_4);
            colorViews[5] = (ImageView) findViewById(R.id.color_5);
            colorViews[6] = (ImageView) findViewById(R.id.color_6);
            colorViews[7] = (ImageView) findViewById(R.id.color_7);

            // Clears every swatch and attaches the click listener, then marks only the stored
            // choice, so exactly one swatch shows as active.
            resetColorViews();
            userId = UserPrefs.getUserId();
            int borderType = IMClass.getConfigClassStateBorder(userId, classInfo.getClassId());
            colorViews[borderType].setImageResource(R.drawable.icon_class_color_activet);
            updateInfoViews();
        }
    }

    /**
     * Also used on every colour tap to clear the previous highlight before the new one is set.
     */
    private void resetColorViews() {
        for (ImageView img : colorViews) {
            img.setImageDrawable(null);
            img.setOnClickListener(this);
        }
    }

    /**
     * Fills the text rows from classInfo without inflating anything, so it is also used for
     * WHAT_UPDATE_INFO refreshes after an edit; it needs showClassInfo to have run first, since
     * the teacher or parent views must already be bound.
     */
    private void updateInfoViews() {
        if (classInfo.isTeacher()) {
            schoolNameText.setText(classInfo.getSchoolName());
            classNameText.setText(classInfo.getClassName());
            int way = classInfo.getJoinConfirmType();
            String waySummary;
            String[] ways = getResources().getStringArray(R.array.join_class_way);
            // Join type 1 maps to the first join_class_way entry, 2 to the second, and any other
            // value to the third.
            if (way == 1) {
                waySummary = ways[0];
            } else if (way == 2) {
                waySummary = ways[1];
            } else {
                waySummary = ways[2];
            }
            personalityText.setText("老师");
            subjectText.setText(classInfo.getTags());
            nameTeacherText.setText(classInfo.getUserName());
        } else {
            personalityText.setText("家长");
            roleText.setText(classInfo.getTags());
            nameStudentText.setText(classInfo.getUserName());
        }
    }

    /**
     * colorIndex is both the swatch position and the value saved per user and class.
     */
    private void selectColor(int colorIndex) {
        // The choice is saved locally at once, with no server call.
        resetColorViews();
        colorViews[colorIndex].setImageResource(R.drawable.icon_class_color_activet);
        IMClass.saveConfigClassStateBorder(userId, classInfo.getClassId(), colorIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.color_0:
                selectColor(0);
                break;
            case R.id.color_1:
                selectColor(1);
                break;
            case R.id.color_2:
                selectColor(2);
                break;
            case R.id.color_3:
                selectColor(3);
                break;
            case R.id.color_4:
                selectColor(4);
                break;
            case R.id.color_5:
                selectColor(5);
                break;
            case R.id.color_6:
                selectColor(6);
                break;
            case R.id.color_7:
                selectColor(7);
                break;
            case R.id.class_name_layout:
                // Class name, child name and teacher name edits are all capped at 10 characters.
                showEditDialog(EDIT_CLASS_NAME, "修改班级名称", classInfo.getClassName(), 10);
                break;
            case R.id.subject_layout:
                // Preselects the current subject in the lessons list. A subject not in the list is
                // put first and preselected, since checkedIndex stays 0. For example, with 5
                // lessons and subject X, the dialog shows 6 items with X checked.
                String[] lessons = getResources().getStringArray(R.array.lessons);
                String subject = classInfo.getTags();
                int checkedIndex = 0;
                List<String> list = new ArrayList<String>(Arrays.asList(lessons));
                if (!TextUtils.isEmpty(subject)) {
                    int index;
                    if (list.contains(subject)) {
                        // Empty-bodied loop that stops at the first match; contains already
                        // guaranteed there is one.
                        for (index = 0; index < lessons.length && !subject.equals(lessons[index]); index++) {
                        }
                        checkedIndex = index;
                    } else {
                        list.add(0, subject);
                        lessons = list.toArray(new String[list.size()]);
                    }
                }
                DialogHelper.showSingleChoiceDialog(this,
                        "修改科目", lessons,
                        checkedIndex, new ChoiceListener(EDIT_SUBJECT, lessons));
                break;
            case R.id.role_layout:
                // Same preselect rule as subjects, using parent_roles. An empty role leaves index
                // 0, the first role.
                String role = classInfo.getTags();
                lessons = getResources().getStringArray(R.array.parent_roles);
                int index = 0;
                list = new ArrayList<String>(Arrays.asList(lessons));
                if (!TextUtils.isEmpty(role)) {
                    if (!list.contains(role)) {
                        list.add(0, role);
                        lessons = list.toArray(new String[list.size()]);
                    } else {
                        for (index = 0; index < lessons.length && !role.equals(lessons[index]); index++) {
                        }
                    }
                }
                DialogHelper.showSingleChoiceDialog(this,
                        "修改角色",
                        lessons,
                        index, new ChoiceListener(EDIT_ROLE, lessons));
                break;
            case R.id.name_student_layout:
                showEditDialog(EDIT_USER_NAME, "修改孩子姓名", classInfo.getUserName(), 10);
                break;
            case R.id.avatar_layout:
                // 弹出设置对话框
                AlertDialog.Builder builder = TaskExecutor.createDialogBuilder(this);
                builder.setTitle("修改班级头像");
                builder.setItems(R.array.send_image_oper,
                        new ClassSettingDialogClickListener(this));
                builder.create().show();
                break;
            case R.id.name_teacher_layout:
                // Teachers reuse EDIT_USER_NAME, the user-name field also used for a child's name.
                showEditDialog(EDIT_USER_NAME, "修改姓名", classInfo.getUserName(), 10);
                break;
            case R.id.exit_class:
                exitClass();
                break;
            default:
                break;
        }
    }

    /**
     * With no network, only a toast is shown and no task starts; the result of the exit task is
     * handled by ClassSettingBackCallback.
     */
    private void exitClass() {
        if (NetworkUtil.isNetworkAvailable()) {
            ExitClassTask task = new ExitClassTask(classInfo.getClassId());
            task.setCallback(new ClassSettingBackCallback(this));
            TaskExecutor.execute(task, new Integer[0]);
        } else {
            ActivityNavigator.showToast("暂无网络，请联网后再操作");
        }
    }

    /**
     * File under the image cache dir named by class id; request 100 crops from this file.
     */
    public String getClassPath() {
        return CacheManager.getImageCacheDir() + classInfo.getClassId();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed step clears avatarPath, so the next attempt makes a new key.
        if (resultCode != RESULT_OK) {
            avatarPath = null;
        } else {
            int size = getResources().getDimensionPixelSize(R.dimen.size_46dp);
            // The key is made once per flow and kept across the pick and crop results. Hashing
            // class id, current time and a random number gives a new name on each change.
            if (TextUtils.isEmpty(avatarPath)) {
                avatarPath = "class/" + ImageSizeUtil.hash(classInfo.getClassId()
                        + System.currentTimeMillis() + Math.random());
            }
            String key = "http://cdn.example/" + avatarPath;
            // The cache file for the full key is the crop output and the upload source, so the
            // cropped image is already cached under the key the callback receives.
            File file = BitmapCache.getInstance().getFile(key);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 100 crops the class-path file and 101 crops the URI returned in data, both to a
            // square of the 46dp size into the cache file; 102 arrives after the crop and uploads
            // it.
            switch (requestCode) {
                case 100:
                    ActivityNavigator.cropImage(this, Uri.fromFile(new File(getClassPath())), file, 1, 1, size, size);
                    break;
                case 101:
                    if (data != null && data.getData() != null) {
                        ActivityNavigator.cropImage(this, data.getData(), file, 1, 1, size, size);
                    }
                    break;
                // 裁剪后上传
                case 102:
                    // The upload needs a non-empty avatarPath, which 102 only has if no cancel
                    // cleared it. Clearing it after the task starts makes the next change use a
                    // fresh key.
                    if (NetworkUtil.isNetworkAvailable()) {
                        if (!TextUtils.isEmpty(avatarPath)) {
                            // ClassUpdateCallback gets the key and this dialog; the dialog can be
                            // cancelled by the user while the upload runs.
                            Dialog pd = showProgressDialog("更新中...", null);
                            pd.setCancelable(true);
                            UploadTask task = new UploadTask(file, avatarPath,
                                    null, new ClassUpdateCallback(this, key, pd));
                            task.execute(new Integer[0]);
                            avatarPath = null;
                        }
                    } else {
                        ActivityNavigator.showToast("网络失败，请检查网络设置");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * fieldKey is an EDIT_* field key. It is passed on to the confirm listener.
     */
    public void showEditDialog(final int fieldKey, final String title, String value, int maxLength) {
        Dialog dialog = new Dialog(this, R.style.no_frame_dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.common_info_update, null);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        final EditText editText = (EditText) view.findViewById(R.id.content_editText);
        TextView leaveTextView = (TextView) view.findViewById(R.id.leave_textView);
        Button confirmButton = (Button) view.findViewById(R.id.btn_right);

        // The watcher gets the length limit, the confirm button and the remaining-count view.
        editText.addTextChangedListener(new InputLengthWatcher(this, confirmButton, maxLength, leaveTextView));

        titleView.setText(title);
        editText.setText(value);
        // Places the cursor at the end of the existing text; skipped for null, which has no
        // length.
        if (value != null) {
            editText.setSelection(value.length());
        }
        confirmButton.setOnClickListener(new EditDialogClickListener(this, dialog,
                fieldKey, editText));
        // DialogBackKeyListener handles key events on the dialog.
        dialog.setOnKeyListener(new DialogBackKeyListener(this));
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(true);
        // The dialog sits at the bottom at full width and wraps its content height.
        window.setGravity(Gravity.BOTTOM); // 设置显示在底部
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clearing both flags lets the dialog window take focus and work with the soft keyboard,
        // and the soft input mode opens the keyboard when the dialog shows.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * key is one of the EDIT_* field keys. The update runs in a separate task.
     */
    public void saveField(int key, String value) {
        new ClassFieldUpdateTask(this, key, value).start();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }

    /**
     * Runs the activity method chosen by msg.what; unknown codes are ignored.
     */
    static class MessageHandler extends SafeHandler<ClassSettingActivity> {

        public MessageHandler(ClassSettingActivity activity) {
            super(activity);
        }

        @Override
        public void onMessage(ClassSettingActivity activity, Message msg) {
            switch (msg.what) {
                case WHAT_SHOW_INFO:
                    activity.showClassInfo();
                    break;
                case WHAT_UPDATE_INFO:
                    activity.updateInfoViews();
                    break;
                case WHAT_SHOW_TOAST:
                    ActivityNavigator.showToast((String) msg.obj);
                    break;
            }
        }
    }

    /**
     * Handles single-choice dialogs; type is an EDIT_* key and items is the exact array shown,
     * including any prepended current value, so which indexes it directly.
     */
    class ChoiceListener implements DialogInterface.OnClickListener {

        String[] items;
        int type;

        public ChoiceListener(int type, String[] items) {
            this.type = type;
            this.items = items;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The choice dialog closes before any follow-up, so the free-text dialog for another
            // subject does not stack on it.
            dialog.dismiss();
            // For EDIT_JOIN_WAY the choice position maps into join_class_way_values, so that array
            // must line up with the choices shown.
            if (type == EDIT_JOIN_WAY) {
                int[] values = getResources().getIntArray(
                        R.array.join_class_way_values);
                saveField(type, String.valueOf(values[which]));
            } else if (type == EDIT_SUBJECT) {
                // Choosing the last subject entry opens a free-text edit, prefilled with the
                // current subject and capped at 10 characters, instead of saving that entry.
                if (which == items.length - 1) {
                    showEditDialog(EDIT_SUBJECT, "填写其他科目", classInfo.getTags(), 10);
                } else {
                    saveField(type, items[which]);
                }
            } else if (type == EDIT_ROLE) {
                saveField(type, items[which]);
            }
        }

    }
}
