/*
 * Publishes a status post in the background behind a cancellable progress dialog, using one of two
 * API calls depending on which constructor built the task. The simple constructor sets isSimple
 * and supplies a title and level for postStatus. The class constructor supplies the class, type,
 * flag, users and visibility for postStatusWithUsers. showPublishResult dismisses the dialog and
 * shows any captured SDK error message; otherwise it shows a success toast and goes back, or shows
 * a generic failure toast.
 */
package com.sytalor.im.task;

import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sytalor.im.classapi.ClassStateApi;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.base.SdkException;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.util.ActivityNavigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PublishTask extends AsyncTask<String, Integer, Boolean> {

    private WeakReference<BaseActivity> activityRef;
    private WeakReference<Dialog> dialogRef = null;
    /**
     * True only when the simple constructor built the task; it selects the API call in publish.
     */
    private boolean isSimple = false;
    /**
     * Filled only from an SdkException in publish; when it is non-empty it takes priority over the
     * boolean result.
     */
    private String errorMsg;
    private String title;
    private int level;
    private String content;
    /**
     * Local paths of the attached files; postStatusWithUsers also receives a flag saying whether
     * this list is null.
     */
    private ArrayList<String> ids;
    private IMClass imClass;
    private int type;
    private boolean publicFlag;
    private ArrayList<User> users;
    private int flag;

    @Override
    protected void onPreExecute() {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            Dialog dialog = activity.showProgressDialog("发布中...",
                    new PublishCancelListener(this));
            dialogRef = new WeakReference<Dialog>(dialog);
        }
    }


    /**
     * Class-post constructor: title and level stay unset and isSimple stays false.
     */
    public PublishTask(BaseActivity activity, IMClass imClass, int type,
                       int flag, String message, ArrayList<String> localUrls,
                       ArrayList<User> users, boolean publicFlag) {
        this.activityRef = new WeakReference<BaseActivity>(activity);
        this.imClass = imClass;
        this.type = type;
        this.content = message;
        this.ids = localUrls;
        this.flag = flag;
        this.users = users;
        this.publicFlag = publicFlag;
    }

    /**
     * Simple constructor: imClass is left null, and publish does not read it on this path.
     */
    public PublishTask(BaseActivity activity, String message,
                       ArrayList<String> localUrls, String title,
                       int level) {
        this.activityRef = new WeakReference<BaseActivity>(activity);
        this.content = message;
        this.ids = localUrls;
        this.title = title;
        this.level = level;
        isSimple = true;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return publish(params);
    }

    @Override
    protected void onPostExecute(Boolean res) {
        showPublishResult(res);
    }

    protected void showPublishResult(Boolean result) {
        BaseActivity activity = this.activityRef.get();
        Dialog dialog = this.dialogRef.get();
        // Nothing is shown if the activity or the dialog has been collected.
        if (activity == null || dialog == null)
            return;
        activity.dismissDialog(dialog);

        if (!TextUtils.isEmpty(errorMsg)) {
            ActivityNavigator.showToast(errorMsg);
        } else if (result) {
            ActivityNavigator.showToast("发布成功");
            // After a successful post, the publishing screen is closed by triggering a back press.
            activity.onBackPressed();
        } else {
            ActivityNavigator.showToast("发布失败，请重试");
        }
    }

    protected Boolean publish(String... params) {
        try {
            if (isSimple)
                return ClassStateApi.postStatus(content, level, ids, title);
            // The class call counts as success when it returns any non-null value.
            return ClassStateApi.postStatusWithUsers(imClass.getClassId(), type, flag, content, ids, users, ids == null, publicFlag) != null;
        } catch (SdkException e) {
            // Any other exception returns false with no message, which leads to the generic
            // failure toast.
            errorMsg = e.getMessage();
        } catch (Exception e) {
        }
        return false;
    }

}
