/*
 * Flips one picture's selected flag when its check icon is tapped and redraws that icon from the
 * new flag. It then notifies the adapter's OnPictureSelectedListener, if one is set, with the item
 * and the position captured when the row was bound.
 */
package com.sytalor.im.adapter;

import android.view.View;

import com.sytalor.im.R;
import com.sytalor.im.model.PictureItem;

final class PictureItemClickListener implements View.OnClickListener{
    final PictureItem item;
    final PictureSelectAdapter.PictureViewHolder holder;
    final PictureSelectAdapter adapter;
    final int position;
    PictureItemClickListener(PictureItem item,PictureSelectAdapter.PictureViewHolder holder,PictureSelectAdapter adapter,int position){
        this.item = item;
        this.holder = holder;
        this.adapter = adapter;
        this.position = position;
    }
    @Override
    public void onClick(View v) {
        item.setSelected(!item.isSelected());
        int selectRes = item.isSelected() ? R.drawable.icon_img_select : R.drawable.icon_img_unselect;
        holder.selectView.setImageResource(selectRes);
        if (adapter.selectedListener != null) {
            adapter.selectedListener.onPictureSelected(item, position);
        }
    }
}
