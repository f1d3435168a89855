package com.sytalor.im.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 发出的消息内容框. It styles its bubble as ChatInContentLayout does; the layout gives the bubble.
 */
public class ChatOutContentLayout extends ChatInContentLayout {

	public ChatOutContentLayout(Context context) {
		this(context, null);
	}

	public ChatOutContentLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChatOutContentLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
