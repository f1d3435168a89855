package com.sytalor.im.util;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * Activity栈管理: keeps the activities registered with addActivity, in order; finishing or
 * destroyed ones are dropped on the next add.
 */
public class ActivityStackHelper {

    private static ActivityStackHelper instance;

    private final Stack<Activity> activityStack = new Stack<Activity>();

    private ActivityStackHelper() {
    }

    public static synchronized ActivityStackHelper getInstance() {
        if (instance == null) {
            instance = new ActivityStackHelper();
        }
        return instance;
    }

    /**
     * 添加Activity到栈
     */
    public void addActivity(Activity activity) {
        Iterator<Activity> it = activityStack.iterator();
        while (it.hasNext()) {
            Activity stacked = it.next();
            if (stacked.isFinishing() || stacked.isDestroyed()) {
                it.remove();
            }
        }
        activityStack.add(activity);
    }
}
