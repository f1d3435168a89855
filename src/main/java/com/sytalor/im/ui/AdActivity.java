/*
 * Shows a three-page welcome pager, each page an image with a title and subtitle, above login,
 * register and privacy controls. The pager's adapter reads the page count from the image array and
 * indexes the title and subtitle arrays at the same position, so the three arrays must stay the
 * same length. An icon indicator bound to the pager reports page changes back to this activity,
 * whose listener methods do nothing. A back press skips the default finish and calls
 * exitAllActivities instead.
 */
package com.sytalor.im.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.pageindicator.IconPageIndicator;
import com.sytalor.im.pageindicator.IndicatorIconProvider;
import com.sytalor.im.util.ActivityStackHelper;

import java.util.HashMap;
import java.util.Map;

public class AdActivity
        extends BaseActivity
        implements ViewPager.OnPageChangeListener
{
    private LayoutInflater layoutInflater;

    private ViewPager viewPager;
    private IconPageIndicator pageIndicator;

    private int[] imageResIds;
    private String[] titles;
    private String[] subtitles;
    private boolean onlyToSee;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ad_activity);
        layoutInflater = getLayoutInflater();

        onlyToSee = getIntent().getBooleanExtra("onlyToSee", false);

        viewPager = (ViewPager) findViewById(R.id.slide_pager);
        viewPager.setVisibility(View.VISIBLE);
        pageIndicator = (IconPageIndicator) findViewById(R.id.indicator);
        pageIndicator.setOnPageChangeListener(this);

        // Parallel arrays: the page at position i takes its image, title and subtitle from index
        // i, and getCount follows imageResIds, so an image array longer than the text arrays would
        // fail with an index error on titles or subtitles.
        imageResIds = new int[]{
                R.drawable.start_one,
                R.drawable.start_two,
                R.drawable.start_three
        };

        titles = new String[]{
                getString(R.string.ad_title_1),
                getString(R.string.ad_title_2),
                getString(R.string.ad_title_3)
        };

        subtitles = new String[]{
                getString(R.string.ad_title_sub_1),
                getString(R.string.ad_title_sub_2),
                getString(R.string.ad_title_sub_3)
        };

        TextView privacy = (TextView) findViewById(R.id.privacy);

        Button loginNowBtn = (Button) findViewById(R.id.login);
        Button registerBtn = (Button) findViewById(R.id.register);

        //login
        loginNowBtn.setOnClickListener(new AdActivityClickListener(this));
        //register
        registerBtn.setOnClickListener(new AdRegisterClickListener(this));
        //privacy
        privacy.setOnClickListener(new PrivacyPolicyClickListener(this));

        viewPager.setAdapter(new AdPagerAdapter());
        pageIndicator.setViewPager(viewPager, 0);

        com.umeng.analytics.MobclickAgent.updateOnlineConfig(this);
        ActivityStackHelper.getInstance().addActivity(this);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with the onPause call below, so Umeng analytics gets each period in which this
        // activity is in the foreground.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is not called, so the default finish of this one activity does not
        // happen; exitAllActivities from the base class handles back instead.
        exitAllActivities();
    }

    /**
     * Builds pages on demand and caches each attached page view by position; as icon provider it
     * gives every page the same indicator drawable.
     */
    class AdPagerAdapter
            extends PagerAdapter
            implements IndicatorIconProvider
    {
        /**
         * 以position为key，缓存每一页的View
         */
        private Map<Integer, View> viewsByPosition = new HashMap<>();

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // A fresh page view and its child lookups are made on every call, but they are used
            // only when the position has no cached view.
            View v = layoutInflater.inflate(R.layout.ad_item, null);

            ImageView background = (ImageView) v.findViewById(R.id.bg2_imageView);
            TextView title = (TextView) v.findViewById(R.id.title);
            TextView titleSub = (TextView) v.findViewById(R.id.title_sub);

            // destroyItem() removes a view from the container and from this cache together, so a cached view
            // is still attached and must not be added again.
            if (viewsByPosition.containsKey(position))
            {
                v = viewsByPosition.get(position);
            }
            else
            {
                // The position indexes all three arrays; for example, position 1 shows start_two
                // with ad_title_2 and ad_title_sub_2.
                background.setImageResource(imageResIds[position]);
                title.setText(titles[position]);
                titleSub.setText(subtitles[position]);

                container.addView(v);
                viewsByPosition.put(position, v);
            }

            return v;
        }

        // Removes the page view at the given position
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removing the view from both the container and the cache keeps them in step, so the
            // next instantiateItem for this position builds and attaches a new view.
            container.removeView((View) object);
            viewsByPosition.remove(position);
        }

        @Override
        public int getIconResId(int pos)
        {
            return R.drawable.viewpager_ad_indicator;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes the pager treat every page as gone after notifyDataSetChanged,
            // so all pages are destroyed and built again through instantiateItem.
            return POSITION_NONE;
        }

        @Override
        public int getCount()
        {
            return imageResIds == null ? 0 : imageResIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            // instantiateItem returns the page view itself as the key object, so a test for the
            // same object is enough.
            return view == o;
        }

        public int getIconCount()
        {
            // One indicator icon per page, which is 3 with the three images above.
            return getCount();
        }
    }
}
