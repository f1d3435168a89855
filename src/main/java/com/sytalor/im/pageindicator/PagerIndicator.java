package com.sytalor.im.pageindicator;

import android.support.v4.view.ViewPager;

/**
 * A PagerIndicator is responsible to show an indicator to the
 * next/previously selected ViewPager item.
 * It needs to be notified about page scroll events in order
 * to show that.
 *
 */
public interface PagerIndicator extends ViewPager.OnPageChangeListener{

    /**
     * Bind the indicator to a ViewPager.
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager at the given initial position.
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>Set the current page of both the ViewPager and indicator.</p>
     */
    void selectPage(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * 数据源改变导致viewPager显示的页面列表变化时调用, 来更新tab的文本和数量
     */
    void notifyDataChanged();

}
