package com.sytalor.im.sdk.libwidget.pulltorefresh;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.sytalor.im.sdk.ResourceIds;
import com.sytalor.im.sdk.libwidget.pulltorefresh.internal.LoadingLayout;

/**
 * Vertical container holding a loading header, the refreshable view and a loading footer. The
 * header and footer sit outside the visible area (negative padding); pulling scrolls the
 * container so one of them comes into view. Modes: 1 pulls down (header), 2 pulls up (footer),
 * 3 does both.
 */
public abstract class PullToRefreshBase
        extends LinearLayout
{
    /**
     * Finger travel is divided by this, so the header moves at half the finger's speed.
     */
    static final float FRICTION = 2.0f;

    static final int SMOOTH_SCROLL_DURATION = 190;

    static final int STATE_RESET = 0;
    static final int STATE_PULL_TO_REFRESH = 1;
    static final int STATE_RELEASE_TO_REFRESH = 2;
    static final int STATE_REFRESHING = 3;

    private int touchSlop;
    private float initialMotionY;
    private float lastMotionX;
    private float lastMotionY;
    private boolean isBeingDragged = false;

    private int state = STATE_RESET;
    /**
     * Which sides may be pulled. Views built without a mode get both, so every loading view
     * exists and setMode can later switch between 1 and 3.
     */
    private int mode = 3;
    /**
     * The side of the refresh in progress (1 header, 2 footer).
     */
    private int currentMode = 1;
    private boolean pullEnabled = true;

    protected View refreshableView;

    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    private int headerHeight;

    private OnRefreshListener onRefreshListener;
    private SmoothScrollRunnable smoothScrollRunnable;

    public PullToRefreshBase(final Context context)
    {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(final Context context, final int mode)
    {
        super(context);
        this.mode = mode;
        init(context, null);
    }

    public PullToRefreshBase(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs)
    {
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // getMode() is already valid here; the subclass reads it to build its own loading views.
        refreshableView = createRefreshableView(context, attrs);
        addRefreshableView(context, refreshableView);

        headerLayout = new LoadingLayout(context, 1,
                context.getString(ResourceIds.StringIds.pull_down_release_label),
                context.getString(ResourceIds.StringIds.pull_down_pull_label),
                context.getString(ResourceIds.StringIds.pull_down_refreshing_label));
        footerLayout = new LoadingLayout(context, 2,
                context.getString(ResourceIds.StringIds.pull_up_release_label),
                context.getString(ResourceIds.StringIds.pull_up_pull_label),
                context.getString(ResourceIds.StringIds.pull_up_refreshing_label));

        // Both layouts inflate the same file, so one measurement gives the height of either.
        headerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerLayout.getMeasuredHeight();

        updateUIForMode();
    }

    /**
     * Builds the view that is pulled, a list for example.
     */
    protected abstract View createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the refreshable view shows its first row at the top, so a downward drag pulls
     * the header.
     */
    public abstract boolean isReadyForPullDown();

    /**
     * True when the refreshable view shows its last row at the bottom, so an upward drag pulls
     * the footer.
     */
    public abstract boolean isReadyForPullUp();

    /**
     * Puts the refreshable view between header and footer, taking all the height left.
     */
    protected void addRefreshableView(final Context context, final View refreshableView)
    {
        addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    /**
     * Adds the header and footer the mode asks for, and hides each one behind a negative padding
     * of its own height.
     */
    private void updateUIForMode()
    {
        if (this == headerLayout.getParent())
        {
            removeView(headerLayout);
        }
        if ((mode & 1) != 0)
        {
            addView(headerLayout, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (this == footerLayout.getParent())
        {
            removeView(footerLayout);
        }
        if ((mode & 2) != 0)
        {
            addView(footerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        setPadding(getPaddingLeft(), (mode & 1) != 0 ? -headerHeight : 0,
                getPaddingRight(), (mode & 2) != 0 ? -headerHeight : 0);

        // With both sides allowed, the side of the last refresh is kept.
        if (mode != 3)
        {
            currentMode = mode;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(final MotionEvent event)
    {
        if (!pullEnabled || state == STATE_REFRESHING)
        {
            return false;
        }

        final int action = event.getAction();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
        {
            isBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged)
        {
            return true;
        }

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = initialMotionY = event.getY();
                lastMotionX = event.getX();
                isBeingDragged = false;
                break;

            case MotionEvent.ACTION_MOVE:
                final float y = event.getY();
                final float dy = y - lastMotionY;
                final float yDiff = Math.abs(dy);
                final float xDiff = Math.abs(event.getX() - lastMotionX);

                // A mostly vertical move past the slop starts a pull, if the view is at the
                // matching edge. Otherwise the move stays with the refreshable view.
                if (yDiff > touchSlop && yDiff > xDiff)
                {
                    if ((mode & 1) != 0 && dy >= 1f && isReadyForPullDown())
                    {
                        lastMotionY = y;
                        isBeingDragged = true;
                        currentMode = 1;
                    }
                    else if ((mode & 2) != 0 && dy <= -1f && isReadyForPullUp())
                    {
                        lastMotionY = y;
                        isBeingDragged = true;
                        currentMode = 2;
                    }
                }
                break;
        }

        return isBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event)
    {
        if (!pullEnabled || state == STATE_REFRESHING)
        {
            return false;
        }

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Reached when the down lands outside the refreshable view, for example on the
                // empty view.
                if (event.getEdgeFlags() == 0 && isReadyForPull())
                {
                    lastMotionY = initialMotionY = event.getY();
                    lastMotionX = event.getX();
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (isBeingDragged)
                {
                    lastMotionY = event.getY();
                    pullEvent();
                    return true;
                }
                if (isReadyForPull())
                {
                    // A drag that began outside the refreshable view starts here.
                    final float dy = event.getY() - lastMotionY;
                    if (Math.abs(dy) > touchSlop)
                    {
                        if ((mode & 1) != 0 && dy > 0 && isReadyForPullDown())
                        {
                            isBeingDragged = true;
                            currentMode = 1;
                        }
                        else if ((mode & 2) != 0 && dy < 0 && isReadyForPullUp())
                        {
                            isBeingDragged = true;
                            currentMode = 2;
                        }
                    }
                    return true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isBeingDragged)
                {
                    isBeingDragged = false;
                    if (state == STATE_RELEASE_TO_REFRESH && null != onRefreshListener)
                    {
                        setRefreshingInternal(true);
                        onRefreshListener.onRefresh();
                    }
                    else
                    {
                        // Released before the threshold: the loading view slides back out.
                        state = STATE_RESET;
                        smoothScrollTo(0);
                    }
                    return true;
                }
                break;
        }

        return false;
    }

    private boolean isReadyForPull()
    {
        switch (mode)
        {
            case 1:
                return isReadyForPullDown();
            case 2:
                return isReadyForPullUp();
            case 3:
                return isReadyForPullUp() || isReadyForPullDown();
        }
        return false;
    }

    /**
     * Follows the finger and flips the loading view between "pull" and "release" once it is
     * pulled further than its own height.
     */
    private void pullEvent()
    {
        final int newHeight;
        if (currentMode == 2)
        {
            newHeight = Math.round(Math.max(initialMotionY - lastMotionY, 0) / FRICTION);
        }
        else
        {
            newHeight = Math.round(Math.min(initialMotionY - lastMotionY, 0) / FRICTION);
        }

        setHeaderScroll(newHeight);

        if (newHeight != 0)
        {
            final LoadingLayout layout = currentMode == 2 ? footerLayout : headerLayout;
            if (state != STATE_RELEASE_TO_REFRESH && headerHeight < Math.abs(newHeight))
            {
                state = STATE_RELEASE_TO_REFRESH;
                layout.pullToRelease();
            }
            else if (state != STATE_PULL_TO_REFRESH && headerHeight >= Math.abs(newHeight))
            {
                if (state == STATE_RELEASE_TO_REFRESH)
                {
                    layout.releaseToPull();
                }
                state = STATE_PULL_TO_REFRESH;
            }
        }
    }

    private void setRefreshingInternal(final boolean doScroll)
    {
        state = STATE_REFRESHING;
        onRefreshing(doScroll);
    }

    /**
     * Shows the loading view of the current side in its refreshing state; with doScroll it is
     * also scrolled into view.
     */
    protected void onRefreshing(final boolean doScroll)
    {
        if (currentMode == 2)
        {
            footerLayout.showRefreshing();
        }
        else
        {
            headerLayout.showRefreshing();
        }

        if (doScroll)
        {
            smoothScrollTo(currentMode == 2 ? headerHeight : -headerHeight);
        }
    }

    /**
     * Puts both loading views back in their idle state and scrolls them out of view.
     */
    protected void onReset()
    {
        state = STATE_RESET;
        isBeingDragged = false;
        headerLayout.reset();
        footerLayout.reset();
        smoothScrollTo(0);
    }

    /**
     * Starts a refresh of the current side (see setCurrentMode) as if the user had pulled it, and
     * then calls the listener. The call is posted so that the refreshable view has been laid out
     * at its new position when the listener looks at it.
     */
    public final void setRefreshing()
    {
        if (state != STATE_REFRESHING)
        {
            setRefreshingInternal(true);
            post(new RefreshNotifier());
        }
    }

    /**
     * Ends the refresh in progress; the loading view slides back out of view.
     */
    public final void onRefreshComplete()
    {
        if (state != STATE_RESET)
        {
            onReset();
        }
    }

    public final void setOnRefreshListener(final OnRefreshListener listener)
    {
        onRefreshListener = listener;
    }

    /**
     * false stops the view from starting new pulls; a refresh already running is not affected.
     */
    public final void setPullEnabled(final boolean enable)
    {
        pullEnabled = enable;
    }

    /**
     * Which sides may be pulled: 1 down, 2 up, 3 both.
     */
    public final void setMode(final int mode)
    {
        if (mode != this.mode)
        {
            this.mode = mode;
            updateUIForMode();
        }
    }

    /**
     * Which side the next setRefreshing() shows: 1 header, 2 footer.
     */
    public final void setCurrentMode(final int currentMode)
    {
        this.currentMode = currentMode;
    }

    public void setReleaseLabel(final String releaseLabel)
    {
        headerLayout.setReleaseLabel(releaseLabel);
        footerLayout.setReleaseLabel(releaseLabel);
    }

    public void setPullLabel(final String pullLabel)
    {
        headerLayout.setPullLabel(pullLabel);
        footerLayout.setPullLabel(pullLabel);
    }

    public void setRefreshingLabel(final String refreshingLabel)
    {
        headerLayout.setRefreshingLabel(refreshingLabel);
        footerLayout.setRefreshingLabel(refreshingLabel);
    }

    public final View getRefreshableView()
    {
        return refreshableView;
    }

    /**
     * 1 when the refreshable view holds a loading row of its own at the top, else 0.
     */
    protected int hasHeaderLayout()
    {
        return 0;
    }

    /**
     * 1 when the refreshable view holds a loading row of its own at the bottom, else 0.
     */
    protected int hasFooterLayout()
    {
        return 0;
    }

    protected final int getHeaderHeight()
    {
        return headerHeight;
    }

    protected final LoadingLayout getHeaderLayout()
    {
        return headerLayout;
    }

    protected final LoadingLayout getFooterLayout()
    {
        return footerLayout;
    }

    protected final int getMode()
    {
        return mode;
    }

    protected final int getCurrentMode()
    {
        return currentMode;
    }

    /**
     * Negative values show the header, positive values the footer.
     */
    protected final void setHeaderScroll(final int y)
    {
        scrollTo(0, y);
    }

    protected final void smoothScrollTo(final int y)
    {
        if (null != smoothScrollRunnable)
        {
            smoothScrollRunnable.stop();
            smoothScrollRunnable = null;
        }

        if (getScrollY() != y)
        {
            smoothScrollRunnable = new SmoothScrollRunnable(getScrollY(), y);
            post(smoothScrollRunnable);
        }
    }

    /**
     * Called when the user releases a pulled loading view, or after setRefreshing().
     */
    public static interface OnRefreshListener
    {
        public void onRefresh();
    }

    /**
     * Calls the listener of a refresh started by setRefreshing(), unless it already ended.
     */
    final class RefreshNotifier
            implements Runnable
    {
        @Override
        public void run()
        {
            // Waits for the layout onRefreshing asked for (the list jumping to its first row), so
            // the listener sees the view where it now is.
            if (refreshableView.isLayoutRequested() && refreshableView.isShown())
            {
                postDelayed(this, 16);
                return;
            }
            if (state == STATE_REFRESHING && null != onRefreshListener)
            {
                onRefreshListener.onRefresh();
            }
        }
    }

    /**
     * Moves the scroll position from one value to another over SMOOTH_SCROLL_DURATION, one step
     * per frame.
     */
    final class SmoothScrollRunnable
            implements Runnable
    {
        private final Interpolator interpolator = new DecelerateInterpolator();
        private final int scrollFromY;
        private final int scrollToY;
        private long startTime = -1;
        private boolean running = true;

        SmoothScrollRunnable(final int fromY, final int toY)
        {
            scrollFromY = fromY;
            scrollToY = toY;
        }

        @Override
        public void run()
        {
            if (startTime == -1)
            {
                startTime = SystemClock.uptimeMillis();
            }

            final float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) SMOOTH_SCROLL_DURATION);
            setHeaderScroll(scrollFromY + Math.round((scrollToY - scrollFromY) * interpolator.getInterpolation(t)));

            if (running && t < 1f)
            {
                postDelayed(this, 16);
            }
        }

        void stop()
        {
            running = false;
            removeCallbacks(this);
        }
    }
}
