/*
 * Records into an MPEG-4 file in the video cache directory, using one MediaRecorder set up for
 * microphone audio in the constructor. Separately it runs a camera preview on the same
 * SurfaceHolder, with auto-focus driven by three-axis sensor readings. surfaceCreated opens the
 * camera and starts the preview, and surfaceDestroyed releases it. refocusOnMotion compares each
 * reading with the last one and with the reading at the last focus, then refocuses or cancels. The
 * recorder is released by stop, and RecorderErrorListener cancels the recording on errors.
 */
package com.sytalor.im.connection;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.sdk.image.CacheKeyUtils;
import com.sytalor.im.sdk.image3.DeviceUtil;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.util.UserPrefs;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Camera video recorder with auto focus for chat messages
 */
@SuppressWarnings("deprecation")
public class FocusVideoRecorder implements Camera.PreviewCallback,
		SurfaceHolder.Callback, Recordable {

	private String storageDir;
	private String videoFileName;
	private String videoUrl;

	private MediaRecorder mediaRecorder;

	/**
	 * The output file and duration limit are set before start calls prepare, which MediaRecorder
	 * requires.
	 */
	public FocusVideoRecorder(SurfaceHolder holder) {
		this.holder = holder;
		this.storageDir = CacheManager.getVideoCacheDir();
		this.videoFileName = "video/"
				+ ImageSizeUtil.hash("video_" + UserPrefs.getUserId()
						+ Math.random());
		this.videoUrl = CacheKeyUtils.cacheKey("http://video.chatapp.example/" + videoFileName);

		mediaRecorder = new MediaRecorder();

		mediaRecorder.reset();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		mediaRecorder.setPreviewDisplay(this.holder.getSurface());// 设置视频预览显示

		holder.addCallback(this);
		// From API 11 the surface type is set automatically, so it is only needed below that.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		holder.setKeepScreenOn(true);

		mediaRecorder.setOutputFile(storageDir + videoUrl);

		// 60 seconds. No info listener is set here, so nothing in this class reacts when the limit
		// is reached.
		mediaRecorder.setMaxDuration(60 * 1000);

		// On any recorder error, RecorderErrorListener calls cancel, which stops recording and
		// deletes the file.
		mediaRecorder.setOnErrorListener(new RecorderErrorListener(this));
	}

	@Override
	public void start() {
		// On failure the recorder is released and nulled, which turns later stop calls into
		// no-ops.
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (mediaRecorder != null) {
				mediaRecorder.release();
				mediaRecorder = null;
			}
		}

	}

	@Override
	public void stop() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (Exception e) {
				// Fail!
				e.printStackTrace();
			} finally {
				// Release runs even when stop throws, for example when stop is called before any
				// data was captured.
				mediaRecorder.release();
			}
		}
	}

	@Override
	public void cancel() {
		// Stopping first closes the file before deletion.
		stop();
		File videoFile = new File(storageDir + videoUrl);
		videoFile.delete();
	}

	@Override
	public String getRemotePath() {
		return videoFileName;
	}

	@Override
	public String getLocalPath() {
		return null;
	}

	@Override
	public int getDuration() {
		MediaPlayer mp = new MediaPlayer();
		int duration = 0;
		try {
			mp.setDataSource(storageDir + videoUrl);
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.prepare();
			// Rounded up to whole seconds. For example, 1001 ms gives 2. An unreadable file gives
			// 0.
			duration = (int) Math.ceil(mp.getDuration() / (double) 1000);
		} catch (IOException e) {
			return 0;
		} finally {
			mp.release();
		}
		return duration;
	}

	public final static int TARGET_FRAME_RATE = 25;
	public final static int FALLBACK_FRAME_RATE = 15;
	/**
	 * Compared against the sum of absolute differences across the three sensor axes.
	 */
	private static final int SHAKE_THRESHOLD = 10;
	/**
	 * Minimum gap between refocus evaluations.
	 */
	private static final int FOCUS_INTERVAL_MS = 1000;
	private Camera.Parameters cameraParams;
	private SurfaceHolder holder;
	protected boolean surfaceReady;
	protected boolean previewing;
	/**
	 * Starts at 15. applyParameters overwrites it only if a supported rate at or below 25 is
	 * found, so a list of only higher rates, such as [30], leaves 15.
	 */
	protected int frameRate = FALLBACK_FRAME_RATE;
	protected int bitRate = 2048;
	protected volatile boolean busy;
	private long lastFocusTime;

	/**
	 * focusReference holds the reading at the last refocus. lastSensor holds the reading at the
	 * last evaluation.
	 */
	private float[] focusReference = new float[3];
	private float[] lastSensor = new float[3];
	private Camera camera;
	private Camera.AutoFocusCallback autoFocusCallback = new FocusCallback(this);
	/**
	 * Package-private. It is cleared only by cancelFocus within this class.
	 */
	boolean focusLocked;

	/**
	 * previewing is set before the attempt. If opening fails, later calls do nothing until
	 * releaseCamera clears the flag.
	 */
	public void openCamera() {
		if (!previewing) {
			previewing = true;
			try {
				camera = Camera.open();
				try {
					// The preview display must be set before startPreview. An IOException is only
					// logged.
					camera.setPreviewDisplay(holder);
				} catch (IOException e) {
					e.printStackTrace();
				}
				cameraParams = camera.getParameters();
				camera.setDisplayOrientation(90);
				applyParameters();

				// Parameter edits take effect only when passed back through setParameters.
				// Callback buffers are added before the preview starts.
				camera.setParameters(cameraParams);
				setupPreviewCallback();
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing if less than a second has passed since the last evaluation. Example: reference
	 * (0,0,9.8) and reading (3,4,9.8) give a difference of 7. If the previous reading was the
	 * same, 7 is at most 10, so refocus happens only when focus is not locked. A reading of
	 * (6,6,9.8) gives 12 from the reference and always triggers a refocus.
	 */
	public void refocusOnMotion(float[] values) {
		if (camera == null)
			return;
		// Don't refocus if focussing too often
		boolean shouldRefocus = false; // Don't refocus
		if (System.currentTimeMillis() - lastFocusTime > FOCUS_INTERVAL_MS) {
			float referenceDiff = Math.abs(values[0] - focusReference[0])
					+ Math.abs(values[1] - focusReference[1])
					+ Math.abs(values[2] - focusReference[2]);
			float newValueDiff = Math.abs(values[0] - lastSensor[0])
					+ Math.abs(values[1] - lastSensor[1])
					+ Math.abs(values[2] - lastSensor[2]);
			if (referenceDiff > SHAKE_THRESHOLD) {
				shouldRefocus = true;
			} else if (newValueDiff > SHAKE_THRESHOLD) {
				// The device is shaking
				cancelFocus();
				shouldRefocus = false; // Don't refocus any more
			} else if (!focusLocked) {
				shouldRefocus = true;
			}
			// The timestamp and last reading update on every evaluation, whatever the outcome.
			lastFocusTime = System.currentTimeMillis();
			lastSensor[0] = values[0];
			lastSensor[1] = values[1];
			lastSensor[2] = values[2];
		}
		// The reading that triggers a focus becomes the new reference for later comparisons.
		if (shouldRefocus) {
			focusReference[0] = values[0];
			focusReference[1] = values[1];
			focusReference[2] = values[2];
			camera.autoFocus(autoFocusCallback);
		}

	}

	public void cancelFocus() {
		if (camera != null) {
			camera.cancelAutoFocus();
			// Clearing the lock lets the next quiet evaluation trigger a refocus.
			focusLocked = false;
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			try {
				camera.stopPreview();
				// The preview callback is removed before release. Errors are swallowed so the
				// fields below are always reset, which lets openCamera run again.
				camera.setPreviewCallback(null);
				camera.release();
			} catch (Exception e) {
			}
		}
		camera = null;
		previewing = false;
	}

	public void release() {
		releaseCamera();
		holder = null;
		surfaceReady = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		surfaceReady = true;

		if (!previewing) {
			openCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Only the holder is recorded; the preview is not restarted here.
		this.holder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.holder = null;
		surfaceReady = false;
		// Releases the camera only. The MediaRecorder is left for stop or cancel.
		release();
	}

	protected void applyParameters() {
		if (cameraParams != null) {
			int targetFps = TARGET_FRAME_RATE;
			// Use a supported frame rate
			List<Integer> frameRates = cameraParams
					.getSupportedPreviewFrameRates();
			if (frameRates != null) {
				if (frameRates.contains(targetFps)) {
					frameRate = targetFps;
				} else {
					Collections.sort(frameRates);
					for (int i = frameRates.size() - 1; i >= 0; --i) {
						if (frameRates.get(i) <= targetFps) {
							frameRate = frameRates.get(i);
							break;
						}
					}
				}
			}
			cameraParams.setPreviewFrameRate(frameRate);

			// Fixed preview size
			cameraParams.setPreviewSize(720, 480);
			cameraParams.setPreviewFormat(ImageFormat.NV21);

			// Choose Focus Mode
			String chosenFocusMode = chooseFocusMode();
			if (!TextUtils.isEmpty(chosenFocusMode)) {
				cameraParams.setFocusMode(chosenFocusMode);
			}

			// Auto White Balance
			if (containsOption(cameraParams.getSupportedWhiteBalance(),
					Camera.Parameters.WHITE_BALANCE_AUTO)) {
				cameraParams.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
			}

			// Video stabilization
			if ("true".equals(cameraParams.get("video-stabilization-supported"))) {
				cameraParams.set("video-stabilization", "true");
			}

			// Vendor camera mode, except on the listed models
			if (!DeviceUtil.isModelMatch("GT-N7100", "GT-I9308", "GT-I9300")) {
				cameraParams.set("cam_mode", 1);
				cameraParams.set("cam-mode", 1);
			}
		}
	}

	/**
	 * Returns null when no preferred mode is supported, which leaves the camera's focus mode
	 * unchanged.
	 */
	private String chooseFocusMode() {
		if (cameraParams != null) {
			List<String> modes = cameraParams.getSupportedFocusModes();
			if ((Build.MODEL.startsWith("GT-I950")
					|| Build.MODEL.endsWith("SCH-I959") || Build.MODEL
					.endsWith("MEIZU MX3"))
					&& containsOption(modes,
							Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
			} else if (containsOption(modes,
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				return Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
			} else if (containsOption(modes,
					Camera.Parameters.FOCUS_MODE_AUTO)) {
				return Camera.Parameters.FOCUS_MODE_AUTO;
			}
		}
		return null;
	}

	private boolean containsOption(List<String> options, String name) {
		return options != null && options.contains(name);
	}

	protected void setupPreviewCallback() {
		Camera.Size previewSize = cameraParams.getPreviewSize();
		if (previewSize != null) {
			PixelFormat previewFormat = new PixelFormat();
			PixelFormat.getPixelFormatInfo(cameraParams.getPreviewFormat(),
					previewFormat);
			// NV21 uses 12 bits per pixel, so 720 * 480 * 12 / 8 = 518400 bytes.
			int bufSize = previewSize.width * previewSize.height
					* previewFormat.bitsPerPixel / 8;
			try {
				// Three buffers let the camera fill one while others are still held. If allocation
				// runs out of memory, no callback is registered.
				camera.addCallbackBuffer(new byte[bufSize]);
				camera.addCallbackBuffer(new byte[bufSize]);
				camera.addCallbackBuffer(new byte[bufSize]);
				camera.setPreviewCallbackWithBuffer(this);
			} catch (OutOfMemoryError e) {
			}
		} else {
			// Without a known preview size, the callback is registered without supplied buffers.
			camera.setPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Hands each buffer straight back to the queue so the preview keeps cycling through the
		// buffers.
		camera.addCallbackBuffer(data);
	}

}
