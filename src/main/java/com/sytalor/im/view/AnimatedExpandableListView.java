package com.sytalor.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;

/**
 * ExpandableListView whose groups open and close with a height animation. While a group
 * animates, the adapter reports one child for it, an ItemViewHolder that draws the group's real
 * child rows and grows or shrinks. When the animation ends (ExpandAnimationListener,
 * CollapseAnimationListener) the real rows take its place.
 */
public class AnimatedExpandableListView extends ExpandableListView {

	/**
	 * Duration of one expand or collapse, in milliseconds.
	 */
	static final int ANIMATION_DURATION = 300;

	private AnimatedExpandableListAdapter adapter;

	public AnimatedExpandableListView(Context context) {
		super(context);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// Animations need an AnimatedExpandableListAdapter; any other adapter expands without them.
		if (adapter instanceof AnimatedExpandableListAdapter) {
			this.adapter = (AnimatedExpandableListAdapter) adapter;
		} else {
			this.adapter = null;
		}
	}

	/**
	 * Expands the group with an animation. A group whose row is not on screen, or a list without
	 * an AnimatedExpandableListAdapter, expands at once.
	 */
	public boolean expandGroupAt(int groupPos) {
		int groupFlatPos = getFlatListPosition(getPackedPositionForGroup(groupPos));
		if (adapter == null || groupFlatPos < getFirstVisiblePosition() || groupFlatPos > getLastVisiblePosition()) {
			return expandGroup(groupPos);
		}
		View groupView = getChildAt(groupFlatPos - getFirstVisiblePosition());
		// A group row at the very bottom has no room below it to animate in.
		if (groupView == null || groupView.getBottom() >= getHeight() - getPaddingBottom()) {
			return expandGroup(groupPos);
		}
		adapter.startAnimation(groupPos, true, groupFlatPos + 1);
		return expandGroup(groupPos);
	}

	/**
	 * Collapses the group with an animation. The group stays expanded until the animation ends.
	 * A group whose row has scrolled off the top collapses at once and is brought back into view.
	 */
	public boolean collapseGroupAt(int groupPos) {
		int groupFlatPos = getFlatListPosition(getPackedPositionForGroup(groupPos));
		if (adapter == null || !isGroupExpanded(groupPos)) {
			return collapseGroup(groupPos);
		}
		if (groupFlatPos < getFirstVisiblePosition()) {
			boolean ret = collapseGroup(groupPos);
			setSelectedGroup(groupPos);
			return ret;
		}
		// Children all below the screen: nothing to see, so no animation.
		if (groupFlatPos + 1 > getLastVisiblePosition()) {
			return collapseGroup(groupPos);
		}
		adapter.startAnimation(groupPos, false, groupFlatPos + 1);
		adapter.notifyDataSetChanged();
		return true;
	}

	/**
	 * Animation state of one group.
	 */
	static class GroupState {
		boolean animating = false;
		boolean expanding = false;
		/**
		 * Flat list position of the group's first child while it animates; -1 when it does not.
		 */
		int position = -1;
	}

	/**
	 * Adapter for AnimatedExpandableListView. Subclasses give their children through
	 * getRealChildView and getRealChildrenCount; getChildView and getChildrenCount put the
	 * animated placeholder in their place while a group animates.
	 */
	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

		/**
		 * Child view types: the placeholder, and the real rows.
		 */
		private static final int TYPE_HOLDER = 0;
		private static final int TYPE_REAL = 1;

		private final SparseArray<GroupState> groupStates = new SparseArray<GroupState>();

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		private GroupState getGroupState(int groupPosition) {
			GroupState state = groupStates.get(groupPosition);
			if (state == null) {
				state = new GroupState();
				groupStates.put(groupPosition, state);
			}
			return state;
		}

		void startAnimation(int groupPosition, boolean expanding, int firstChildFlatPos) {
			GroupState state = getGroupState(groupPosition);
			state.animating = true;
			state.expanding = expanding;
			state.position = firstChildFlatPos;
		}

		void stopAnimation(int groupPosition) {
			getGroupState(groupPosition).animating = false;
		}

		@Override
		public final int getChildType(int groupPosition, int childPosition) {
			return getGroupState(groupPosition).animating ? TYPE_HOLDER : TYPE_REAL;
		}

		@Override
		public final int getChildTypeCount() {
			return 2;
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			if (getGroupState(groupPosition).animating) {
				return 1;
			}
			return getRealChildrenCount(groupPosition);
		}

		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			GroupState state = getGroupState(groupPosition);
			if (!state.animating) {
				return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			}

			ItemViewHolder holder;
			if (convertView instanceof ItemViewHolder) {
				holder = (ItemViewHolder) convertView;
			} else {
				holder = new ItemViewHolder(parent.getContext());
				holder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
				holder.setTag(0);
			}
			// A holder already animating is only being laid out again.
			if (!Integer.valueOf(0).equals(holder.getTag())) {
				return holder;
			}

			ExpandableListView listView = (ExpandableListView) parent;
			holder.setDivider(listView.getDivider(), listView.getDividerHeight());

			// Only rows that can be seen are drawn: the room below the group's row is the most
			// the placeholder can show.
			int room = listView.getHeight();
			View groupRow = listView.getChildAt(state.position - 1 - listView.getFirstVisiblePosition());
			if (groupRow != null) {
				room = listView.getHeight() - groupRow.getBottom();
			}

			int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
			int totalHeight = 0;
			int count = getRealChildrenCount(groupPosition);
			holder.clearViews();
			for (int i = 0; i < count && totalHeight < room; i++) {
				View child = getRealChildView(groupPosition, i, i == count - 1, null, listView);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				int heightSpec = (lp != null && lp.height > 0)
						? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
						: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				child.measure(widthSpec, heightSpec);
				totalHeight += child.getMeasuredHeight();
				if (i > 0) {
					totalHeight += listView.getDividerHeight();
				}
				holder.addFakeView(child);
			}

			Animation animation;
			if (state.expanding) {
				holder.setTag(1);
				animation = new HeightAnimation(holder, 0, totalHeight);
				animation.setAnimationListener(new ExpandAnimationListener(this, groupPosition, holder));
			} else {
				holder.setTag(2);
				animation = new HeightAnimation(holder, totalHeight, 0);
				animation.setAnimationListener(new CollapseAnimationListener(this, groupPosition, listView, state, holder));
			}
			animation.setDuration(ANIMATION_DURATION);
			holder.getLayoutParams().height = state.expanding ? 0 : totalHeight;
			holder.startAnimation(animation);
			return holder;
		}
	}

	/**
	 * Placeholder child of an animating group: it draws the group's real child rows one under
	 * the other, clipped to its own, animated, height. Its tag is 0 while idle, 1 while
	 * expanding and 2 while collapsing.
	 */
	static class ItemViewHolder extends View {
		private final ArrayList<View> views = new ArrayList<View>();
		private Drawable divider;
		private int dividerHeight;

		public ItemViewHolder(Context context) {
			super(context);
		}

		void setDivider(Drawable divider, int dividerHeight) {
			this.divider = divider;
			this.dividerHeight = dividerHeight;
		}

		void addFakeView(View view) {
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			views.add(view);
		}

		void clearViews() {
			views.clear();
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			canvas.save();
			canvas.clipRect(0, 0, getWidth(), getHeight());
			int top = 0;
			for (int i = 0; i < views.size(); i++) {
				View view = views.get(i);
				if (i > 0 && divider != null && dividerHeight > 0) {
					divider.setBounds(0, top, getWidth(), top + dividerHeight);
					divider.draw(canvas);
				}
				if (i > 0) {
					top += dividerHeight;
				}
				canvas.save();
				canvas.translate(0, top);
				view.draw(canvas);
				canvas.restore();
				top += view.getMeasuredHeight();
			}
			canvas.restore();
		}
	}

	/**
	 * Changes a view's layout height from one value to another.
	 */
	static class HeightAnimation extends Animation {
		private final View view;
		private final int startHeight;
		private final int endHeight;

		HeightAnimation(View view, int startHeight, int endHeight) {
			this.view = view;
			this.startHeight = startHeight;
			this.endHeight = endHeight;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			view.getLayoutParams().height = startHeight + (int) ((endHeight - startHeight) * interpolatedTime);
			view.requestLayout();
		}
	}
}
