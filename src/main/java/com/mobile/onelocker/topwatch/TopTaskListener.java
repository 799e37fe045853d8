package com.mobile.onelocker.topwatch;

import android.content.ComponentName;

/**
 * ActivityManager.getRunningTasks() 前台activity监听器
 */
public interface TopTaskListener {
    /**
     * 当前台Activity改变时调用
     *
     * @param previous 原先处于前台的Activity
     * @param current  当前处于前台的Activity
     */
    void onTopActivityChanged(ComponentName previous, ComponentName current);
}
