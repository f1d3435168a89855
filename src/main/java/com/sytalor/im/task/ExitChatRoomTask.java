/*
 * Leaves a chat room on the server and then removes its local traces while a progress dialog is
 * shown. onPreExecute opens a cancellable dialog whose listener cancels this task. exitRoom calls
 * the room API and, only if that succeeds, deletes the local room row and the notices sent from
 * the room's chat id. showExitResult then dismisses the dialog and either opens the main screen or
 * shows a failure toast. The activity and dialog are held through weak references, so the task
 * does not keep a closed screen in memory.
 */
package com.sytalor.im.task;

import android.app.Dialog;
import android.os.AsyncTask;

import com.sytalor.im.classapi.ChatRoomApi;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.db.NoticeDao;
import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.sdk.base.SdkException;
import com.sytalor.im.ui.UserChatSettingActivity;
import com.sytalor.im.util.ActivityNavigator;

import java.lang.ref.WeakReference;

public class ExitChatRoomTask extends AsyncTask<ChatRoom, Integer, Boolean> {

    private WeakReference<Dialog> dialogRef = null;
    private WeakReference<UserChatSettingActivity> activityRef;
    SdkException error;

    public ExitChatRoomTask(UserChatSettingActivity activity) {
        this.activityRef = new WeakReference<UserChatSettingActivity>(activity);
    }

    @Override
    protected void onPreExecute() {
        UserChatSettingActivity activity = activityRef.get();
        if (activity != null) {
            Dialog dialog = activity.showProgressDialog("请稍候...", new ExitChatRoomCancelListener(this));
            dialogRef = new WeakReference<Dialog>(dialog);
        }
    }

    @Override
    protected Boolean doInBackground(ChatRoom... params) {
        return exitRoom(params);
    }

    @Override
    protected void onPostExecute(Boolean exitRet) {
        showExitResult(exitRet);
    }

    protected Boolean exitRoom(ChatRoom... params) {
        boolean ret = false;
        // Only the first ChatRoom argument is read.
        ChatRoom room = params[0];
        ret = ChatRoomApi.leaveChatRoom(room.getClassId(), room.getRoomId());
        if (ret) {
            // The result becomes the local delete outcome: true only if at least one row was
            // removed, so a server success with no local row still reports failure. Notice
            // deletion runs either way and does not affect the result.
            ret = ImDao.deleteChatRoom(room.getClassId(), room.getRoomId()) > 0;
            NoticeDao.deleteByFrom(room.getChatId());
        }
        return ret;
    }

    protected void showExitResult(Boolean succ) {
        Dialog dialog = dialogRef.get();
        UserChatSettingActivity activity = this.activityRef.get();
        // If either the activity or the dialog has been collected, no result is shown at all.
        if (activity == null || dialog == null) return;
        activity.dismissDialog(dialog);

        if (error != null) {
            ActivityNavigator.showToast(error.getMessage());
        } else if (succ) {
            // On success the user is taken to the main screen and this settings screen is
            // finished.
            ActivityNavigator.openMainAndFinish(activity);
        } else {
            ActivityNavigator.showToast("退出失败，请重试");
        }
    }
}
