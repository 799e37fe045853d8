/*
 * Fallback provider with no channel, an expiry of Integer.MAX_VALUE widened to long, and a fresh
 * empty PushInfo on each call.
 */
package com.galrodor.push.provider;

import com.galrodor.push.PushInfo;

public class DefaultPushProvider extends PushProvider {
    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public long getExpireTime() {
        return Integer.MAX_VALUE;
    }

    @Override
    public PushInfo getSettings() {
        return new PushInfo();
    }
}
