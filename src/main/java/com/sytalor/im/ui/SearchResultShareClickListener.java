package com.sytalor.im.ui;

import android.view.View;

import com.sytalor.im.util.ActivityNavigator;

/**
 * Click handler on an invite entry in the class-id search screen that opens the apply-to-join
 * screen for that entry's class id and name.
 */
class SearchResultShareClickListener implements View.OnClickListener {
    final ClassCreateSearchByClassidActivity.InviteAdapter adapter;
    final ClassCreateSearchByClassidActivity.InviteInfo item;

    SearchResultShareClickListener(ClassCreateSearchByClassidActivity.InviteAdapter inviteAdapter,
            ClassCreateSearchByClassidActivity.InviteInfo inviteInfo) {
        adapter = inviteAdapter;
        item = inviteInfo;
    }

    @Override
    public void onClick(View v) {
        // As with search results, the adapter's context is cast to BaseActivity, and the last
        // argument is passed as null.
        ActivityNavigator.openClassCreateApplyJoin((BaseActivity) adapter.context, true, item.classId, item.className,
                null);
    }
}
