package com.sytalor.im.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * Handler that only delivers messages while its weakly referenced target is still usable.
 */
public abstract class SafeHandler<T>
        extends Handler
{

    /**
     * Held weakly so queued messages do not keep the target alive.
     */
    WeakReference<T> referent;

    public SafeHandler(T target)
    {
        this.referent = new WeakReference<T>(target);
    }

    @Override
    public final void handleMessage(Message msg)
    {
        T host = referent.get();

        // A message is dropped without notice when the target has been collected, the Activity is
        // finishing, or the Fragment is detached or not added.
        if (host != null)
        {
            if (host instanceof Activity)
            {
                Activity fromActivity = (Activity) host;
                if (!fromActivity.isFinishing())
                {
                    onMessage(host, msg);
                }
            }
            else if (host instanceof Fragment)
            {
                Fragment fragment = (Fragment) host;
                if (!fragment.isDetached() && fragment.isAdded())
                {
                    onMessage(host, msg);
                }
            }
            else
            {
                onMessage(host, msg);
            }
        }
    }

    public abstract void onMessage(T target, Message msg);
}
