/*
 * Click handler that opens the recorded video in the legacy player.
 */
package com.sytalor.im.record.videorecord;

import android.net.Uri;
import android.view.View;

import com.sytalor.im.util.ActivityNavigator;

import java.io.File;

class PreviewClickListener implements View.OnClickListener {

    final CameraRecordLayout layout;

    PreviewClickListener(CameraRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        File videoFile = new File(layout.recorder.getFilePath());
        // A missing or zero-length file, for example before any data is written, opens nothing;
        // otherwise the file URI is passed as a string.
        if (videoFile.exists() && videoFile.length() > 0) {
            ActivityNavigator.openVideoPlayerLegacy(layout.getContext(), Uri.fromFile(videoFile).toString());
        }
    }

}
