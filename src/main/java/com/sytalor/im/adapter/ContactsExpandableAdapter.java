/*
 * Supplies an expandable contacts list in which each group is a class from the classes list and
 * its children are the users stored under that class's id in usersByClass. Group rows show the
 * class name, an avatar and an expand indicator. Child rows show a user's name, a favourite star,
 * an avatar and, for teachers, an online status view. Both kinds of row recycle views through
 * holders kept in the view tag, and both request rounded avatars at the same 24dp size.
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
import com.sytalor.im.view.AnimatedExpandableListView.AnimatedExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactsExpandableAdapter extends AnimatedExpandableListAdapter {

	BaseActivity activity;
	ArrayList<IMClass> classes;
	 HashMap<String, IMClass> classesById;
	 /**
	  * Keyed by class id; a class with no entry here is treated as having no members.
	  */
	 HashMap<String, ArrayList<User>> usersByClass;
	LayoutInflater inflater;
	
	 /**
	  * Pixel size of the 24dp avatar used in both kinds of row, computed once together with the
	  * matching URL suffix.
	  */
	 int avatarSize;
	 String avatarParams;
	public ContactsExpandableAdapter(BaseActivity activity, ArrayList<IMClass> classes, HashMap<String, ArrayList<User>> usersByClass, HashMap<String, IMClass> classesById) {
		this.activity = activity;
		this.classes = classes;
		this.usersByClass = usersByClass;
		this.classesById = classesById;
		
		inflater = LayoutInflater.from(activity);
		avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.size_24dp);
		avatarParams = TextHelper.getSizeSuffix(avatarSize);
	}
	
	public int getGroupCount() {
		return (classes == null ? 0 : classes.size());
	}

	public Object getGroup(int groupPosition) {
		return classes.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		IMClass imClass = (IMClass) getGroup(groupPosition);
		// There is no null check here. A class missing from usersByClass reports zero children in
		// getRealChildrenCount, so this is only reached for counted children.
		return usersByClass.get(imClass.getClassId()).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Combines both positions, e.g. group 2, child 3 gives 2 * 10 + 3 = 23; hasStableIds below
		// reports these ids as not stable.
		return groupPosition * 10 + childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return ClassGroupHolder.bindView(ContactsExpandableAdapter.this, groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition, boolean isLast, View convertView, ViewGroup parent) {
		// Child rows are bound by ClassChildHolder from the user at that position.
		return ClassChildHolder.bindView(ContactsExpandableAdapter.this, groupPosition, childPosition, isLast, convertView, parent);
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// A class with no entry in the map counts as having zero users.
		IMClass imClass = (IMClass) getGroup(groupPosition);
		ArrayList<User> users = usersByClass.get(imClass.getClassId());
		return users == null ? 0 : users.size();
	}

	/**
	 * Every user row can be selected.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	static class ClassGroupHolder {
		private View rootView;
		private ImageView avatarView;
		private TextView nameView;
		private ImageView indicatorView;
		
		public ClassGroupHolder(ContactsExpandableAdapter adapter, ViewGroup root) {
			rootView = adapter.inflater.inflate(R.layout.pick_chat_class_view_layout, root, false);
			avatarView = (ImageView) rootView.findViewById(R.id.class_avatar);
			nameView = (TextView) rootView.findViewById(R.id.class_name);
			indicatorView = (ImageView) rootView.findViewById(R.id.class_indicator);

			rootView.setTag(this);
		}
		
		/**
		 * Rebinds the name, indicator and avatar on every call, since a recycled row still shows
		 * the previous class.
		 */
		public static View bindView(ContactsExpandableAdapter adapter, int groupPos, boolean isExpanded, View view, ViewGroup parent) {
			ClassGroupHolder holder;
			if (view == null) {
				holder = new ClassGroupHolder(adapter, parent);
			} else {
				holder = (ClassGroupHolder) view.getTag();
			}

			IMClass imClass = (IMClass) adapter.getGroup(groupPos);
			
			// The indicator follows the expanded state: the close icon while the group is open,
			// the open icon while it is collapsed.
			if (isExpanded) {
				holder.indicatorView.setImageResource(R.drawable.icon_contact_close);
			} else {
				holder.indicatorView.setImageResource(R.drawable.icon_contact_open);
			}

			holder.nameView.setText(imClass.getFullName());
			String imageUrl = imClass.getClassAvatar();
			
			// Classes without an avatar URL get the small person drawable; otherwise the sized URL
			// is loaded as a rounded image of avatarSize by avatarSize.
			if (TextUtils.isEmpty(imageUrl)) {
				holder.avatarView.setImageResource(R.drawable.avatar_person_small);
			} else {
				ImageUtils.showRoundedImage(imageUrl + adapter.avatarParams, holder.avatarView, adapter.avatarSize, adapter.avatarSize, R.drawable.avatar_person_small);
			}
			return holder.rootView;
		}
	}

	static class ClassChildHolder {
		private View rootView;
		private View starView;
		private ImageView avatarView;
		private TextView nameView;
		private View statusView;
		
		public ClassChildHolder(ContactsExpandableAdapter adapter, ViewGroup root) {
			rootView = adapter.inflater.inflate(R.layout.pick_chat_user_view_layout, root, false);
			starView = rootView.findViewById(R.id.contacts_star);
			avatarView = (ImageView) rootView.findViewById(R.id.class_avatar);
			nameView = (TextView) rootView.findViewById(R.id.class_name);
			statusView = rootView.findViewById(R.id.user_status);
			
			rootView.setTag(this);
		}
		
		public static View bindView(ContactsExpandableAdapter adapter, int groupPos, int childPos, boolean isLast, View view, ViewGroup parent) {
		    ClassChildHolder holder;
			if (view == null) {
				holder = new ClassChildHolder(adapter, parent);
			} else {
				holder = (ClassChildHolder) view.getTag();
			}

			User user = (User) adapter.getChild(groupPos, childPos);
			
			holder.nameView.setText(user.getShowName());
			
			// INVISIBLE rather than GONE keeps the star's space in the layout when the user is not
			// a favourite.
			if (user.isFav()) {
				holder.starView.setVisibility(View.VISIBLE);
			} else {
				holder.starView.setVisibility(View.INVISIBLE);
			}

			String imageUrl = user.getAvatar();
			
			if (TextUtils.isEmpty(imageUrl)) {
				holder.avatarView.setImageResource(R.drawable.avatar_person_small);
			} else {
				ImageUtils.showRoundedImage(imageUrl + adapter.avatarParams, holder.avatarView, adapter.avatarSize, adapter.avatarSize, R.drawable.avatar_person_small);
			}

			// Only teachers show the status view, with an online or offline background; for
			// everyone else GONE removes it from the layout.
			if (user.isTeacher()) {
				holder.statusView.setVisibility(View.VISIBLE);
				if (user.isOnTeacherOnline()) {
					holder.statusView.setBackgroundResource(R.drawable.user_chat_indicator_online);
				} else {
					holder.statusView.setBackgroundResource(R.drawable.user_chat_indicator_offline);
				}
			} else {
				holder.statusView.setVisibility(View.GONE);
			}


			return holder.rootView;
		}
	}
}
