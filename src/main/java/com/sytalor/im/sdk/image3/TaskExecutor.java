package com.sytalor.im.sdk.image3;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import com.sytalor.im.sdk.base.App;

/**
 * AsyncTask, dialog and view helpers that pick the API-level dependent call.
 */
public final class TaskExecutor {

    private TaskExecutor() {
    }

    /**
     * Runs the task on App.executor, so tasks run side by side instead of one after another as
     * with AsyncTask.execute on API 11+.
     *
     * @return the task itself
     */
    @SafeVarargs
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> execute(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return task.executeOnExecutor(App.executor, params);
        }
        return task.execute(params);
    }

    /**
     * 对话框构造器, light holo theme from API 11 on
     */
    public static AlertDialog.Builder createDialogBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        }
        return new AlertDialog.Builder(context);
    }

    /**
     * @param alpha 0 (transparent) to 255 (opaque)
     */
    public static void setAlpha(ImageView view, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setImageAlpha(alpha);
        } else {
            view.setAlpha(alpha);
        }
    }

    /**
     * Sets the view's background drawable.
     */
    public static void setDrawable(ImageView view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
