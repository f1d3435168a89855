package com.sytalor.im.sdk.libwidget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sytalor.im.sdk.ResourceIds;
import com.sytalor.im.sdk.libwidget.pulltorefresh.internal.EmptyViewHost;
import com.sytalor.im.sdk.libwidget.pulltorefresh.internal.LoadingLayout;

/**
 * ListView-based pull-to-refresh view. Besides the base class's loading views, it keeps its own
 * loading layouts inside the list: one as a list header, one as a list footer. While the list has
 * items, those in-list views show the refreshing state, so it scrolls with the content.
 */
public class PullToRefreshListView
        extends PullToRefreshAdapterViewBase
{
    private LoadingLayout headerLoadingLayout;
    private LoadingLayout footerLoadingLayout;
    private FrameLayout footerContainer;
    /**
     * The footer container is added once, on the first setAdapter call, and this flag stops later
     * setAdapter calls from adding it again.
     */
    private boolean footerAdded = false;

    @Override
    protected View createRefreshableView(final Context context, final AttributeSet attrs)
    {
        // This builds the header and footer loading layouts from getMode(). A side the mode does
        // not include keeps a null layout field.
        return createListView(context, attrs);
    }

    /**
     * Constructor that allows the creation of Refreshable View that is not
     * defined in an XML.
     *
     * @param context
     *         The Context the view is running in.
     */
    public PullToRefreshListView(final Context context)
    {
        super(context);
    }

    /**
     * Constructor that allows the creation of Refreshable View that is not
     * defined in an XML. This allows setting the Mode.
     *
     * @param context
     *         The Context the view is running in.
     * @param mode
     *         The mode that this Refreshable View will default to.
     */
    public PullToRefreshListView(final Context context, final int mode)
    {
        super(context, mode);
    }

    /**
     * Constructor used by Android layout inflation.
     *
     * @param context
     *         The Context the view is running in.
     * @param attrs
     *         The attributes of the XML tag that is inflating the view.
     */
    public PullToRefreshListView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo()
    {
        // The cast holds because createRefreshableView returns an InternalListView. A subclass
        // that overrides it must keep returning one.
        return ((InternalListView) getRefreshableView()).getContextMenuInfo();
    }

    @Override
    public void setReleaseLabel(final String label)
    {
        super.setReleaseLabel(label);

        // Each in-list layout exists only when the mode includes that side, so both must be
        // null-checked.
        if (null != headerLoadingLayout)
        {
            headerLoadingLayout.setReleaseLabel(label);
        }
        if (null != footerLoadingLayout)
        {
            footerLoadingLayout.setReleaseLabel(label);
        }
    }

    @Override
    public void setPullLabel(final String pullLabel)
    {
        super.setPullLabel(pullLabel);

        if (null != headerLoadingLayout)
        {
            headerLoadingLayout.setPullLabel(pullLabel);
        }
        if (null != footerLoadingLayout)
        {
            footerLoadingLayout.setPullLabel(pullLabel);
        }
    }

    @Override
    public void setRefreshingLabel(final String refreshingLabel)
    {
        super.setRefreshingLabel(refreshingLabel);

        if (null != headerLoadingLayout)
        {
            headerLoadingLayout.setRefreshingLabel(refreshingLabel);
        }
        if (null != footerLoadingLayout)
        {
            footerLoadingLayout.setRefreshingLabel(refreshingLabel);
        }
    }

    protected final ListView createListView(final Context context, final AttributeSet attrs)
    {
        final ListView lv = new InternalListView(context, attrs);

        final int mode = getMode();

        String headerPullLabel = context.getString(ResourceIds.StringIds.pull_down_pull_label);
        String footerPullLabel = context.getString(ResourceIds.StringIds.pull_up_pull_label);
        String headerRefreshingLabel = context.getString(ResourceIds.StringIds.pull_down_refreshing_label);
        String footerRefreshingLabel = context.getString(ResourceIds.StringIds.pull_up_refreshing_label);
        String headerReleaseLabel = context.getString(ResourceIds.StringIds.pull_down_release_label);
        String footerReleaseLabel = context.getString(ResourceIds.StringIds.pull_up_release_label);

        // Create Loading Views ready for use later
        // Mode 1 pulls down (header), 2 pulls up (footer), 3 does both
        if (mode == 1 || mode == 3)
        {
            FrameLayout frame = new FrameLayout(context);
            headerLoadingLayout = new LoadingLayout(context, 1, headerReleaseLabel, headerPullLabel, headerRefreshingLabel);
            frame.addView(headerLoadingLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            headerLoadingLayout.setVisibility(View.GONE);
            // The header is added now, as a non-selectable row. The FrameLayout wrapper keeps the
            // list row present while the LoadingLayout inside it is GONE and takes no height.
            lv.addHeaderView(frame, null, false);
        }
        if (mode == 2 || mode == 3)
        {
            // The footer is only built here. InternalListView.setAdapter adds it to the list, so
            // it goes in before the adapter is set.
            footerContainer = new FrameLayout(context);
            footerLoadingLayout = new LoadingLayout(context, 2, footerReleaseLabel, footerPullLabel, footerRefreshingLabel);
            footerContainer.addView(footerLoadingLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            footerLoadingLayout.setVisibility(View.GONE);
        }

        // Gives the list the platform's standard list id.
        lv.setId(android.R.id.list);
        return lv;
    }

    @Override
    protected void onRefreshing(final boolean doScroll)
    {
        final ListAdapter adapter = ((ListView) refreshableView).getAdapter();

        // If there is no adapter or the list is empty, the header/footer
        // views won't show so we use the normal method.
        if (null == adapter || adapter.isEmpty())
        {
            super.onRefreshing(doScroll);
            return;
        }

        // The base class refreshes without scrolling. This method then swaps the visible loading
        // view and does its own scrolling.
        super.onRefreshing(false);

        final LoadingLayout origLoadingView;
        final LoadingLayout listViewLoadingView;
        final int selection;
        final int scrollToY;

        switch (getCurrentMode())
        {
            case 2:
                // We need to show the footer
                origLoadingView = getFooterLayout();
                listViewLoadingView = footerLoadingLayout;
                // getCount includes header and footer rows, so the last position is the footer
                // row.
                selection = ((ListView) refreshableView).getCount() - 1;
                // Example: scrollY 100 and header height 60 give 40 here for the footer; the
                // header branch gives 160. The shift is one header height, in opposite directions.
                scrollToY = getScrollY() - getHeaderHeight();
                break;

            default:
                // We need to show the header
                origLoadingView = getHeaderLayout();
                listViewLoadingView = headerLoadingLayout;
                selection = 0;
                scrollToY = getScrollY() + getHeaderHeight();
                break;
        }

        if (doScroll)
        {
            // Make sure the ListView is scrolled to show the loading
            // header/footer
            setHeaderScroll(scrollToY);
        }

        // Hide our original Loading View
        origLoadingView.setVisibility(View.INVISIBLE);
        // Show the ListView Loading View and set it to refresh.
        listViewLoadingView.setVisibility(View.VISIBLE);
        listViewLoadingView.showRefreshing();

        if (doScroll)
        {
            // Smooth scroll as normal
            ((ListView) refreshableView).setSelection(selection);
            // The list jumps to the first or last row so the in-list loading view is on screen.
            // Then the container animates back to a scroll of 0.
            smoothScrollTo(0);
        }
    }

    /**
     * Only valid when the mode includes pull-down, because getHeaderLoadingLayout() is otherwise
     * null. The text goes to both the in-list header and the base header layout.
     */
    public void setLastUpdatedLabel(final String label)
    {
        getHeaderLoadingLayout().setLastUpdatedLabel(label);
        getHeaderLayout().setLastUpdatedLabel(label);
    }

    @Override
    protected void onReset()
    {
        final ListAdapter adapter = ((ListView) refreshableView).getAdapter();

        // With no adapter or an empty list, we just use the super implementation
        if (null == adapter || adapter.isEmpty())
        {
            super.onReset();
            return;
        }

        final LoadingLayout originalLoadingLayout;
        final LoadingLayout listViewLoadingLayout;

        // Example: header height 60 gives +60 for pull-up and -60 for pull-down.
        int scrollToHeight = getHeaderHeight();
        final boolean selectionOnTop;

        switch (getCurrentMode())
        {
            case 2:
                originalLoadingLayout = getFooterLayout();
                listViewLoadingLayout = footerLoadingLayout;
                selectionOnTop = isReadyForPullUp();
                break;

            default:
                originalLoadingLayout = getHeaderLayout();
                listViewLoadingLayout = headerLoadingLayout;
                scrollToHeight *= -1;
                selectionOnTop = isReadyForPullDown();
                break;
        }

        // Show the Original HV
        originalLoadingLayout.setVisibility(View.VISIBLE);

        // The offset applies only when the list still sits at the edge being refreshed. If the
        // user has scrolled away, the in-list view is hidden with no scroll change.
        if (selectionOnTop)
        {
            setHeaderScroll(scrollToHeight);
        }

        // The base view is made visible and offset before this in-list view is hidden, so the
        // loading view swaps back in place.
        listViewLoadingLayout.setVisibility(View.GONE);

        super.onReset();
    }

    // Getters

    @Override
    protected int hasHeaderLayout()
    {
        // Returns 1 when the mode created the header layout, else 0.
        return headerLoadingLayout != null ? 1 : 0;
    }

    @Override
    protected int hasFooterLayout()
    {
        return footerLoadingLayout != null ? 1 : 0;
    }

    /**
     * Allows Derivative classes to get an instance of the ListView's Header
     * Loading Layout.
     *
     * @return LoadingLayout that is in the Header of the ListView.
     */
    public LoadingLayout getHeaderLoadingLayout()
    {
        return headerLoadingLayout;
    }

    /**
     * Allows Derivative classes to get an instance of the ListView's Footer
     * Loading Layout.
     *
     * @return LoadingLayout that is in the Footer of the ListView.
     */
    public LoadingLayout getFooterLoadingLayout()
    {
        return footerLoadingLayout;
    }

    /**
     * ListView which implements {@link EmptyViewHost} so that setting the
     * empty view goes through the pull-to-refresh container, and which adds
     * the footer loading view before the adapter is set.
     */
    class InternalListView
            extends ListView
            implements EmptyViewHost
    {
        public InternalListView(final Context context, final AttributeSet attrs)
        {
            super(context, attrs);
        }

        @Override
        public void setAdapter(final ListAdapter adapter)
        {
            // Adds the footer only when the mode created one, and only on the first call, even if
            // the adapter is null. It goes in before super.setAdapter so the footer row is
            // included in the list's adapter.
            if (!footerAdded && footerContainer != null)
            {
                addFooterView(footerContainer, null, false);
                footerAdded = true;
            }

            super.setAdapter(adapter);
        }

        @Override
        public void setEmptyView(final View emptyView)
        {
            // Sends empty views to the enclosing pull-to-refresh view rather than to the list.
            PullToRefreshListView.this.setEmptyView(emptyView);
        }

        @Override
        public void applyEmptyView(final View emptyView)
        {
            // The only path to ListView's own setEmptyView for this list.
            super.setEmptyView(emptyView);
        }

        @Override
        public ContextMenu.ContextMenuInfo getContextMenuInfo()
        {
            // Re-declared public so the enclosing view can delegate its getContextMenuInfo to it.
            return super.getContextMenuInfo();
        }
    }
}
