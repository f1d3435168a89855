/*
 * Draws a vertical index of an up arrow plus A to Z and reports the letter under the finger to a
 * LetterChangeListener. dispatchTouchEvent maps the touch y to a slot, updates the highlight and
 * redraws, shading the bar while the finger is down. A TextView centered in the window through the
 * WindowManager serves as a tip; showLetter shows it and schedules it to hide after 1.5 s. The tip
 * is added at construction or on attach and removed on detach.
 */
package com.sytalor.im.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.sytalor.im.R;

/**
 * @ClassName: LetterListView
 * @Description: 字母列表
 */
public class LetterListView extends View {
	private WindowManager windowManager;
	private LetterChangeListener listener;// 字母索引变化事件监听器
	/**
	 * Index of the highlighted letter, where -1 means none; set on down and move, reset on up.
	 */
	private int selectedIndex = -1;
	private boolean touching = false;
	private Paint paint = new Paint();
	TextView tipView;
	private String[] letters = { "↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K" ,"L","M","N","O","P","Q","R",
            "S","T", "U", "V", "W", "X", "Y", "Z"};
	private WindowManager.LayoutParams layoutParams;
	private Runnable hideRunnable;
	private int leftOffset;

	public LetterListView(Context context) {
		this(context, null);
	}

	public LetterListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTipView(context);
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		int size = context.getResources().getDimensionPixelSize(R.dimen.size_80dp);
		tipView.setLayoutParams(new android.view.ViewGroup.LayoutParams(size,
				size));
		// The tip window can take neither focus nor touches, so it never intercepts input meant
		// for the app beneath it.
		layoutParams = new WindowManager.LayoutParams(size, size,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		layoutParams.gravity = Gravity.CENTER;
		windowManager.addView(tipView, layoutParams);
		leftOffset = 20;
	}

	private void initTipView(Context context) {
		tipView = new TextView(context);
		Resources res = context.getResources();
		tipView.setBackgroundResource(android.R.color.darker_gray);
		tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_size_50sp));
		tipView.setTextColor(res.getColor(R.color.color_3399ff));
		tipView.setGravity(Gravity.CENTER);
		tipView.setVisibility(View.GONE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (touching) {
			paint.setColor(0x40000000);
			canvas.drawRect(leftOffset, 0, getWidth(), getHeight(), paint);
		}
		int height = getHeight();// 获取对应高度
		int width = getWidth();// 获取对应宽度
		// One spare slot is kept: the 27 letters share height / 28, so 560 px gives 20 px per
		// letter.
		int singleHeight = height / (letters.length + 1);// 获取每一个字母的高度
		for (int i = 0; i < letters.length; i++) {
			// 设置字号的大小
			paint.setColor(Color.GRAY);
			paint.setAntiAlias(true);
			paint.setTextSize(30);
			// 选中的状态
			if (selectedIndex == i) {
				paint.setColor(0xff3399ff);
				paint.setFakeBoldText(true);
			}
			// 计算每一个字母的x坐标和y坐标
			float x = width / 2 - paint.measureText(letters[i]) / 2 + leftOffset / 2;
			// The baseline of letter i is one slot below its top plus 13 px; with 20 px slots, "A"
			// (i = 1) sits at 53.
			float y = singleHeight * i + singleHeight + 13;
			canvas.drawText(letters[i], x, y, paint);
			paint.reset();// 重置画笔
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int singleHeight = getHeight() / (letters.length + 1);// 获取每一个字母的高度
		// Shifting up by half a slot before dividing: with 20 px slots, a touch at y 45 gives 35 /
		// 20 = index 1, which is "A".
		float y = event.getY() - singleHeight / 2;// 点击y坐标,使图行居中
		int oldIndex = this.selectedIndex;
		LetterChangeListener listener = this.listener;
		int index = (int) (y / singleHeight);// 点击位置对应的字母索引

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			// Fires only when the slot changes and lies in range; without a listener the highlight
			// is not updated either.
			if (oldIndex != index && listener != null) {
				if (index >= 0 && index < letters.length) {
					listener.onLetterChanged(letters[index]);
					selectedIndex = index;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (oldIndex != index && listener != null) {
				if (index >= 0 && index < letters.length) {
					listener.onLetterChanged(letters[index]);
					selectedIndex = index;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			selectedIndex = -1;
			invalidate();
			break;
		}
		// Always consumes the event, so the view keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * @ClassName: LetterChangeListener
	 * @Description:字母索引变化事件传递
	 */
	public interface LetterChangeListener {
		/**
		 * @Title: onLetterChanged
		 * @Description: 字母索引变化
		 * @param letter
		 *            新的字母索引
		 */
		public void onLetterChanged(String letter);
	}

	public void setOnLetterChangeListener(LetterChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Adds the tip back after a detach removed it; the parent check prevents a second add.
		if (tipView.getParent() == null) {
			windowManager.addView(tipView, layoutParams);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (tipView.getParent() != null) {
			windowManager.removeViewImmediate(tipView);
		}
	}

	public void showLetter(String letter) {
		if (!TextUtils.isEmpty(letter)) {
			tipView.setText(letter);
			// Cancelling the pending hide makes each call restart the 1.5 s delay, so the tip
			// stays up while letters keep arriving. Null or empty letters are ignored.
			tipView.removeCallbacks(hideRunnable);
			tipView.setVisibility(View.VISIBLE);
			hideRunnable = new HideLetterRunnable(this);
			tipView.postDelayed(hideRunnable, 1500);
		}
	}
}
