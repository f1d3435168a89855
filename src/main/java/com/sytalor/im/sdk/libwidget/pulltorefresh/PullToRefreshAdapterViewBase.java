package com.sytalor.im.sdk.libwidget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sytalor.im.sdk.libwidget.pulltorefresh.internal.EmptyViewHost;

/**
 * Pull-to-refresh for an AdapterView. The view sits in a frame that also takes the empty view,
 * so an empty list can be pulled as well.
 */
public abstract class PullToRefreshAdapterViewBase
        extends PullToRefreshBase
{
    private FrameLayout refreshableViewHolder;
    private View emptyView;

    public PullToRefreshAdapterViewBase(final Context context)
    {
        super(context);
    }

    public PullToRefreshAdapterViewBase(final Context context, final int mode)
    {
        super(context, mode);
    }

    public PullToRefreshAdapterViewBase(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void addRefreshableView(final Context context, final View refreshableView)
    {
        // Runs from the base constructor, before this class's field initializers.
        refreshableViewHolder = new FrameLayout(context);
        refreshableViewHolder.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(refreshableViewHolder, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    /**
     * Moves the view into the frame beside the list; the list shows it while its adapter is
     * empty. null removes the current one.
     */
    public final void setEmptyView(final View newEmptyView)
    {
        if (null != emptyView)
        {
            refreshableViewHolder.removeView(emptyView);
        }

        if (null != newEmptyView)
        {
            final ViewParent parent = newEmptyView.getParent();
            if (parent instanceof ViewGroup)
            {
                ((ViewGroup) parent).removeView(newEmptyView);
            }
            refreshableViewHolder.addView(newEmptyView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        if (refreshableView instanceof EmptyViewHost)
        {
            ((EmptyViewHost) refreshableView).applyEmptyView(newEmptyView);
        }
        else
        {
            ((AdapterView<?>) refreshableView).setEmptyView(newEmptyView);
        }
        emptyView = newEmptyView;
    }

    @Override
    public boolean isReadyForPullDown()
    {
        final AdapterView<?> view = (AdapterView<?>) refreshableView;
        final Adapter adapter = view.getAdapter();

        // Nothing to scroll, so the view is at its top.
        if (null == adapter || adapter.isEmpty())
        {
            return true;
        }

        // A loading row of the view's own may sit above the first item with no height, so the
        // item after it still counts as the first one.
        if (view.getFirstVisiblePosition() <= hasHeaderLayout())
        {
            final View firstVisibleChild = view.getChildAt(0);
            if (null != firstVisibleChild)
            {
                return firstVisibleChild.getTop() >= view.getPaddingTop();
            }
        }
        return false;
    }

    @Override
    public boolean isReadyForPullUp()
    {
        final AdapterView<?> view = (AdapterView<?>) refreshableView;
        final Adapter adapter = view.getAdapter();

        if (null == adapter || adapter.isEmpty())
        {
            return true;
        }

        // The last real row, before any loading row of the view's own.
        final int lastItemPosition = view.getCount() - 1 - hasFooterLayout();
        final int lastVisiblePosition = view.getLastVisiblePosition();

        if (lastVisiblePosition >= lastItemPosition)
        {
            final View lastVisibleChild = view.getChildAt(lastItemPosition - view.getFirstVisiblePosition());
            if (null != lastVisibleChild)
            {
                return lastVisibleChild.getBottom() <= view.getHeight() - view.getPaddingBottom();
            }
        }
        return false;
    }
}
