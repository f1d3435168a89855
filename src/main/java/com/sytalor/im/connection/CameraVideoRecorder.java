/*
 * Opens the device camera, configures its preview, shows it on a SurfaceView and records video
 * with audio into the video cache directory. The constructor opens the camera. The SurfaceHolder
 * callbacks start the preview, restart it on change and release the camera when the surface goes
 * away. start unlocks the camera and hands it to MediaRecorder; stop releases the recorder and
 * relocks the camera for preview. VideoMaxDurationListener shares the mediaRecorder field and
 * stops recording at 10 seconds. After stop, getDuration reads the file, and getLocalPath extracts
 * a thumbnail, writes it to the image cache and starts its upload.
 */
package com.sytalor.im.connection;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sytalor.im.R;
import com.sytalor.im.base.App;
import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.sdk.image.CacheKeyUtils;
import com.sytalor.im.sdk.image3.DeviceUtil;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.task.UploadTask;
import com.sytalor.im.util.UserPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Camera video recorder with MediaRecorder for chat messages
 */
@SuppressWarnings("deprecation")
public class CameraVideoRecorder implements Camera.PreviewCallback,
		SurfaceHolder.Callback, Recordable {

	private String storageDir;
	private String videoFileName;
	/**
	 * Separate random hash, used as the remote name of the thumbnail.
	 */
	private String thumbFileName;
	/**
	 * Cache key of the remote URL. storageDir plus this value is the local video file path.
	 */
	private String videoUrl;

	/**
	 * Package-private so VideoMaxDurationListener can check it. It is non-null only between start
	 * and stop.
	 */
	MediaRecorder mediaRecorder;

	/**
	 * The camera is opened here, before any surface exists. surfaceCreated reuses it, or reopens
	 * it if a previous surfaceDestroyed released it.
	 */
	public CameraVideoRecorder(SurfaceView surfaceView) {
		this.surfaceView = surfaceView;
		this.holder = surfaceView.getHolder();
		this.storageDir = CacheManager.getVideoCacheDir();
		this.videoFileName = "video/"
				+ ImageSizeUtil.hash("video_" + UserPrefs.getUserId()
						+ Math.random());
		this.thumbFileName = "video/"
				+ ImageSizeUtil.hash("video_thumb_" + UserPrefs.getUserId()
						+ Math.random());
		this.videoUrl = CacheKeyUtils.cacheKey("http://video.chatapp.example/" + videoFileName);

		camera = openCamera();

		holder.addCallback(this);
		// Older platform versions need push buffers for a camera preview surface.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.setKeepScreenOn(true);
	}


	public final static int TARGET_FRAME_RATE = 25;
	public final static int FALLBACK_FRAME_RATE = 15;
	private static final int FOCUS_INTERVAL_MS = 1000;
	private static final int SHAKE_THRESHOLD = 10;

	/**
	 * Also sets the previewSize field, which start later uses as the video size. Null is returned
	 * only if Camera.open fails. If a later step throws, the opened camera is still returned,
	 * possibly with none of these parameters applied.
	 */
	public Camera openCamera() {
		Camera cameraInstance = null;
		try {
			cameraInstance = Camera.open();
			Camera.Parameters param = cameraInstance.getParameters();
			int bestFrameRate = TARGET_FRAME_RATE; // 实际帧率
			List<Integer> frameRates = param.getSupportedPreviewFrameRates();
			if (frameRates != null) {
				// The target is kept when supported. Otherwise the list is sorted and scanned from
				// the top for the largest rate at or below 25. For example, [15, 24, 30] gives 24,
				// while [30, 60] leaves 25 in place.
				if (frameRates.contains(TARGET_FRAME_RATE)) {
				} else {
					Collections.sort(frameRates);
					for (int i = frameRates.size() - 1; i >= 0; --i) {
						if (frameRates.get(i) <= TARGET_FRAME_RATE) {
							bestFrameRate = frameRates.get(i);
							break;
						}
					}
				}
			}

            // The target width is the physical screen width and the target height is 240dp in
            // pixels. For example, 1080 by 720 on a 3x screen gives a ratio of 1.5.
            Camera.Size size = chooseSize(param.getSupportedPreviewSizes(), DeviceUtil.getPhysicalWidth(App.getInstance()),
                    App.getInstance().getResources().getDimensionPixelSize(R.dimen.size_240dp));
            previewSize = size;

			param.setPreviewFrameRate(bestFrameRate);
			param.setPreviewSize(size.width,size.height);
			param.setPictureFormat(ImageFormat.JPEG);
			// Rotates saved JPEGs by 90 degrees, matching the portrait preview set by
			// setDisplayOrientation below.
			param.setRotation(90);
			param.set("jpeg-quality", 85);
            param.setPictureSize(size.width,size.height);

			// Choose Focus Mode
			String chosenFocusMode = null;
			List<String> modes = param.getSupportedFocusModes();
			// Priority order is continuous-picture on the listed models, then continuous-video,
			// then auto. If none is supported, the camera's default mode stays.
			if ((Build.MODEL.startsWith("GT-I950")
					|| Build.MODEL.endsWith("SCH-I959") || Build.MODEL
					.endsWith("MEIZU MX3"))
					&& containsOption(modes, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				chosenFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
			} else if (containsOption(modes,
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				chosenFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
			} else if (containsOption(modes,
					Camera.Parameters.FOCUS_MODE_AUTO)) {
				chosenFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
			}
			if (!TextUtils.isEmpty(chosenFocusMode)) {
				param.setFocusMode(chosenFocusMode);
			}

			// Auto White Balance
			if (containsOption(param.getSupportedWhiteBalance(),
					Camera.Parameters.WHITE_BALANCE_AUTO)) {
				param.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
			}

			// Video stabilization
			if ("true".equals(param.get("video-stabilization-supported"))) {
				param.set("video-stabilization", "true");
			}

			// Vendor camera mode, except on the listed models
			if (!DeviceUtil.isModelMatch("GT-N7100", "GT-I9308", "GT-I9300")) {
				// Both spellings of the vendor key are set, as devices differ in which one they
				// read.
				param.set("cam_mode", 1);
				param.set("cam-mode", 1);
			}

			// Edits to a Parameters object take effect only when passed back through
			// setParameters.
			cameraInstance.setParameters(param);
			cameraInstance.setDisplayOrientation(90);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cameraInstance;
	}
	/**
	 * The getSupported lists may be null, so null counts as not supported.
	 */
	private static boolean containsOption(List<String> options, String name) {
		return options != null && options.contains(name);
	}

	private SurfaceHolder holder;
	/**
	 * True between surfaceCreated and surfaceDestroyed.
	 */
	protected boolean surfaceReady;
	protected boolean previewing;
	/**
	 * Starts at 15. openCamera puts its chosen rate into the camera parameters, not into this
	 * field.
	 */
	protected int frameRate = FALLBACK_FRAME_RATE;
	protected int bitRate = 2048;
	private Camera camera;
	private Camera.Size previewSize;
	private Camera.Parameters cameraParams;
	private SurfaceView surfaceView;
	protected volatile boolean busy;
	private boolean focusLocked;
	private long lastFocusTime;
	private float[] focusReference = new float[3];
	private float[] lastSensor = new float[3];


	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		surfaceReady = true;
		if (camera == null) {
			camera = openCamera();
		}
		Log.w("CHATAPP", "camera open");

		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);

				// start preview
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				Log.w("CHATAPP", "camera open fail");
			} catch (RuntimeException e) {
				Log.w("CHATAPP", "camera open fail");
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// If openCamera returns null here, the setPreviewDisplay call below throws, and the
		// generic catch absorbs it.
		this.holder = holder;
		try {
			// 改变surfaceview画面大小和横竖屏时先stop一下
			if (camera != null) {
				camera.stopPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (camera == null) {
			camera = openCamera();
		}
		Log.w("CHATAPP", "camera reopen");
		try {
			camera.setPreviewDisplay(this.holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.w("CHATAPP", "camera release");
		// Releasing frees the camera for other users. Nulling it makes the next surfaceCreated
		// reopen it.
		this.holder = null;
		surfaceReady = false;
		if (camera != null) {
			camera.release();
		}
		camera = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Hands each buffer straight back to the camera's queue for reuse.
		camera.addCallbackBuffer(data);
	}

	public void takePicture(Camera.PictureCallback callback) {
		if (camera != null) {
			try {
				// Only the JPEG callback is passed, with no shutter or raw callback.
				// RuntimeExceptions are swallowed, so the caller may never get a callback.
				camera.takePicture(null, null, callback);
			} catch (RuntimeException e) {
			}
		}

	}

	@Override
	public void start() {
		try {
			// The camera must be unlocked before setCamera so MediaRecorder can use it. setProfile
			// sets the format, encoders and size, so the later setVideoSize call overrides the
			// profile size with the preview size.
			camera.unlock();
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setCamera(camera);
			mediaRecorder
					.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setProfile(CamcorderProfile
					.get(CamcorderProfile.QUALITY_HIGH));
			mediaRecorder.setOutputFile(storageDir + videoUrl);
			// 10 seconds. VideoMaxDurationListener calls stop when this limit is reached.
			mediaRecorder.setMaxDuration(10 * 1000);
			mediaRecorder.setOnInfoListener(new VideoMaxDurationListener(this));
			mediaRecorder.setPreviewDisplay(holder.getSurface());// 设置视频预览显示
			mediaRecorder.setVideoSize(previewSize.width,previewSize.height);

			// setOrientationHint exists from API 9. It marks the file so players rotate it 90
			// degrees for portrait.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				mediaRecorder.setOrientationHint(90);
			}

			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the recorder is released and the camera is relocked, so this process
			// keeps control of the preview.
			if (mediaRecorder != null) {
				mediaRecorder.release();
				mediaRecorder = null;
			}
			if (camera != null) {
				try {
					camera.lock();
				} catch (RuntimeException lockError) {
					lockError.printStackTrace();
				}
			}
		}

	}

	@Override
	public void stop() {
		// MediaRecorder.stop throws if no valid data was captured, such as right after start. The
		// finally block still releases the recorder and relocks the camera, and nulling the field
		// makes repeated calls do nothing.
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
				mediaRecorder.reset();
			} catch (Exception e) {
				// Fail!
				e.printStackTrace();
			} finally {
				mediaRecorder.release();
				mediaRecorder = null;
				// Locking gives the camera back to this process for preview.
				try {
					camera.lock();
				} catch (Exception e) {
					e.printStackTrace();
				}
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
		// The thumbnail is written into the image cache under the cache key of thumbFileName, then
		// uploaded. Returns "" when no frame can be extracted or the thumbnail cannot be written.
		String cacheKey = CacheKeyUtils.cacheKey("http://img.chatapp.example/" + thumbFileName);
		String url = CacheManager.getImageCacheDir() + cacheKey;

		// Null when the file is missing or no frame can be decoded.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(storageDir
				+ videoUrl, MediaStore.Video.Thumbnails.MINI_KIND);
		if (bitmap == null)
			return "";
		else {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				// Each call compresses a fresh thumbnail at JPEG quality 90 and overwrites the
				// same file.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);

				FileOutputStream fos = new FileOutputStream(url);

				try {
					fos.write(baos.toByteArray());
				} finally {
					fos.close();
				}

				baos.close();
			} catch (FileNotFoundException e) {
				return "";
			} catch (IOException e) {
				return "";
			}

			// The method returns right after starting the upload. Its outcome goes only to
			// ThumbnailUploadCallback.
			new UploadTask(new File(url), thumbFileName, null,
					new ThumbnailUploadCallback(this)).execute();

			return thumbFileName;
		}
	}

	@Override
	public int getDuration() {
		MediaPlayer mp = new MediaPlayer();
		int duration = 0;
		try {
			mp.setDataSource(storageDir + videoUrl);
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.prepare();
			// Rounded up to whole seconds. For example, 9500 ms gives 10. An unreadable file gives
			// 0.
			duration = (int) Math.ceil(mp.getDuration() / (double) 1000);
		} catch (IOException e) {
			return 0;
		} finally {
			mp.release();
		}
		return duration;
	}

    /**
     * The first pass keeps sizes whose aspect ratio is within 0.1 of the target and picks the one
     * with the closest height. If none qualifies, the second pass picks the closest height among
     * all sizes. For a target of 1080 by 720 (ratio 1.5), 1280x720 (1.78) is rejected and 720x480
     * (1.5) is chosen. On a tie the earlier size wins. A null list returns null, and an empty list
     * also returns null.
     */
    private Camera.Size chooseSize(List<Camera.Size> sizes,
                                   int outputWidth, int outputHeight) {
        Camera.Size outputSize = null;
        double ratio = (double) outputWidth / outputHeight;
        if (sizes == null) {
            return null;
        }
        double min = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (Math.abs((double) size.width / size.height - ratio) > 0.1) {
                continue;
            }
            if (Math.abs(size.height - outputHeight) < min) {
                outputSize = size;
                min = Math.abs(size.height - outputHeight);
            }
        }
        if (outputSize == null) {
            min = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - outputHeight) < min) {
                    outputSize = size;
                    min = Math.abs(size.height - outputHeight);
                }
            }
        }


        return outputSize;
    }
}
