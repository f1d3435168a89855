package com.sytalor.im.ui;

import android.view.View;

import com.sytalor.im.util.ActivityNavigator;

class SearchResultShareClickListener implements View.OnClickListener {
    final ClassCreateSearchByClassidActivity.InviteAdapter holder;
    final ClassCreateSearchByClassidActivity.InviteInfo item;

    SearchResultShareClickListener(ClassCreateSearchByClassidActivity.InviteAdapter inviteAdapter,
            ClassCreateSearchByClassidActivity.InviteInfo inviteInfo) {
        holder = inviteAdapter;
        item = inviteInfo;
    }

    @Override
    public void onClick(View v) {
        ActivityNavigator.openClassCreateApplyJoin((BaseActivity) holder.context, true, item.classId, item.className,
                null);
    }
}
