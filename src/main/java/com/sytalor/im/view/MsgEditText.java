/*
 * Message input box that can append smileys as images. appendSmiley loads a drawable by resource
 * id and scales it to the smiley_item_size square read in every constructor. It then wraps the
 * smiley's text in an ImageSpan, so the text stays in the content but shows as the picture.
 */
package com.sytalor.im.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.sytalor.im.R;
import com.sytalor.im.sdk.image3.ImageUtils;

/**
 * @ClassName: MsgEditText
 * @Description: 消息输入的文本框
 */
public class MsgEditText extends EditText {

	private int smileySize;
	Context context;

	public MsgEditText(Context context) {
		super(context);
		this.context = context;
		smileySize = context.getResources().getDimensionPixelSize(
				R.dimen.smiley_item_size);
	}

	public MsgEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		smileySize = context.getResources().getDimensionPixelSize(
				R.dimen.smiley_item_size);
	}

	public MsgEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		smileySize = context.getResources().getDimensionPixelSize(
				R.dimen.smiley_item_size);
	}

	public void appendSmiley(int smileyId, String smiley) {
		Drawable drawable = context.getResources().getDrawable(smileyId);
		drawable = ImageUtils.scaleDrawable(drawable, smileySize, smileySize);
		final SpannableString spannable = new SpannableString(smiley);
		ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
		// The span covers the whole smiley text, so it renders as a single image.
		spannable.setSpan(imageSpan, 0, smiley.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// Appends at the end of the text, not at the cursor.
		append(spannable);
	}

}
