/*
 * Camera callback that writes the JPEG bytes of a taken picture to a new file in the message cache
 * directory. It then passes the file path to the recording listener. On any write error no
 * callback is made.
 */
package com.sytalor.im.ui;

import android.hardware.Camera;

import com.sytalor.im.sdk.base.CacheManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class PhotoSaveCallback implements Camera.PictureCallback {
    final VoiceRecordTouchListener owner;

    PhotoSaveCallback(VoiceRecordTouchListener voiceRecordTouchListener) {
        super();
        this.owner = voiceRecordTouchListener;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        FileOutputStream outStream = null;
        try {
            // The name comes from the current time in milliseconds, so two saves within the same
            // millisecond would share one path.
            String path = CacheManager.getMessageCacheDir() + System.currentTimeMillis() + ".jpg";
            outStream = new FileOutputStream(path);
            outStream.write(data);
            // Closing before the callback ensures the whole file is written when the listener
            // reads it.
            outStream.close();
            if (owner.listener != null) {
                owner.listener.onPhotoSaved(path);
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            // On an error path the stream is closed here. After the normal close, closing a
            // FileOutputStream again does nothing.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
