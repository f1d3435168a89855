package com.sytalor.im.pageindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * A row of icons, one per page, under a ViewPager. The icon of the current page is selected, so
 * a selector drawable shows it highlighted. The pager's adapter must implement
 * IndicatorIconProvider.
 */
public class IconPageIndicator extends HorizontalScrollView implements PagerIndicator {
    /**
     * Space, in dp, on each side of an icon.
     */
    private static final int ICON_PADDING_DP = 3;

    private final DividerLinearLayout iconsLayout;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private Runnable iconSelector;
    private int selectedIndex;

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);

        // 0: no style, so no dividers are drawn between the icons.
        iconsLayout = new DividerLinearLayout(context, 0);
        // Centred while the icons are narrower than the indicator.
        addView(iconsLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Scrolls so that the icon at the position is centred. It is posted, as the icons may not
     * have been laid out yet.
     */
    private void animateToIcon(final int position) {
        final View iconView = iconsLayout.getChildAt(position);
        if (iconSelector != null) {
            removeCallbacks(iconSelector);
        }
        iconSelector = new IconScrollRunnable(iconView);
        post(iconSelector);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (iconSelector != null) {
            // Re-post in case we were detached before it ran.
            post(iconSelector);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (iconSelector != null) {
            removeCallbacks(iconSelector);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectPage(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        selectPage(initialPosition);
    }

    /**
     * Builds one icon per page from the adapter's IndicatorIconProvider, then selects the current
     * page again (the last one if the count has shrunk below it).
     */
    @Override
    public void notifyDataChanged() {
        iconsLayout.removeAllViews();
        IndicatorIconProvider iconProvider = (IndicatorIconProvider) viewPager.getAdapter();
        int count = iconProvider.getCount();
        int padding = (int) (ICON_PADDING_DP * getResources().getDisplayMetrics().density + 0.5f);
        for (int i = 0; i < count; i++) {
            ImageView view = new ImageView(getContext());
            view.setPadding(padding, 0, padding, 0);
            view.setImageResource(iconProvider.getIconResId(i));
            iconsLayout.addView(view);
        }
        if (selectedIndex >= count) {
            selectedIndex = count - 1;
        }
        if (selectedIndex >= 0) {
            selectPage(selectedIndex);
        }
        requestLayout();
    }

    @Override
    public void selectPage(int item) {
        viewPager.setCurrentItem(item);
        selectedIndex = item;

        int tabCount = iconsLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = iconsLayout.getChildAt(i);
            boolean isSelected = (i == item);
            child.setSelected(isSelected);
            if (isSelected) {
                animateToIcon(item);
            }
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Smooth-scrolls the indicator so that one icon sits in its middle.
     */
    class IconScrollRunnable implements Runnable {
        final View iconView;

        IconScrollRunnable(View iconView) {
            this.iconView = iconView;
        }

        @Override
        public void run() {
            int scrollPos = iconView.getLeft() - (getWidth() - iconView.getWidth()) / 2;
            smoothScrollTo(scrollPos, 0);
            iconSelector = null;
        }
    }
}
