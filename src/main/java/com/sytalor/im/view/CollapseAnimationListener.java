/*
 * Finishes a group-collapse animation in an animated expandable list. Only the end callback acts:
 * it stops the adapter's animation for the group, collapses the group in the list and refreshes
 * the adapter, then clears the shared group state and the item holder's tag.
 */
package com.sytalor.im.view;

import android.view.animation.Animation;
import android.widget.ExpandableListView;

/*
 * Animation listener for collapsing.
 */
class CollapseAnimationListener implements Animation.AnimationListener {
	
	final AnimatedExpandableListView.AnimatedExpandableListAdapter adapter;
	final int groupPosition;
	final ExpandableListView listView;
	final AnimatedExpandableListView.GroupState state;
	final AnimatedExpandableListView.ItemViewHolder holder;

	CollapseAnimationListener(AnimatedExpandableListView.AnimatedExpandableListAdapter adapter, int groupPosition,
			ExpandableListView listView, AnimatedExpandableListView.GroupState state,
			AnimatedExpandableListView.ItemViewHolder holder) {
		this.adapter = adapter;
		this.groupPosition = groupPosition;
		this.listView = listView;
		this.state = state;
		this.holder = holder;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		adapter.stopAnimation(groupPosition);
		// The list's own collapse happens here, once the animation has ended, not when it starts.
		listView.collapseGroup(groupPosition);
		adapter.notifyDataSetChanged();
		state.position = -1;
		holder.setTag(0);
	}
}
