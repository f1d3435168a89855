/*
 * Backs a ListView of notices with four row layouts, chosen per item type: section titles,
 * app-wide system notices parsed from JSON, class join notices with two action buttons parsed from
 * JSON, and a generic recent item for everything else. getView asks getItemViewType for the layout
 * and hands the row to the matching static holder's bind, which reuses a recycled view through its
 * tag or inflates a new one. Action rows attach click listeners that carry this adapter and the
 * bind-time position. Those listeners, or their background tasks, later call removeItem and
 * notifyIndicatorUpdate, so row removal edits this adapter's own copy of the list.
 */
package com.sytalor.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.model.Notice;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.util.DateUtils;
import com.sytalor.im.view.ChatRoomImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeAdapter extends BaseAdapter {
    /**
     * Null when the constructor received null, in which case getCount reports 0 rows.
     */
    private ArrayList<Notice> notices;

    /**
     * Package-private so the click listeners, tasks and result runnables can reach it to post to
     * its UI thread, open screens from it and broadcast through it.
     */
    BaseActivity activity;
    LayoutInflater inflater;
    /**
     * Size suffix for the 45dp avatar size. It is appended to non-empty avatar URLs in
     * RecentItemHolder and SysNoticeHolder, and to the room user list value for group rooms.
     */
    String avatarSuffix;

    public NoticeAdapter(BaseActivity context, ArrayList<Notice> notices) {
        super();
        this.activity = context;
        this.inflater = LayoutInflater.from(context);
        // Copying keeps later changes to the caller's list out of the adapter, and keeps
        // removeItem from shrinking the caller's list.
        if (notices != null) {
            notices = new ArrayList<Notice>(notices);
        }
        this.notices = notices;
        this.avatarSuffix = ImageSizeUtil.getSizeSuffix(context.getResources().getDimensionPixelSize(
                R.dimen.size_45dp));
    }

    public String getAvatarSuffix() {
        return this.avatarSuffix;
    }

    @Override
    public int getCount() {
        return notices == null ? 0 : notices.size();
    }

    /**
     * Title rows also report enabled here; isActionable is the separate per-type test offered to
     * callers.
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Out-of-range positions are ignored rather than thrown on, yet notifyDataSetChanged still
     * runs. The refresh rebinds the visible rows, so each row listener is rebuilt with that row's
     * current position.
     */
    public void removeItem(int position) {
        if (position >= 0 && position < notices.size()) {
            notices.remove(position);
        }
        notifyDataSetChanged();
    }

    /**
     * Values must stay within 0 to getViewTypeCount() - 1, and getView dispatches on the same four
     * numbers. A new notice type therefore needs a branch in both places and a larger view type
     * count. Types without a branch fall to 3, the recent item row.
     */
    @Override
    public int getItemViewType(int position) {
        Notice notice = notices.get(position);
        if (notice.getType() == Notice.TYPE_TITLE) {
            return 0;
        } else if (notice.getType() == Notice.TYPE_APP_NOTICE) {
            return 1;
        } else if (notice.getType() == Notice.TYPE_ADD_CLASS) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Returns false for title, class state, app notice and system notices, and for a class group
     * whose room id is the string "0". Every other type returns true, including a class group with
     * a null room. Example: a class group with room id "12" gives true, and one with room id "0"
     * gives false.
     */
    public boolean isActionable(int position) {
        Notice notice = notices.get(position);
        int type = notice.getType();
        if (type != Notice.TYPE_TITLE && type != Notice.TYPE_CLASS_STATE && type != Notice.TYPE_APP_NOTICE
                && type != Notice.TYPE_SYSTEM) {
            if (type == Notice.TYPE_CLASS_GROUP) {
                ChatRoom room = notice.getRoom();
                if (room != null && "0".equals(room.getRoomId())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    /**
     * The position doubles as the id, so ids shift after removeItem and don't identify a notice
     * across changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView recycles views per view type, so each holder's bind only receives convertViews
        // that the same holder created, and the tag cast inside bind matches.
        int type = getItemViewType(position);
        if (type == 0) {
            return CategoryHolder.bind(this, position, convertView, parent);
        } else if (type == 1) {
            return SysNoticeHolder.bind(this, position, convertView, parent);
        } else if (type == 2) {
            return ClassNoticeHolder.bind(this, position, convertView, parent);
        }
        return RecentItemHolder.bind(this, position, convertView, parent);
    }

    /**
     * Default row for notices without a dedicated layout. It shows an avatar, title, content,
     * relative time, unread count and divider.
     */
    static class RecentItemHolder {
        private View root;
        private ImageView avatarView;
        private ChatRoomImageView roomAvatarView;
        private TextView titleView;
        private TextView contentView;
        private TextView timeView;
        private TextView unreadView;
        private ImageView unreadIndicator;
        private View divider;

        /**
         * Inflates without attaching to the parent, as ListView requires, and stores the holder in
         * the root tag so bind can reuse it for a recycled view.
         */
        public RecentItemHolder(NoticeAdapter adapter, ViewGroup parent) {
            root = adapter.inflater.inflate(R.layout.recents_item, parent, false);
            avatarView = (ImageView) root.findViewById(R.id.user_avatar);
            roomAvatarView = (ChatRoomImageView) root.findViewById(R.id.chat_room_avatar);
            titleView = (TextView) root.findViewById(R.id.title);
            contentView = (TextView) root.findViewById(R.id.desp);
            timeView = (TextView) root.findViewById(R.id.time);
            unreadView = (TextView) root.findViewById(R.id.unread_num);
            unreadIndicator = (ImageView) root.findViewById(R.id.unread_indicator);
            divider = root.findViewById(R.id.divider);
            root.setTag(this);
        }

        public static View bind(NoticeAdapter adapter, int position, View convertView,
                ViewGroup parent) {
            RecentItemHolder holder;
            if (convertView == null) {
                holder = new RecentItemHolder(adapter, parent);
            } else {
                holder = (RecentItemHolder) convertView.getTag();
            }

            Notice item = (Notice) adapter.getItem(position);
            holder.titleView.setText(item.getTitle());
            String url = item.getAvatar();
            // The suffix is added only to a non-empty URL, so a null or empty avatar is passed on
            // unchanged.
            if(!TextUtils.isEmpty(url)){
                url = url + adapter.getAvatarSuffix();
            }
            // Recycled rows keep the visibility set by their previous item, so both avatar views
            // are reset before the type branches decide.
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.roomAvatarView.setVisibility(View.GONE);
            int type = item.getType();
            // Class state rows use the chat room icon as their default. Other rows pick the
            // default by notice type: 0 uses the person avatar, 2 uses the post avatar, and any
            // other value goes by room.
            if (type == Notice.TYPE_CLASS_STATE) {
                ImageUtils.showImageWithDefault(url,
                        holder.avatarView, R.drawable.icon_chat_room_avatar);
            } else {
                if (item.getNoticeType() == 0) {
                    ImageUtils.showImageWithDefault(url, holder.avatarView,
                            R.drawable.avatar_person);
                } else if (item.getNoticeType() == 2) {
                    ImageUtils.showImageWithDefault(url, holder.avatarView, R.drawable.avatar_post);
                }
                else{
                    // Room id "0" shows one image, loaded from room.getUserList() plus the suffix,
                    // with the group default. Any other room id switches to the multi-avatar view.
                    // No room gives the fixed chat room icon without loading any URL.
                    ChatRoom room = item.getRoom();
                    if (room != null) {
                        String roomId = room.getRoomId();
                        if ("0".equals(roomId)) {
                            ImageUtils.showImageWithDefault(
                                    room.getUserList() + adapter.getAvatarSuffix(),
                                    holder.avatarView, R.drawable.avatar_group);
                        } else {
                            holder.avatarView.setVisibility(View.GONE);
                            holder.roomAvatarView.setVisibility(View.VISIBLE);
                            holder.roomAvatarView.setAvatars(room.getUserAvatars());
                        }
                    } else {
                        holder.avatarView.setImageResource(R.drawable.icon_chat_room_avatar);
                    }
                }
            }
            holder.contentView.setText(item.getContent());
            // A time of 0 means no time, and the text is cleared so a recycled row doesn't keep
            // its previous item's time.
            if (item.getNoticeTime() != 0) {
                holder.timeView.setText(DateUtils.formatRelativeTime(item.getNoticeTime()));
            } else {
                holder.timeView.setText("");
            }

            int unreadNum = item.getNoticeSum();
            // Both unread views are hidden first, for the same recycling reason. With a positive
            // count, a class state row shows only the indicator image, and other rows show the
            // number, for example 3 shows "3".
            holder.unreadView.setVisibility(View.GONE);
            holder.unreadIndicator.setVisibility(View.GONE);
            if (unreadNum > 0) {
                if (item.getType() == Notice.TYPE_CLASS_STATE) {
                    holder.unreadIndicator.setVisibility(View.VISIBLE);
                } else {
                    holder.unreadView.setText("" + unreadNum);
                    holder.unreadView.setVisibility(View.VISIBLE);
                }
            }

            // INVISIBLE rather than GONE hides the divider under the bottom item while keeping its
            // layout space.
            if (item.isBottom()) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            return holder.root;
        }
    }

    /**
     * Row for app-wide notices whose content is a JSON object read through the icon, title, html,
     * link and btn_text keys.
     */
    static class SysNoticeHolder {
        private View root;
        private ImageView avatarView;
        private TextView titleView;
        private TextView contentView;
        private View deleteView;
        private TextView linkView;

        public SysNoticeHolder(NoticeAdapter adapter, ViewGroup parent) {
            root = adapter.inflater.inflate(R.layout.app_sys_notice, parent, false);
            avatarView = (ImageView) root.findViewById(R.id.user_avatar);
            titleView = (TextView) root.findViewById(R.id.title);
            contentView = (TextView) root.findViewById(R.id.content);
            deleteView = root.findViewById(R.id.delete);
            linkView = (TextView) root.findViewById(R.id.link);
            root.setTag(this);
        }

        public static View bind(NoticeAdapter adapter, int position, View convertView,
                ViewGroup parent) {
            SysNoticeHolder holder;
            if (convertView == null) {
                holder = new SysNoticeHolder(adapter, parent);
            } else {
                holder = (SysNoticeHolder) convertView.getTag();
            }
            Notice notice = (Notice) adapter.getItem(position);
            String jsonContent = notice.getContent();
            // Clearing the text, the link visibility and both listeners first means that a
            // recycled row whose new content fails to parse shows no stale text and acts on no
            // stale notice.
            holder.titleView.setText("");
            holder.contentView.setText("");
            holder.linkView.setVisibility(View.GONE);
            holder.deleteView.setOnClickListener(null);
            holder.linkView.setOnClickListener(null);
            try {
                // With null content or a JSONException nothing is bound, and the row is returned
                // with its text and listeners cleared.
                if (jsonContent != null) {
                    JSONObject json = new JSONObject(jsonContent);
                    // optString returns the given "" for a missing key, so an object lacking some
                    // keys still binds, with those parts empty.
                    String avatar = json.optString("icon", "");
                    String title = json.optString("title", "");
                    String content = json.optString("html", "");
                    final String link = json.optString("link", "");
                    String linkText = json.optString("btn_text", "");
                    holder.titleView.setText(title);
                    if (!TextUtils.isEmpty(avatar)) {
                        ImageUtils.showImageWithDefault(avatar + adapter.getAvatarSuffix(),
                                holder.avatarView, R.drawable.avatar_post);
                    } else {
                        holder.avatarView.setImageResource(R.drawable.avatar_post);
                    }
                    // Html.fromHtml renders the markup from the html key into styled text; an
                    // empty string gives empty text.
                    holder.contentView.setText(Html.fromHtml(content));
                    holder.linkView.setText(linkText);
                    // The button appears only when both a target link and a label exist. For
                    // example, a link with an empty btn_text stays hidden.
                    if (!TextUtils.isEmpty(link) && !TextUtils.isEmpty(linkText)) {
                        holder.linkView.setVisibility(View.VISIBLE);
                    } else {
                        holder.linkView.setVisibility(View.GONE);
                    }
                    // The delete listener keeps the bind-time position for removeItem. The link
                    // listener is attached even while the button is hidden, and a GONE view can't
                    // be clicked.
                    holder.deleteView.setOnClickListener(new DeleteNoticeClickListener(notice, adapter, position));
                    holder.linkView.setOnClickListener(new LinkClickListener(link, adapter));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return holder.root;
        }

    }

    /**
     * Sends a local broadcast with an internal action name, and only receivers registered with
     * LocalBroadcastManager in this process get it. Every row removal in the notice click
     * listeners and result runnables is followed by this call, so receivers of that action can
     * refresh.
     */
    public static void notifyIndicatorUpdate(Context context) {
        Intent intent = new Intent("com.sytalor.im.internal.update_indicator");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Row for class join notices. The JSON content supplies type, content, user_id and class_id,
     * and the two buttons start the accept or reject flow.
     */
    static class ClassNoticeHolder {
        private View root;
        private TextView contentView;
        private TextView titleView;
        private TextView acceptView;
        private TextView rejectView;
        private View divider;

        public ClassNoticeHolder(NoticeAdapter adapter, ViewGroup parent) {
            root = adapter.inflater.inflate(R.layout.add_class_notice, parent, false);
            contentView = (TextView) root.findViewById(R.id.desp);
            titleView = (TextView) root.findViewById(R.id.title);
            acceptView = (TextView) root.findViewById(R.id.accept);
            rejectView = (TextView) root.findViewById(R.id.reject);
            divider = root.findViewById(R.id.divider);
            root.setTag(this);
        }

        public static View bind(NoticeAdapter adapter, int position, View convertView,
                ViewGroup parent) {
            ClassNoticeHolder holder;
            if (convertView == null) {
                holder = new ClassNoticeHolder(adapter, parent);
            } else {
                holder = (ClassNoticeHolder) convertView.getTag();
            }
            Notice notice = (Notice) adapter.getItem(position);
            String jsonContent = notice.getContent();
            // Only the content text and the button listeners are cleared before parsing, so a row
            // whose content is null or bad JSON has no working buttons.
            holder.contentView.setText("");
            holder.acceptView.setOnClickListener(null);
            holder.rejectView.setOnClickListener(null);
            try {
                if (jsonContent != null) {
                    JSONObject json = new JSONObject(jsonContent);
                    // A missing type defaults to 0. Types 1 and 0 get their own title and button
                    // labels. The same type goes to both listeners: 0 selects JoinClassTask or
                    // RejectClassTask, and any other value selects AcceptClassTask or
                    // DeclineInviteTask.
                    int type = json.optInt("type", 0);
                    String content = json.optString("content", "");
                    // A missing user_id or class_id becomes an empty string and is still passed on
                    // to the listeners and tasks.
                    String uid = json.optString("user_id", "");
                    String clsId = json.optString("class_id", "");
                    if (type == 1) {
                        holder.titleView.setText("加班级申请");
                        holder.acceptView.setText("批准");
                        holder.rejectView.setText("拒绝");
                    } else if (type == 0) {
                        holder.titleView.setText("邀请通知");
                        holder.acceptView.setText("加入");
                        holder.rejectView.setText("拒绝");
                    }
                    holder.contentView.setText(content);
                    // Both listeners capture the bind-time position and the notice. The tasks use
                    // the notice id to delete the stored record, and the runnables use the
                    // position to remove the row.
                    holder.acceptView.setOnClickListener(new AcceptClickListener(type, clsId, notice, adapter, position, uid));
                    holder.rejectView.setOnClickListener(new RejectClickListener(type, clsId, notice, adapter, position, uid));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return holder.root;
        }
    }

    /**
     * Section title row that shows only the notice title.
     */
    static class CategoryHolder {
        private View root;
        private TextView titleView;

        public CategoryHolder(NoticeAdapter adapter, ViewGroup parent) {
            root = adapter.inflater.inflate(R.layout.chat_category, parent, false);
            titleView = (TextView) root.findViewById(R.id.title);
            root.setTag(this);
        }

        public static View bind(NoticeAdapter adapter, int position, View convertView,
                ViewGroup parent) {
            CategoryHolder holder;
            if (convertView == null) {
                holder = new CategoryHolder(adapter, parent);
            } else {
                holder = (CategoryHolder) convertView.getTag();
            }
            Notice item = (Notice) adapter.getItem(position);
            holder.titleView.setText(item.getTitle());
            return holder.root;
        }
    }
}
