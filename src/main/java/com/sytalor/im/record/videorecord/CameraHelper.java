/*
 * Static helpers over the android.hardware.Camera API for opening a camera by index or by facing,
 * applying capture settings, starting and stopping preview, choosing picture, preview and
 * frame-rate values, converting orientations, focusing on a tap, and registering a finished MP4
 * with MediaStore. The public static fields aspectRatioWidth/aspectRatioHeight and
 * previewWidth/previewHeight are shared mutable state. updatePreviewSize writes the preview pair
 * and chooseBestPreviewSize reads it, so a video quality only shapes the preview if
 * updatePreviewSize runs first. getPreviewFrameRate goes through the CameraHolder singleton, so it
 * may open and configure a camera.
 */
package com.sytalor.im.record.videorecord;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.sytalor.im.sdk.image3.DeviceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class CameraHelper {

    private static final String TAG = "DEV:" + CameraHelper.class.getSimpleName();
    /**
     * CameraPreview's constructor throws an Exception with this same text when no camera opens,
     * and CameraRecordLayout shows that message in its error dialog.
     */
    public static final String cameraBusyMessage = "您的相机已被其他应用占用，请关闭其他应用中的相机或者重启手机";

    /**
     * Puts larger sizes first: height descending, then width descending when heights tie, so
     * 1600x1200 comes before 1280x960, which comes before 640x480.
     */
    private static class SizeComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareSizes((Camera.Size) lhs, (Camera.Size) rhs);
        }

        public int compareSizes(Camera.Size a, Camera.Size b) {
            if (a.height != b.height) {
                return b.height - a.height;
            }
            return b.width - a.width;
        }
    }

    /**
     * These are used as height over width, 4/3. The size pickers compare it with a size's
     * width/height, and CameraPreview.onMeasure sets height to width*4/3, so changing these fields
     * changes both.
     */
    public static int aspectRatioWidth = 3;

    public static int aspectRatioHeight = 4;

    public static final int maxFrameRate = 25;

    public static final int defaultFrameRate = 15;

    /**
     * Opens camera 0, or uses plain Camera.open() before API 9. Any failure, such as another app
     * holding the camera, is swallowed and returns null.
     */
    public static Camera openCamera() {
        Camera camera = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                camera = Camera.open(0);
            } else {
                camera = Camera.open();
            }
        } catch (Exception e) {
        }
        return camera;
    }

    public static void releaseCamera(Camera camera) {
        if (camera != null) {
            stopCameraPreview(camera);
            camera.release();
        }
    }

    /**
     * Everything goes through one setParameters call and any exception is swallowed. If the camera
     * rejects a value, the caller is not told and the setDisplayOrientation at the end is skipped.
     */
    public static void configureParameters(Camera camera) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setRotation(90);
            parameters.set("jpeg-quality", 80);
            List<String> focusModes = parameters.getSupportedFocusModes();
            String focusMode = null;
            // Continuous-picture focus is used only on the listed models and only when supported.
            // Otherwise continuous-video is tried, then auto. If none is listed, or the list is
            // null, the current mode stays.
            if ((Build.MODEL.startsWith("GT-I950") || Build.MODEL.endsWith("SCH-I959") || Build.MODEL.endsWith("MEIZU MX3"))
                    && listContains(focusModes, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            } else if (listContains(focusModes, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            } else if (listContains(focusModes, Camera.Parameters.FOCUS_MODE_AUTO)) {
                focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
            }
            if (!TextUtils.isEmpty(focusMode)) {
                parameters.setFocusMode(focusMode);
            }
            if (listContains(parameters.getSupportedWhiteBalance(), Camera.Parameters.WHITE_BALANCE_AUTO)) {
                parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            }
            if ("true".equals(parameters.get("video-stabilization-supported"))) {
                parameters.set("video-stabilization", "true");
            }

            if (!DeviceUtil.isModelMatch("GT-N7100", "GT-I9308", "GT-I9300")) {
                parameters.set("cam_mode", 1);
                parameters.set("cam-mode", 1);
            }

            camera.setParameters(parameters);

            camera.setDisplayOrientation(90);
        } catch (Exception e) {
        }
    }

    public static void startCameraPreview(Camera camera, SurfaceHolder holder, int width, int height) {
        // Stopping first allows repeated calls, for example on each surfaceChanged. It runs before
        // the null check because stopCameraPreview swallows the exception a null camera throws.
        stopCameraPreview(camera);
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(width, height);
            // setParameters sits outside the try, so a RuntimeException for an unsupported size
            // reaches the caller; only IOException from setPreviewDisplay is caught.
            camera.setParameters(parameters);
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void stopCameraPreview(Camera camera) {
        try {
            camera.stopPreview();
        } catch (Exception e) {
        }
    }

    /**
     * Returns 15 if the camera supports it, else the smallest supported rate above 15, else 15.
     * Example: [10, 20, 30] gives 20; [5, 10] gives 15; no camera or a null list also gives 15.
     */
    public static int getPreviewFrameRate() {
        Camera camera = CameraHolder.getInstance().getCamera();
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            List<Integer> frameRates = params.getSupportedPreviewFrameRates();
            if (frameRates != null) {
                if (frameRates.contains(defaultFrameRate)) {
                    return defaultFrameRate;
                } else {
                    Collections.sort(frameRates);
                    //升序排列
                    for (int i = 0; i < frameRates.size(); i++) {
                        if (frameRates.get(i) >= defaultFrameRate) {
                            return frameRates.get(i);
                        }
                    }
                }
            }
        }
        return defaultFrameRate;
    }

    private static boolean listContains(List<String> list, String item) {
        return list != null && list.contains(item);
    }

    /**
     * return null if not exist
     */
    public static Camera.Size pickPictureSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        List<Camera.Size> availableSizes = new ArrayList<Camera.Size>();
        // 4/3 is compared with width/height by exact float equality, so only landscape sizes of
        // exactly 4:3 pass: 1600x1200 and 640x480 do, 1280x720 does not. With both passing, the
        // sort returns 1600x1200. With none passing, the result is null, and a null size list
        // throws.
        float availableAspectRatio = (float) aspectRatioHeight / aspectRatioWidth;
        for (Camera.Size size : sizes) {
            float aspectRatio = (float) size.width / size.height;
            if (Math.abs(availableAspectRatio - aspectRatio) == 0) {
                availableSizes.add(size);
            }
        }
        Camera.Size result = null;
        if (availableSizes.size() > 0) {
            Collections.sort(availableSizes, new SizeComparator());
            result = availableSizes.get(0);
        }
        return result;
    }

    public static Camera.Size pickSizeByRatio(List<Camera.Size> sizes) {
        List<Camera.Size> availableSizes = new ArrayList<Camera.Size>();
        float availableAspectRatio = (float) aspectRatioHeight / aspectRatioWidth;
        for (Camera.Size size : sizes) {
            float aspectRatio = (float) size.width / size.height;
            if (Math.abs(availableAspectRatio - aspectRatio) == 0) {
                availableSizes.add(size);
            }
        }
        Camera.Size result = null;
        if (availableSizes.size() > 0) {
            Collections.sort(availableSizes, new SizeComparator());
            result = availableSizes.get(0);
        }
        return result;
    }
    /**
     * Keeps sizes whose height/width is within 0.1 of previewHeight/previewWidth and picks the one
     * whose width is nearest previewWidth. If none fits the ratio, it picks the nearest width
     * regardless of ratio; a null or empty list gives null. Example with 640x480 (target 0.75):
     * 1280x720 at 0.5625 is skipped, 800x600 is 160 away, and 640x480 is 0 away and wins. Ties
     * keep the earlier size because the comparison is strict.
     */
    public static Camera.Size chooseBestPreviewSize(List<Camera.Size> sizes) {
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        int targetWidth = previewWidth;
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) previewHeight /previewWidth;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            double ratio = (double) size.height / size.width;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.width - targetWidth) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.width - targetWidth);
            }
        }
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.width - targetWidth) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.width - targetWidth);
                }
            }
        }
        return optimalSize;
    }
    public static int previewWidth = 640;

    public static int previewHeight = 480;

    /**
     * Targets a preview whose height equals videoQuality, for 480, 720 or 1080. Any other quality
     * leaves the target ratio at 0, which no size matches, so only the fallback at the end can
     * apply. A null supported list returns with no change.
     */
    public static void updatePreviewSize(int videoQuality, Camera.Parameters parameters) {
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> supportedVideoSizes = parameters.getSupportedVideoSizes();
        if (supportedVideoSizes == null || supportedPreviewSizes == null) {
            return;
        }
        // Keeps only preview sizes that are also offered for video, editing the returned list in
        // place.
        supportedPreviewSizes.retainAll(supportedVideoSizes);
        Camera.Size bestSize = null;
        float targetRatio = 0;

        if (videoQuality == 480) {
            targetRatio = 640 / 480F;
        } else if (videoQuality == 720) {
            targetRatio = 1280 / 720F;
        } else if (videoQuality == 1080) {
            targetRatio = 1920 / 1080F;
        }

        for (Camera.Size size : supportedPreviewSizes) {
            float aspectRatio = (float) size.width / size.height;
            float validAspectRatio = aspectRatio - targetRatio;
            // A size needs both an exact ratio and a height equal to the quality. For 720,
            // 1280x720 matches and becomes the preview; 960x720 has the height but not the ratio.
            if (Math.abs(validAspectRatio) == 0) {
                if (videoQuality == size.height) {
                    previewHeight = size.height;
                    previewWidth = size.width;
                    return;
                }
            }
        }
        // With no match, the target becomes 640x480 only if the current pair is a supported
        // preview size; otherwise it is left as it was.
        if (hasPreviewSize(parameters)) {
            previewHeight = 480;
            previewWidth = 640;
        }
    }

    private static boolean hasPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        for (Camera.Size size : supportedPreviewSizes) {
            if (size.width == previewWidth && size.height == previewHeight) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only edits the given Parameters, which the caller must apply with setParameters; nothing
     * happens below API 14.
     */
    public static void setContinuousPictureFocus(Camera.Parameters parameters) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null
                    && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
        }
    }

    public static void setContinuousVideoFocus(Camera.Parameters parameters) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null
                    && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
        }
    }

    /**
     * rotation is the screen rotation in degrees, and -1 means read it from the activity.
     * Example: a back camera at 90 with rotation 0 gives 90. A front camera at 270 with rotation 0
     * gives 270, which mirrors to 90. A result of 0 is returned as 180 and 180 as 0.
     */
    public static int getDisplayOrientation(Activity activity, int cameraId, int rotation) {
        int result = 0;
        // Below API 9, result stays 0 and is returned as 180.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            if (rotation == -1) {
                rotation = getScreenRotation(activity);
            }
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + rotation) % 360;
                result = (360 - result) % 360; // compensate the mirror
            } else { // back-facing
                // Example: orientation 90 with the screen at 90 gives (90 - 90 + 360) % 360 = 0,
                // which is returned as 180. The +360 keeps the value non-negative.
                result = (info.orientation - rotation + 360) % 360;
            }
        }
        return result == 0 ? 180 : result == 180 ? 0 : result;
    }

    /**
     * Ignores screen rotation. A back camera at 90 gives 90, a back camera at 0 gives 180 after
     * the swap, and a front camera at 270 mirrors to 90.
     */
    public static int getCameraOrientation(int cameraId) {
        int result = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            result = info.orientation % 360;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (360 - result) % 360; // compensate the mirror
            }
        }
        return result == 0 ? 180 : result == 180 ? 0 : result;
    }

    private static int getScreenRotation(Activity activity) {
        int rotation = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            default:
                break;
        }
        return rotation;
    }

    /**
     * Cancels any running autofocus, then sets auto focus. A tapSize square becomes the focus area
     * and a 1.5 times larger square the metering area, both at weight 1000, and a new autoFocus
     * starts. width and height are the touched view's size. Exceptions are printed, leaving
     * whatever state the camera reached.
     */
    @SuppressLint("NewApi")
    public static void focusOnTouch(Camera camera, MotionEvent event, int tapSize, int width, int height) {
        if (camera != null) {
            try {
                camera.cancelAutoFocus();
                Rect focusRect = calculateTapArea(event.getX(), event.getY(), 1f, tapSize, width, height);
                Rect meteringRect = calculateTapArea(event.getX(), event.getY(), 1.5f, tapSize, width, height);

                Camera.Parameters parameters = camera.getParameters();
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    if (parameters.getMaxNumFocusAreas() > 0) {
                        List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                        focusAreas.add(new Camera.Area(focusRect, 1000));
                        parameters.setFocusAreas(focusAreas);
                    }
                    if (parameters.getMaxNumMeteringAreas() > 0) {
                        List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                        meteringAreas.add(new Camera.Area(meteringRect, 1000));
                        parameters.setMeteringAreas(meteringAreas);
                    }
                }
                camera.setParameters(parameters);
                camera.autoFocus(new NoopAutoFocusCallback());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a view point into the camera's -1000..1000 area space and returns a square of side
     * tapSize*coefficient, with its centre clamped so the square stays inside. Example with
     * tapSize 100, coefficient 1, width 1000: x 500 maps to 0, giving -50..50; x 0 maps to -1000,
     * clamps to -950, giving -1000..-900.
     */
    public static Rect calculateTapArea(float x, float y, float coefficient, int tapSize,
                                        int width, int height) {
        int focusAreaSize = (int) (tapSize * coefficient);
        int centerX = clampValue((int) (x * 2000 / width - 1000), focusAreaSize / 2 - 1000, 1000 - focusAreaSize / 2);
        int centerY = clampValue((int) (y * 2000 / height - 1000), focusAreaSize / 2 - 1000, 1000 - focusAreaSize / 2);
        RectF rectF = new RectF(centerX - focusAreaSize / 2, centerY - focusAreaSize / 2,
                centerX + focusAreaSize / 2, centerY + focusAreaSize / 2);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right),
                Math.round(rectF.bottom));
    }

    private static int clampValue(int x, int min, int max) {
        return x > max ? max : (x < min) ? min : x;
    }

    /**
     * Opens the first camera whose facing matches. When none matches, or a lookup or open throws,
     * it prints the error and returns Camera.open(), whose own exceptions are not caught.
     */
    public static Camera openCameraFacing(int facing) {
        try {
            Camera.CameraInfo info = (Camera.CameraInfo) Class.forName("android.hardware.Camera$CameraInfo").newInstance();
            int counts = Camera.getNumberOfCameras();
            for (int i = 0; i < counts; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    return Camera.open(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Camera.open();
    }

    /**
     * Inserts a MediaStore video row for a file that is already written. dateTaken is stored
     * unchanged as the added, taken and modified time, and failures propagate to the caller.
     */
    public static void saveVideoToGallery(Context context, String fileName, long dateTaken, boolean mirrored, int orientation, File file) throws Exception {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, fileName);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "Acme拍摄");
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateTaken);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateTaken);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "video/mp4");

        // Mirrored clips store 90 as 270 and 270 as 90, and store no orientation for any other
        // value.
        if (mirrored) {
            if (orientation == 90) {
                values.put(MediaStore.Images.ImageColumns.ORIENTATION, 270);
            }
            if (orientation == 270) {
                values.put(MediaStore.Images.ImageColumns.ORIENTATION, 90);
            }
        } else {
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        }

        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        File parent = file.getParentFile();
        // bucket_id is the hashCode of the lowercased parent path. A file without a parent
        // directory throws NullPointerException here.
        String bucketName = parent.toString().toLowerCase(Locale.getDefault());
        String name = parent.getName().toLowerCase(Locale.getDefault());
        values.put("bucket_id", bucketName.hashCode());
        values.put("bucket_display_name", name);
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

    }

    private boolean hasCameraFeature(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

}
