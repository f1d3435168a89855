/*
 * Passes a click on to onDebouncedClick only when shouldHandleClick allows it. Each listener
 * instance keeps its own last-click time.
 */
package com.sytalor.im.ui;

import android.view.View;

/**
 * 防抖动点击监听器
 * 与上次点击间隔不超过500毫秒的点击会被忽略
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    
    // 防抖动时间间隔（毫秒）
    private static final long DEBOUNCED_INTERVAL = 500;
    
    // 上次点击时间
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        // 检查是否应该处理点击事件
        if (shouldHandleClick()) {
            onDebouncedClick(v);
        }
    }

    /**
     * 检查是否应该处理点击事件
     * @return true-处理事件, false-忽略事件
     */
    public boolean shouldHandleClick() {
        long currentTime = System.currentTimeMillis();
        
        // 如果在防抖动时间内，更新时间并忽略事件
        if (currentTime - lastClickTime <= DEBOUNCED_INTERVAL) {
            // An ignored click also resets the timer, so steady tapping stays blocked. Clicks at
            // 1000, 1300, 1700 and 2300 ms run only the first and the last, since 2300 − 1700 =
            // 600.
            lastClickTime = currentTime;
            return false;
        }
        
        // 超过防抖动时间，处理事件并记录时间
        lastClickTime = currentTime;
        return true;
    }

    /**
     * 实际的点击事件处理方法
     * @param v 点击的View
     */
    public abstract void onDebouncedClick(View v);
}
