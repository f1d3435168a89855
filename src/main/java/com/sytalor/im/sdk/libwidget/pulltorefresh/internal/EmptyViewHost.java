package com.sytalor.im.sdk.libwidget.pulltorefresh.internal;

import android.view.View;

/**
 * A list that lets its empty view be set through the pull-to-refresh container.
 */
public interface EmptyViewHost
{
    /**
     * Called when an empty view is set on the list; implementations may
     * redirect it to the pull-to-refresh container.
     *
     * @param view Empty view
     */
    public void setEmptyView(View view);

    /**
     * 直接在列表上设置空View.
     *
     * @param view Empty View
     */
    public void applyEmptyView(View view);
}
