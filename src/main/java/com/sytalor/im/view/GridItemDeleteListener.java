package com.sytalor.im.view;

import android.view.View;

import com.sytalor.im.sdk.image3.ImageUtils;

class GridItemDeleteListener implements View.OnClickListener {

	final IMImageGridView.ImageGridAdapter holder;

	GridItemDeleteListener(IMImageGridView.ImageGridAdapter holder) {
		this.holder = holder;
	}

	/**
	 * Reports the selected path only when the index lies within uris; the selection is cleared to
	 * -1 and the grid redrawn either way.
	 */
	@Override
	public void onClick(View v) {
		if (holder.gridView.listener != null) {
			if (holder.selectedPosition >= 0
					&& holder.selectedPosition < holder.uris.size()) {
				holder.gridView.listener.onImageSelected(ImageUtils
						.getImagePath(holder.uris.get(holder.selectedPosition)));
			}
		}
		holder.selectedPosition = -1;
		holder.notifyDataSetChanged();
	}

}
