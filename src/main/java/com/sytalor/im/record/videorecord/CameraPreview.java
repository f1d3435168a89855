/*
 * SurfaceView that shows the live camera preview. The constructor takes the camera from the
 * CameraHolder singleton, throwing if none can be opened, and picks its size with
 * CameraHelper.chooseBestPreviewSize. Preview starts on every surfaceChanged, and the shared
 * camera is released when the surface is destroyed. The view's height is measured from its width
 * by CameraHelper's aspect ratio fields.
 */
package com.sytalor.im.record.videorecord;

import android.content.Context;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.sytalor.im.base.App;

import java.util.List;

/**
 * Shows camera captured image on screen.
 */
public class CameraPreview extends SurfaceView implements Camera.PreviewCallback,
        SurfaceHolder.Callback, View.OnTouchListener {

    private SurfaceHolder surfaceHolder;
    private Camera.Size previewSize;
    private List<Camera.Size> previewSizes;
    private CameraHolder cameraHolder = CameraHolder.getInstance();

    public CameraPreview(Context context) throws Exception {
        super(context);
        Camera camera = cameraHolder.getCamera();
        if (camera == null) {
            throw new Exception("您的相机已被其他应用占用，请关闭其他应用中的相机或者重启手机");
        }
        previewSizes = camera.getParameters().getSupportedPreviewSizes();
        // The size is chosen once, from CameraHelper.previewWidth/previewHeight as they stand now,
        // so a later updatePreviewSize does not affect this view.
        previewSize = CameraHelper.chooseBestPreviewSize(previewSizes);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);
        this.setOnTouchListener(this);
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases and clears the shared camera, so the next getCamera, for example from
        // startCamera, opens and configures a new one.
        cameraHolder.releaseCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (surfaceHolder.getSurface() == null) {
            return;
        }
        startCamera();
    }

    public void startCamera() {
        Camera camera = cameraHolder.getCamera();
        if (camera != null) {
            CameraHelper.startCameraPreview(camera, surfaceHolder, previewSize.width, previewSize.height);
        }
    }

    public void stopCamera() {
        // getCamera opens a camera if none is held, so this can open one just to stop it.
        Camera camera = cameraHolder.getCamera();
        if (camera != null) {
            CameraHelper.stopCameraPreview(camera);
        }
    }

    public int getPreviewWidth() {
        return previewSize.width;
    }

    public int getPreviewHeight() {
        return previewSize.height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int heightSize = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // The height spec is ignored: a 1080 px width gives a 1440 px height with the default 3:4
        // fields.
        setMeasuredDimension(widthSize, (int) ((float) widthSize * CameraHelper.aspectRatioHeight / CameraHelper.aspectRatioWidth));
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        App.logDebug("onPreviewFrame~~~" + data.length);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the click listener set by
        // CameraRecordLayout still fires.
        return false;
    }

}
