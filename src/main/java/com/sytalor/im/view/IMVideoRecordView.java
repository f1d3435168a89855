/*
 * Layout around the camera preview SurfaceView. At inflation it sizes the preview to the device's
 * physical width, with a height of two thirds of that for a 3:2 frame. getCameraView hands the
 * surface to callers.
 */
package com.sytalor.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.sytalor.im.R;
import com.sytalor.im.sdk.image3.DeviceUtil;

/**
 * 视频录制
 */
public class IMVideoRecordView extends RelativeLayout {
	private static final String TAG = "IMVideoRecordView";
	private SurfaceView cameraView;

	public IMVideoRecordView(Context context) {
		this(context, null);
	}

	public IMVideoRecordView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IMVideoRecordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		cameraView = (SurfaceView) findViewById(R.id.camera_view);

		int width = DeviceUtil.getPhysicalWidth(getContext());
		// Integer math: a width of 1080 gives 2 * 1080 / 3 = 720.
		int height = 2*width/3;

		// The cast holds only when the surface's parent is a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cameraView.getLayoutParams();
		params.width = width;
		params.height = height;

		cameraView.setLayoutParams(params);
	}

	public SurfaceView getCameraView() {
		return cameraView;
	}
}
