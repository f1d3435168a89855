package com.sytalor.im.sdk.image3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.sytalor.im.sdk.api.ApiUrls;
import com.sytalor.im.sdk.base.App;

import java.io.File;

/**
 * Toasts and app-wide notices. Callable from any thread: the toast is posted to the main thread.
 */
public class Toaster {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 显示提示 with the application context, short duration.
     */
    public static void showToast(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getApplication(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(int resId) {
        showToast(App.getApplication().getString(resId));
    }

    /**
     * 登录失效: tells the open activities through a local broadcast of
     * ApiUrls.internalTokenExpiredAction.
     */
    public static void showTokenExpired(Context context) {
        Intent intent = new Intent(ApiUrls.internalTokenExpiredAction);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 拍照: the camera writes the photo to path, and the result comes back as request 100.
     */
    public static void openCamera(Activity activity, String path) {
        try {
            activity.startActivityForResult(cameraIntent(path), 100);
        } catch (ActivityNotFoundException e) {
            showToast("您的设备没有相机应用，请安装相机应用");
        }
    }

    public static void openCamera(Fragment fragment, String path) {
        try {
            fragment.startActivityForResult(cameraIntent(path), 100);
        } catch (ActivityNotFoundException e) {
            showToast("您的设备没有相机应用，请安装相机应用");
        }
    }

    private static Intent cameraIntent(String path) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        return intent;
    }

    /**
     * 从相册选择: the picked image's Uri comes back as the data of request 101.
     */
    public static void openAlbum(Activity activity) {
        try {
            activity.startActivityForResult(albumIntent(), 101);
        } catch (ActivityNotFoundException e) {
            showToast("没有对应图库应用，请拍照上传");
        }
    }

    public static void openAlbum(Fragment fragment) {
        try {
            fragment.startActivityForResult(albumIntent(), 101);
        } catch (ActivityNotFoundException e) {
            showToast("没有对应图库应用，请拍照上传");
        }
    }

    private static Intent albumIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * 裁剪图片: crops source to aspectX:aspectY, scaled to outputX x outputY, into output; the
     * result comes back as request 102.
     */
    public static void cropImage(Activity activity, Uri source, File output, int aspectX, int aspectY,
            int outputX, int outputY) {
        try {
            activity.startActivityForResult(cropIntent(source, output, aspectX, aspectY, outputX, outputY), 102);
        } catch (ActivityNotFoundException e) {
            showToast("您的设备不支持图片裁剪");
        }
    }

    public static void cropImage(Fragment fragment, Uri source, File output, int aspectX, int aspectY,
            int outputX, int outputY) {
        try {
            fragment.startActivityForResult(cropIntent(source, output, aspectX, aspectY, outputX, outputY), 102);
        } catch (ActivityNotFoundException e) {
            showToast("您的设备不支持图片裁剪");
        }
    }

    private static Intent cropIntent(Uri source, File output, int aspectX, int aspectY, int outputX,
            int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // The picture goes to the file, not into the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        return intent;
    }

    /**
     * 通知媒体库: asks the media scanner to add the file at uri, so it shows in the gallery.
     */
    public static void notifyMediaScanner(Context context, Uri uri) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    /**
     * 拨打电话: opens the dialer with the number, without placing the call.
     */
    public static void dialPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    /**
     * 发送短信: opens the messaging app with the number filled in.
     */
    public static void sendSms(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        context.startActivity(intent);
    }
}
