/*
 * Lists news items in a ListView. An optional extra view takes position 0 ahead of them, so every
 * news position shifts by one while it is set. Each news row shows a title cut to 16 characters,
 * an optional cover sized 5:7 against an 80dp width, a source and a relative date, and colours the
 * title by read state. Tapping a row's content opens the article, marks it read and recolours the
 * title at once. No row is enabled in the list, so clicks go only through the listeners set on
 * each row.
 */
package com.sytalor.im.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.model.NewsItemBean;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.DateUtils;

import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter {
	private ArrayList<NewsItemBean> newsItems;
	private LayoutInflater inflater;
	private View footerView;
	private Activity activity;
	/**
	 * Cover width in pixels from the 80dp dimension; the height is always 5 * imageSize / 7 in
	 * integer math, e.g. 240 gives 171.
	 */
	private int imageSize;
	private String imageParams;

	public NewsListAdapter(Activity activity, ArrayList<NewsItemBean> newsItems) {
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.newsItems = newsItems;
		
		imageSize = activity.getResources().getDimensionPixelSize(R.dimen.size_80dp);
		imageParams = ImageSizeUtil.getImageParam(imageSize, 5 * imageSize / 7);
	}

	/**
	 * The view becomes the row at position 0; setting or clearing it shifts every news position by
	 * one.
	 */
	public void setFooterView(View v) {
		footerView = v;
	}

	/**
	 * Appends to the same list that getNewsItems returns, then refreshes the rows.
	 */
	public void addNewsItems(ArrayList<NewsItemBean> moreItems) {
		newsItems.addAll(moreItems);
		notifyDataSetChanged();
	}

	public int getCount() {
		int itemCount = footerView != null ? 1 : 0;
		if (newsItems != null) {
			itemCount += newsItems.size();
		}

		return itemCount;
	}

	/**
	 * With the extra view set, position 0 is that view and position i maps to news item i - 1
	 * (position 3 gives item 2); without it, positions map directly.
	 */
	public Object getItem(int i) {
		int offset = footerView != null ? 1 : 0;
		if (offset == 1) {
			if (i == 0)
				return footerView;
			else
				return newsItems.get(i - 1);
		}
		return newsItems.get(i - offset);
	}

	public long getItemId(int i) {
		return i;
	}

	public ArrayList<NewsItemBean> getNewsItems() {
		return newsItems;
	}

	/**
	 * No row is enabled, so the list itself does not treat rows as clickable; taps reach the
	 * listener on each row's content layout.
	 */
	public boolean isEnabled(int position) {
		return false;
	}

	public View getView(int i, View view, ViewGroup viewGroup) {
		return NewsItemHolder.bindView(NewsListAdapter.this, i, view, viewGroup);
	}

	/**
	 * ArrayList.remove drops only the first entry equal to the given item.
	 */
	void removeNewsItem(NewsItemBean newsItemBean) {
		newsItems.remove(newsItemBean);
		notifyDataSetChanged();
	}

	static class NewsItemHolder {
		private View rootView;
		private View contentLayout;
		private TextView titleView;
		private ImageView coverView;
		private TextView sourceView;
		private TextView dateView;

		public NewsItemHolder(NewsListAdapter adapter, ViewGroup root) {
			rootView = adapter.inflater.inflate(R.layout.discovery_news_item, root, false);
			contentLayout = rootView.findViewById(R.id.newsItem_layout);
			titleView = (TextView) rootView.findViewById(R.id.title_textView);
			coverView = (ImageView) rootView.findViewById(R.id.right_imageView);
			sourceView = (TextView) rootView.findViewById(R.id.channel_textView);
			dateView = (TextView) rootView.findViewById(R.id.date_textView);

			rootView.setTag(this);
		}

		public static View bindView(NewsListAdapter adapter, int i, View convertView, ViewGroup parent) {
			int offset = adapter.footerView != null ? 1 : 0;
			// Position 0 returns the extra view itself, with no holder, whenever one is set.
			if (offset == 1 && i == 0) {
				return adapter.footerView;
			}

			NewsItemHolder holder;
			if (convertView == null) {
				holder = new NewsItemHolder(adapter, parent);
			} else {
				holder = (NewsItemHolder) convertView.getTag();
			}
			// A recycled view that carries no holder in its tag gets a freshly inflated row
			// instead.
			if (holder == null) {
				holder = new NewsItemHolder(adapter, parent);
			}
			
			NewsItemBean newsItem = (NewsItemBean) adapter.getItem(i);
			String title = newsItem.getTitle();
			if(!TextUtils.isEmpty(title)) {
				holder.titleView.setVisibility(View.VISIBLE);
				// Titles over 16 characters keep their first 16 plus "...", e.g. a 20-character
				// title becomes 19 characters.
				if(title.length() > 16) {
					title = title.substring(0, 16) + "...";
				}
				holder.titleView.setText(title);
			} else {
				holder.titleView.setVisibility(View.GONE);
			}
			
			if(newsItem.isReaded()) {
				holder.titleView.setTextColor(adapter.activity.getResources().getColor(R.color.discovery_newstitle_readed_color));
			} else {
				holder.titleView.setTextColor(adapter.activity.getResources().getColor(R.color.discovery_newstitle_color));
			}
			String coverUrl = newsItem.getCoverUrl();
			// The cover is hidden when the URL is empty or is the text "null" in any letter case;
			// otherwise the image view is sized to imageSize by 5/7 of it before the image loads.
			if(!TextUtils.isEmpty(coverUrl) && ! "null".equals(coverUrl.toLowerCase())) {
				ViewGroup.LayoutParams params = holder.coverView.getLayoutParams();
				params.width = adapter.imageSize;
				params.height = 5 * adapter.imageSize / 7;
				holder.coverView.setLayoutParams(params);
				holder.coverView.setVisibility(View.VISIBLE);
				
				ImageUtils.showImageWithSize(coverUrl + adapter.imageParams, holder.coverView, adapter.imageSize, 5 * adapter.imageSize / 7, R.drawable.img_fx_01);
			} else{
				holder.coverView.setVisibility(View.GONE);
			}
	
			String source = newsItem.getSourceName();
			if(!TextUtils.isEmpty(source)) {
				holder.sourceView.setVisibility(View.VISIBLE);
				holder.sourceView.setText(source);
			} else {
				holder.sourceView.setVisibility(View.GONE);
			}
			
			String date = newsItem.getCreationDate();
			if(! TextUtils.isEmpty(date)) {
				// The creation date must be a whole number once trimmed; otherwise Long.valueOf
				// throws NumberFormatException.
				date = DateUtils.formatRelativeTime(Long.valueOf(date.trim()));
				holder.dateView.setVisibility(View.VISIBLE);
				holder.dateView.setText(date);
			} else {
				holder.dateView.setVisibility(View.GONE);
			}
			
			// A new listener replaces the old one on every bind, so a recycled row always points
			// at the item it now shows.
			holder.contentLayout.setOnClickListener(new NewsItemClickListener(newsItem, adapter.activity,holder.titleView));
			return holder.rootView;
		}
	
		static class NewsItemClickListener implements View.OnClickListener {
			NewsItemBean newsItem;
			Activity activity;
			private TextView titleView;
	
			public NewsItemClickListener(NewsItemBean newsItem, Activity activity,TextView titleView) {
				this.newsItem = newsItem;
				this.activity = activity;
				this.titleView = titleView;
			}
	
			@Override
			public void onClick(View v) {
				// Only items with a link react. The title is recoloured directly, because the read
				// flag alone would show only after the row is rebound.
				if (!TextUtils.isEmpty(newsItem.getLinkUrl())) {
					ActivityNavigator.openArticleWithBack(activity, newsItem, "发现");
					
					newsItem.setReaded(true);//记录新闻已经阅读
					titleView.setTextColor(activity.getResources().getColor(R.color.discovery_newstitle_readed_color));
				}
			}
		}
	}
}
