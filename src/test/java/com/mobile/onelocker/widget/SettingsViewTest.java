/*
 * Two tests of SettingsView. The first writes the stored flags directly through CommonUtils, shows
 * the locker, opens the panel from the settings icon and taps its rows in turn: the locker switch
 * (starting the keyguard re-enable service), left-hand mode, and check update (opening the market
 * page). It then presses Back. The locker switch must be tapped before Back, because Back only
 * unlocks once the locker is disabled. The second test puts a bare SettingsView in a plain
 * Activity with no newer version stored, so check update shows an in-panel message instead of
 * opening the market.
 */
package com.mobile.onelocker.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.CommonUtils;
import com.mobile.onelocker.R;
import com.mobile.onelocker.manager.LockerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsViewTest {
    /**
     * The one Application serves both as the Context for stored settings and as the target of the
     * service and activity shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsIconOpensThePanelThatSwitchesTheLockerAndLeftHandModeAndOffersTheUpdate() throws Exception {
        // What LockerSettings stores when an update check finds version 2 (1 is installed).
        CommonUtils.putInt(app, "new_client_version", 2);
        CommonUtils.putBoolean(app, "display_settings_indicator", true);
        CommonUtils.putBoolean(app, "display_new_update_indicator", true);
        // Starts enabled so that the first tap on the switch turns it off.
        LockerSettings.setLockerEnabled(true);
        LockerScreen.installApp("com.example.notes");
        LockerScreen screen = LockerScreen.show();
        View root = screen.root;
        View dot = root.findViewById(R.id.settings_indicator);
        // The dot shows because display_settings_indicator was stored as true.
        assertEquals(View.VISIBLE, dot.getVisibility());

        screen.tap(LockerScreen.center(root.findViewById(R.id.setting_icon)));
        screen.frames(500);
        SettingsView panel = screen.find(SettingsView.class);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Opening the panel clears the dot on screen and in storage alike.
        assertEquals(View.GONE, dot.getVisibility());
        assertFalse(LockerSettings.isSettingsIndicatorShown());
        View badge = panel.findViewById(R.id.new_update_indicator);
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Drops services started while showing the locker, so the next started service is the one
        // from this tap.
        shadowOf(app).clearStartedServices();
        screen.tap(LockerScreen.center(panel.findViewById(R.id.enable_locker)));
        assertFalse(LockerSettings.isLockerEnabled());
        assertFalse(((CheckBox) panel.findViewById(R.id.checkbox_enable_locker)).isChecked());
        // The action string is built from the app's own package name.
        assertEquals(app.getPackageName() + ".action.REENABLE_KEY_GUARD",
                shadowOf(app).getNextStartedService().getAction());

        screen.tap(LockerScreen.center(panel.findViewById(R.id.left_hand_mode)));
        assertTrue(LockerSettings.isLeftHandMode());
        assertTrue(((CheckBox) panel.findViewById(R.id.checkbox_left_hand_mode)).isChecked());

        screen.tap(LockerScreen.center(panel.findViewById(R.id.check_update)));
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market page asked for is the app's own listing.
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertEquals(View.GONE, badge.getVisibility());
        // The update badge is cleared both in the view and in storage.
        assertFalse(LockerSettings.isNewUpdateIndicatorShown());

        // Back closes the panel, and with the locker now disabled, the locker too.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back hides the panel and, with the locker disabled, also leaves the controller unlocked.
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(screen.controller.isLocked());
    }

    @Test
    public void checkUpdateWithoutNewerVersionClearsTheBadgeAndSaysSoForAWhile() {
        // Only the badge flag is stored; new_client_version is not set, so the check finds nothing
        // newer.
        CommonUtils.putBoolean(app, "display_new_update_indicator", true);
        // A plain Activity hosts the panel, so no locker or LockActivity is involved.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsView panel = new SettingsView(app);
        activity.setContentView(panel);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.new_update_indicator).getVisibility());

        panel.findViewById(R.id.check_update).performClick();
        TextView toast = (TextView) panel.findViewById(R.id.toast_text);
        assertEquals(View.VISIBLE, toast.getVisibility());
        assertEquals(app.getString(R.string.latest_version), toast.getText().toString());
        assertEquals(View.GONE, panel.findViewById(R.id.new_update_indicator).getVisibility());
        // With nothing newer, no market activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The message is still up at 2900 ms and gone by 3600 ms, so it hides somewhere in
        // between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.VISIBLE, toast.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.GONE, toast.getVisibility());
    }
}
