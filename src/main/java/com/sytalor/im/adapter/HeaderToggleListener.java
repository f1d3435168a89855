/*
 * Toggles the at-person detail text of a feed item, and when showing it places the arrow under the
 * horizontal centre of the clicked view.
 */
package com.sytalor.im.adapter;

import android.view.View;

final class HeaderToggleListener implements View.OnClickListener {

    final ClassStateAdapter.ClassStateViewHolder holder;

    HeaderToggleListener(ClassStateAdapter.ClassStateViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.atPersonDetailText.getVisibility() == View.VISIBLE) {
            holder.atPersonDetailText.setVisibility(View.GONE);
        } else {
            // Centre in parent coordinates, e.g. left 40 and width 100 give 90.
            int triangleLocationX = v.getLeft() + v.getWidth() / 2;
            holder.atPersonDetailText.setArrowX(triangleLocationX);
            holder.atPersonDetailText.setVisibility(View.VISIBLE);
        }
    }
}
