/*
 * Removes one member from a chat room in the background behind a cancellable progress dialog.
 * removeMember reads three positional string parameters and calls the room API. showRemoveResult
 * then dismisses the dialog and either asks the settings screen to load its users again or shows a
 * failure toast.
 */
package com.sytalor.im.task;

import android.app.Dialog;
import android.os.AsyncTask;

import com.sytalor.im.classapi.ChatRoomApi;
import com.sytalor.im.sdk.base.SdkException;
import com.sytalor.im.ui.UserChatSettingActivity;
import com.sytalor.im.util.ActivityNavigator;

import java.lang.ref.WeakReference;

public class RemoveUserTask extends AsyncTask<Object, Integer, Boolean> {

    private WeakReference<UserChatSettingActivity> activityRef;
    private WeakReference<Dialog> dialogRef = null;
    SdkException error;

    @Override
    protected void onPreExecute() {
        UserChatSettingActivity activity = activityRef.get();
        if (activity != null) {
            Dialog dialog = activity.showProgressDialog("移除中...",
                    new RemoveUserCancelListener(this));
            dialogRef = new WeakReference<Dialog>(dialog);
        }
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        return removeMember(params);
    }

    @Override
    protected void onPostExecute(Boolean removeRet) {
        showRemoveResult(removeRet);
    }

    public RemoveUserTask(UserChatSettingActivity activity) {
        this.activityRef = new WeakReference<UserChatSettingActivity>(activity);
    }

    /**
     * The params must be, in order, room id, class id and user id, all Strings. Fewer than three
     * throws ArrayIndexOutOfBoundsException and a non-String throws ClassCastException on the
     * background thread. This order differs from leaveChatRoom, which takes the class id first.
     */
    protected Boolean removeMember(Object... params) {
        String roomId = (String) params[0];
        String classId = (String) params[1];
        String userId = (String) params[2];
        return ChatRoomApi.removeUser(roomId, classId, userId);
    }

    protected void showRemoveResult(Boolean succ) {
        Dialog dialog = dialogRef.get();
        UserChatSettingActivity activity = this.activityRef.get();
        // If the activity or the dialog has been collected, the result is not shown.
        if (activity == null || dialog == null)
            return;
        activity.dismissDialog(dialog);

        if (error != null) {
            ActivityNavigator.showToast(error.getMessage());
        } else if (succ) {
            // On success, the settings screen is asked to load its users again.
            activity.loadUsers();
        } else {
            ActivityNavigator.showToast("移除失败，请重试");
        }
    }
}
