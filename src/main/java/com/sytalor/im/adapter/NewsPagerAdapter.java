/*
 * Feeds a ViewPager with one full-width cover image per news item, capped at the first five items,
 * and gives the page indicator one icon per page. Each page is a plain ImageView built on demand,
 * added to the container and returned as its own key, so isViewFromObject compares by identity.
 * Tapping a page opens the matching article through NewsClickListener.
 */
package com.sytalor.im.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sytalor.im.R;
import com.sytalor.im.model.NewsItemBean;
import com.sytalor.im.pageindicator.IndicatorIconProvider;
import com.sytalor.im.sdk.image3.ImageUtils;

import java.util.List;

public class NewsPagerAdapter extends PagerAdapter implements IndicatorIconProvider {

    private List<NewsItemBean> newsList;
    Activity activity;
    private int imageHeight;

    public NewsPagerAdapter(Activity activity,List<NewsItemBean> newsList){
        this.activity = activity;
        this.newsList = newsList;
        // Fixed page height in pixels; the width matches the pager.
        imageHeight = activity.getResources().getDimensionPixelSize(R.dimen.size_200dp);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final NewsItemBean newsItem = newsList.get(position);

        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight));

        container.addView(imageView);
        imageView.setOnClickListener(new NewsClickListener(this,newsItem));
        ImageUtils.showCachedImage(newsItem.getCoverUrl(),imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeViewInLayout((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
       return newsList.get(position).getTitle();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
        // changed news list is picked up.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Example: 8 items give 5 pages, 3 give 3, and a null list gives 0.
        return newsList == null ? 0 : (newsList.size() > 5 ? 5 : newsList.size());
    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.viewpager_indicator;
    }

    public int getIconCount() {
        // The indicator icon count follows the capped page count, so the dots match the pages.
        return getCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
