/*
 * Screen for composing a class notice or homework post. It reads the class, recipients, send type
 * and scope from the launching Intent, shows who will receive the post, and lets the user type
 * text and attach photos from the camera or gallery. Each attached photo gets an
 * IMPublishImageView that starts uploading at once, and its path goes into uploadingPaths;
 * publishing is refused while that set is non-empty. The publish button checks the text and hands
 * content, images and recipients to PublishTask through TaskExecutor. photoPath links openCamera
 * to onActivityResult and is kept across recreation through the saved-instance Bundle.
 */
package com.sytalor.im.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

public class PublishClassStateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Character cap checked in publish only when msgCheckBox is ticked; updateTextLeft also counts
     * down from it.
     */
    private static final int MAX_TEXT_LENGTH = 64;

    private ImageView indicator;
    private EditText contentEdit;
    LinearLayout imageContainer;
    private LayoutInflater inflater;

    /**
     * Target file of a pending camera capture: set in openCamera, read and cleared in
     * onActivityResult, and saved and restored across activity recreation.
     */
    String photoPath;
    private int imageSize;
    private String placeholderImage;

    CheckBox msgCheckBox;
    private TextView sendTo;
    private TextView sendToDetail;
    TextView msgLeft;
    TextView textLeft;

    /**
     * Value shown in msgLeft when the views are set up, before LoadClassLeftCountTask is started.
     */
    int msgCount = 0;

    /**
     * Scope, send type and the send-to-all flag come from the launching Intent and are passed
     * unchanged to PublishTask.
     */
    private int scope;
    private int sendType;
    private boolean sendToAll;

    private ArrayList<User> users;

    IMClass classInfo;
    /**
     * Image list handed to PublishTask only on the path where msgCheckBox is not ticked.
     */
    ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * addImage adds a path here as soon as its upload starts, and publish waits while any entry
     * remains. Because this is a set, adding the same path twice leaves a single entry.
     */
    HashSet<String> uploadingPaths = new HashSet<String>(4);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pending camera path is restored first, because the camera result may reach a
        // recreated activity whose fields were reset.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
        setContentView(R.layout.publish_class_state);
        classInfo = (IMClass) getIntent().getSerializableExtra("IMClass");
        users = (ArrayList<User>) getIntent().getSerializableExtra("users");
        sendToAll = getIntent().getBooleanExtra("isSendAll", false);
        sendType = getIntent().getIntExtra("s_type", 4);//默认为作业
        scope = getIntent().getIntExtra("scope", 3);
        // initViews binds the views that initSendTo later uses, so it must run before initSendTo.
        initViews();
        imageSize = getResources().getDimensionPixelSize(R.dimen.size_50dp);
        // Placeholder parameter for a square of the 50dp size; addImage uses it for every image
        // view.
        placeholderImage = ImageSizeUtil.getImageParam(imageSize, imageSize);
        initSendTo();
    }

    private void initViews() {
        String publishClassContent;//班级动态还是通知类型
        // Only sendType 1 is labelled 通知; every other value, including the default 4, falls
        // through to 作业.
        switch (sendType) {
            case 1:
                publishClassContent = "通知";
                break;
            default:
                publishClassContent = "作业";
                break;
        }

        String title = getResources().getString(R.string.publish_class_state) + publishClassContent;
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
        contentEdit = (EditText) findViewById(R.id.search_edit_view);
        contentEdit.setHint("发布" + publishClassContent + "内容");
        imageContainer = (LinearLayout) findViewById(R.id.user_album);
        inflater = LayoutInflater.from(this);
        indicator = (ImageView) findViewById(R.id.indicator);
        msgCheckBox = (CheckBox) findViewById(R.id.msg_check);
        msgLeft = (TextView) findViewById(R.id.msg_left);
        textLeft = (TextView) findViewById(R.id.text_left);
        sendTo = (TextView) findViewById(R.id.send_to);
        sendToDetail = (TextView) findViewById(R.id.send_to_detail);
        // Both listeners are given this activity so they can act on its views and fields.
        msgCheckBox.setOnCheckedChangeListener(new PublishClassCheckListener(this));
        contentEdit.addTextChangedListener(new ContentWatcher(this));

        msgLeft.setText(getString(R.string.msg_left, msgCount));
        new LoadClassLeftCountTask(this).start();
    }

    /**
     * Shows how many of the 64 characters remain and colours that number orange. For example, 10
     * typed characters give "54", and the span covers the first place "54" appears in the
     * formatted text. Past the limit the number goes negative: 70 characters give "-6".
     */
    final void updateTextLeft() {
        String numberLeft = String.valueOf(MAX_TEXT_LENGTH - contentEdit.getText().length());
        String text = getString(R.string.text_left, numberLeft);
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.orange));
        int index = text.indexOf(numberLeft);
        spannableString.setSpan(span, index, index + numberLeft.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textLeft.setText(spannableString);
    }

    /**
     * Fills the recipient line. Sending to all shows the class display name plus 全部家长. Otherwise
     * it shows up to two names. With more than two recipients it also appends a count, shows the
     * indicator and builds a full list in sendToDetail that toggleSendTo swaps in. With users A, B
     * and C, sendTo reads "A、B 等3人" and sendToDetail reads "A、B、C （共3人）"; with only A and B it
     * reads "A、B".
     */
    private void initSendTo() {
        // Hidden by default; only the more-than-two branch shows it and makes it clickable.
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
                // A separator is added after the first name when there is more than one
                // recipient. With none, the text is empty.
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
                    // j counts the names already appended, so no separator follows the last name.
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
        // The indicator and send_to share one action, and they only receive this listener when
        // there are more than two recipients.
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.indicator:
            case R.id.send_to:
                toggleSendTo();
                break;
            case R.id.btn_right:
                publish();
                break;
            case R.id.btn_publish_image:
                // Image picking is blocked offline, because each added image starts uploading
                // immediately.
                if (!NetworkUtil.isNetworkAvailable()) {
                    ActivityNavigator.showToast("网络未连接");
                } else {
                    TaskExecutor.createDialogBuilder(this)
                            .setItems(R.array.send_image_oper, new PublishClassDialogListener(this))
                            .create()
                            .show();
                }
                break;
        }
    }

    /**
     * Checks run in this order: network, non-empty text, then the branch chosen by msgCheckBox.
     * When it is ticked, text over 64 characters is rejected and the task gets null instead of the
     * image list. When it is unticked, any length is accepted but every upload must have finished.
     * Example: 70 characters with the box ticked shows the length toast; unticked, the post is
     * published.
     */
    private void publish() {
        String content = contentEdit.getText().toString();
        int length = content.length();
        boolean sendMsg = msgCheckBox.isChecked();
        if (!NetworkUtil.isNetworkAvailable()) {
            ActivityNavigator.showToast("网络未连接");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ActivityNavigator.showToast("通知内容不能为空");
            return;
        }

        if (sendMsg) {
            if (length > MAX_TEXT_LENGTH) {
                ActivityNavigator.showToast("通知内容长度不能超过64个字");
                return;
            }
            TaskExecutor.execute(new PublishTask(this, classInfo, sendType, scope, content
                    , null, users, sendToAll), new String[0]);
        } else {
            if (uploadingPaths.size() > 0) {
                ActivityNavigator.showToast("请等待上传图片完成");
            } else {
                TaskExecutor.execute(new PublishTask(this, classInfo, sendType, scope, content
                        , imagePaths, users, sendToAll), new String[0]);
            }
        }
    }

    /**
     * Swaps between the short and the full recipient text and flips the arrow icon to match.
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
     * Asks a camera app to write the photo to a timestamped .jpg in the message cache directory.
     * The path is stored in photoPath before launching, so onActivityResult can find it under
     * request 100. If no app can handle the capture, only a toast is shown.
     */
    final void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            ActivityNavigator.showToast("没有照相机");
        } else {
            // The name has one-second resolution, so two captures started within the same second
            // get the same path.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            photoPath = CacheManager.getMessageCacheDir() + timeStamp + ".jpg";
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Opens a chooser for any openable image; the result comes back under request 101 with a
     * content Uri.
     */
    final void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, null), 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, and photoPath keeps whatever value it had.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // This relies on the photoPath set by openCamera, restored in onCreate if the
                    // activity was recreated. It is cleared afterwards so a stale path is not
                    // reused.
                    addImage(photoPath);
                    Toaster.notifyMediaScanner(this, Uri.fromFile(new File(photoPath)));
                    photoPath = null;
                    break;

                case 101:
                    if (data != null && data.getData() != null) {
                        // ImageUtils resolves the content Uri to a file path; when that gives
                        // null, no image is added.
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
     * Adds one thumbnail that uploads itself. The path is marked as uploading, the remove button
     * and the upload callback are wired with this activity and the path, and the upload starts
     * before the view is inserted. The view goes just before the container's last child, as a 52dp
     * square holding a 50dp image.
     */
    public void addImage(String imagePath) {
        IMPublishImageView view = (IMPublishImageView) inflater.inflate(R.layout.im_publish_image_layout, null);
        if (view != null) {
            uploadingPaths.add(imagePath);
            View removeBtn = view.findViewById(R.id.remove);
            removeBtn.setOnClickListener(new RemoveClassImageListener(this, view, imagePath));

            view.setListener(new PublishClassUploadCallback(this, imagePath, removeBtn, view));
            view.uploadImage(imagePath, placeholderImage, imageSize);
            // This count is taken before the new view is inserted, so the add button hides once
            // the container already holds 10 or more children.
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
        // Keeps a pending camera path across recreation; onCreate reads it back.
        outState.putString("photoPath", photoPath);
    }

    /**
     * Hides the keyboard before finishing, then slides the screen out to the right.
     */
    @Override
    public void onBackPressed() {
        NetworkUtil.hideKeyboard(this);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }
}
