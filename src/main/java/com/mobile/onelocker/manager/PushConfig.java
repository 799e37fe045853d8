/*
 * Push provider settings: push reports itself unavailable, silence follows the encrypt-push flag
 * from LockerSettings, and messages expire after 86,400,000 ms, one day.
 */
package com.mobile.onelocker.manager;

import com.galrodor.push.PushInfo;
import com.galrodor.push.provider.DefaultPushProvider;

public final class PushConfig extends DefaultPushProvider {
    @Override
    public final boolean isAvailable() {
        return false;
    }

    @Override
    public final boolean isSilent() {
        return LockerSettings.isEncryptPush();
    }

    @Override
    public final long getExpireTime() {
        return 86400000L;
    }

    @Override
    public final PushInfo getSettings() {
        // Returns a new default PushInfo on each call.
        return new PushInfo();
    }

    @Override
    public final String getChannel() {
        return "http://service.example/api/notification/android/";
    }
}
