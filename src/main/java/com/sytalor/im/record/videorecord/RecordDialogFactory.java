/*
 * Builds, shows and returns a dialog holding an inflated CameraRecordLayout, anchored at the
 * bottom at full width. The content is sized to the physical width and to the available height,
 * less a bar height when a navigation bar is reported. The cancel button dismisses the dialog, and
 * the record callback is wrapped together with the dialog. The show, dismiss and cancel listeners
 * each receive the layout.
 */
package com.sytalor.im.record.videorecord;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.sytalor.im.R;
import com.sytalor.im.record.RecordResultListener;
import com.sytalor.im.sdk.image3.DeviceUtil;
import com.sytalor.im.sdk.image3.NetworkUtil;

public class RecordDialogFactory {

    public static Dialog createRecordDialog(Activity activity, RecordResultListener recordCallback) {
        final Dialog dialog = new Dialog(activity, R.style.camera_dialog);
        LayoutInflater inflater = LayoutInflater.from(activity);
        int bar = 0;
        if (NetworkUtil.hasNavigationBar()) {
            bar = activity.getResources().getDimensionPixelSize(R.dimen.size_48dp);
        }
        int width = DeviceUtil.getPhysicalWidth(activity);
        int height = DeviceUtil.getAvailableDimension(activity, 1) - bar;
        CameraRecordLayout cameraViewLayout = (CameraRecordLayout) inflater.inflate(R.layout.video_record_layout, null);
        cameraViewLayout.setCancelClickListener(new DismissClickListener(dialog));
        cameraViewLayout.setRecordCallback(new DismissingRecordCallback(recordCallback, dialog));
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(p);
        // This must come before setContentView, which Android requires for window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(cameraViewLayout, new ViewGroup.LayoutParams(width, height));
        dialog.setOnDismissListener(new DialogDismissListener(cameraViewLayout));
        dialog.setOnShowListener(new DialogShowListener(cameraViewLayout));
        // Outside touches no longer cancel; the back key still does, reaching
        // DialogCancelListener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogCancelListener(cameraViewLayout));
        // Shown last so that every listener is in place before the show callback.
        dialog.show();
        return dialog;
    }

}
