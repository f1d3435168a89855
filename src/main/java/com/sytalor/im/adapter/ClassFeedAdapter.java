/*
 * Turns a list of class posts (ClassState) into ListView rows, picking one of four layouts per
 * row: a regular post, an empty-page notice, a post still being published, or a web-link post.
 * getView asks getItemViewType for the row's type and passes the row to the matching static
 * holder's bind. That holder reuses the tagged holder of a recycled view and fills it from the
 * post. Regular and publishing rows place their attachments through layoutAttachments, which sizes
 * a three-column grid from widths computed once in the constructor. AttachmentClickListener
 * handles taps on media, and the inner StateActionListener handles likes, deletes, receipts,
 * comments and the share menu, whose dialog and ShareHelper live in adapter fields.
 */
package com.sytalor.im.adapter;

import android.app.Dialog;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.base.App;
import com.sytalor.im.cache.SoundCache;
import com.sytalor.im.connection.ShareHelper;
import com.sytalor.im.connection.VoicePlayer;
import com.sytalor.im.model.AttachmentItem;
import com.sytalor.im.model.ClassState;
import com.sytalor.im.model.DiggItem;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.ShareItem;
import com.sytalor.im.sdk.image3.DeviceUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.task.DiggTask;
import com.sytalor.im.task.ReceiveDiggTask;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.ui.ParentStateActivity;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.DateUtils;
import com.sytalor.im.util.TextHelper;
import com.sytalor.im.util.UserPrefs;

import java.io.File;
import java.util.ArrayList;

/**
 * The nested holders are static and reach the inflater, resources, sizes and userId of the adapter
 * passed to bind. The TYPE_ values below are what getItemViewType returns, and they must stay
 * within 0..3 because getViewTypeCount reports 4 and ListView uses the type to pick a recycled
 * view.
 */
public class ClassFeedAdapter extends BaseAdapter {
    /**
     * 班级动态类型
     */
    private static final int TYPE_CLASS_STATE = 0;

    /**
     * 页面内容为空
     */
    private static final int TYPE_EMPTY = 1;

    /**
     * 正在发布中
     */
    private static final int TYPE_PUBLISHING = 2;

    /**
     * 网页链接
     */
    private static final int TYPE_WEB_LINK = 3;

    /**
     * 是否允许发起点赞请求,请求发出后置为false
     */
    public static boolean diggEnabled = true;

    /**
     * Host screen, used as context for inflating, dialogs, tasks and navigation, and checked for
     * ParentStateActivity when a comment is started.
     */
    BaseActivity activity;

    /**
     * When displayMode is 4, index 0 holds a placeholder ClassState inserted by the constructor or
     * setStates.
     */
    ArrayList<ClassState> states;

    /**
     * Post whose comment button was tapped last, written by StateActionListener just before the
     * host's comment panel is shown.
     */
    private ClassState commentState = null;

    private LayoutInflater inflater;

    /**
     * Read once in the constructor and compared with each post's user id to decide whether its
     * delete button appears.
     */
    String userId;

    /**
     * Replaced each time showShareMenu runs. The share cases of StateActionListener call it, and
     * they are reached only through the menu that showShareMenu builds.
     */
    private ShareHelper shareHelper;

    /**
     * Compared with ParentStateActivity.TYPE_CLASS to decide on the placeholder row, and sent as a
     * string to DiggTask and ReceiveDiggTask.
     */
    int displayMode;

    /**
     * 标签和@文字的颜色
     */
    int[] borderColors = {R.color.color_e34c4c, R.color.color_f18e2c,
                          R.color.color_cdcd1a, R.color.color_84cc3b, R.color.color_20a9c6, R.color.color_5578e1,
                          R.color.color_a05be5, R.color.color_de3fb6
    };

    /**
     * Height of a lone image attachment, from the 200dp dimension. imageParam is the size suffix
     * added to that image's remote URL.
     */
    int imageMaxSize;
    String imageParam;

    /**
     * Both avatar sizes come from the same 40dp dimension. smallAvatarSize and avatarParam size
     * the poster avatars, and avatarSize sizes web-link thumbnails.
     */
    int smallAvatarSize;
    int avatarSize;
    String avatarParam;

    Resources resources;

    int spacing;
    /**
     * Screen width less 85dp. It is the width of a lone image and the base for cellSize.
     */
    int availableWidth;
    /**
     * A third of availableWidth after two gaps. Example: a 1080 px screen where 85dp is 255 px and
     * 5dp is 15 px gives availableWidth 825 and cellSize (825 - 30) / 3 = 265.
     */
    int cellSize;
    String cellParam;

    /**
     * Holds the share menu now open, or null. showShareMenu and dismissShareMenu keep at most one
     * open.
     */
    private Dialog shareDialog = null;

    /**
     * The list passed in is kept, not copied. With displayMode 4 it gains a placeholder at index 0,
     * so the caller's list changes too.
     */
    public ClassFeedAdapter(BaseActivity activity, ArrayList<ClassState> states, IMClass imc,
            int displayMode) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.displayMode = displayMode;
        this.states = states;
        this.userId = UserPrefs.getUserId();
        this.resources = activity.getResources();
        this.avatarSize = resources.getDimensionPixelSize(R.dimen.size_40dp);
        this.imageMaxSize = resources.getDimensionPixelSize(R.dimen.size_200dp);
        this.imageParam = TextHelper.getImageSizeParam(imageMaxSize);
        this.smallAvatarSize = resources.getDimensionPixelSize(R.dimen.size_40dp);
        this.avatarParam = TextHelper.getSizeSuffix(smallAvatarSize);
        this.spacing = resources.getDimensionPixelSize(R.dimen.size_5dp);
        // The two sizes that depend on width are computed here once, so later screen rotation does
        // not change cell sizes in this adapter.
        this.availableWidth = DeviceUtil.getPhysicalWidth(activity);
        availableWidth -= resources.getDimensionPixelSize(R.dimen.size_85dp);
        this.cellSize = (availableWidth - (spacing * 2)) / 3;
        this.cellParam = TextHelper.getSizeSuffix(cellSize);
        // The placeholder is a blank ClassState. Its send and message types decide which row
        // layout it gets.
        if (this.displayMode == ParentStateActivity.TYPE_CLASS) {
            ClassState classState = new ClassState();
            if (this.states == null) {
                this.states = new ArrayList<>(1);
            }
            this.states.add(0, classState);
        }
    }

    /**
     * Takes the given list as is. With displayMode 4 a new placeholder is put at index 0 on every
     * call, so passing a list that already has one gives two.
     */
    public void setStates(ArrayList<ClassState> states) {
        // The placeholder is inserted before notifyDataSetChanged, so the redraw already sees it
        // at index 0.
        this.states = states;
        if (displayMode == ParentStateActivity.TYPE_CLASS) {
            ClassState classState = new ClassState();
            if (this.states == null) {
                this.states = new ArrayList<>(1);
            }
            this.states.add(0, classState);
        }
        notifyDataSetChanged();
    }

    /**
     * Requires states to be non-null, which only holds after a list was given or displayMode is 4.
     * New items are appended after any placeholder.
     */
    public void addStates(ArrayList<ClassState> moreStates) {
        // Appends to the end and redraws. No placeholder is added here, so paging keeps the single
        // one at index 0.
        this.states.addAll(moreStates);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return states == null ? 0 : states.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions are clamped instead of rejected. Example: with 3 posts, position
        // -1 returns post 0 and position 5 returns post 2.
        if (position < 0) {
            position = 0;
        } else if (position >= states.size()) {
            position = states.size() - 1;
        }
        return (position >= 0 && position < states.size()) ?
                states.get(position) :
                states.get(0);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever posts are inserted or removed.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Empty-notice rows cannot be tapped. Every other row type stays enabled.
        return TYPE_EMPTY != getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Each bind builds or reuses a view of its own type. ListView passes only a convertView of
        // the same type, so the holder cast inside bind holds.
        int type = getItemViewType(position);
        if (type == TYPE_CLASS_STATE) {
            view = ClassStateViewHolder.bind(this, position, convertView, parent);
        } else if (TYPE_PUBLISHING == type) {
            view = PublishingViewHolder.bind(this, position, convertView, parent);
        } else if (TYPE_EMPTY == type) {
            view = EmptyViewHolder.bind(this, position, convertView, parent);
        } else if (TYPE_WEB_LINK == type) {
            view = WebLinkViewHolder.bind(this, position, convertView, parent);
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ constants used by getItemViewType.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The send type is checked before the message type. So a post still being published that
        // is also a web link gets the publishing row, and PublishingViewHolder draws its link
        // itself.
        int type = TYPE_CLASS_STATE;

        ClassState state = (ClassState) getItem(position);
        if (state.getSType() == ClassState.TYPE_NULL) {
            type = TYPE_EMPTY;
        } else if (state.getSType() == ClassState.TYPE_PUBLISHING) {
            type = TYPE_PUBLISHING;
        } else if (state.getMsgType() == ClassState.TYPE_WEB_LINK) {
            type = TYPE_WEB_LINK;
        }
        return type;
    }

    void removeState(ClassState state) {
        // Removes the first post equal to the argument. The refresh is handed to RefreshClassTask
        // with this adapter, and nothing here calls notifyDataSetChanged directly.
        this.states.remove(state);
        new RefreshClassTask(this).start();
    }

    /**
     * 贴子的正文后的附件
     */
    private void layoutAttachments(final AttachmentItem[] attachments, GridLayout gridLayout) {
        // The grid comes from a recycled row, so its old cells are cleared before anything is
        // added. A null or empty attachment array leaves it empty.
        if (gridLayout != null) {
            gridLayout.removeAllViewsInLayout();
            if (attachments != null && attachments.length > 0) {
                // A single attachment gets a special size: an image spans availableWidth by
                // imageMaxSize, and any other type gets one cell-sized tile.
                if (attachments.length == 1) {
                    final AttachmentItem attachment = attachments[0];
                    if (attachment.msg_type == 1) {
                        String filePath = null;
                        // A local file path wins over the remote URL, and only the remote URL gets
                        // the size suffix. If neither is set, no view is added.
                        if (!TextUtils.isEmpty(attachment.filePath)) {
                            filePath = attachment.filePath;
                        } else if (!TextUtils.isEmpty(attachment.attachmentUrl)) {
                            filePath = attachment.attachmentUrl + imageParam;
                        }
                        if (!TextUtils.isEmpty(filePath)) {
                            ImageView imageView = createImageView(inflater, gridLayout);
                            ImageUtils.showImageWithSize(filePath, imageView, -1, imageMaxSize, R.drawable.icon_default_img);
                            GridLayout.Spec rowSpec = GridLayout.spec(0);
                            GridLayout.Spec columnSpec = GridLayout.spec(0);
                            GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec,
                                                                                         columnSpec);
                            params.width = availableWidth;
                            params.height = imageMaxSize;
                            imageView.setLayoutParams(params);
                            gridLayout.addView(imageView);
                            imageView.setOnClickListener(new AttachmentClickListener(attachments, 0, activity));
                        }
                    } else {
                        // isVoice is true only for msg_type 2, so every other non-image type shows
                        // the video icon, including type 4.
                        View mediaView = createMediaView(inflater, gridLayout, attachment.duration, attachment.msg_type == 2);
                        AttachmentClickListener listener = new AttachmentClickListener(attachments, 0, activity);
                        mediaView.setOnClickListener(listener);
                        GridLayout.Spec rowSpec = GridLayout.spec(0);
                        GridLayout.Spec columnSpec = GridLayout.spec(0);
                        GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                                rowSpec, columnSpec);
                        params.width = cellSize;
                        params.height = cellSize;
                        mediaView.setLayoutParams(params);
                        gridLayout.addView(mediaView);
                        AttachmentClickListener listener2 = new AttachmentClickListener(attachments, 0, activity);
                        mediaView.setOnClickListener(listener2);
                    }
                } else {
                    // position counts every array entry, including null or skipped ones. This
                    // keeps each cell's slot and click index equal to its array index, so [image,
                    // null, image] fills columns 0 and 2 and leaves column 1 empty.
                    int position = 0;
                    for (final AttachmentItem attachment : attachments) {
                        View cellView = null;
                        ImageView imageView = null;
                        if (attachment != null
                                && attachment.msg_type == 1) {
                            String filePath = null;
                            if (!TextUtils.isEmpty(attachment.filePath)) {
                                filePath = attachment.filePath;
                            } else if (!TextUtils.isEmpty(attachment.attachmentUrl)) {
                                filePath = attachment.attachmentUrl + cellParam;
                            }
                            if (!TextUtils.isEmpty(filePath)) {
                                imageView = createImageView(inflater, gridLayout);
                                ImageUtils.showImageWithSize(filePath, imageView,
                                                             -1,
                                                             cellSize, R.drawable.icon_default_img);
                                cellView = imageView;
                            }
                        } else if (attachment != null) {
                            cellView = createMediaView(inflater, gridLayout, attachment.duration, attachment.msg_type == 2);
                        }
                        if (cellView != null) {
                            // Slots go three to a row. Example: position 4 is row 1, column 1; it
                            // gets a top margin because its row is not 0 and a right margin
                            // because its column is not 2. Position 5 is column 2 and has no right
                            // margin.
                            GridLayout.Spec rowSpec = GridLayout.spec(position / 3);
                            GridLayout.Spec columnSpec = GridLayout.spec(position % 3);
                            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                                    rowSpec, columnSpec);
                            if ((position / 3) != 0) {
                                params.topMargin = spacing;
                            }
                            if ((position % 3) != 2) {
                                params.rightMargin = spacing;
                            }
                            params.width = cellSize;
                            params.height = cellSize;
                            cellView.setLayoutParams(params);
                            gridLayout.addView(cellView);
                            cellView.setOnClickListener(new AttachmentClickListener(attachments, position, activity));
                        }
                        position++;
                    }
                }
            }
        }
    }

    /**
     * Inflated without attaching to the parent, so the caller can set GridLayout params before
     * calling addView.
     */
    ImageView createImageView(LayoutInflater inflater, ViewGroup parent) {
        return (ImageView) inflater.inflate(R.layout.state_image_layout, parent, false);
    }

    /**
     * Builds the same icon-and-seconds tile as createMediaView, but from the single-attachment
     * layout.
     */
    View createSingleMediaView(LayoutInflater inflater, ViewGroup parent, int duration, boolean isVoice) {
        View view = inflater.inflate(R.layout.state_single_audio_video_layout, parent, false);
        int icon = isVoice ? R.drawable.icon_voice : R.drawable.icon_video;
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        iconView.setImageResource(icon);
        TextView timeView = (TextView) view.findViewById(R.id.time);
        // The duration is shown as whole seconds followed by " S", for example "12 S".
        timeView.setText(duration + " S");
        return view;
    }

    View createMediaView(LayoutInflater inflater, ViewGroup parent, int duration, boolean isVoice) {
        View view = inflater.inflate(R.layout.state_audio_video_layout, parent, false);
        int icon = isVoice ? R.drawable.icon_voice : R.drawable.icon_video;
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        iconView.setImageResource(icon);
        TextView timeView = (TextView) view.findViewById(R.id.time);
        timeView.setText(duration + " S");
        return view;
    }

    /**
     * Keeps the whole attachment array and the tapped index, so an image tap can open a viewer
     * that pages through every image of the post.
     */
    static class AttachmentClickListener implements View.OnClickListener {

        AttachmentItem[] attachments;
        int position;
        /**
         * Rebuilt on every image tap from the current array.
         */
        ArrayList<String> filePaths = new ArrayList<>();

        BaseActivity activity;

        public AttachmentClickListener(AttachmentItem[] attachments, int position, BaseActivity activity) {
            this.attachments = attachments;
            this.position = position;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // A tapped index outside the array does nothing.
            if (attachments != null && position >= 0 && position < attachments.length) {
                AttachmentItem attachment = attachments[position];
                if (attachment.msg_type == 1) {
                    if (attachments != null) {
                        filePaths.clear();
                        String clickedFilePath = null;
                        // i moves past every entry, while filePaths gets images only. Example: for
                        // [voice, image A, image B] with position 2, the viewer gets [A, B] and
                        // opens at B.
                        int i = 0;
                        for (AttachmentItem item : attachments) {
                            if (item != null && item.msg_type == 1) {
                                String filePath = null;
                                if (!TextUtils.isEmpty(item.filePath)) {
                                    filePath = item.filePath;
                                } else if (!TextUtils.isEmpty(item.attachmentUrl)) {
                                    // The viewer gets the bare remote URL, without the size suffix
                                    // used for the grid thumbnail.
                                    filePath = item.attachmentUrl;
                                }
                                if (!TextUtils.isEmpty(filePath)) {
                                    filePaths.add(filePath);
                                    if (position == i) {
                                        clickedFilePath = filePath;
                                    }
                                }
                            }
                            i++;
                        }
                        // The viewer opens only when the tapped entry itself resolved to a path.
                        if (filePaths.size() > 0 && !TextUtils.isEmpty(clickedFilePath)) {
                            ActivityNavigator.openImageViewer(filePaths.toArray(new String[filePaths.size()]), clickedFilePath, activity);
                        }
                    }

                } else if (attachment.msg_type == 2) {
                    TextView timeView = (TextView) v.findViewById(R.id.time);
                    VoicePlayer voicePlayer = VoicePlayer.getInstance();

                    if (!TextUtils.isEmpty(attachment.filePath)) {
                        // The progress listener is set on the shared player before play starts, so
                        // it receives this clip's updates.
                        voicePlayer.setListener(new PlaybackProgressListener(this, timeView, attachment));

                        voicePlayer.play(attachment.filePath, attachment.duration);
                    } else if (!TextUtils.isEmpty(attachment.attachmentUrl)) {
                        // Remote voice clips go through SoundCache, and the callback gets the same
                        // time view and attachment as the local case.
                        SoundCache.getInstance().loadSound(attachment.attachmentUrl,
                                                           new VoicePlayCallback(this, timeView, attachment));
                    }
                } else if (attachment.msg_type == 3) {
                    // A local path that is set but points to a missing or zero-length file opens
                    // nothing. The remote URL is tried only when no local path is set.
                    if (!TextUtils.isEmpty(attachment.filePath)) {
                        File videoFile = new File(attachment.filePath);
                        if (videoFile.exists() && videoFile.length() > 0) {
                            Uri videoUri = Uri.fromFile(videoFile);
                            ActivityNavigator.openVideoPlayer(v.getContext(),
                                                              videoUri.toString());
                        }
                    } else if (!TextUtils.isEmpty(attachment.attachmentUrl)) {
                        ActivityNavigator.openVideoPlayer(v.getContext(), attachment.attachmentUrl);
                    }
                } else if (attachment.msg_type == 4) {
                    // Type 4 is the web-page attachment, and it opens in the detail web view.
                    ActivityNavigator.openDetailWebViewWithAttachment(activity, attachment);
                }
            }
        }

    }

    /**
     * Handles the like, delete, receipt, comment and share-menu buttons of one post. It is inner,
     * not static, because it reads displayMode, commentState and the share dialog of the adapter.
     */
    class StateActionListener implements View.OnClickListener {

        ClassState state;
        BaseActivity activity;
        final ClassFeedAdapter adapter;

        public StateActionListener(ClassState state, BaseActivity activity) {
            this.state = state;
            this.activity = activity;
            // The adapter reference is captured for the callbacks built below, which receive this
            // listener.
            this.adapter = ClassFeedAdapter.this;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.digg_num: {
                    // The flag is cleared before the task starts, so a second tap is ignored while
                    // the request runs. The new like value is sent as the opposite of the post's
                    // current one.
                    if (diggEnabled) {
                        diggEnabled = false;
                        new DiggTask(activity, String.valueOf(displayMode),
                                     state.getMsgId(), state.getClassId(), null,
                                     new DiggResultListener(this), !state.isDigg()).execute();
                    }

                }
                break;
                case R.id.delete_msg:
                case R.id.delete: {
                    // Both delete ids open the same confirmation. Only the positive button gets a
                    // listener, built from this listener, so cancelling changes nothing.
                    TaskExecutor.createDialogBuilder(activity)
                            .setMessage("确定删除此动态吗？")
                            .setPositiveButton(R.string.confirm, new UploadDialogClickListener(this))
                            .setNegativeButton(R.string.cancel, null)
                            .create().show();
                }
                break;
                case R.id.receive_num: {
                    // A post already confirmed as received only shows a toast. Otherwise a
                    // progress dialog the user cannot cancel is shown and handed to the receipt
                    // task.
                    if (state.isReceived()) {
                        ActivityNavigator.showToast("您已经确认收到了");
                    } else {
                        Dialog progressDialog = activity.showProgressDialog(null, null);
                        progressDialog.setCancelable(false);
                        new ReceiveDiggTask(activity, String.valueOf(
                                displayMode), state.getMsgId(), state.getClassId(), progressDialog,
                                                                           new AnonymousReceiveCallback(this)).execute();
                    }
                }
                break;
                case R.id.redirect:
                    // Opens the share menu for this post. A new listener bound to the same post
                    // handles the menu's items.
                    showShareMenu(state);
                    break;
                case R.id.share_state_layout:
                    // Reposting within the app is offered only when App.isTeacher is set and the
                    // post has msgType 1. Otherwise a toast is shown. The menu closes in both
                    // cases.
                    if (App.isTeacher) {
                        if (state.getMsgType() == ClassState.TYPE_TEXT_IMAGE) {
                            // The repost is wrapped as a type 4 attachment built from the post's
                            // share image, content and URL, the type AttachmentClickListener opens
                            // as a web page.
                            AttachmentItem attachment = new AttachmentItem(state.getShareImageUrl(),
                                                                           state.getShareContent(), state.getShareStateUrl(), 4);

                            ActivityNavigator.openPublishAllStateWithAttachment(ClassFeedAdapter.this.activity, attachment);
                        }
                    } else {
                        ActivityNavigator.showToast("亲，只有老师才能发言传动态哦！");
                    }
                    dismissShareMenu();
                    break;
                case R.id.share_friend_layout: {
                    // Sharing to a chat sends plain text made of the share content, a space and
                    // the post's share URL.
                    ShareItem destinationItem = new ShareItem();
                    destinationItem.shareType = ShareItem.TYPE_TEXT;
                    destinationItem.shareContent = state.getShareContent() + " "
                            + state.getShareStateUrl();
                    ActivityNavigator.openCreateNewChatShare(ClassFeedAdapter.this.activity, destinationItem);
                    dismissShareMenu();
                    break;
                }
                case R.id.share_friend_circle_layout:
                    // The external share methods get the share content as both title and
                    // description, plus the post's URL and image.
                    shareHelper.shareToWeixinCircle(state.getShareContent(),
                                                    state.getShareContent(), state.getShareStateUrl(),
                                                    state.getShareImageUrl());
                    dismissShareMenu();
                    break;
                case R.id.share_wechat_layout:
                    shareHelper.shareToWeixin(state.getShareContent(), state.getShareContent(),
                                              state.getShareStateUrl(), state.getShareImageUrl());
                    dismissShareMenu();
                    break;
                case R.id.share_QQ_friend_layout:
                    shareHelper.shareToQQ(state.getShareContent(), state.getShareContent(),
                                          state.getShareStateUrl(), state.getShareImageUrl());
                    dismissShareMenu();
                    break;
                case R.id.share_QQ_zone_layout:
                    shareHelper.shareToQZone(state.getShareContent(), state.getShareContent(),
                                             state.getShareStateUrl(), state.getShareImageUrl());
                    dismissShareMenu();
                    break;
                case R.id.comment:
                    // The post is stored on the adapter before the panel opens, so whatever sends
                    // the comment can find it. Hosts other than ParentStateActivity get no panel.
                    commentState = state;
                    if (activity instanceof ParentStateActivity) {
                        ((ParentStateActivity) activity).showCommentPanel();
                    }
                    break;
                case R.id.popwindowCancel:
                    dismissShareMenu();
                    break;
            }
        }
    }

    void showShareMenu(ClassState state) {
        // Any menu still open is closed first, so only one dialog exists at a time.
        dismissShareMenu();

        View actionMenuView = LayoutInflater.from(activity).inflate(R.layout.share_menu, null);
        int screenWidth = DeviceUtil.getPhysicalWidth(activity);
        shareDialog = new Dialog(activity, R.style.popup_dialog);
        Window window = shareDialog.getWindow();

        // The window is set to full width, pinned to the bottom and sized to its content, so the
        // menu opens as a bottom sheet.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        window.setAttributes(lp);

        shareDialog.setCanceledOnTouchOutside(true);
        // requestWindowFeature must come before setContentView, as Android does not allow window
        // features once content is set.
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setContentView(actionMenuView, new ViewGroup.LayoutParams(screenWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        shareDialog.setOnDismissListener(new DismissListener(this));
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.setOnCancelListener(new CancelListener(this));

        if (actionMenuView != null) {
            // One listener tied to this post serves every menu item. Its switch tells them apart
            // by view id.
            StateActionListener actionListener = new StateActionListener(state, activity);
            actionMenuView.findViewById(R.id.share_state_layout).setOnClickListener(actionListener);
            actionMenuView.findViewById(R.id.share_friend_layout).setOnClickListener(actionListener);
            actionMenuView.findViewById(R.id.share_friend_circle_layout).setOnClickListener(
                    actionListener);
            actionMenuView.findViewById(R.id.share_wechat_layout).setOnClickListener(actionListener);
            actionMenuView.findViewById(R.id.share_QQ_zone_layout).setOnClickListener(actionListener);
            actionMenuView.findViewById(R.id.share_QQ_friend_layout).setOnClickListener(
                    actionListener);
            actionMenuView.findViewById(R.id.popwindowCancel).setOnClickListener(actionListener);
        }

        // The helper is created before show, so it exists by the time any share item can be
        // tapped.
        shareHelper = new ShareHelper(activity);
        shareDialog.show();
    }

    private void dismissShareMenu() {
        // Can be called when no menu is open. The reference is cleared either way, so the next
        // showShareMenu starts fresh.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        shareDialog = null;
    }

    /**
     * Holds the views of a regular post row, looked up once when the row is inflated and kept in
     * the row's tag.
     */
    static class ClassStateViewHolder {
        private View itemView, redirectView, deleteView;
        private TextView timeDivider, label, nameView, atPerson, contentView, timeView, diggNumView,
                receiveNumView;
        private ImageView avatar;
        private View  dividerView;
        private GridLayout attachmentGrid;

        public ClassStateViewHolder(ClassFeedAdapter adapter, ViewGroup parent) {
            itemView = adapter.inflater.inflate(R.layout.class_state_list_item, parent, false);
            timeDivider = (TextView) itemView.findViewById(R.id.time_divider);

            avatar = (ImageView) itemView.findViewById(R.id.user_avatar);
            label = (TextView) itemView.findViewById(R.id.label);
            nameView = (TextView) itemView.findViewById(R.id.name);
            atPerson = (TextView) itemView.findViewById(R.id.at_person);

            contentView = (TextView) itemView.findViewById(R.id.content);
            timeView = (TextView) itemView.findViewById(R.id.time);
            deleteView = itemView.findViewById(R.id.delete);
            receiveNumView = (TextView) itemView.findViewById(R.id.receive_num);
            diggNumView = (TextView) itemView.findViewById(R.id.digg_num);
            redirectView = itemView.findViewById(R.id.redirect);
            attachmentGrid = (GridLayout) itemView.findViewById(R.id.gridLayout);
            dividerView = itemView.findViewById(R.id.divider);
            itemView.setTag(this);
        }

        public static View bind(ClassFeedAdapter adapter, int position, View convertView,
                ViewGroup viewGroup) {
            ClassStateViewHolder holder = null;
            if (convertView == null) {
                holder = new ClassStateViewHolder(adapter, viewGroup);
            } else {
                // The tag set in the constructor returns the holder of the recycled row, so
                // findViewById runs once per inflated view.
                holder = (ClassStateViewHolder) convertView.getTag();
            }
            ClassState state = (ClassState) adapter.getItem(position);
            int borderIndex = IMClass.getConfigClassStateBorder(adapter.userId, state.getClassId());
            // The class label and the at-text share one color, picked per user and class.
            int borderColor = adapter.resources.getColor(adapter.borderColors[borderIndex]);
            String content = state.getContent();
            boolean isTeacher = state.isTeacher();
            // Links in the content become spans, and LinkMovementMethod makes them respond to
            // taps.
            holder.contentView.setText(TextHelper.buildLinkSpannable(content));
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            String labelStr = state.getClassName();
            holder.label.setTextColor(borderColor);
            holder.label.setText(labelStr);
            // INVISIBLE rather than GONE, so an empty label still takes its space and rows stay
            // aligned.
            if (TextUtils.isEmpty(labelStr)) {
                holder.label.setVisibility(View.INVISIBLE);
            } else {
                holder.label.setVisibility(View.VISIBLE);
            }
            // The avatar URL gets the size suffix, and the default portrait shows until the image
            // loads.
            ImageUtils.showCircleImage(state.getAvatar() + adapter.avatarParam,
                                       holder.avatar, adapter.smallAvatarSize, adapter.smallAvatarSize, R.drawable.head_portrait);

            holder.avatar.setOnClickListener(new OpenTeacherInfoListener(adapter, state));

            holder.nameView.setText(state.getSendUserName());
            String at = state.getToWhos();
            // The at-text shows for teacher posts, or when it equals the literal "@我" text;
            // otherwise it is removed from the layout.
            if (isTeacher || "@我".equalsIgnoreCase(at)) {
                holder.atPerson.setTextColor(borderColor);
                holder.atPerson.setVisibility(View.VISIBLE);
                holder.atPerson.setText(at);
            } else {
                holder.atPerson.setVisibility(View.GONE);
            }
            // A new listener is built on each bind, so taps always act on the post this row now
            // shows.
            StateActionListener stateActionListener = adapter.new StateActionListener(state,
                                                                                      adapter.activity);
            // Only the poster sees a delete button. It is hidden rather than left blank when a
            // recycled row moves to someone else's post.
            if (adapter.userId.equals(state.getUserId())) {
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.deleteView.setOnClickListener(stateActionListener);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
            holder.redirectView.setOnClickListener(stateActionListener);
            long stateDate = state.getCreationDate();
            // The row shows a relative time. The date divider is set every time but shown only for
            // posts marked isTop.
            holder.timeView.setText(DateUtils.formatRelativeTime(stateDate));
            holder.timeDivider.setText(DateUtils.formatDateWithWeek(stateDate));
            if (state.isTop()) {
                holder.timeDivider.setVisibility(View.VISIBLE);
            } else {
                holder.timeDivider.setVisibility(View.GONE);
            }
            adapter.layoutAttachments(state.getAttachments(), holder.attachmentGrid);

            DiggItem diggs[] = state.getReceiveItems();
            // The read count is shown for teacher posts only, and a null list counts as 0.
            // INVISIBLE keeps its space on other posts.
            if (isTeacher) {
                holder.receiveNumView.setVisibility(View.VISIBLE);
                if (diggs != null) {
                    holder.receiveNumView.setText(String.valueOf(diggs.length) + "人浏览");
                } else {
                    holder.receiveNumView.setText(String.valueOf(0) + "人浏览");
                }
            } else {
                holder.receiveNumView.setVisibility(View.INVISIBLE);
            }

            diggs = state.getDiggItems();
            if (state.isDigg()) {
                holder.diggNumView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_msg_digg, 0,
                                                                           0, 0);
            } else {
                holder.diggNumView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_msg_undigg, 0, 0, 0);
            }
            // A null like list shows a like prompt instead of a number. Counts over 999 are
            // capped, so 1500 likes read as 999+.
            if (diggs != null) {
                String num = diggs.length > 999 ? "999+个赞" : (diggs.length + "个赞");
                holder.diggNumView.setText(num);
            } else {
                holder.diggNumView.setText("点赞");
            }
            // Liked posts lose the like listener, so a recycled row cannot keep a listener that
            // still points to an earlier post.
            if (!state.isDigg()) {
                holder.diggNumView.setOnClickListener(stateActionListener);
            } else {
                holder.diggNumView.setOnClickListener(null);
            }

            // Only text-and-image posts get the share button. Other types hide it and drop its
            // listener.
            if (state.getMsgType() == ClassState.TYPE_TEXT_IMAGE) {
                holder.redirectView.setVisibility(View.VISIBLE);
                holder.redirectView.setOnClickListener(stateActionListener);
            } else {
                holder.redirectView.setVisibility(View.GONE);
                holder.redirectView.setOnClickListener(null);
            }

            return holder.itemView;
        }
    }

    /**
     * Shows only the content text of the placeholder post. isEnabled keeps this row from being
     * tapped.
     */
    static class EmptyViewHolder {
        private View itemView;
        private TextView contentView;

        public EmptyViewHolder(ClassFeedAdapter adapter, ViewGroup parent) {
            itemView = adapter.inflater.inflate(R.layout.empty_class_state_list_item, parent, false);
            contentView = (TextView) itemView.findViewById(R.id.content);
            itemView.setTag(this);
        }

        public static View bind(ClassFeedAdapter adapter, int position, View convertView,
                ViewGroup viewGroup) {
            EmptyViewHolder holder = null;
            if (convertView == null) {
                holder = new EmptyViewHolder(adapter, viewGroup);
            } else {
                holder = (EmptyViewHolder) convertView.getTag();
            }
            ClassState state = (ClassState) adapter.getItem(position);
            holder.contentView.setText(state.getContent());
            return holder.itemView;
        }
    }

    /**
     * Holds the views of a post that is still uploading or failed. It can draw either the
     * attachment grid or a web-link preview.
     */
    static class PublishingViewHolder {
        private View itemView, deleteView;
        private TextView timeDivider, label, nameView, atPerson, contentView, timeView, statusText;
        private View statusLayout;
        private ImageView avatar;
        private GridLayout attachmentGrid;
        private LinearLayout webLinkLayout;
        private ImageView webThumb;
        private TextView webTitle;

        public PublishingViewHolder(ClassFeedAdapter adapter, ViewGroup parent) {
            itemView = adapter.inflater.inflate(R.layout.publishing_class_state_list_item, parent, false);
            timeDivider = (TextView) itemView.findViewById(R.id.time_divider);
            avatar = (ImageView) itemView.findViewById(R.id.user_avatar);
            label = (TextView) itemView.findViewById(R.id.label);
            nameView = (TextView) itemView.findViewById(R.id.name);
            atPerson = (TextView) itemView.findViewById(R.id.at_person);

            contentView = (TextView) itemView.findViewById(R.id.content);
            attachmentGrid = (GridLayout) itemView.findViewById(R.id.gridLayout);
            timeView = (TextView) itemView.findViewById(R.id.time);
            deleteView = itemView.findViewById(R.id.delete);
            webLinkLayout = (LinearLayout) itemView.findViewById(R.id.web_link_layout);
            webThumb = (ImageView) itemView.findViewById(R.id.web_thumb);
            webTitle = (TextView) itemView.findViewById(R.id.web_title);

            statusLayout = itemView.findViewById(R.id.publish_message_status_layout);
            statusText = (TextView) itemView.findViewById(R.id.publish_message_status);
            itemView.setTag(this);
        }

        public static View bind(ClassFeedAdapter adapter, int position, View convertView,
                ViewGroup viewGroup) {
            PublishingViewHolder holder = null;
            if (convertView == null) {
                holder = new PublishingViewHolder(adapter, viewGroup);
            } else {
                holder = (PublishingViewHolder) convertView.getTag();
            }
            ClassState state = (ClassState) adapter.getItem(position);
            int borderIndex = IMClass.getConfigClassStateBorder(adapter.userId, state.getClassId());
            int borderColor = adapter.resources.getColor(adapter.borderColors[borderIndex]);
            String content = state.getContent();
            holder.contentView.setText(TextHelper.buildLinkSpannable(content));
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            String labelStr = state.getClassName();
            holder.label.setTextColor(borderColor);
            holder.label.setText(labelStr);
            if (TextUtils.isEmpty(labelStr)) {
                holder.label.setVisibility(View.INVISIBLE);
            } else {
                holder.label.setVisibility(View.VISIBLE);
            }
            ImageUtils.showCircleImage(state.getAvatar() + adapter.avatarParam,
                                       holder.avatar, adapter.smallAvatarSize, adapter.smallAvatarSize, R.drawable.head_portrait);

            // The avatar listener gets the adapter and the post.
            holder.avatar.setOnClickListener(new TeacherProfileClickListener(adapter, state));

            holder.nameView.setText(state.getSendUserName());
            String at = state.getToWhos();
            // Unlike the regular row, the at-text here is always shown.
            holder.atPerson.setTextColor(borderColor);
            holder.atPerson.setVisibility(View.VISIBLE);
            holder.atPerson.setText(at);
            StateActionListener stateActionListener = adapter.new StateActionListener(state,
                                                                                      adapter.activity);
            // The delete button is always wired here, not only for the poster.
            holder.deleteView.setOnClickListener(stateActionListener);
            long stateDate = state.getCreationDate();
            // The status strip is hidden first, so a recycled row drops the previous post's status
            // before this post's status decides it again.
            holder.statusLayout.setVisibility(View.GONE);
            if (state.getSendStatus() == ClassState.STATUS_SENDING) {
                // While sending and offline, the strip reports that upload waits for the network.
                // With a connection, only the time text changes to a sending label.
                if (!NetworkUtil.isNetworkAvailable()) {
                    holder.timeView.setText("");
                    holder.statusText.setText("暂无网络连接，网络恢复后将自动上传");
                    holder.statusLayout.setBackgroundResource(R.drawable.transparent);
                    holder.statusText
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.icon_share_error_point, 0,
                                    R.drawable.icon_share_error_point, 0);
                    holder.statusLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.timeView.setText("发送中");
                }
            } else {
                // Any send status other than sending is shown as a failure. The status text then
                // becomes a retry button handled by ClassStateSendClickListener.
                holder.timeView.setText("");

                holder.statusText.setText("发布异常，请点击重试");
                holder.statusLayout
                        .setBackgroundResource(R.drawable.bg_publish_error);
                holder.statusText
                        .setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.icon_republish, 0);
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.statusText
                        .setOnClickListener(new ClassStateSendClickListener(state,
                                                                            adapter));
            }
            holder.timeDivider.setText(DateUtils.formatDateWithWeek(stateDate));
            if (state.isTop()) {
                holder.timeDivider.setVisibility(View.VISIBLE);
            } else {
                holder.timeDivider.setVisibility(View.GONE);
            }
            AttachmentItem[] attachments = state.getAttachments();
            // A web-link post shows one preview built from its first attachment, and the grid is
            // emptied and hidden so a recycled row does not show old cells.
            if (state.getMsgType() == ClassState.TYPE_WEB_LINK) {
                holder.attachmentGrid.removeAllViewsInLayout();
                holder.attachmentGrid.setVisibility(View.GONE);
                holder.webLinkLayout.setVisibility(View.VISIBLE);
                if (attachments != null && attachments.length > 0) {
                    if (!TextUtils.isEmpty(attachments[0].attachmentUrl)) {
                        // The thumbnail uses the avatar size, and the app icon stands in when
                        // there is no URL.
                        ImageUtils.showImageWithSize(attachments[0].attachmentUrl, holder.webThumb, adapter.avatarSize, adapter.avatarSize, R.drawable.icon);
                    } else {
                        holder.webThumb.setImageResource(R.drawable.icon);
                    }
                    holder.webTitle.setText(attachments[0].title);
                    holder.webLinkLayout.setOnClickListener(new AttachmentClickListener(attachments, 0, adapter.activity));
                }
            } else {
                holder.attachmentGrid.setVisibility(View.VISIBLE);
                holder.webLinkLayout.setVisibility(View.GONE);
                adapter.layoutAttachments(attachments, holder.attachmentGrid);
            }
            return holder.itemView;
        }
    }

    /**
     * Like the regular post row, but it shows a link preview in place of the attachment grid and
     * has no share button.
     */
    static class WebLinkViewHolder {
        private View itemView, deleteView;
        private View dividerView;
        private TextView timeDivider, label, nameView, atPerson, contentView, timeView, diggNumView,
                receiveNumView;
        private ImageView avatar;
        private LinearLayout webLinkLayout;
        private ImageView webThumb;
        private TextView webTitle;


        public WebLinkViewHolder(ClassFeedAdapter adapter, ViewGroup parent) {
            itemView = adapter.inflater.inflate(R.layout.weblink_class_state_list_item, parent, false);
            timeDivider = (TextView) itemView.findViewById(R.id.time_divider);
            avatar = (ImageView) itemView.findViewById(R.id.user_avatar);
            label = (TextView) itemView.findViewById(R.id.label);
            nameView = (TextView) itemView.findViewById(R.id.name);
            atPerson = (TextView) itemView.findViewById(R.id.at_person);

            contentView = (TextView) itemView.findViewById(R.id.content);
            timeView = (TextView) itemView.findViewById(R.id.time);
            deleteView = itemView.findViewById(R.id.delete);
            receiveNumView = (TextView) itemView.findViewById(R.id.receive_num);
            diggNumView = (TextView) itemView.findViewById(R.id.digg_num);
            webLinkLayout = (LinearLayout) itemView.findViewById(R.id.web_link_layout);
            webThumb = (ImageView) itemView.findViewById(R.id.web_thumb);
            webTitle = (TextView) itemView.findViewById(R.id.web_title);
            dividerView = itemView.findViewById(R.id.divider);
            itemView.setTag(this);
        }

        public static View bind(ClassFeedAdapter adapter, int position, View convertView,
                ViewGroup viewGroup) {

            WebLinkViewHolder holder = null;
            if (convertView == null) {
                holder = new WebLinkViewHolder(adapter, viewGroup);
            } else {
                holder = (WebLinkViewHolder) convertView.getTag();
            }
            ClassState state = (ClassState) adapter.getItem(position);
            int borderIndex = IMClass.getConfigClassStateBorder(adapter.userId, state.getClassId());
            int borderColor = adapter.resources.getColor(adapter.borderColors[borderIndex]);
            String content = state.getContent();
            boolean isTeacher = state.isTeacher();
            holder.contentView.setText(TextHelper.buildLinkSpannable(content));
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            String labelStr = state.getClassName();
            holder.label.setTextColor(borderColor);
            holder.label.setText(labelStr);
            if (TextUtils.isEmpty(labelStr)) {
                holder.label.setVisibility(View.INVISIBLE);
            } else {
                holder.label.setVisibility(View.VISIBLE);
            }
            ImageUtils.showCircleImage(state.getAvatar() + adapter.avatarParam,
                                       holder.avatar, adapter.smallAvatarSize, adapter.smallAvatarSize, R.drawable.head_portrait);

            holder.avatar.setOnClickListener(new TeacherContactClickListener(adapter, state));

            holder.nameView.setText(state.getSendUserName());
            String at = state.getToWhos();
            if (isTeacher || "@我".equalsIgnoreCase(at)) {
                holder.atPerson.setTextColor(borderColor);
                holder.atPerson.setVisibility(View.VISIBLE);
                holder.atPerson.setText(at);
            } else {
                holder.atPerson.setVisibility(View.GONE);
            }
            StateActionListener stateActionListener = adapter.new StateActionListener(state,
                                                                                      adapter.activity);
            // The delete button appears only on the current user's own posts, as in the regular
            // row.
            if (adapter.userId.equals(state.getUserId())) {
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.deleteView.setOnClickListener(stateActionListener);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
            long stateDate = state.getCreationDate();
            holder.timeView.setText(DateUtils.formatRelativeTime(stateDate));
            holder.timeDivider.setText(DateUtils.formatDateWithWeek(stateDate));
            if (state.isTop()) {
                holder.timeDivider.setVisibility(View.VISIBLE);
            } else {
                holder.timeDivider.setVisibility(View.GONE);
            }
            AttachmentItem[] attachments = state.getAttachments();
            // Only the first attachment is used, for the thumbnail and title. If the array is
            // empty, the preview keeps whatever a recycled row last showed.
            if (attachments != null && attachments.length > 0) {
                if (!TextUtils.isEmpty(attachments[0].attachmentUrl)) {
                    ImageUtils.showImageWithSize(attachments[0].attachmentUrl, holder.webThumb, adapter.avatarSize, adapter.avatarSize, R.drawable.icon);
                } else {
                    holder.webThumb.setImageResource(R.drawable.icon);
                }
                holder.webTitle.setText(attachments[0].title);
                holder.webLinkLayout.setOnClickListener(new AttachmentClickListener(attachments, 0, adapter.activity));
            }

            // The read count and like display follow the same rules as the regular post row.
            DiggItem diggs[] = state.getReceiveItems();
            if (isTeacher) {
                holder.receiveNumView.setVisibility(View.VISIBLE);
                if (diggs != null) {
                    holder.receiveNumView.setText(String.valueOf(diggs.length) + "人浏览");
                } else {
                    holder.receiveNumView.setText(String.valueOf(0) + "人浏览");
                }
            } else {
                holder.receiveNumView.setVisibility(View.INVISIBLE);
            }
            diggs = state.getDiggItems();
            if (state.isDigg()) {
                holder.diggNumView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_msg_digg, 0,
                                                                           0, 0);
            } else {
                holder.diggNumView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_msg_undigg, 0, 0, 0);
            }
            if (diggs != null) {
                String num = diggs.length > 999 ? "999+个赞" : (diggs.length + "个赞");
                holder.diggNumView.setText(num);
            } else {
                holder.diggNumView.setText("点赞");
            }
            // The like listener is dropped once a post is liked, so a recycled row does not keep
            // an old post's listener.
            if (!state.isDigg()) {
                holder.diggNumView.setOnClickListener(stateActionListener);
            } else {
                holder.diggNumView.setOnClickListener(null);
            }
            return holder.itemView;
        }
    }
}
