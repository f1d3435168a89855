package com.sytalor.im.view;

import android.view.View;

class GridItemClickListener implements View.OnClickListener {

	final IMImageGridView.ImageGridAdapter holder;
	final IMImageGridView.ImageViewHolder item;
	final int position;

	GridItemClickListener(IMImageGridView.ImageGridAdapter holder, IMImageGridView.ImageViewHolder item,
			int position) {
		this.holder = holder;
		this.item = item;
		this.position = position;
	}

	/**
	 * Selects this cell while its send button is hidden, else clears the selection to -1, then
	 * redraws.
	 */
	@Override
	public void onClick(View v) {
		if (item.sendButton.getVisibility() == View.GONE) {
			holder.selectedPosition = position;
		} else {
			holder.selectedPosition = -1;
		}
		holder.notifyDataSetChanged();
	}
}
