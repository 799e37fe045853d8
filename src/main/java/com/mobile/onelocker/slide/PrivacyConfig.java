/*
 * Carries three server settings as nullable Booleans: privacy tracking and encryption of push and
 * update requests. Instances are built directly or by createDefault, which reads each flag through
 * CommonUtils with false as its fallback, and they compare field by field.
 */
package com.mobile.onelocker.slide;

import com.android.volley.CommonUtils;
import com.mobile.context.AppContext;

import java.util.Arrays;

/**
 * The server's settings: whether privacy tracking is on and whether push and update requests are
 * encrypted.
 */
public class PrivacyConfig {

    public Boolean trackPrivacy;
    public Boolean encryptPush;
    public Boolean encryptUpdate;

    public PrivacyConfig(Boolean trackPrivacy, Boolean encryptPush, Boolean encryptUpdate) {
        this.trackPrivacy = trackPrivacy;
        this.encryptPush = encryptPush;
        this.encryptUpdate = encryptUpdate;
    }

    /**
     * The settings last received, as LockerSettings stores them; all off before the first reply.
     */
    public static PrivacyConfig createDefault() {
        AppContext context = AppContext.getInstance();
        return new PrivacyConfig(CommonUtils.getBoolean(context, "track_privacy", false), CommonUtils.getBoolean(context, "encrypt_push", false),
                CommonUtils.getBoolean(context, "encrypt_update", false));
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PrivacyConfig)) {
            return false;
        }
        PrivacyConfig config = (PrivacyConfig) other;
        return equal(trackPrivacy, config.trackPrivacy) && equal(encryptPush, config.encryptPush)
                && equal(encryptUpdate, config.encryptUpdate);
    }

    /**
     * Null matches only null, so a config with an unset flag never equals one where that flag is
     * false.
     */
    private static boolean equal(Boolean first, Boolean second) {
        return first == null ? second == null : first.equals(second);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal configs share a hash code.
        return Arrays.hashCode(new Object[] {trackPrivacy, encryptPush, encryptUpdate});
    }
}
