/*
 * Builds and shows a bottom-anchored dialog holding an AudioRecordLayout and ties the dialog's
 * lifecycle to the layout. Showing the dialog creates the recorder, and cancelling it runs the
 * layout's cancel path. Dismissing it notifies the layout, and a finished recording goes to the
 * caller before the dialog closes. The content takes the physical width and the available height,
 * less an allowance for a navigation bar.
 */
package com.sytalor.im.record.audiorecord;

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
    public static Dialog showRecordDialog(Activity activity, final RecordResultListener resultListener) {
        final Dialog dialog = new Dialog(activity, R.style.camera_dialog);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // 48dp is reserved at the bottom only when a navigation bar is reported.
        int bottomSpace = 0;
        if (NetworkUtil.hasNavigationBar()) {
            bottomSpace = activity.getResources().getDimensionPixelSize(R.dimen.size_48dp);
        }
        int width = DeviceUtil.getPhysicalWidth(activity);
        int height = DeviceUtil.getAvailableDimension(activity, 1);
        final AudioRecordLayout layout = (AudioRecordLayout) inflater.inflate(R.layout.audio_record_layout, null);
        layout.setCancelClickListener(new DismissOnClickListener(dialog));
        layout.setRecordListener(new ResultForwarder(resultListener, dialog));

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(lp);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(width, height - bottomSpace));
        dialog.setOnDismissListener(new DismissListener(layout));
        dialog.setOnShowListener(new ShowListener(layout));
        // Touches outside are ignored; only the back key or the cancel view ends the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new CancelListener(layout));
        dialog.show();
        return dialog;
    }
}
