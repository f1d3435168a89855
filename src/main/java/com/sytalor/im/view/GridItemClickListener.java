/*
 * Toggles the grid's single selection when an image cell is tapped.
 */
package com.sytalor.im.view;

import android.view.View;

class GridItemClickListener implements View.OnClickListener {

	final IMImageGridView.ImageGridAdapter adapter;
	final IMImageGridView.ImageViewHolder item;
	final int position;

	GridItemClickListener(IMImageGridView.ImageGridAdapter adapter, IMImageGridView.ImageViewHolder item,
			int position) {
		this.adapter = adapter;
		this.item = item;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// A hidden send button means this cell is not selected, so it becomes selectedPosition;
		// tapping a cell whose button shows clears the selection to -1, and notifyDataSetChanged
		// rebinds every cell with the new value.
		if (item.sendButton.getVisibility() == View.GONE) {
			adapter.selectedPosition = position;
		} else {
			adapter.selectedPosition = -1;
		}
		adapter.notifyDataSetChanged();
	}
}
