/*
 * Callback that LockerSettings invokes on every registered listener after a setting changes.
 */
package com.mobile.onelocker.manager;

public interface SettingsListener {
    void onSettingsChanged();
}
