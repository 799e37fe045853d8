/*
 * Hosts the lock screen, asking LockerViewController to show the locker both when created and when
 * an existing instance receives a new intent.
 */
package com.mobile.onelocker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mobile.onelocker.manager.LockerViewController;

/**
 * 锁屏界面
 *
 */
public class LockActivity extends BaseActivity {

    /**
     * 启动LockActivity
     *
     * @param context
     */
    public static void launch(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, LockActivity.class);
            // NEW_TASK lets callers without an Activity context start it; a null context is
            // silently ignored.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LockerViewController.getInstance().showLocker(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LockerViewController.getInstance().showLocker(this);
    }
}
