/*
 * Pages the smiley set in a ViewPager. Each of the 5 pages is a 7-column GridView backed by a
 * SmileyAdapter for a 20-index slice, with an OffsetItemClickListener given the same range and
 * this adapter. It also supplies the page indicator with one icon per page. setListener stores the
 * selection callback on this adapter.
 */
package com.sytalor.im.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;

import com.sytalor.im.R;
import com.sytalor.im.pageindicator.IndicatorIconProvider;

public class SmileyPagerAdapter extends PagerAdapter implements
        IndicatorIconProvider {
    private Context context;

    /**
     * Pixel size of 23dp, used as the vertical gap between grid rows.
     */
    int spacing;
    OnItemSelectListener listener;

    public interface OnItemSelectListener {
        public void onSmileySelected(int id);
    }

    public SmileyPagerAdapter(Context context) {
        this.context = context;
        this.spacing = context.getResources().getDimensionPixelSize(R.dimen.size_23dp);
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView grid = new GridView(context);
        grid.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setVerticalSpacing(this.spacing);
        // Seven columns fit the 21 cells of a full page in exactly 3 rows.
        grid.setNumColumns(7);
        // 20 smileys per page, the last index is 99
        int startIndex = position * 20;
        // Page position 2 covers 40 to 59. With 5 pages the last page is 80 to 99, so the clamp
        // shortens none of those 5 pages.
        int endIndex = startIndex + 19;
        if (endIndex >= 99) {
            endIndex = 99;
        }
        grid.setOnItemClickListener(new OffsetItemClickListener(this, startIndex, endIndex));
        grid.setAdapter(new SmileyAdapter(context, startIndex, endIndex));
        // The grid itself is returned as the page key, which isViewFromObject compares by identity
        // and destroyItem removes from the container.
        container.addView(grid, 0);
        return grid;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * POSITION_NONE makes ViewPager destroy and recreate every page on notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.viewpager_indicator;
    }

    /**
     * Mirrors getCount so the indicator shows one icon per page.
     */
    public int getIndicatorCount() {
        return this.getCount();
    }
}
