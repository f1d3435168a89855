package com.sytalor.im.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.sytalor.im.db.ImDao;

/**
 * 可点击文本
 */
public class LinkClickableSpan extends ClickableSpan {
  private int color;
  private String url;

  public LinkClickableSpan(int color, String url) {
    this.color = color;
    this.url = url;
  }

  @Override
  public void updateDrawState(TextPaint tp) {
    // Sets only the color and skips super, so the link is drawn without an underline.
    tp.setColor(color);
  }

  @Override
  public void onClick(View view) {
    Context context = view.getContext();
    if (!TextUtils.isEmpty(url) && url.startsWith("jzh://")) {
      String path = url.substring("jzh://".length());
      String[] parts = path.split("/");
      if (parts.length==2 && "1".equals(parts[0])) {
        ActivityNavigator.openClassStateOldFromContext(context, ImDao.getClassInfo(parts[1]));
      }
    } else {
      ActivityNavigator.openDetailWebView((Activity)context, url);
    }
  }
}
