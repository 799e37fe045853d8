/*
 * Update provider whose availability follows the encrypt-update flag from LockerSettings, with a
 * fixed update channel address.
 */
package com.mobile.onelocker.manager;

import com.mobile.clientupdate.b.DefaultUpdateProvider;

public final class UpdateConfig extends DefaultUpdateProvider {

    @Override
    public final boolean isAvailable() {
        return LockerSettings.isEncryptUpdate();
    }

    @Override
    public final String getChannel() {
        return "http://service.example/api/updateservice.json";
    }
}
