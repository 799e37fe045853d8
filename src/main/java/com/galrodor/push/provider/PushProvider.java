/*
 * Holds the process-wide provider that the host app can plug in; while none is set, getInstance
 * returns a new DefaultPushProvider on every call.
 */
package com.galrodor.push.provider;

import com.galrodor.push.PushInfo;

public abstract class PushProvider {

    private static PushProvider instance;

    public static void setInstance(PushProvider obj) {
        // Null is ignored, so a set provider can be replaced but never cleared.
        if(obj != null) {
            instance = obj;
        }
    }

    public static PushProvider getInstance(){
        return instance == null ? new DefaultPushProvider() : instance;
    }

    public abstract String getChannel();

    public abstract long getExpireTime();

    public boolean isAvailable() {
        return true;
    }

    public boolean isSilent() {
        return false;
    }

    public abstract PushInfo getSettings();
}
