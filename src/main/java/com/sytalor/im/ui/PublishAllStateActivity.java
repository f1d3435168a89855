/*
 * Lets a user write a post with text and attachments, then send it to several classes, or to
 * chosen members of them, at once. refreshReceivers turns the picked classes and per-class users
 * into two things: the receiver chips on screen and the selectedTargets JSON array that publish
 * sends. Attachments collect in one list, and updateAttachmentState switches the media buttons on
 * and off as they arrive. The attachments can be local images queued for compression, chat images,
 * voice or video clips, or one shared web link. Publishing stores a single UploadClassStateItem on
 * a background task, then starts its upload and closes the screen.
 */
package com.sytalor.im.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.base.CacheStore;
import com.sytalor.im.model.AttachmentItem;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.ShareItem;
import com.sytalor.im.model.UploadClassStateItem;
import com.sytalor.im.model.User;
import com.sytalor.im.record.audiorecord.RecordDialogFactory;
import com.sytalor.im.sdk.base.BitmapCache;
import com.sytalor.im.sdk.image2.ImageType;
import com.sytalor.im.sdk.image3.FileUtil;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.IoUtils;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.sdk.image3.Toaster;
import com.sytalor.im.connection.UploadClassStateRepository;
import com.sytalor.im.connection.UploadQueue;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.UserPrefs;
import com.sytalor.im.view.IMPublishImageView;
import com.sytalor.im.view.WrapLineLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多个班级发送动态界面
 */
public class PublishAllStateActivity extends BaseActivity implements OnClickListener {

    private EditText contentEdit;
    LinearLayout attachmentContainer;
    private WrapLineLayout receiverLayout;
    private LinearLayout menuBar;
    private ImageView photoButton, cameraButton;
    ImageView voiceButton, videoButton;
    /**
     * Replaced as a whole object by the extras of result 106, not merged, so earlier picks are
     * dropped each time the picker returns.
     */
    ArrayList<IMClass> selectedClasses = new ArrayList<IMClass>(); //选中的班级
    /**
     * Keyed by class id; refreshReceivers reads it only for classes not marked select-all, so
     * those classes need an entry here.
     */
    HashMap<String, ArrayList<User>> classUsers = new HashMap<String, ArrayList<User>>(); //班级选中的成员;

    /**
     * Holds every attachment in the order it was added; the 9 is only the initial capacity, and
     * the real image limit is checked against PicturePickActivity.maxSelectCount.
     */
    ArrayList<AttachmentItem> attachments = new ArrayList<AttachmentItem>(9);
    /**
     * current path of image which is captured from camera
     */
    String imagePath;
    /**
     * Set on the first successful publish and never cleared, which turns later taps of the publish
     * button into no-ops.
     */
    private UploadClassStateItem uploadItem;
    private LayoutInflater inflater;
    private View addAttachmentTip;
    /**
     * When non-null, publish throws away the other attachments and sends only this one, as message
     * type 4.
     */
    private AttachmentItem linkAttachment;
    private int textSizePx;
    private int textColor;
    /**
     * Thumbnail edge in pixels, used only by addChatImage when loading the image preview.
     */
    int thumbSize;
    /**
     * Rebuilt from scratch by every refreshReceivers call; because initViews calls
     * refreshReceivers, it is never null by the time publish reads its length.
     */
    private JSONArray selectedTargets;
    private View emptyTargetView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishIfNotLoggedIn();
        setContentView(R.layout.publish_all_class_state);
        // initViews runs before textSizePx is read, which works only because no class is selected
        // yet, so refreshReceivers creates no chip and never needs the text size.
        initViews();
        textSizePx = getResources().getDimensionPixelSize(R.dimen.text_size_14sp);
        textColor = getResources().getColor(R.color.white);
        thumbSize = getResources().getDimensionPixelSize(R.dimen.size_50dp);
        // Must come after thumbSize is set, because a shared chat image goes through addChatImage,
        // which sizes its thumbnail with thumbSize.
        handleShareIntent();
        ActivityNavigator.startSchoolMessageSync();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app writes into imagePath while this activity may be destroyed and recreated,
        // so the path is saved here and restored below for request 100 to find the file.
        outState.putString("imagePath", imagePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imagePath = savedInstanceState.getString("imagePath");
    }

    private void initViews() {
        // The title is the publish label with the fixed suffix "动态" appended.
        String tips = getResources().getString(R.string.publish_class_state) + "动态";
        ((TextView) findViewById(R.id.title)).setText(tips);
        ((TextView) findViewById(R.id.subtitle)).setText(R.string.tab_state);
        Button publishBtn = (Button) findViewById(R.id.btn_right);
        publishBtn.setText(R.string.publish_class_state);
        publishBtn.setVisibility(View.VISIBLE);
        publishBtn.setOnClickListener(this);
        addAttachmentTip = findViewById(R.id.add_attachment_tip);
        emptyTargetView = findViewById(R.id.send_to_detail_empty);
        emptyTargetView.setOnClickListener(this);

        findViewById(R.id.tag).setOnClickListener(this);
        findViewById(R.id.notice).setOnClickListener(this);
        findViewById(R.id.homework).setOnClickListener(this);
        findViewById(R.id.food).setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.btn_publish_image).setOnClickListener(this);
        findViewById(R.id.send_to_detail_empty).setOnClickListener(this);

        contentEdit = (EditText) findViewById(R.id.search_edit_view);
        attachmentContainer = (LinearLayout) findViewById(R.id.user_album);
        this.inflater = LayoutInflater.from(this);
        findViewById(R.id.indicator).setOnClickListener(this);
        receiverLayout = (WrapLineLayout) findViewById(R.id.send_to_detail);

        menuBar = (LinearLayout) findViewById(R.id.menu_bar);
        photoButton = (ImageView) findViewById(R.id.btn_publish_photo);
        cameraButton = (ImageView) findViewById(R.id.btn_publish_camera);
        voiceButton = (ImageView) findViewById(R.id.btn_publish_voice);
        videoButton = (ImageView) findViewById(R.id.btn_publish_video);

        photoButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);

        // With nothing selected yet, this shows the empty-target view and creates an empty
        // selectedTargets.
        refreshReceivers();
    }

    /**
     * Builds one JSON object per selected class. Example: class A marked select-all and class B
     * with users u1 and u2 give
     * [{"class_id":A,"type":1},{"class_id":B,"type":0,"to_user":[u1,u2]}], with chips reading
     * A+"全部" and B+"2人".
     */
    private void refreshReceivers() {
        // Drops the old chips first, so every call redraws the full list from selectedClasses.
        receiverLayout.removeAllViewsInLayout();
        selectedTargets = new JSONArray();
        if (selectedClasses.size() > 0) {
            emptyTargetView.setVisibility(View.GONE);
        } else {
            emptyTargetView.setVisibility(View.VISIBLE);
        }
        for (IMClass classItem : selectedClasses) {
            String showValue = null;
            String classId = classItem.getClassId();
            ArrayList<User> users = classUsers.get(classId);
            if (classItem.isSelectAll()) {
                showValue = classItem.getClassName() + "全部";
                JSONObject object = new JSONObject();
                try {
                    object.put("class_id", classId);
                    object.put("type", 1);
                    selectedTargets.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // With exactly one user the chip shows that user's name instead of a count; with
                // zero users showValue stays null, so no chip appears but the JSON target is still
                // added.
                if (users.size() > 1) {
                    showValue = classItem.getClassName() + users.size() + "人";
                } else if (users.size() == 1) {
                    showValue = users.get(0).getShowName();
                }
                JSONObject object = new JSONObject();
                try {
                    object.put("class_id", classId);
                    object.put("type", 0);
                    JSONArray userArray = new JSONArray();
                    for (User item : users) {
                        userArray.put(item.getUserId());
                    }
                    object.put("to_user", userArray);
                    selectedTargets.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Chips are only drawn for non-empty labels, which is why a class can be in
            // selectedTargets with no chip on screen.
            if (!TextUtils.isEmpty(showValue)) {
                addReceiverChip(classId, showValue);
            }
        }
        if (selectedClasses.size() > 0) {
        }
    }

    private void handleShareIntent() {
        // Each share type fills a different part of the form: text into the editor, images into
        // the attachment row, a link into the web-link preview.
        ShareItem shareItem = parseShareIntent(getIntent());
        if (shareItem != null) {
            if (shareItem.shareType == ShareItem.TYPE_TEXT) {
                contentEdit.setText((String) shareItem.shareContent);
            } else if (shareItem.shareType == ShareItem.TYPE_CHAT_IMAGE) {
                addChatImage((String) shareItem.shareContent);
            } else if (shareItem.shareType == ShareItem.TYPE_LOCAL_IMAGE) {
                String filePath = ImageUtils.getImagePath((Uri) shareItem.shareContent);
                if (!TextUtils.isEmpty(filePath)) {
                    addLocalImage(filePath);
                }
                if (!TextUtils.isEmpty(shareItem.shareTitle)) {
                    contentEdit.setText(shareItem.shareTitle);
                }
            } else if (shareItem.shareType == ShareItem.TYPE_WEB_LINK) {
                // Type 4 here matches the message type publish assigns when linkAttachment is set.
                linkAttachment = new AttachmentItem("",
                        shareItem.shareTitle, shareItem.shareLink, 4);
                refreshWebLink();
            } else if (shareItem.shareType == ShareItem.TYPE_MULTIPLE_IMAGE) {
                ArrayList<Object> images = (ArrayList<Object>) shareItem.shareContent;
                View imageBtn = findViewById(R.id.btn_publish_image);
                for (int index = 0; index < images.size(); index++) {
                    // The image button is hidden once the image limit is reached, so any images
                    // past the limit are skipped while the loop runs on.
                    if (imageBtn.getVisibility() == View.VISIBLE) {
                        Object image = images.get(index);
                        if (image instanceof Uri) {
                            String filePath = ImageUtils.getImagePath((Uri) image);
                            if (!TextUtils.isEmpty(filePath)) {
                                addLocalImage(filePath);
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(shareItem.shareTitle)) {
                    contentEdit.setText(shareItem.shareTitle);
                }
            } else if (shareItem.shareType == ShareItem.TYPE_SPANNABLE_STRING) {
                contentEdit.setText((SpannableString) shareItem.shareContent);
            }
        } else {
            // Without share data, a caller may still pass a ready-made link attachment;
            // refreshWebLink does nothing if this extra is absent.
            linkAttachment = (AttachmentItem) getIntent().getSerializableExtra(
                    "AttachmentItem");
            refreshWebLink();
        }
    }

    /**
     * Shows the link preview and hides both the add-attachment tip and the image row, so a link
     * post shows no other media.
     */
    private void refreshWebLink() {
        if (linkAttachment != null) {
            findViewById(R.id.web_link_layout).setVisibility(View.VISIBLE);
            addAttachmentTip.setVisibility(View.GONE);
            findViewById(R.id.user_album).setVisibility(View.GONE);
            ImageView thumb = (ImageView) findViewById(R.id.web_thumb);
            TextView titleView = (TextView) findViewById(R.id.web_title);
            // An empty thumbnail URL falls back to the app icon instead of trying to load an
            // image.
            if (!TextUtils.isEmpty(linkAttachment.attachmentUrl)) {
                int size = getResources().getDimensionPixelSize(R.dimen.size_52dp);
                ImageUtils.showImageWithSize(linkAttachment.attachmentUrl, thumb, size, size,
                        R.drawable.icon);
            } else {
                thumb.setImageResource(R.drawable.icon);
            }
            titleView.setText(linkAttachment.title);
        }
    }

    private void addReceiverChip(String classId, String item) {
        TextView textView = new TextView(this);
        // Each chip is tagged with its class id, so the chip's click listener can find which class
        // it stands for.
        textView.setTag(classId);
        // Caps chip width at 16 times the text size; for example, a 42 px text size limits a chip
        // to 672 px, and longer labels end in an ellipsis.
        textView.setMaxWidth(textSizePx * 16);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        textView.setTextColor(textColor);
        textView.setBackgroundResource(R.drawable.bg_publish_item);
        textView.setText(item);
        textView.setOnClickListener(new TextTagClickListener(this, textView));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        receiverLayout.addView(textView, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.indicator:
            case R.id.send_to_detail_empty:
                // Passes the current selections so the picker can open with them, and its result
                // comes back as request 106.
                ActivityNavigator.openPublishStatePickUsers(this, selectedClasses, classUsers, null);
                break;
            case R.id.btn_right:
                publish();
                break;
            case R.id.tag: {
                // Inserts " ## " and moves the cursor 2 past the insertion point, between the two
                // hashes. Example: cursor 5 puts the hashes at 6 and 7 and the selection at 7, so
                // typing fills in the topic.
                int cursor = contentEdit.getSelectionEnd();
                Editable text = contentEdit.getEditableText();
                if (text != null) {
                    text.insert(cursor, " ## ");
                    contentEdit.setSelection(cursor + 2);
                    NetworkUtil.showKeyboard(contentEdit);
                }
                break;
            }
            case R.id.notice: {
                int cursor = contentEdit.getSelectionEnd();
                Editable text = contentEdit.getEditableText();
                if (text != null) {
                    text.insert(cursor, " #通知# ");
                }
                break;
            }
            case R.id.homework: {
                int cursor = contentEdit.getSelectionEnd();
                Editable text = contentEdit.getEditableText();
                if (text != null) {
                    text.insert(cursor, " #作业# ");
                }
                break;
            }
            case R.id.food: {
                // Picks a meal tag by hour of day: 6–8 breakfast, 9–10 morning snack, 11–12 lunch,
                // 13–15 afternoon snack, 16–19 dinner, and any other hour a general meal tag. At
                // 12:30 the hour is 12, so the lunch tag is inserted.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int cursor = contentEdit.getSelectionEnd();
                Editable text = contentEdit.getEditableText();
                if (text != null) {
                    if (hour >= 6 && hour < 9) {
                        text.insert(cursor, " #今日早餐# ");
                    } else if (hour >= 9 && hour < 11) {
                        text.insert(cursor, " #上午加餐# ");
                    } else if (hour >= 11 && hour < 13) {
                        text.insert(cursor, " #今日午餐# ");
                    } else if (hour >= 13 && hour < 16) {
                        text.insert(cursor, " #下午点心# ");
                    } else if (hour >= 16 && hour < 20) {
                        text.insert(cursor, " #今日晚餐# ");
                    } else {
                        text.insert(cursor, " #今日餐食# ");
                    }
                }
                break;
            }
            case R.id.btn_publish_image:
                // Hides the keyboard so the media menu bar it reveals is not covered.
                menuBar.setVisibility(View.VISIBLE);
                NetworkUtil.hideKeyboard(this);
                break;
            case R.id.btn_publish_photo:
                // Passes the number already attached to the picker.
                ActivityNavigator.openPicturePick(this, attachments.size());
                menuBar.setVisibility(View.GONE);
                break;
            case R.id.btn_publish_camera:
                takePhoto();
                menuBar.setVisibility(View.GONE);
                break;
            case R.id.btn_publish_voice:
                RecordDialogFactory.showRecordDialog(PublishAllStateActivity.this,
                        new PublishVoiceRecordListener(this));
                menuBar.setVisibility(View.GONE);
                break;
            case R.id.btn_publish_video:
                com.sytalor.im.record.videorecord.RecordDialogFactory.createRecordDialog(PublishAllStateActivity.this,
                        new PublishVideoRecordListener(this));
                menuBar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Targets are checked before content, so with neither set only the choose-contact message
     * shows.
     */
    private void publish() {
        if (uploadItem != null) {
            return;
        }
        String content = contentEdit.getText().toString();
        if (selectedTargets.length() == 0) {
            ActivityNavigator.showToast( "请点击加号，选择联系人");
        } else if (TextUtils.isEmpty(content.trim())) {
            ActivityNavigator.showToast( "通知内容不能为空");
        } else {
            // Stays 1 when there is nothing attached; otherwise it takes the link type 4 or the
            // type of the first attachment, so an image first gives 1 and a voice clip first gives
            // 2.
            int msgType = 1;
            if (linkAttachment != null) {
                msgType = 4;
                attachments.clear();
                attachments.add(linkAttachment);
            } else if (attachments.size() > 0) {
                msgType = attachments.get(0).msg_type;
            }
            uploadItem = new UploadClassStateItem(content, selectedTargets.toString(), msgType);
            uploadItem.addAttachmentList(attachments);
            // The item is stored even when offline; the toast below only tells the user it was
            // saved as a draft for later sending.
            TaskExecutor.execute(new PublishTask(uploadItem), new Void[0]);
            if (!NetworkUtil.isNetworkAvailable()) {
                ActivityNavigator.showToast( "已保存为草稿, 联网后将自动发布");
            }
        }
    }

    /**
     * Shares the same UploadClassStateItem object as the activity field, so the id set in the
     * background is visible when onPostExecute starts the upload.
     */
    class PublishTask extends AsyncTask<Void, Void, Void> {

        UploadClassStateItem uploadItem;

        public PublishTask(UploadClassStateItem item) {
            this.uploadItem = item;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread because it writes to the repository; the returned id is
            // stored on the item before the upload is started.
            uploadItem.setId(UploadClassStateRepository.insert(uploadItem));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after the insert, so the upload always gets an item that
            // already has its stored id.
            ActivityNavigator.startUploadClassStateWithType(uploadItem, 2);
            ActivityNavigator.broadcastPublishActivityFinish();
            finish();
        }
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app to handle the capture intent, the user gets a toast and imagePath is left
        // unchanged.
        if (intent.resolveActivity(getPackageManager()) == null) {
            ActivityNavigator.showToast("没有照相机");
        } else {
            // The file name has one-second resolution, so two photos taken in the same second map
            // to the same path.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .format(new Date());
            // create a file to save the image
            imagePath = CacheStore.getMessageCacheDir() + timeStamp + ".jpg";
            File photo = new File(imagePath);
            Uri outputUri = Uri.fromFile(photo);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            // Request code 100 is matched in onActivityResult, which adds the file saved at
            // imagePath.
            startActivityForResult(intent, 100);
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Request code 101 is matched in onActivityResult, which turns the returned Uri into a
        // file path.
        startActivityForResult(
                Intent.createChooser(intent, null),
                101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return here, so after a cancelled camera shot imagePath
        // keeps the unused path until the next capture overwrites it.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:
                addLocalImage(imagePath);
                // Tells the media scanner about the new photo file so it shows up among the
                // device's images.
                Toaster.notifyMediaScanner(this, Uri.fromFile(new File(imagePath)));
                imagePath = null;
                break;
            case 101:
                if (data != null && data.getData() != null) {
                    imagePath = ImageUtils.getImagePath(data.getData());
                    if (imagePath != null) {
                        addLocalImage(imagePath);
                        imagePath = null;
                    }
                }
                break;
            case 106:
                //更新用户选择的班级类表
                selectedClasses.clear();
                classUsers.clear();
                // Both collections come straight from the picker's extras and then redraw the
                // chips and the targets JSON.
                selectedClasses = (ArrayList<IMClass>) data.getSerializableExtra("SelectedClass");
                classUsers = (HashMap<String, ArrayList<User>>) data.getSerializableExtra("SelectedClassUserMap");
                refreshReceivers();
                break;
            case 107:
                // Request 107 returns an array of file paths, each added like a single local
                // image.
                String[] images = data.getStringArrayExtra(PicturePickActivity.resultKey);
                if (images != null) {
                    for (String image : images) {
                        addLocalImage(image);
                    }
                }
                break;
        }
    }

    /**
     * A chat image is marked as already uploaded and its path is used as the attachment URL, so no
     * compression task is queued for it; the view's tag is that path.
     */
    public void addChatImage(String path) {
        IMPublishImageView attachmentView = (IMPublishImageView) inflater.inflate(
                R.layout.im_publish_image_layout, null);
        if (attachmentView != null) {
            attachmentView.findViewById(R.id.remove).setOnClickListener(
                    new RemoveChatImageListener(this, attachmentView));
            ImageView imageView = (ImageView) attachmentView.findViewById(R.id.image);
            attachmentView.setTag(path);
            AttachmentItem attachment = new AttachmentItem("",
                    "", path, 0, 1);
            attachment.isUploadSuccess = true;
            attachments.add(attachment);
            ImageUtils.showImageWithSize(path, imageView, thumbSize,
                    thumbSize, R.drawable.icon_default_img);
            updateAttachmentState(1);
            int attachmentSize = getResources().getDimensionPixelSize(R.dimen.size_52dp);
            LayoutParams params = new LayoutParams(attachmentSize, attachmentSize);
            // Inserts before the container's current last child, so that child always stays at the
            // end of the row.
            attachmentContainer.addView(attachmentView, attachmentContainer.getChildCount() - 1,
                    params);
        }
    }

    /**
     * Adds the attachment to the list right away, before compression runs, so publish can include
     * it while ImageCompressTask is still working.
     */
    public void addLocalImage(String path) {
        IMPublishImageView attachmentView = (IMPublishImageView) inflater.inflate(
                R.layout.im_publish_image_layout, null);
        if (attachmentView != null) {
            attachmentView.findViewById(R.id.remove).setOnClickListener(
                    new RemoveLocalImageListener(this, attachmentView));
            ImageView imageView = (ImageView) attachmentView.findViewById(R.id.image);
            // The id hashes the user id, the current time and a random number, which makes two
            // images added in the same millisecond still unlikely to collide; it also serves as
            // the view tag.
            String id = ImageSizeUtil.hash(UserPrefs.getUserId()
                    + System.currentTimeMillis() + Math.random());
            String dstPath = "http://img.cdn.example/" + id;
            attachmentView.setTag(id);
            AttachmentItem attachment = new AttachmentItem(id, path, dstPath,
                    0, 1);
            attachments.add(attachment);
            UploadQueue.getInstance().enqueue(new ImageCompressTask(this, path, attachment,
                    attachmentView, imageView));
            updateAttachmentState(1);
            int attachmentSize = getResources().getDimensionPixelSize(R.dimen.size_52dp);
            LayoutParams params = new LayoutParams(attachmentSize, attachmentSize);
            attachmentContainer.addView(attachmentView, attachmentContainer.getChildCount() - 1,
                    params);
        }
    }

    /**
     * Blocking file work: it reads the source header to find the image type, then writes a copy at
     * the BitmapCache path for attachmentUrl, and points filePath at that copy.
     */
    void compressAttachment(AttachmentItem attachment) {
        File sourceFile = new File(attachment.filePath);
        ImageType type = ImageType.fromBytes(FileUtil.readFileHeader(sourceFile));
        String destPath = BitmapCache.getInstance().getFilePath(attachment.attachmentUrl);
        // gif is copied as is
        if (type == ImageType.GIF) {
            File destFile = new File(destPath);
            IoUtils.copyFile(sourceFile, destFile);
        } else {
            // Decodes with the limit 1536000 passed to decodeFileLimited; if decoding fails, the
            // method returns early and filePath still points at the original file.
            Bitmap bitmap = ImageUtils.decodeFileLimited(sourceFile.getPath(),
                    1536000);
            if (bitmap == null) {
                return;
            }
            // write to file
            File destFile = new File(destPath);
            BitmapCache.saveBitmapToFile(destFile, bitmap, type);
            if (bitmap != null) {
                // Frees the decoded bitmap's memory once it has been written to disk.
                bitmap.recycle();
            }
        }
        attachment.filePath = destPath;
    }

    /**
     * Builds a voice or video tile: type 2 gets the voice icon and any other type the video icon,
     * with the duration shown in seconds, for example "12 S".
     */
    final void addMediaAttachment(String videoPath, String id, String path, String imagePath,
                                        int duration, int type) {
        View attachmentView = inflater.inflate(R.layout.im_publish_audio_video_layout, attachmentContainer, false);
        ImageView icon = (ImageView) attachmentView.findViewById(R.id.icon);
        TextView time = (TextView) attachmentView.findViewById(R.id.time);
        icon.setImageResource(type == 2 ? R.drawable.icon_voice
                : R.drawable.icon_video);
        time.setText(duration + " S");
        attachmentView.setTag(id);
        attachmentView.findViewById(R.id.remove).setOnClickListener(
                new RemoveAttachmentViewListener(this, attachmentView));
        attachments.add(new AttachmentItem(id, videoPath, path,
                duration, type));
        // Any type other than 1 hides the image button, so after a voice or video clip no images
        // can be added.
        updateAttachmentState(type);
        int size = getResources().getDimensionPixelSize(R.dimen.size_52dp);
        LayoutParams params = new LayoutParams(size, size);
        attachmentContainer.addView(attachmentView, attachmentContainer.getChildCount() - 1,
                params);
    }


    /**
     * Images (type 1) turn off voice and video, and hide the image button only when the count
     * reaches maxSelectCount exactly; other types hide the image button at once. Nothing here
     * turns a button back on.
     */
    private void updateAttachmentState(int type) {
        if (type == 1) {
            voiceButton.setEnabled(false);
            videoButton.setEnabled(false);
            if (attachments.size() == PicturePickActivity.maxSelectCount) {
                findViewById(R.id.btn_publish_image).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.btn_publish_image).setVisibility(View.GONE);
        }
        // Shows the add-attachment tip only while the list is empty.
        if (attachments.size() > 0) {
            addAttachmentTip.setVisibility(View.GONE);
        } else {
            addAttachmentTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks UploadQueue to cancel its queued tasks once this screen is destroyed, since each
        // queued ImageCompressTask was given this activity.
        UploadQueue.cancelAll();
    }

    @Override
    public void onBackPressed() {
        // Cancels pending image view work and hides the keyboard before closing.
        // overridePendingTransition comes after finish so the slide-out animation applies to this
        // exit.
        IMPublishImageView.cancelAll();
        NetworkUtil.hideKeyboard(this);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }
}
