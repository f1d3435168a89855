/*
 * Feeds a ListView of class feed entries held in an ArrayList of ClassState. For each entry it
 * picks one of four row layouts and binds it through a static view-holder class whose bindView is
 * called from getView. In the class display mode, the constructor and setStates insert a blank
 * ClassState at index 0, which getItemViewType turns into a header card showing the current user's
 * avatar and the class name. Row buttons share one inner ActionClickListener per entry; it starts
 * network tasks behind a non-cancelable progress dialog, copies text, or records the entry in
 * selectedState for the comment panel. Image pixel sizes and URL suffixes are computed once in the
 * constructor and read by every holder.
 */
package com.sytalor.im.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.model.ClassState;
import com.sytalor.im.model.CommentItem;
import com.sytalor.im.model.DiggItem;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.task.DiggTask;
import com.sytalor.im.task.ReceiveDiggTask;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.ui.ClassStateActivityOld;
import com.sytalor.im.ui.ParentStateActivity;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.DateUtils;
import com.sytalor.im.util.UserPrefs;
import com.sytalor.im.view.ClassStateAtDetailTextView;

import java.util.ArrayList;

public class ClassStateAdapter extends BaseAdapter {

    /**
     * These values are what getItemViewType returns. ListView uses them to index its pools of
     * recycled rows, so they must stay between 0 and getViewTypeCount() minus one, that is 0 to 3.
     */
    private static final int TYPE_CLASS_STATE = 0;
    private static final int TYPE_PARENT_STATE = 1;
    private static final int TYPE_PARENT_CARD = 2;
    private static final int TYPE_EMPTY = 3;
    /**
     * The list is stored by reference. The placeholder insertion, addStates and removeState
     * therefore change the caller's list as well.
     */
    private ArrayList<ClassState> states;
    private LayoutInflater inflater;
    /**
     * These fields are package-visible because the static holder classes read them through the
     * adapter passed to bindView.
     */
    BaseActivity activity;
    int displayMode;
    IMClass classInfo;
    /**
     * Read once at construction. Each row compares it with the entry's user id to decide whether
     * the delete control is shown.
     */
    String userId;
    /**
     * Set only by the comment click in ActionClickListener and exposed through getSelectedState.
     */
    private ClassState selectedState = null;
    /**
     * Closed and reset to null by dismissPopup, which most click actions call first.
     */
    PopupWindow popupWindow = null;
    /**
     * Each size is a pixel dimension from resources, and the suffix beside it is derived from that
     * size. The suffix is appended to image URLs before they are loaded.
     */
    int thumbSize;
    String thumbUrlSuffix;
    int avatarSize;
    String avatarUrlSuffix;
    int largeImageSize;
    String largeImageUrlSuffix;
    int cardAvatarSize;
    String cardAvatarUrlSuffix;

    public ClassStateAdapter(BaseActivity activity, ArrayList<ClassState> states, IMClass classInfo, int displayMode) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.displayMode = displayMode;
        this.classInfo = classInfo;
        this.states = states;
        userId = UserPrefs.getUserId();

        // Computed once here so that binding each row needs no resource lookup or suffix building.
        // The large image uses getImageSizeParam, while the other sizes use getSizeSuffix.
        thumbSize = activity.getResources().getDimensionPixelSize(R.dimen.size_55dp);
        thumbUrlSuffix = ImageSizeUtil.getSizeSuffix(thumbSize);
        avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.contacts_item_avatar_size);
        avatarUrlSuffix = ImageSizeUtil.getSizeSuffix(avatarSize);
        largeImageSize = activity.getResources().getDimensionPixelSize(R.dimen.size_200dp);
        largeImageUrlSuffix = ImageSizeUtil.getImageSizeParam(largeImageSize);
        cardAvatarSize = activity.getResources().getDimensionPixelSize(R.dimen.size_60dp);
        cardAvatarUrlSuffix = ImageSizeUtil.getSizeSuffix(cardAvatarSize);

        // A blank entry is put in front so that position 0 renders as the header card. A null list
        // is first replaced by a new one, so the header still appears when there is no data.
        if (this.displayMode == ParentStateActivity.TYPE_CLASS) {
            ClassState classState = new ClassState();
            if (this.states == null) {
                this.states = new ArrayList<ClassState>(1);
            }
            this.states.add(0, classState);
        }
    }

    /**
     * Replaces the list and repeats the placeholder insertion. Each call inserts exactly one
     * placeholder into the list passed in, so a list that already holds one ends up with two.
     */
    public void setStates(ArrayList<ClassState> states) {
        this.states = states;
        if (this.displayMode == ParentStateActivity.TYPE_CLASS) {
            ClassState classState = new ClassState();
            if (this.states == null) {
                this.states = new ArrayList<ClassState>(1);
            }
            this.states.add(0, classState);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing entries and adds no placeholder. The current list must be
     * non-null; in class mode the constructor and setStates ensure that.
     */
    public void addStates(ArrayList<ClassState> states) {
        this.states.addAll(states);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so ListView draws nothing and never calls getItem.
        return states == null ? 0 : states.size();
    }

    @Override
    public Object getItem(int position) {
        return states.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an entry's id changes whenever rows are inserted or
        // removed before it.
        return position;
    }

    /**
     * Returning false for the header card and the empty placeholder keeps ListView from treating
     * them as clickable or selectable rows.
     */
    @Override
    public boolean isEnabled(int position) {
        int type = getItemViewType(position);
        return !(TYPE_PARENT_CARD == type || TYPE_EMPTY == type);
    }

    /**
     * Dispatches on the view type. ListView only passes back a convertView that was created for
     * the same type, so the cast of convertView.getTag() inside each holder always matches. The
     * final fallthrough handles TYPE_PARENT_STATE.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_CLASS_STATE) {
            return ClassStateViewHolder.bindView(this, position, convertView, parent);
        } else if (TYPE_PARENT_CARD == type) {
            return ParentStateCardViewHolder.bindView(this, position, convertView, parent);
        } else if (TYPE_EMPTY == type) {
            return EmptyViewHolder.bindView(this, position, convertView, parent);
        }
        return ParentStateViewHolder.bindView(this, position, convertView, parent);
    }

    /**
     * Must equal the number of distinct type constants above.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * The checks run in order. An entry whose sType is TYPE_NULL becomes the empty row at any
     * position. Otherwise, position 0 in class mode becomes the card. Any other mode than homework
     * gives the parent-state layout, and homework mode keeps the class-state layout. For example,
     * in homework mode position 0 holding a normal entry falls through both branches and stays
     * TYPE_CLASS_STATE.
     */
    @Override
    public int getItemViewType(int position) {
        ClassState state = (ClassState) getItem(position);
        int type = TYPE_CLASS_STATE;
        if (state.getSType() == ClassState.TYPE_NULL) {
            type = TYPE_EMPTY;
        } else {
            if (position == 0 && this.displayMode == ParentStateActivity.TYPE_CLASS) {
                type = TYPE_PARENT_CARD;
            } else if (this.displayMode != ClassStateActivityOld.TYPE_HOMEWORK) {
                type = TYPE_PARENT_STATE;
            }
        }
        return type;
    }

    /**
     * Removes the first entry equal to the argument, via ArrayList.remove(Object), and redraws the
     * list.
     */
    void removeState(ClassState state) {
        states.remove(state);
        notifyDataSetChanged();
    }

    /**
     * Holds the views of class_state_list_item. The album layouts stay null until their ViewStubs
     * have been inflated during a bind.
     */
    static class ClassStateViewHolder {
        private View itemView;
        private TextView timeDividerText;
        private TextView labelText;
        private TextView nameText;
        private TextView contentText;
        private TextView atPersonText;
        private View albumTopLayout;
        private View albumBottomLayout;
        private ImageView singleImageView;
        private TextView timeText;
        private View deleteView;
        private TextView receiveNumText;
        private View receiveNumLayout;
        private TextView diggNumText;
        private View diggNumLayout;
        private View copyLayout;

        ClassStateAtDetailTextView atPersonDetailText;
        private View dividerView;
        View commentListLayout;
        ImageView diggIcon;
        TextView diggListText;
        private ViewStub albumTopStub;
        private ViewStub albumBottomStub;

        /**
         * Takes the holder from the recycled view's tag or inflates a new one. It then sets every
         * view whose text, visibility or listener depends on the entry, because a recycled row
         * still shows the previous entry's state.
         */
        public static View bindView(ClassStateAdapter adapter, int position, View convertView, ViewGroup parent) {
            ClassStateViewHolder holder = null;
            if (convertView == null) {
                holder = new ClassStateViewHolder(adapter, parent);
            } else {
                holder = (ClassStateViewHolder) convertView.getTag();
            }
            ClassState state = (ClassState) adapter.getItem(position);

            holder.contentText.setText(state.getContent());
            // Maps sType to a category label; any type not listed keeps the default label.
            String label = "其他";
            switch (state.getSType()) {
                case ClassState.TYPE_TONGZHI:
                    label = "通知";
                    break;
                case ClassState.TYPE_GONGGAO:
                    label = "公告";
                    break;
                case ClassState.TYPE_HUODONG:
                    label = "活动";
                    break;
                case ClassState.TYPE_ZUOYE:
                    label = "作业";
                    break;
            }
            holder.labelText.setText(label);
            holder.nameText.setText(state.getSendUserName());
            String atPersonName = state.getToWhos();
            // Teachers see the recipient line on every entry. Other users see it only when
            // getToWhos() equals the literal "@我".
            if (adapter.classInfo.isTeacher() || "@我".equalsIgnoreCase(atPersonName)) {
                holder.atPersonText.setVisibility(View.VISIBLE);
                holder.atPersonText.setText(atPersonName);
                holder.atPersonText.setOnClickListener(new HeaderToggleListener(holder));
                holder.atPersonDetailText.setText(state.getToWhosDetail());
            } else {
                holder.atPersonText.setVisibility(View.GONE);
                holder.atPersonDetailText.setVisibility(View.GONE);
            }
            // One listener is created per bind and shared by the delete, copy, receive and digg
            // controls. Its onClick switches on the clicked view's id, so a single instance can
            // serve all of them.
            ActionClickListener actionClickListener = adapter.new ActionClickListener(state, adapter.activity);
            if (adapter.userId.equals(state.getUserId())) {
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.deleteView.setOnClickListener(actionClickListener);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
            holder.copyLayout.setOnClickListener(actionClickListener);

            // Both the relative time and the date-with-weekday divider are set on every bind, but
            // they are made visible only for entries flagged isTop.
            long creationDate = state.getCreationDate();
            holder.timeText.setText(DateUtils.formatRelativeTime(creationDate));
            holder.timeDividerText.setText(DateUtils.formatDateWithWeek(creationDate));
            if (state.isTop()) {
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeDividerText.setVisibility(View.VISIBLE);
            } else {
                holder.timeText.setVisibility(View.GONE);
                holder.timeDividerText.setVisibility(View.GONE);
            }
            // INVISIBLE keeps the divider's space in the layout, so the row height is the same
            // whether or not the entry is a bottom one.
            if (state.isBottom()) {
                holder.dividerView.setVisibility(View.VISIBLE);
            } else {
                holder.dividerView.setVisibility(View.INVISIBLE);
            }

            // 图片集
            holder.singleImageView.setVisibility(View.GONE);
            // All image areas start hidden. Once a ViewStub has been inflated, its setVisibility
            // applies to the inflated layout, so this also hides a grid left over from the
            // previous entry.
            holder.albumTopStub.setVisibility(View.GONE);
            holder.albumBottomStub.setVisibility(View.GONE);
            String[] images = state.getImages();
            if (images != null) {
                // A single image uses the large view, with width -1, height largeImageSize and the
                // large URL parameter. Clicking it opens the viewer at index 0.
                if (images.length == 1) {
                    holder.singleImageView.setVisibility(View.VISIBLE);
                    ImageUtils.showImageWithSize(images[0] + adapter.largeImageUrlSuffix, holder.singleImageView,
                            -1, adapter.largeImageSize, R.drawable.icon_default_img);
                    holder.singleImageView.setOnClickListener(new ImageClickListener(state, 0, adapter.activity));
                } else {
                    // The grid has two rows of five slots each. Up to five images need only the
                    // top row; six or more use ten slots. For example, 7 images allocate 10 slots.
                    ImageView[] imageContainers;
                    if (images.length > 5) {
                        imageContainers = new ImageView[10];
                    } else {
                        imageContainers = new ImageView[5];
                    }
                    // Making a ViewStub visible inflates it the first time. The inflated layout is
                    // then looked up by id in the item view, which is why each lookup follows its
                    // setVisibility call.
                    holder.albumTopStub.setVisibility(View.VISIBLE);
                    holder.albumTopLayout = holder.itemView.findViewById(R.id.user_album_layout_top);
                    imageContainers[0] = (ImageView) holder.albumTopLayout.findViewById(R.id.image1);
                    imageContainers[1] = (ImageView) holder.albumTopLayout.findViewById(R.id.image2);
                    imageContainers[2] = (ImageView) holder.albumTopLayout.findViewById(R.id.image3);
                    imageContainers[3] = (ImageView) holder.albumTopLayout.findViewById(R.id.image4);
                    imageContainers[4] = (ImageView) holder.albumTopLayout.findViewById(R.id.image5);
                    if (images.length > 5) {
                        holder.albumBottomStub.setVisibility(View.VISIBLE);
                        holder.albumBottomLayout = holder.itemView.findViewById(R.id.user_album_layout_bottom);
                        imageContainers[5] = (ImageView) holder.albumBottomLayout.findViewById(R.id.image1);
                        imageContainers[6] = (ImageView) holder.albumBottomLayout.findViewById(R.id.image2);
                        imageContainers[7] = (ImageView) holder.albumBottomLayout.findViewById(R.id.image3);
                        imageContainers[8] = (ImageView) holder.albumBottomLayout.findViewById(R.id.image4);
                        imageContainers[9] = (ImageView) holder.albumBottomLayout.findViewById(R.id.image5);
                    }

                    // Hides the slots beyond the image count, because a recycled row may have
                    // shown more images. With 3 images, slots 3 and 4 are hidden; with 7, slots 7
                    // to 9.
                    for (int index = images.length; index < imageContainers.length; index++) {
                        imageContainers[index].setVisibility(View.GONE);
                    }
                    // The loop is bounded by both lengths, so at most ten thumbnails appear and
                    // any further images are not drawn. Each click listener gets its own index so
                    // the viewer opens on that image.
                    for (int index = 0; index < imageContainers.length && index < images.length; index++) {
                        ImageView imageView = imageContainers[index];
                        imageView.setVisibility(View.VISIBLE);
                        ImageUtils.showImageWithSize(images[index] + adapter.thumbUrlSuffix, imageView, adapter.thumbSize,
                                adapter.thumbSize, R.drawable.icon_default_img);
                        imageView.setOnClickListener(new ImageClickListener(state, index, adapter.activity));
                    }
                }
            }

            // This layout never shows the comment area, so it is hidden on every bind.
            holder.commentListLayout.setVisibility(View.GONE);
            // The received flag chooses the icon and the label word. The count is the length of
            // receiveItems, or 0 when it is null. For example, three items on a received entry
            // show "3 已收".
            DiggItem[] receiveItems = state.getReceiveItems();
            String receiveLabel;
            if (state.isReceived()) {
                holder.receiveNumText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_msg_get_on, 0, 0, 0);
                receiveLabel = " 已收";
            } else {
                holder.receiveNumText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_msg_get_off, 0, 0, 0);
                receiveLabel = " 收到";
            }
            if (receiveItems != null) {
                holder.receiveNumText.setText(String.valueOf(receiveItems.length) + receiveLabel);
            } else {
                holder.receiveNumText.setText(String.valueOf(0) + receiveLabel);
            }

            boolean isTeacher = adapter.classInfo.isTeacher();
            // Teachers, and users who already confirmed, get a GetDiggClickListener built with the
            // items. Everyone else gets the action listener, whose receive_num_layout case sends
            // the confirmation.
            if (isTeacher || state.isReceived()) {
                holder.receiveNumLayout.setOnClickListener(new GetDiggClickListener(holder, receiveItems));
            } else {
                holder.receiveNumLayout.setOnClickListener(actionClickListener);
            }

            // Mirrors the receive counter: isDigg picks the icon and label, and a null array
            // counts as 0.
            DiggItem[] diggItems = state.getDiggItems();
            String diggLabel;
            if (state.isDigg()) {
                holder.diggNumText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_msg_like_on, 0, 0, 0);
                diggLabel = " 已赞";
            } else {
                holder.diggNumText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_msg_like_off, 0, 0, 0);
                diggLabel = " 点赞";
            }
            if (diggItems != null) {
                holder.diggNumText.setText(String.valueOf(diggItems.length) + diggLabel);
            } else {
                holder.diggNumText.setText(String.valueOf(0) + diggLabel);
            }
            // Uses the same split as the receive control: teachers or users who already liked get
            // the list listener, and others trigger DiggTask through the action listener.
            if (isTeacher || state.isDigg()) {
                holder.diggNumLayout.setOnClickListener(new LikeDiggClickListener(holder, diggItems));
            } else {
                holder.diggNumLayout.setOnClickListener(actionClickListener);
            }

            return holder.itemView;
        }

        /**
         * Inflates with attachToRoot false, since ListView adds the row itself. Storing the holder
         * as the view's tag lets later bindView calls recover it from convertView.
         */
        public ClassStateViewHolder(ClassStateAdapter adapter, ViewGroup parent) {
            itemView = adapter.inflater.inflate(R.layout.class_state_list_item, parent, false);
            timeDividerText = (TextView) itemView.findViewById(R.id.time_divider);
            labelText = (TextView) itemView.findViewById(R.id.label);
            nameText = (TextView) itemView.findViewById(R.id.name);
            atPersonText = (TextView) itemView.findViewById(R.id.at_person);
            contentText = (TextView) itemView.findViewById(R.id.content);
            timeText = (TextView) itemView.findViewById(R.id.time);
            deleteView = itemView.findViewById(R.id.delete);
            receiveNumText = (TextView) itemView.findViewById(R.id.receive_num);
            diggNumText = (TextView) itemView.findViewById(R.id.digg_num);
            receiveNumLayout = itemView.findViewById(R.id.receive_num_layout);
            diggNumLayout = itemView.findViewById(R.id.digg_num_layout);
            copyLayout = itemView.findViewById(R.id.copy_layout);
            atPersonDetailText = (ClassStateAtDetailTextView) itemView.findViewById(R.id.at_person_detail);
            commentListLayout = itemView.findViewById(R.id.comment_list_layout);
            diggIcon = (ImageView) itemView.findViewById(R.id.icon_digg);
            diggListText = (TextView) itemView.findViewById(R.id.digg_list);
            albumTopStub = (ViewStub) itemView.findViewById(R.id.album_list_top);
            albumBottomStub = (ViewStub) itemView.findViewById(R.id.album_list_bottom);
            singleImageView = (ImageView) itemView.findViewById(R.id.single_image);
            dividerView = itemView.findViewById(R.id.divider);
            itemView.setTag(this);
        }
    }

    /**
     * 处理删除、确认收到、点赞、复制、收藏和评论的点击事件
     */
    class ActionClickListener implements View.OnClickListener {
        /**
         * The entry is captured when the row is bound, so a click acts on the entry shown at that
         * time.
         */
        ClassState state;
        BaseActivity activity;
        final ClassStateAdapter adapter;

        /**
         * Keeps the enclosing adapter, which is the same instance whose fields onClick reads
         * directly.
         */
        public ActionClickListener(ClassState state, BaseActivity activity) {
            this.state = state;
            this.activity = activity;
            this.adapter = ClassStateAdapter.this;
        }

        /**
         * The case ids come from both row layouts. In particular, delete and delete_msg are the
         * delete buttons of the two holders and share one branch.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.delete_msg:
                case R.id.delete: {
                    // Closes any popup, then asks for confirmation. The actual deletion is left to
                    // the ConfirmClickListener built with this listener.
                    dismissPopup();
                    TaskExecutor.createDialogBuilder(activity)
                            .setMessage("确定删除此动态吗？")
                            .setPositiveButton(R.string.confirm,
                                    new ConfirmClickListener(this))
                            .setNegativeButton(R.string.cancel, null).create().show();
                    break;
                }
                case R.id.receive_num_layout: {
                    dismissPopup();
                    // An entry that is already confirmed only shows a toast, so no second receive
                    // request is sent.
                    if (state.isReceived()) {
                        ActivityNavigator.showToast("您已经确认收到了");
                    } else {
                        // The progress dialog is made non-cancelable and handed to the task, along
                        // with the display mode as a string, the message id and the class id.
                        Dialog dialog = activity.showProgressDialog(null, null);
                        dialog.setCancelable(false);
                        new ReceiveDiggTask(activity, String.valueOf(displayMode), state.getMsgId(), classInfo.getClassId(), dialog,
                                new ReceiveResultCallback(ActionClickListener.this)).execute();
                    }
                    break;
                }
                case R.id.digg_num_layout: {
                    dismissPopup();
                    Dialog dialog = activity.showProgressDialog(null, null);
                    dialog.setCancelable(false);
                    // Passes the inverse of the current digg flag, so the same control asks for
                    // the opposite of the entry's present state.
                    new DiggTask(activity, String.valueOf(displayMode), state.getMsgId(), classInfo.getClassId(), dialog,
                            new DiggResultCallback(ActionClickListener.this), !state.isDigg()).execute();
                    break;
                }

                case R.id.copy_layout: {
                    dismissPopup();
                    // Puts the entry's content text on the system clipboard and confirms with a
                    // toast.
                    ClipboardManager clip = (ClipboardManager) ClassStateAdapter.this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(state.getContent());
                    ActivityNavigator.showToast("已将内容复制到粘贴板上");
                    break;
                }

                case R.id.fav: {
                    // Runs the same DiggTask with the inverted flag but a FavResultCallback that
                    // also receives the clicked view. Unlike the other branches, it does not call
                    // dismissPopup first.
                    Dialog dialog = activity.showProgressDialog(null, null);
                    dialog.setCancelable(false);
                    new DiggTask(activity, String.valueOf(displayMode), state.getMsgId(), classInfo.getClassId(), dialog,
                            new FavResultCallback(ActionClickListener.this, v), !state.isDigg()).execute();
                    break;
                }
                case R.id.comment: {
                    dismissPopup();
                    // Stores the entry in the adapter's shared field, readable through
                    // getSelectedState. The comment panel is opened only when the host activity is
                    // a ParentStateActivity.
                    selectedState = state;
                    if (activity instanceof ParentStateActivity) {
                        ((ParentStateActivity) activity).showCommentPanel();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Static because it needs no adapter state; it keeps only the entry, the clicked image's index
     * and the activity that opens the viewer.
     */
    static class ImageClickListener implements View.OnClickListener {
        ClassState state;
        int imageIndex;
        BaseActivity activity;

        public ImageClickListener(ClassState classState, int index, BaseActivity activity) {
            this.state = classState;
            this.imageIndex = index;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            String[] images = state.getImages();
            // The index is checked against the array read at click time. The viewer receives the
            // full array plus the URL of the clicked image.
            if (images != null && images.length > 0 && imageIndex < images.length) {
                ActivityNavigator.openImageViewer(images, images[imageIndex], activity);
            }
        }

    }


    /**
     * Returns null until a comment button has been clicked.
     */
    public ClassState getSelectedState() {
        return selectedState;
    }

    /**
     * Dismisses only a popup that is showing, then drops the reference so that repeated calls do
     * nothing.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Row for entries with sType TYPE_NULL; it shows only their content text.
     */
    static class EmptyViewHolder {
        private View itemView;
        private TextView placeholderText;
        private TextView contentText;

        /**
         * Uses the same reuse pattern as the other holders, keyed on the tag that the constructor
         * sets.
         */
        public static View bindView(ClassStateAdapter adapter, int position, View convertView, ViewGroup parent) {
            EmptyViewHolder holder = null;
            if (convertView == null) {
                holder = new EmptyViewHolder(adapter, parent);
            } else {
                holder = (EmptyViewHolder) convertView.getTag();
            }

            ClassState state = (ClassState) adapter.getItem(position);
            holder.contentText.setText(state.getContent());

            return holder.itemView;
        }

        public EmptyViewHolder(ClassStateAdapter adapter, ViewGroup parent) {
            itemView = adapter.inflater.inflate(R.layout.empty_class_state_list_item, parent, false);
            contentText = (TextView) itemView.findViewById(R.id.content);
            itemView.setTag(this);
        }
    }

    /**
     * Holds the views of parent_state_list_item, a layout with an avatar, a favorite icon, a
     * comment button and a list of likes and comments.
     */
    static class ParentStateViewHolder {
        private View itemView;
        private ImageView avatarImage;
        private TextView nameText;
        private ImageView favIcon;
        private TextView contentText;
        private View albumTopLayout;
        private View albumBottomLayout;
        private ImageView singleImage;
        private TextView timeText;
        private View deleteView;
        private View commentView;
        private View commentListLayout;
        private View diggIconLayout;
        private TextView diggListText;
        private TextView commentListText;
        private ViewStub albumTopStub;
        private ViewStub albumBottomStub;

        public static View bindView(ClassStateAdapter adapter, int position, View convertView, ViewGroup parent) {
            ParentStateViewHolder holder = null;
            if (convertView == null) {
                holder = new ParentStateViewHolder(adapter, parent);
            } else {
                holder = (ParentStateViewHolder) convertView.getTag();
            }
            ClassState state = (ClassState) adapter.getItem(position);
            holder.nameText.setText(state.getSendUserName());
            // Loads the sender's avatar as a rounded image using the card avatar size and its URL
            // suffix.
            ImageUtils.showRoundedImage(state.getAvatar() + adapter.cardAvatarUrlSuffix, holder.avatarImage, adapter.cardAvatarSize, adapter.cardAvatarSize,
                    R.drawable.avatar_person);
            String content = state.getContent();
            // TextUtils.isEmpty is true for both null and empty content, so either case hides the
            // text view.
            if (TextUtils.isEmpty(content)) {
                holder.contentText.setVisibility(View.GONE);
            } else {
                holder.contentText.setText(content);
                holder.contentText.setVisibility(View.VISIBLE);
            }


            // The favorite icon reflects the same isDigg flag that the fav click inverts.
            if (state.isDigg()) {
                holder.favIcon.setImageResource(R.drawable.icon_fav);
            } else {
                holder.favIcon.setImageResource(R.drawable.icon_unfav);
            }

            // Only the sender sees the delete control. Its id, delete_msg, reaches the delete
            // branch of ActionClickListener.
            if (adapter.userId.equals(state.getUserId())) {
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.deleteView.setOnClickListener(adapter.new ActionClickListener(state, adapter.activity));
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
            // The fav icon and the comment button each get their own listener; the id of the
            // clicked view picks the action.
            holder.favIcon.setOnClickListener(adapter.new ActionClickListener(state, adapter.activity));
            holder.commentView.setOnClickListener(adapter.new ActionClickListener(state, adapter.activity));
            holder.timeText.setText(DateUtils.formatRelativeTime(state.getCreationDate()));

            // 图片集
            holder.singleImage.setVisibility(View.GONE);
            // Resets all image areas for the same recycling reason as in ClassStateViewHolder; the
            // grid logic below matches that one.
            holder.albumTopStub.setVisibility(View.GONE);
            holder.albumBottomStub.setVisibility(View.GONE);
            String[] images = state.getImages();
            if (images != null) {
                if (images.length == 1) {
                    holder.singleImage.setVisibility(View.VISIBLE);
                    ImageUtils.showImageWithSize(images[0] + adapter.largeImageUrlSuffix, holder.singleImage,
                            -1, adapter.largeImageSize, R.drawable.icon_default_img);
                    holder.singleImage.setOnClickListener(new ImageClickListener(state, 0, adapter.activity));
                } else {
                    ImageView[] imageContainers;
                    if (images.length > 5) {
                        imageContainers = new ImageView[10];
                    } else {
                        imageContainers = new ImageView[5];
                    }
                    holder.albumTopStub.setVisibility(View.VISIBLE);
                    holder.albumTopLayout = holder.itemView.findViewById(R.id.user_album_layout_top);
                    imageContainers[0] = (ImageView) holder.albumTopLayout.findViewById(R.id.image1);
                    imageContainers[1] = (ImageView) holder.albumTopLayout.findViewById(R.id.image2);
                    imageContainers[2] = (ImageView) holder.albumTopLayout.findViewById(R.id.image3);
                    imageContainers[3] = (ImageView) holder.albumTopLayout.findViewById(R.id.image4);
                    imageContainers[4] = (ImageView) holder.albumTopLayout.findViewById(R.id.image5);
                    if (images.length > 5) {
                        holder.albumBottomStub.setVisibility(View.VISIBLE);
                        holder.albumBottomLayout = holder.itemView.findViewById(R.id.user_album_layout_bottom);
                        imageContainers[5] = (ImageView) holder.albumBottomLayout.findViewById(R.id.image1);
                        imageContainers[6] = (ImageView) holder.albumBottomLayout.findViewById(R.id.image2);
                        imageContainers[7] = (ImageView) holder.albumBottomLayout.findViewById(R.id.image3);
                        imageContainers[8] = (ImageView) holder.albumBottomLayout.findViewById(R.id.image4);
                        imageContainers[9] = (ImageView) holder.albumBottomLayout.findViewById(R.id.image5);
                    }

                    for (int index = images.length; index < imageContainers.length; index++) {
                        imageContainers[index].setVisibility(View.GONE);
                    }
                    for (int index = 0; index < imageContainers.length && index < images.length; index++) {
                        ImageView imageView = imageContainers[index];
                        imageView.setVisibility(View.VISIBLE);
                        ImageUtils.showImageWithSize(images[index] + adapter.thumbUrlSuffix, imageView, adapter.thumbSize,
                                adapter.thumbSize, R.drawable.icon_default_img);
                        imageView.setOnClickListener(new ImageClickListener(state, index, adapter.activity));
                    }
                }
            }

            // The comment area is hidden first and shown again only if the entry has either likes
            // or comments.
            holder.commentListLayout.setVisibility(View.GONE);
            DiggItem[] diggItems = state.getDiggItems();
            CommentItem[] commentItems = state.getCommentItems();
            if (diggItems != null || commentItems != null) {
                holder.commentListLayout.setVisibility(View.VISIBLE);
                if (diggItems != null) {
                    holder.diggIconLayout.setVisibility(View.VISIBLE);
                    holder.diggListText.setVisibility(View.VISIBLE);
                    StringBuilder diggListText = new StringBuilder();
                    // Joins like names with a full-width comma before every entry except the last.
                    // Null entries are skipped but still advance the index. For example, A, null,
                    // B gives "A，B".
                    int index = 0;
                    int listSize = diggItems.length;
                    for (DiggItem digg : diggItems) {
                        if (digg != null) {
                            diggListText.append(digg.show_name);
                            if (index != listSize - 1) {
                                diggListText.append("，");
                            }
                        }
                        index++;
                    }

                    holder.diggListText.setText(diggListText.toString());
                } else {
                    holder.diggIconLayout.setVisibility(View.GONE);
                    holder.diggListText.setVisibility(View.GONE);
                }

                holder.commentListText.setVisibility(View.GONE);
                if (commentItems != null) {
                    // Builds one line per comment as name, " : " and comment text, with lines
                    // joined by newlines and none after the last.
                    SpannableStringBuilder commentListText = new SpannableStringBuilder();
                    int index = 0;
                    int listSize = commentItems.length;
                    for (CommentItem comment : commentItems) {
                        commentListText.append(comment.show_name);
                        // Colors just the name that was appended. For "Ann" followed by "Bo" with
                        // comment "hi", the first span covers 0 to 3, then "Ann : hi\n" reaches
                        // length 9 and "Bo" is colored over 9 to 11. EXCLUSIVE_EXCLUSIVE keeps
                        // later appends from inheriting the color.
                        commentListText.setSpan(
                                new ForegroundColorSpan(adapter.activity.getResources().getColor(R.color.orange)),
                                commentListText.length() - comment.show_name.length(), commentListText.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        commentListText.append(" : ").append(comment.comment);
                        if (index != listSize - 1) {
                            commentListText.append('\n');
                        }
                        index++;
                    }
                    holder.commentListText.setVisibility(View.VISIBLE);
                    holder.commentListText.setText(commentListText);
                }
            }

            return holder.itemView;
        }

        /**
         * Inflates the row and caches its child views once. The tag is set last so that bindView
         * can retrieve the holder.
         */
        public ParentStateViewHolder(ClassStateAdapter adapter, ViewGroup parent) {
            itemView = adapter.inflater.inflate(R.layout.parent_state_list_item, parent, false);
            avatarImage = (ImageView) itemView.findViewById(R.id.user_avatar);
            nameText = (TextView) itemView.findViewById(R.id.name);
            favIcon = (ImageView) itemView.findViewById(R.id.fav);
            contentText = (TextView) itemView.findViewById(R.id.content);
            timeText = (TextView) itemView.findViewById(R.id.time);
            deleteView = itemView.findViewById(R.id.delete_msg);
            commentView = itemView.findViewById(R.id.comment);
            commentListLayout = itemView.findViewById(R.id.comment_list_layout);
            diggIconLayout = itemView.findViewById(R.id.icon_digg);
            diggListText = (TextView) itemView.findViewById(R.id.digg_list);
            commentListText = (TextView) itemView.findViewById(R.id.comment_list);
            singleImage = (ImageView) itemView.findViewById(R.id.single_image);
            albumTopStub = (ViewStub) itemView.findViewById(R.id.album_list_top);
            albumBottomStub = (ViewStub) itemView.findViewById(R.id.album_list_bottom);

            itemView.setTag(this);
        }
    }

    /**
     * Header card bound at position 0 in class mode. It ignores the entry itself and shows the
     * stored user avatar and the class's show name.
     */
    static class ParentStateCardViewHolder {
        private View itemView;
        private ImageView avatarImage;
        private TextView userNameText;
        private TextView userSignText;

        public static View bindView(ClassStateAdapter adapter, int position, View convertView, ViewGroup parent) {
            ParentStateCardViewHolder holder = null;
            if (convertView == null) {
                holder = new ParentStateCardViewHolder(adapter, parent);
            } else {
                holder = (ParentStateCardViewHolder) convertView.getTag();
            }

            // The avatar URL comes from the stored "avatar_url" preference plus the card suffix,
            // so every card shows the current user no matter which position is bound.
            ImageUtils.showRoundedImage(UserPrefs.getStringPref("avatar_url") + adapter.cardAvatarUrlSuffix, holder.avatarImage,
                    adapter.cardAvatarSize, adapter.cardAvatarSize, R.drawable.icon_chat_room_avatar_big);
            holder.userNameText.setText(adapter.classInfo.getShowName());

            return holder.itemView;
        }


        public ParentStateCardViewHolder(ClassStateAdapter adapter, ViewGroup parent) {
            itemView = adapter.inflater.inflate(R.layout.parent_state_card_list_item, parent, false);
            avatarImage = (ImageView) itemView.findViewById(R.id.user_avatar);
            userNameText = (TextView) itemView.findViewById(R.id.user_name);
            userSignText = (TextView) itemView.findViewById(R.id.user_sign);

            itemView.setTag(this);
        }
    }

}
