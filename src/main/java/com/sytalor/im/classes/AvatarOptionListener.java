/*
 * Handles a tap in the class avatar dialog. Item 0 starts the camera, writing to the fragment's
 * temp image path. Any other index opens the album, and both are launched from the fragment.
 */
package com.sytalor.im.classes;

import android.content.DialogInterface;

import com.sytalor.im.sdk.image3.Toaster;

class AvatarOptionListener implements DialogInterface.OnClickListener {
    final ClassInfoFragment classInfoFragment;

    AvatarOptionListener(ClassInfoFragment classInfoFragment) {
        this.classInfoFragment = classInfoFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == 0) {
            //文件路径
            String picPath = classInfoFragment.getTempImagePath();

            Toaster.openCamera(classInfoFragment, picPath);
        } else {
            Toaster.openAlbum(classInfoFragment);
        }
    }
}
