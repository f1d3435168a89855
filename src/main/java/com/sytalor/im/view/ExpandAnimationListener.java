/*
 * Finishes a group-expand animation: at the end it stops the adapter's animation for the group,
 * refreshes the adapter and resets the item holder's tag to 0. Unlike the collapse listener, it
 * leaves the list's expanded state alone and holds no group state.
 */
package com.sytalor.im.view;

import android.view.animation.Animation;

/**
 * Animation listener for expanding.
 */
class ExpandAnimationListener implements Animation.AnimationListener {

	final AnimatedExpandableListView.AnimatedExpandableListAdapter adapter;
	final int groupPosition;
	final AnimatedExpandableListView.ItemViewHolder holder;

	ExpandAnimationListener(AnimatedExpandableListView.AnimatedExpandableListAdapter adapter, int groupPosition,
			AnimatedExpandableListView.ItemViewHolder holder) {
		this.adapter = adapter;
		this.groupPosition = groupPosition;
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
		adapter.notifyDataSetChanged();
		holder.setTag(0);
	}

}
