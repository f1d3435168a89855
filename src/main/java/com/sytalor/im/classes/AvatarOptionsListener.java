/*
 * Answers a pick in the dialog built by ContactsFragment.showEditDialog: index 0 hands
 * Toaster.openCamera the fragment's current photo path, and every other index calls
 * Toaster.openAlbum.
 */
package com.sytalor.im.classes;

import android.content.DialogInterface;

import com.sytalor.im.sdk.image3.Toaster;

class AvatarOptionsListener
        implements DialogInterface.OnClickListener {
    final ContactsFragment fragment;

    AvatarOptionsListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            String path = fragment.getPhotoPath();
            Toaster.openCamera(fragment, path);
        } else {
            Toaster.openAlbum(fragment);
        }
    }
}
