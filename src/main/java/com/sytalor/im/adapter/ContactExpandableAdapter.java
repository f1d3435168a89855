/*
 * Backs an animated expandable list in which each group is a class and each child is one of that
 * class's users, with a three-state check per class (all, part, none) and a check per user. Nested
 * holder classes build the group and child rows and reuse recycled views through the root view's
 * tag. Their click listeners flip selection: a class checkbox calls toggleSelectAll, and a user
 * row flips that user and then calls updateClassState. Both paths end in notifyDataSetChanged,
 * which redraws the rows and tells the optional listener whether any class is still fully or
 * partly selected. The two maps are keyed by the class ids that IMClass.getClassId and
 * User.getClassId return.
 */
package com.sytalor.im.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.util.TextHelper;
import com.sytalor.im.view.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactExpandableAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    BaseActivity activity;
    /**
     * Groups in display order; getGroupCount treats a null list as zero groups.
     */
    ArrayList<IMClass> classes;
    /**
     * User lists keyed by class id. getChild and toggleSelectAll read the entry for a class
     * directly, while getRealChildrenCount treats a missing entry as zero children.
     */
    HashMap<String, ArrayList<User>> usersByClass;
    /**
     * Maps a class id back to its IMClass so updateClassState can find the group a user belongs
     * to.
     */
    HashMap<String, IMClass> classById;

    LayoutInflater inflater;

    /**
     * Avatar edge in pixels, used as the display size and to pick the avatarSuffix appended to
     * avatar URLs.
     */
    int avatarSize;

    String avatarSuffix;

    private OnSelectionChangedListener selectionListener;

    public ContactExpandableAdapter(BaseActivity activity, ArrayList<IMClass> classes, HashMap<String, ArrayList<User>> usersByClass, HashMap<String, IMClass> classById) {
        this.activity = activity;
        this.classes = classes;
        this.usersByClass = usersByClass;
        this.classById = classById;
        this.inflater = LayoutInflater.from(activity);
        avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.size_24dp);
        avatarSuffix = TextHelper.getSizeSuffix(avatarSize);
    }

    @Override
    public int getGroupCount() {
        return classes==null?0:classes.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return classes.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        IMClass group = (IMClass) getGroup(groupPosition);
        // Children come from the user list stored under the group's class id, in list order.
        return usersByClass.get(group.getClassId())
                .get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are derived from positions, so they change when lists change; example: group 2,
        // child 3 gives 23.
        return groupPosition*10+childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Matches the position-based ids above, which do not follow the items when lists change.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return GroupViewHolder.bindGroupView(this, groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return ChildViewHolder.bindChildView(this, groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        IMClass group = (IMClass) getGroup(groupPosition);
        ArrayList<User> items = usersByClass.get(group.getClassId());
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Handles a press on the class checkbox. A fully selected class is cleared, and a class in
     * part or none state becomes fully selected; either way the part flag ends false because the
     * result is uniform. Example: 3 users with 1 selected becomes 3 selected with selectAll true.
     */
    public void toggleSelectAll(IMClass imClass) {
        ArrayList<User> items;
        if (imClass.isSelectAll()) {
            items = usersByClass.get(imClass.getClassId());
            for (User user : items) {
                user.setSelected(false);
            }
            imClass.setSelectAll(false);
            imClass.setSelectPart(false);
            // Redraws the group and its children and reports the overall selection to the listener
            // again.
            notifyDataSetChanged();
        } else {
            items = usersByClass.get(imClass.getClassId());
            for (User user : items) {
                user.setSelected(true);
            }
            imClass.setSelectAll(true);
            imClass.setSelectPart(false);
            notifyDataSetChanged();
        }
    }

    /**
     * Recomputes one class's tri-state after the user flipped. If the user is now selected, the
     * class cannot be "none", so only "all" needs checking. If the user is now deselected, the
     * class cannot be "all", so only "any left" needs checking. Example: 3 users with 2 selected;
     * deselect one gives part, deselect the last gives none.
     */
    void updateClassState(User user) {
        String classId = user.getClassId();
        IMClass cls = classById.get(classId);
        ArrayList<User> users = usersByClass.get(classId);
        if (user.isSelected()) {
            boolean allSelect = true;
            for (User member : users) {
                if (!member.isSelected()) {
                    allSelect = false;
                    break;
                }
            }
            cls.setSelectAll(allSelect);
            // Reaching this branch without all members selected means at least one is selected
            // (this user), so part is set.
            cls.setSelectPart(allSelect ? false : true);
        } else {
            boolean nonSelect = true;
            for (User member : users) {
                if (member.isSelected()) {
                    nonSelect = false;
                    break;
                }
            }
            cls.setSelectAll(false);
            // Part stays on while any other member is still selected.
            cls.setSelectPart(nonSelect ? false : true);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The super call refreshes the list first. The scan below reads only class flags, so user
        // changes must already be folded in by updateClassState or toggleSelectAll.
        super.notifyDataSetChanged();
        if(selectionListener!=null){
            // Stops at the first class that is fully or partly selected and reports true; reaching
            // the end reports false, including when there are no classes.
            for(IMClass imClass:classes){
                if(imClass.isSelectAll()||imClass.isSelectPart()){
                    selectionListener.onSelectionChanged(true);
                    return ;
                }
            }
            selectionListener.onSelectionChanged(false);
        }
    }

    /**
     * Holds the views of one class row; the constructor inflates the row and stores itself as the
     * root tag so a recycled convertView can hand it back.
     */
    static class GroupViewHolder{
        private View rootView;
        private TextView nameView;
        private ImageView avatarView;
        private ImageView selectView;
        private ImageView indicatorView;

        public GroupViewHolder(ContactExpandableAdapter adapter,ViewGroup parent){
            rootView = adapter.inflater.inflate(R.layout.pick_class_view_layout,parent,false);
            avatarView = (ImageView)rootView.findViewById(R.id.class_avatar);
            nameView = (TextView)rootView.findViewById(R.id.class_name);
            indicatorView = (ImageView)rootView.findViewById(R.id.class_indicator);
            selectView = (ImageView)rootView.findViewById(R.id.class_select);
            rootView.setTag(this);
        }

        /**
         * Reuses the holder from a recycled view or builds a new one, then writes every field from
         * the class at groupPosition, so nothing from the row's previous class survives.
         */
        public static View bindGroupView(ContactExpandableAdapter adapter,int groupPosition, boolean isExpanded,View convertView,ViewGroup parent){
            GroupViewHolder holder;
            if(convertView==null){
                holder = new GroupViewHolder(adapter,parent);
            }else {
                holder = (GroupViewHolder)convertView.getTag();
            }
            IMClass cls = (IMClass) adapter.getGroup(groupPosition);
            // An expanded group shows the close icon and a collapsed one shows the open icon.
            if(isExpanded){
                holder.indicatorView.setImageResource(R.drawable.icon_contact_close);
            }else {
                holder.indicatorView.setImageResource(R.drawable.icon_contact_open);
            }

            holder.nameView.setText(cls.getFullName());
            // When drawing the three states, select-all takes precedence over part.
            if (cls.isSelectAll()) {
                holder.selectView.setImageResource(R.drawable.icon_connect_select);
            } else if (cls.isSelectPart()) {
                holder.selectView.setImageResource(R.drawable.icon_connect_part);
            } else {
                holder.selectView.setImageResource(R.drawable.icon_connect_checkbox);
            }
            // ClassSelectClickListener reads the class back from this tag, so it is set on every
            // bind of a recycled row.
            holder.selectView.setTag(cls);

            String avatar = cls.getClassAvatar();
            // A null or empty avatar falls back to the default image; otherwise the URL gets the
            // size suffix and is shown rounded at avatarSize.
            if(TextUtils.isEmpty(avatar)){
                holder.avatarView.setImageResource(R.drawable.avatar_person_small);
            }else {
                ImageUtils.showRoundedImage(avatar + adapter.avatarSuffix,
                        holder.avatarView, adapter.avatarSize, adapter.avatarSize, R.drawable.avatar_person_small);
            }
            // Each bind sets a new listener, replacing any earlier one on the reused view.
            holder.selectView.setOnClickListener(new ClassSelectClickListener(adapter));
            return holder.rootView;
        }
    }

    static class ChildViewHolder{
        private View rootView;
        private TextView nameView;
        private ImageView avatarView;
        /**
         * Package-visible so UserSelectClickListener can update the check icon directly.
         */
        ImageView selectView;
        private View starView;

        public ChildViewHolder(ContactExpandableAdapter adapter,ViewGroup parent){
            rootView = adapter.inflater.inflate(R.layout.pick_user_view_layout,parent,false);
            starView = rootView.findViewById(R.id.contacts_star);
            avatarView = (ImageView)rootView.findViewById(R.id.class_avatar);
            nameView = (TextView)rootView.findViewById(R.id.class_name);
            selectView = (ImageView)rootView.findViewById(R.id.class_select);
            rootView.setTag(this);
        }

        public static View bindChildView(ContactExpandableAdapter adapter,int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent){

            ChildViewHolder holder;
            if(convertView==null){
                holder = new ChildViewHolder(adapter,parent);
            }else {
                holder = (ChildViewHolder)convertView.getTag();
            }

            // getChild returns the User at this position in the class's list.
            User child = (User)adapter.getChild(groupPosition,childPosition);
            holder.nameView.setText(child.getShowName());
            if (child.isSelected()) {
                holder.selectView.setImageResource(R.drawable.icon_connect_select);
            } else {
                holder.selectView.setImageResource(R.drawable.icon_connect_checkbox);
            }

            if(child.isFav()){
                holder.starView.setVisibility(View.VISIBLE);
            }else {
                // INVISIBLE rather than GONE keeps the star's space in the layout.
                holder.starView.setVisibility(View.INVISIBLE);
            }

            String avatar = child.getAvatar();
            if(TextUtils.isEmpty(avatar)){
                holder.avatarView.setImageResource(R.drawable.avatar_person_small);
            }else {
                ImageUtils.showRoundedImage(avatar + adapter.avatarSuffix,
                        holder.avatarView, adapter.avatarSize, adapter.avatarSize, R.drawable.avatar_person_small);
            }
            // The whole row toggles the user; the listener captures this holder so it can change
            // the icon immediately, before the redraw.
            holder.rootView.setOnClickListener(new UserSelectClickListener(child, holder, adapter));

            return holder.rootView;

        }
    }

    /**
     * Receives true while at least one class is fully or partly selected and false otherwise,
     * after each notifyDataSetChanged.
     */
    public static interface OnSelectionChangedListener{
        public void onSelectionChanged(boolean hasSelected);
    }

    /**
     * Optional; with no listener set, notifyDataSetChanged only refreshes the list.
     */
    public void setSelectionListener(OnSelectionChangedListener listener){
        this.selectionListener = listener;
    }
}
