package com.sytalor.im.ui;

import android.view.View;

import com.sytalor.im.util.ActivityNavigator;

/**
 * Click handler on a class search result that opens the apply-to-join screen for that result's
 * class id and title.
 */
class SearchResultClickListener implements View.OnClickListener {
    final ClassCreateSearchResultActivity.ResultAdapter adapter;
    final ClassCreateSearchResultActivity.ResultItem item;

    SearchResultClickListener(ClassCreateSearchResultActivity.ResultAdapter resultAdapter,
            ClassCreateSearchResultActivity.ResultItem resultItem) {
        adapter = resultAdapter;
        item = resultItem;
    }

    @Override
    public void onClick(View v) {
        // The adapter's context is cast to BaseActivity, so the adapter must be built with a
        // BaseActivity context or the click throws ClassCastException.
        ActivityNavigator.openClassCreateApplyJoin((BaseActivity) adapter.context, true, item.classId, item.title, null);
    }
}
