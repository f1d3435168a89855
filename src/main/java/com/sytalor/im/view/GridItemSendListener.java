/*
 * Handles the send button: it passes the file path of the selected image to the grid's listener
 * and clears the selection.
 */
package com.sytalor.im.view;

import android.view.View;

import com.sytalor.im.sdk.image3.ImageUtils;

class GridItemSendListener implements View.OnClickListener {

	final IMImageGridView.ImageGridAdapter adapter;

	GridItemSendListener(IMImageGridView.ImageGridAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if (adapter.gridView.listener != null) {
			// The range check skips the callback when selectedPosition is -1 or past the end of
			// the list.
			if (adapter.selectedPosition >= 0
					&& adapter.selectedPosition < adapter.uris.size()) {
				adapter.gridView.listener.onImageSelected(ImageUtils
						.getImagePath(adapter.uris.get(adapter.selectedPosition)));
			}
		}
		// The selection is reset even with no listener or an invalid index.
		adapter.selectedPosition = -1;
		adapter.notifyDataSetChanged();
	}

}
