package com.sytalor.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sytalor.im.R;
import com.sytalor.im.sdk.base.BitmapCache;
import com.sytalor.im.sdk.image.BitmapHandler;
import com.sytalor.im.sdk.image.StaticImageLoader;

/**
 * 讨论室头像: up to four member avatars in a grid (one, two side by side, or two rows). With no
 * avatar the default room icon is shown.
 */
public class ChatRoomImageView extends ImageView {

	private static final int MAX_AVATARS = 4;

	/**
	 * Member avatar urls now shown, one per cell; null when the default icon is shown.
	 */
	String[] urls;
	/**
	 * Loaded avatar of each cell; a cell without one shows the person placeholder.
	 */
	Bitmap[] bitmaps;
	private Drawable placeholder;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Rect srcRect = new Rect();
	private final RectF cellRect = new RectF();
	private final int gap;

	public ChatRoomImageView(Context context) {
		this(context, null);
	}

	public ChatRoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 1dp between the cells.
		gap = Math.max(1, (int) getResources().getDisplayMetrics().density);
	}

	/**
	 * Shows the first avatars of the list. Each is taken from the memory cache, or loaded, after
	 * which its cell is redrawn.
	 */
	public void setAvatars(String[] avatars) {
		int count = avatars == null ? 0 : Math.min(avatars.length, MAX_AVATARS);
		if (count == 0) {
			urls = null;
			bitmaps = null;
			setImageResource(R.drawable.icon_chat_room_avatar);
			return;
		}
		setImageDrawable(null);
		urls = new String[count];
		bitmaps = new Bitmap[count];
		// Before the first layout the width is unknown, and the avatars load at full size.
		int cellSize = getWidth() > 0 ? getWidth() / 2 : -1;
		for (int i = 0; i < count; i++) {
			String url = avatars[i];
			urls[i] = url;
			if (url == null || url.length() == 0) {
				continue;
			}
			Bitmap cached = BitmapCache.getInstance().getMemoryBitmap(url);
			if (cached != null) {
				bitmaps[i] = cached;
			} else {
				StaticImageLoader.loadResized(url, new AvatarCellHandler(this, url, i), cellSize, cellSize);
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (urls == null) {
			super.onDraw(canvas);
			return;
		}
		int count = urls.length;
		int columns = count == 1 ? 1 : 2;
		int rows = (count + columns - 1) / columns;
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float cell = (Math.min(width, height) - gap * (columns - 1)) / columns;
		float gridTop = getPaddingTop() + (height - (rows * cell + (rows - 1) * gap)) / 2f;

		for (int i = 0; i < count; i++) {
			int row = i / columns;
			int column = i % columns;
			// A last row with fewer cells is centred, e.g. the third of three avatars.
			int cellsInRow = row == rows - 1 ? count - row * columns : columns;
			float rowLeft = getPaddingLeft() + (width - (cellsInRow * cell + (cellsInRow - 1) * gap)) / 2f;
			float left = rowLeft + column * (cell + gap);
			float top = gridTop + row * (cell + gap);
			cellRect.set(left, top, left + cell, top + cell);

			Bitmap bitmap = bitmaps[i];
			if (bitmap != null && !bitmap.isRecycled()) {
				// Centre crop: the middle square of the avatar fills the cell.
				int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
				int x = (bitmap.getWidth() - side) / 2;
				int y = (bitmap.getHeight() - side) / 2;
				srcRect.set(x, y, x + side, y + side);
				canvas.drawBitmap(bitmap, srcRect, cellRect, paint);
			} else {
				if (placeholder == null) {
					placeholder = getResources().getDrawable(R.drawable.avatar_person_small);
				}
				placeholder.setBounds(Math.round(cellRect.left), Math.round(cellRect.top),
						Math.round(cellRect.right), Math.round(cellRect.bottom));
				placeholder.draw(canvas);
			}
		}
	}

	/**
	 * Puts one loaded avatar into its cell, unless the view shows other avatars by then (a
	 * recycled list row, say).
	 */
	static class AvatarCellHandler extends BitmapHandler {
		private final ChatRoomImageView view;
		private final String url;
		private final int index;

		AvatarCellHandler(ChatRoomImageView view, String url, int index) {
			super(url);
			this.view = view;
			this.url = url;
			this.index = index;
		}

		@Override
		public boolean accept(Bitmap... bitmaps) {
			if (!super.accept(bitmaps)) {
				return false;
			}
			BitmapCache.getInstance().putBitmap(url, bitmaps[0]);
			if (view.urls != null && index < view.urls.length && url.equals(view.urls[index])) {
				view.bitmaps[index] = bitmaps[0];
				view.invalidate();
			}
			return true;
		}
	}
}
