/*
 * Screen for composing a class post whose kind comes from the Intent's send type, or a parent
 * update when scope is 4. It follows the same flow as the class-state screen. The user adds text
 * and photos from the camera or gallery, each photo uploads as soon as it is added and is tracked
 * in uploadingPaths, and PublishTask then runs through TaskExecutor with the content, images and
 * recipients. Unlike that screen, there is no character limit or message checkbox, and either text
 * or images alone are enough to publish. The recipient section is set up only for send type 4.
 */
package com.sytalor.im.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.sdk.image3.Toaster;
import com.sytalor.im.task.PublishTask;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.view.IMPublishImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class PublishParentStateActivity extends BaseActivity implements View.OnClickListener {
    private ImageView indicator;
    private EditText contentEdit;
    LinearLayout imageContainer;
    private LayoutInflater inflater;

    /**
     * Passed to PublishTask; its size also decides whether an image-only post counts as content.
     */
    ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * Filled by addImage when an upload starts; while it is non-empty, the publish click only
     * shows a wait toast.
     */
    HashSet<String> uploadingPaths = new HashSet<String>(4);

    /**
     * Pending camera file path, shared by openCamera, onActivityResult and the saved-instance
     * Bundle.
     */
    private String photoPath;
    private int imageSize;
    private String placeholderImage;

    /**
     * These recipient views are bound only when sendType is 4 and stay null otherwise.
     */
    private TextView sendTo;
    private TextView sendToDetail;

    private IMClass classInfo;
    private int sendType;
    private int scope;
    private boolean sendToAll;
    private ArrayList<User> users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_parent_state);
        // Restores the camera path so a capture result delivered after recreation can still be
        // added.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }

        classInfo = (IMClass) getIntent().getSerializableExtra("IMClass");
        users = (ArrayList<User>) getIntent().getSerializableExtra("users");
        sendToAll = getIntent().getBooleanExtra("isSendAll", false);
        // The default 0 falls through to the 其他 label.
        sendType = getIntent().getIntExtra("s_type", 0);
        scope = getIntent().getIntExtra("scope", 3);

        String publishClassContent;
        // Send types 1 to 4 map to 通知, 公告, 活动 and 作业; any other value becomes 其他.
        switch (sendType) {
            case 1:
                publishClassContent = "通知";
                break;
            case 2:
                publishClassContent = "公告";
                break;
            case 3:
                publishClassContent = "活动";
                break;
            case 4:
                publishClassContent = "作业";
                break;
            default:
                //默认为其他类型
                publishClassContent = "其他";
                break;
        }

        String title = getResources().getString(R.string.publish_class_state) + publishClassContent;
        // Scope 4 overrides both the title and the hint whatever the send type. For example, send
        // type 4 with scope 4 shows 发布家长动态 and the hint 家长动态内容, while the recipient section still
        // appears.
        if(scope == 4){//家长动态
            publishClassContent = "家长动态";
            title = "发布家长动态";
        }

        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.subtitle)).setText(R.string.cancel);
        Button btnRight = (Button) findViewById(R.id.btn_right);
        btnRight.setText(R.string.publish);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(this);
        findViewById(R.id.btn_publish_image).setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        //语音输入
        findViewById(R.id.yyinput).setOnClickListener(this);

        inflater = LayoutInflater.from(this);
        // The placeholder is computed here, before any image can be added.
        imageSize = getResources().getDimensionPixelSize(R.dimen.size_50dp);
        placeholderImage = ImageSizeUtil.getImageParam(imageSize, imageSize);
        contentEdit = (EditText) findViewById(R.id.search_edit_view);
        contentEdit.setHint(publishClassContent + "内容");
        imageContainer = (LinearLayout) findViewById(R.id.user_album);

        // Only send type 4 shows recipients. Otherwise the recipient views stay null, and no
        // listener that leads to toggleSendTo is installed.
        if(sendType == 4) {
            findViewById(R.id.send_target_layout).setVisibility(View.VISIBLE);
            sendTo = (TextView) findViewById(R.id.send_to);
            sendToDetail = (TextView) findViewById(R.id.send_to_detail);
            indicator = (ImageView) findViewById(R.id.indicator);
            initSendTo();
        }

    }

    /**
     * Needs the views bound for send type 4; it is reached only through listeners that initSendTo
     * sets.
     */
    private void toggleSendTo() {
        if (sendToDetail.getVisibility() == View.VISIBLE) {
            sendTo.setVisibility(View.VISIBLE);
            sendToDetail.setVisibility(View.GONE);
            indicator.setImageResource(R.drawable.dropdown);
        } else {
            sendToDetail.setVisibility(View.VISIBLE);
            sendTo.setVisibility(View.GONE);
            indicator.setImageResource(R.drawable.dropdown_revert);
        }
    }

    /**
     * Shows 全部家长 after the class name when sending to all. Otherwise it shows up to two names,
     * plus a count and a full list in sendToDetail once there are more than two recipients. With
     * four users A to D, sendTo reads "A、B 等4人" and sendToDetail reads "A、B、C、D （共4人）".
     */
    private void initSendTo() {
        // Stays hidden unless the list has more than two recipients.
        indicator.setVisibility(View.GONE);
        if (sendToAll) {
            sendTo.setText(classInfo.getDisplayName() + " 全部家长");
        } else {
            String sendName = "";
            int size = users.size();
            for (int i = 0; i < size; i++) {
                if (i >= 2) {
                    break;
                }
                sendName += users.get(i).getShowName();
                // A separator is added after the first name when there is more than one recipient.
                if (i == 0 && size > 1) {
                    sendName += "、";
                }
            }

            if (size > 2) {
                sendTo.setText(sendName + " 等" + size + "人");
                indicator.setVisibility(View.VISIBLE);
                indicator.setOnClickListener(this);
                sendTo.setOnClickListener(this);

                StringBuilder sb = new StringBuilder();
                int j = 0;
                for (User user : users) {
                    sb.append(user.getShowName());
                    j++;
                    // No separator is added after the last name.
                    if (j < size) {
                        sb.append("、");
                    }
                }
                sb.append(" （共").append(size).append("人）");
                sendToDetail.setText(sb.toString());
            } else {
                sendTo.setText(sendName);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.indicator://箭头
            case R.id.send_to:
                toggleSendTo();
                break;
            case R.id.btn_right:
                String content = contentEdit.getText().toString();
                // Empty text is allowed when imagePaths holds at least one image; with no text and
                // no images, the toast is shown.
                if (TextUtils.isEmpty(content) && imagePaths.size() == 0) {
                    ActivityNavigator.showToast("请填写内容或者上传图片");
                    return;
                }
                // This runs after the content test, so a pending upload blocks publishing even
                // when text is present.
                if (uploadingPaths.size() > 0) {
                    ActivityNavigator.showToast("请等待上传图片完成");
                    return;
                }
                TaskExecutor.execute(new PublishTask(PublishParentStateActivity.this, classInfo, sendType, scope, content
                        , imagePaths, users, sendToAll), new String[0]);
                break;
            case R.id.btn_publish_image:
                // Adding images is blocked offline, because each image uploads as soon as it is
                // added.
                if (!NetworkUtil.isNetworkAvailable()) {
                    ActivityNavigator.showToast("网络未连接");
                } else {
                    TaskExecutor.createDialogBuilder(PublishParentStateActivity.this)
                            .setItems(R.array.send_image_oper, new PublishParentDialogListener(this))
                            .create()
                            .show();
                }
                break;
        }
    }

    /**
     * Stores a timestamped .jpg path in the message cache directory before starting the capture
     * under request 100, so the result handler can find the file.
     */
    final void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            ActivityNavigator.showToast("没有照相机");
        } else {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            photoPath = CacheManager.getMessageCacheDir() + timeStamp + ".jpg";
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Lets the user pick any openable image; the content Uri comes back under request 101.
     */
    final void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, null), 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100://拍照返回
                    // photoPath must be the path set by openCamera or restored in onCreate; it is
                    // cleared after use.
                    addImage(photoPath);
                    Toaster.notifyMediaScanner(this, Uri.fromFile(new File(photoPath)));
                    photoPath = null;
                    break;

                case 101://从图库中选择图片
                    if (data != null && data.getData() != null) {
                        // A Uri that cannot be resolved to a path adds nothing.
                        photoPath = ImageUtils.getImagePath(data.getData());
                        if (photoPath != null) {
                            addImage(photoPath);
                            photoPath = null;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Marks the path as uploading, wires the remove button and the upload callback to this
     * activity, starts the upload, and inserts the view as a 52dp square before the container's
     * last child.
     */
    public void addImage(String imagePath) {
        IMPublishImageView view = (IMPublishImageView) inflater.inflate(R.layout.im_publish_image_layout, null);
        if (view != null) {
            uploadingPaths.add(imagePath);
            View removeBtn = view.findViewById(R.id.remove);
            removeBtn.setOnClickListener(new RemoveParentImageListener(this, view, imagePath));

            view.setListener(new PublishParentUploadCallback(this, imagePath, removeBtn, view));
            view.uploadImage(imagePath, placeholderImage, imageSize);
            // The count is checked before insertion, so the add button hides once 10 or more
            // children are already present.
            if (imageContainer.getChildCount() >= 10) {
                findViewById(R.id.btn_publish_image).setVisibility(View.GONE);
            }
            int size = getResources().getDimensionPixelSize(R.dimen.size_52dp);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
            imageContainer.addView(view, imageContainer.getChildCount() - 1, layoutParams);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the pending camera path for onCreate to restore.
        outState.putString("photoPath", photoPath);
    }

    @Override
    public void onBackPressed() {
        NetworkUtil.hideKeyboard(this);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }
}
