/*
 * Finishes the server update of the class image: it dismisses the progress dialog ContactsFragment
 * showed before the upload, reached through the upload callback and its task, and shows a failure
 * toast only when result is false.
 */
package com.sytalor.im.classes;

import com.sytalor.im.R;
import com.sytalor.im.task.ChatGroupTasks;
import com.sytalor.im.util.ActivityNavigator;

class UpdateResultCallback
        implements ChatGroupTasks.ContactUpdateTask.ContactUpdateListener {
    final UploadCallback uploadCallback;

    UpdateResultCallback(UploadCallback callback) {
        this.uploadCallback = callback;
    }

    @Override
    public void onContactUpdated(String imageUrl, boolean isAvatar, boolean result) {
        uploadCallback.task.fragment.activity.dismissDialog(uploadCallback.task.fragment.progressDialog);
        if (!result) {
            ActivityNavigator.showToast(R.string.update_fail);
        }
    }
}
