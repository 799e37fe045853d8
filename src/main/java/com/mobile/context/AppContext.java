package com.mobile.context;

import android.app.Application;
import android.content.Context;

import com.galrodor.push.provider.PushProvider;
import com.mobile.clientupdate.b.UpdateProvider;
import com.mobile.network.DeviceInfo;
import com.mobile.onelocker.manager.PushConfig;
import com.mobile.onelocker.manager.UpdateConfig;
import com.mobile.onelocker.service.LockService;

/**
 * The application. The instance is set first in onCreate, because LockService and other classes
 * read it in their static fields when they load.
 */
public class AppContext extends Application {
    private static AppContext instance;

    /**
     * Null until onCreate runs; getContext returns the same object.
     */
    public static AppContext getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        // Package name and version are read by the client info and update checks from the start.
        DeviceInfo.getInstance().init(this);
        PushProvider.setInstance(new PushConfig());
        UpdateProvider.setInstance(new UpdateConfig());
        // Started last, after device info and both providers are set.
        LockService.start();
    }
}
