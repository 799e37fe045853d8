/*
 * Click handler for the guide's start button: it enables the locker, fetches settings, marks the
 * first launch done, then opens the lock screen through the activity.
 */
package com.mobile.onelocker.activity;

import android.view.View;

import com.mobile.onelocker.manager.LockerSettings;

final class StartButtonListener implements View.OnClickListener {

    private InstructionActivity activity;

    StartButtonListener(InstructionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        LockerSettings.setLockerEnabled(true);
        LockerSettings.fetchSettings(true);
        LockerSettings.markFirstLaunchDone();
        activity.openLockScreen();
    }
}
