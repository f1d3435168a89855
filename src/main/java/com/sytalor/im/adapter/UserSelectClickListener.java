/*
 * Flips one user's selection when the user row is tapped and updates the row's check icon at once.
 * It then recomputes the user's class state before notifying the adapter, because the adapter's
 * selection report reads only class flags.
 */
package com.sytalor.im.adapter;

import android.view.View;

import com.sytalor.im.R;
import com.sytalor.im.model.User;

final class UserSelectClickListener implements View.OnClickListener {
    final User user;
    final ContactExpandableAdapter.ChildViewHolder holder;
    final ContactExpandableAdapter adapter;

    UserSelectClickListener(User user,ContactExpandableAdapter.ChildViewHolder holder,ContactExpandableAdapter adapter){
        this.user = user;
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        user.setSelected(!user.isSelected());
        if (user.isSelected()) {

            holder.selectView.setImageResource(R.drawable.icon_connect_select);
        } else {
            holder.selectView.setImageResource(R.drawable.icon_connect_checkbox);
        }
        adapter.updateClassState(user);
        adapter.notifyDataSetChanged();
    }
}
