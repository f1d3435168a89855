/*
 * Forwards a picture cell click to the owning PictureSelectAdapter's click listener, with the item
 * and position captured when this listener was made. Nothing happens while no listener is set.
 */
package com.sytalor.im.adapter;

import android.view.View;

import com.sytalor.im.model.PictureItem;

final class PictureClickListener implements View.OnClickListener {
    final PictureSelectAdapter owner;
    final PictureItem item;
    final int position;

    PictureClickListener(PictureSelectAdapter adapter, PictureItem item, int position) {
        this.owner = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (owner.clickListener != null) {
            owner.clickListener.onPictureClick(item, position);
        }
    }
}
