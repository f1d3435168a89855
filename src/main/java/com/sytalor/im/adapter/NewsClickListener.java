/*
 * A click on a news page image opens that item's article through
 * ActivityNavigator.openArticleWithBack, using the pager adapter's activity and an empty string as
 * the last argument.
 */
package com.sytalor.im.adapter;

import android.view.View;

import com.sytalor.im.model.NewsItemBean;
import com.sytalor.im.util.ActivityNavigator;

class NewsClickListener implements View.OnClickListener{
    final NewsPagerAdapter adapter;
    final NewsItemBean newsItem;
    NewsClickListener(NewsPagerAdapter adapter,NewsItemBean newsItem){
        this.adapter = adapter;
        this.newsItem = newsItem;
    }

    @Override
    public void onClick(View v) {
        ActivityNavigator.openArticleWithBack(adapter.activity, newsItem,"");
    }
}
