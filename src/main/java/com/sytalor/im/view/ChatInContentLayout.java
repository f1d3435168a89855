package com.sytalor.im.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 收到的消息内容框. The bubble background and padding come from the layout; a video message is shown
 * without them, and the next text, image or sound message gets them back.
 */
public class ChatInContentLayout extends RelativeLayout {

	private Drawable bubbleBackground;
	private int bubblePaddingLeft;
	private int bubblePaddingTop;
	private int bubblePaddingRight;
	private int bubblePaddingBottom;

	public ChatInContentLayout(Context context) {
		this(context, null);
	}

	public ChatInContentLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChatInContentLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		bubbleBackground = getBackground();
		bubblePaddingLeft = getPaddingLeft();
		bubblePaddingTop = getPaddingTop();
		bubblePaddingRight = getPaddingRight();
		bubblePaddingBottom = getPaddingBottom();
	}

	/**
	 * The bubble, for text, image and sound messages.
	 */
	public void applyDefaultStyle() {
		// The background goes first: a nine-patch sets its own padding, which is then replaced.
		setBackgroundDrawable(bubbleBackground);
		setPadding(bubblePaddingLeft, bubblePaddingTop, bubblePaddingRight, bubblePaddingBottom);
	}

	/**
	 * No bubble and no padding, so a video thumbnail fills the frame.
	 */
	public void applyMediaStyle() {
		setBackgroundDrawable(null);
		setPadding(0, 0, 0, 0);
	}
}
