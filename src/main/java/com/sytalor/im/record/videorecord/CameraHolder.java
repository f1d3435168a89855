package com.sytalor.im.record.videorecord;

import android.hardware.Camera;

/**
 * Process-wide owner of the single camera instance, which is created lazily.
 */
public class CameraHolder {

	private Camera camera = null;
	private static final Object lock = new Object();
	private static CameraHolder instance;

	private CameraHolder() {
	}

	public static CameraHolder getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new CameraHolder();
				}
			}
		}
		return instance;
	}

	/*
	 * opens and configures the camera if none is held yet; returns null if it
	 * cannot be opened
	 */
	public Camera getCamera() {
		if (camera == null) {
			camera = CameraHelper.openCamera();
			if (camera != null) {
				CameraHelper.configureParameters(camera);
			}
		}
		return camera;
	}

	/**
	 * Clearing the field makes the next getCamera reopen and reconfigure the camera.
	 */
	public void releaseCamera() {
		if (camera != null) {
			CameraHelper.releaseCamera(camera);
		}
		camera = null;
	}
}
