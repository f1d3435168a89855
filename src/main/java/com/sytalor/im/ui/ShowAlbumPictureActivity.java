package com.sytalor.im.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.model.PictureItem;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.view.AlbumPictureSwitcher;

import java.util.ArrayList;

/**
 * Full-screen preview of album pictures while picking, started by PicturePickActivity for request
 * 108. "PreviewType" 1 pages through the album at "AlbumPosition" from the grid "position"; 2 pages
 * through the current selection. Selecting works on PicturePickActivity's static lists.
 */
public class ShowAlbumPictureActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	/**
	 * Result code that makes PicturePickActivity return the selection and close at once.
	 */
	static final int RESULT_DONE = 109;

	private ViewPager pager;
	private View titleLayout;
	private View bottomLayout;
	private TextView titleText;
	private ImageView selectView;
	private Button confirmButton;

	ArrayList<PictureItem> pictures = new ArrayList<PictureItem>();
	int currentIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_album_picture);
		// Both lists belong to the picker; once it has finished there is nothing to preview.
		if (PicturePickActivity.selectedItems == null || PicturePickActivity.albums == null) {
			finish();
			return;
		}
		int position = getIntent().getIntExtra("position", 0);
		if (getIntent().getIntExtra("PreviewType", 1) == 2) {
			// A copy, so pictures unselected here stay on their page.
			pictures.addAll(PicturePickActivity.selectedItems);
		} else {
			int albumPosition = getIntent().getIntExtra("AlbumPosition", 0);
			ArrayList<PictureItem> items = PicturePickActivity.albums.get(albumPosition).getPictureItems();
			for (int i = 0; i < items.size(); i++) {
				// The take-photo cell (type 1) is no picture; the grid position counts it, the
				// pages do not.
				if (items.get(i).getType() == 1) {
					if (i < position) {
						position--;
					}
				} else {
					pictures.add(items.get(i));
				}
			}
		}
		if (pictures.isEmpty()) {
			finish();
			return;
		}
		currentIndex = Math.max(0, Math.min(position, pictures.size() - 1));
		initViews();
	}

	private void initViews() {
		titleLayout = findViewById(R.id.title_layout);
		bottomLayout = findViewById(R.id.bottom_layout);
		findViewById(R.id.back_layout).setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title);
		selectView = (ImageView) findViewById(R.id.selected);
		selectView.setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.btn_right);
		confirmButton.setOnClickListener(this);

		pager = (ViewPager) findViewById(R.id.album_pager);
		pager.setAdapter(new AlbumPagerAdapter());
		pager.addOnPageChangeListener(this);
		pager.setCurrentItem(currentIndex);
		updateState();
	}

	/**
	 * Shows the page number, the selection mark of the current picture and the confirm count, in
	 * the same words as the picker.
	 */
	final void updateState() {
		titleText.setText((currentIndex + 1) + "/" + pictures.size());
		selectView.setImageResource(pictures.get(currentIndex).isSelected() ? R.drawable.icon_img_select
				: R.drawable.icon_img_unselect);
		int count = PicturePickActivity.selectedItems.size();
		if (count == 0) {
			confirmButton.setText(getResources().getString(R.string.ok));
			confirmButton.setEnabled(false);
		} else {
			confirmButton.setText(getResources().getString(R.string.ok_image_more, count,
					PicturePickActivity.remainingCount));
			confirmButton.setEnabled(true);
		}
	}

	/**
	 * Called by AlbumPictureSwitcher on a tap on the picture: shows or hides the bars.
	 */
	public void onPictureTap() {
		int visibility = titleLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
		titleLayout.setVisibility(visibility);
		bottomLayout.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.selected:
			toggleSelection(pictures.get(currentIndex));
			break;
		case R.id.btn_right:
			setResult(RESULT_DONE);
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		}
	}

	/**
	 * Same limit as the picker's grid: at remainingCount pictures a further pick is refused.
	 */
	private void toggleSelection(PictureItem picture) {
		if (picture.isSelected()) {
			picture.setSelected(false);
			PicturePickActivity.selectedItems.remove(picture);
		} else if (PicturePickActivity.selectedItems.size() >= PicturePickActivity.remainingCount) {
			ActivityNavigator.showToast("你最多只能选择" + PicturePickActivity.remainingCount + "张图");
		} else {
			picture.setSelected(true);
			PicturePickActivity.selectedItems.add(picture);
		}
		updateState();
	}

	/**
	 * RESULT_OK makes the picker redraw its grid, since the selection may have changed here.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		currentIndex = position;
		updateState();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * One AlbumPictureSwitcher per page; it loads its picture when created and frees it when the
	 * page is dropped.
	 */
	class AlbumPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			AlbumPictureSwitcher switcher = new AlbumPictureSwitcher(ShowAlbumPictureActivity.this,
					pictures.get(position).getImagePath());
			container.addView(switcher, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			switcher.loadImage();
			return switcher;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			AlbumPictureSwitcher switcher = (AlbumPictureSwitcher) object;
			switcher.release();
			container.removeView(switcher);
		}
	}
}
