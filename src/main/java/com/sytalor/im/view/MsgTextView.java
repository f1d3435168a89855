/*
 * Shows message text with smiley codes drawn as images. setSmileyText finds each bracketed token
 * and asks ImageSizeUtil for its drawable id. It scales the drawable to the smiley_item_size
 * square and covers the token with an ImageSpan; tokens whose id is 0 stay plain text.
 */
package com.sytalor.im.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: MsgTextView
 * @Description: 消息内容的文本框
 */
public class MsgTextView extends TextView {

	int smileySize;
	Context context;

	public MsgTextView(Context context) {
		super(context);
		this.context = context;
		smileySize = context.getResources().getDimensionPixelSize(
				R.dimen.smiley_item_size);
	}

	public MsgTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		smileySize = context.getResources().getDimensionPixelSize(
				R.dimen.smiley_item_size);
	}

	public MsgTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		smileySize = context.getResources().getDimensionPixelSize(
				R.dimen.smiley_item_size);
	}

	public void setSmileyText(String text) {
		// Null becomes an empty string, so the span and matcher below get valid input.
		if (text == null || text.length() == 0) {// 文本为空
			text = "";
		}
		SpannableString spannable = new SpannableString(text);
		// The lazy .*? stops at the first ']', so "[a][b]" yields two tokens, not one.
		String pattern = "(\\[.*?\\])";
		Pattern smileyPattern = Pattern.compile(pattern);
		Matcher matcher = smileyPattern.matcher(spannable.toString());
		while (matcher.find()) {
			String smiley = matcher.group(1);
			int smileyId = 0;
			// An id of 0 means no smiley for this token, so it is left as text.
			if ((smileyId = ImageSizeUtil.getSmileyResId(context, smiley)) == 0)
				continue;
			int start = matcher.start();
			// This equals matcher.end(), since the group spans the whole match.
			int end = start + smiley.length();
			Drawable drawable = context.getResources()
					.getDrawable(smileyId);
			drawable = ImageUtils.scaleDrawable(drawable, smileySize,
					smileySize);
			ImageSpan imageSpan = new ImageSpan(drawable,
					ImageSpan.ALIGN_BOTTOM);
			spannable.setSpan(imageSpan, start, end,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		this.setText(spannable);
	}

}
