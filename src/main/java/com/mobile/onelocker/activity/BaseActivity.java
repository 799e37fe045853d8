/*
 * Base for the app's activities: each subclass is handed to ActivityTracker when created and
 * removed from it when destroyed, and its lifecycle callbacks are logged under its own class name.
 */
package com.mobile.onelocker.activity;

import android.app.Activity;
import android.os.Bundle;

import com.mobile.log.Logger;
import com.mobile.onelocker.manager.ActivityTracker;

/**
 * Activity基类，登记Activity并记录生命周期日志
 *
 */
abstract public class BaseActivity extends Activity {

    /**
     * getClass() returns the runtime subclass, so logs read LockActivity or InstructionActivity
     * rather than BaseActivity.
     */
    private final String className = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.addActivity(this);
        Logger.verbose(className, "onCreate");
    }

    @Override
    protected void onDestroy() {
        Logger.verbose(className, "onDestroy");
        ActivityTracker.removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Logger.verbose(className, "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.verbose(className, "onResume");
    }

    @Override
    protected void onStop() {
        Logger.verbose(className, "onStop");
        super.onStop();
    }

}
