/*
 * Toggles the panel of names under a feed item, using the like icon. While the panel is hidden and
 * the captured items are non-empty, a click shows their display names joined by full-width commas.
 * While the panel is visible, a click hides it.
 */
package com.sytalor.im.adapter;

import android.view.View;

import com.sytalor.im.R;
import com.sytalor.im.model.DiggItem;

final class LikeDiggClickListener implements View.OnClickListener {

    final ClassStateAdapter.ClassStateViewHolder holder;
    final DiggItem[] items;

    LikeDiggClickListener(ClassStateAdapter.ClassStateViewHolder holder, DiggItem[] items) {
        this.holder = holder;
        this.items = items;
    }

    @Override
    public void onClick(View v) {
        if (holder.commentListLayout.getVisibility() == View.GONE) {
            // A null or empty items array leaves a hidden panel hidden, so the click does nothing.
            if (items != null && items.length > 0) {
                holder.diggIcon.setVisibility(View.VISIBLE);
                holder.diggIcon.setImageResource(R.drawable.icon_msg_like_on);
                holder.diggListText.setVisibility(View.VISIBLE);

                StringBuilder sb = new StringBuilder();
                int index = 0;
                int size = items.length;
                for (DiggItem item : items) {
                    if (item != null) {
                        sb.append(item.show_name);
                        // Three named items give A，B，C, with no trailing comma after the last.
                        if (index != size - 1) {
                            sb.append("，");
                        }
                    }
                    ++index;
                }
                holder.diggListText.setText(sb.toString());
                holder.commentListLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.commentListLayout.setVisibility(View.GONE);
        }
    }
}
