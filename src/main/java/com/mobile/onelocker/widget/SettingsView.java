/*
 * Shows a full-screen settings panel inflated from a layout. It has a row to enable the locker, a
 * left-hand mode row, a check-update row and a back button. Its checkboxes start from
 * LockerSettings and are written back there on each row click. The view registers itself as a
 * LockerSettings listener to keep the new-update badge in sync. Opening it refreshes settings,
 * checks for a client update and starts the push message service. Closing it hides any transient
 * message and shuts the locker if the enable box is unchecked.
 */
package com.mobile.onelocker.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mobile.log.Logger;
import com.mobile.onelocker.R;
import com.mobile.onelocker.manager.LockerSettings;
import com.mobile.onelocker.manager.LockerViewController;
import com.mobile.onelocker.manager.SettingsListener;
import com.mobile.onelocker.util.TransientTextView;
import com.galrodor.push.PushPreferences;

public class SettingsView extends FrameLayout implements View.OnClickListener, SettingsListener {
    private static final String TAG = SettingsView.class.getSimpleName();

    private View backButton;
    private TextView toastText;
    private View enableLockerView;
    private View checkUpdateView;
    /**
     * Visible only while LockerSettings reports the new-update indicator; onSettingsChanged keeps
     * it in sync.
     */
    private View newUpdateIndicator = null;
    private CheckBox leftHandCheck;
    private CheckBox enableLockerCheck;
    private Intent settingsIntent;
    /**
     * Shows short messages in toastText; hide() dismisses any message before the panel leaves.
     */
    private TransientTextView toastHelper;
    private Animation exitAnimation;
    private Animation enterAnimation;

    public SettingsView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.settings_view, this, true);
        newUpdateIndicator = findViewById(R.id.new_update_indicator);

        leftHandCheck = (CheckBox) findViewById(R.id.checkbox_left_hand_mode);
        // Both checkboxes start from stored settings; the row click handlers below flip them and
        // store the new value.
        leftHandCheck.setChecked(LockerSettings.isLeftHandMode());
        findViewById(R.id.left_hand_mode).setOnClickListener(this);
        enableLockerCheck = (CheckBox) findViewById(R.id.checkbox_enable_locker);
        enableLockerCheck.setChecked(LockerSettings.isLockerEnabled());

        backButton = findViewById(R.id.settings_back);
        backButton.setOnClickListener(this);

        enableLockerView = findViewById(R.id.enable_locker);
        enableLockerView.setOnClickListener(this);

        checkUpdateView = findViewById(R.id.check_update);
        checkUpdateView.setOnClickListener(this);

        toastText = (TextView) findViewById(R.id.toast_text);
        toastHelper = new TransientTextView(toastText);
        exitAnimation = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
        enterAnimation = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
        settingsIntent = new Intent(Settings.ACTION_SETTINGS);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Registers for later changes, then syncs the badge once, because no change may arrive
        // before the panel is first shown.
        LockerSettings.addListener(this);
        onSettingsChanged();
    }

    @Override
    public final void onSettingsChanged() {
        int visibility = LockerSettings.isNewUpdateIndicatorShown() ? View.VISIBLE : View.GONE;
        // Visibility is only written when it differs from the current value.
        if (newUpdateIndicator.getVisibility() != visibility) {
            newUpdateIndicator.setVisibility(visibility);
        }
    }

    public final void hide(boolean animate) {
        // Does nothing when already gone, so repeated calls neither replay the animation nor
        // re-check the locker.
        if (this.getVisibility() != View.GONE) {
            toastHelper.hide(true);
            if (animate) {
                // The exit animation starts just before the view is set gone; with animate false
                // the panel disappears at once.
                this.startAnimation(exitAnimation);
            }
            this.setVisibility(View.GONE);

            // if the locker is not enabled, close it
            if (!enableLockerCheck.isChecked()) {
                LockerViewController.getInstance().hideLocker();
            }
        }
    }

    public final void show() {
        // Acts only on a change to visible, so each opening triggers exactly one settings fetch,
        // update check and push service start.
        if (this.getVisibility() != View.VISIBLE) {
            this.startAnimation(enterAnimation);
            LockerSettings.fetchSettings(true);
            LockerSettings.checkClientUpdate(true);
            Context context = getContext();
            PushPreferences.getInstance(context);
            PushPreferences.startMessageService(context, true, "SettingsView");
            this.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Children still get the event, but every event is reported as handled, so the parent's
        // dispatch stops here even when no child consumed it.
        super.dispatchTouchEvent(event);
        return true;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.settings_back: {
                hide(true);
                break;
            }

            case R.id.enable_locker: {
                // The row click flips the checkbox and then stores the value; for example, a
                // checked box becomes false and setLockerEnabled(false) is stored.
                boolean checked = !enableLockerCheck.isChecked();
                Logger.log(TAG, "onEnableLocker " + checked);
                enableLockerCheck.setChecked(checked);
                LockerSettings.setLockerEnabled(checked);
                break;
            }

            case R.id.left_hand_mode:
                onLeftHandMode(v);
                break;

            case R.id.check_update: {
                // Opening the update row clears the badge first, whatever the version check finds.
                if (newUpdateIndicator.getVisibility() == View.VISIBLE) {
                    LockerSettings.clearNewUpdateIndicator();
                }

                if (LockerSettings.isNewVersionAvailable()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens the store page for this package; FLAG_ACTIVITY_NEW_TASK lets the start
                    // succeed from a non-activity context.
                    intent.setData(Uri.parse("market://details?id=" + getContext().getPackageName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } else {
                    String msg = this.getResources().getString(R.string.latest_version);
                    toastHelper.showText(msg);
                }
                break;
            }
            default:
                break;
        }
    }

    public void onLeftHandMode(View view) {

        // The checkbox is looked up inside the clicked view, so the passed view must contain
        // checkbox_left_hand_mode; the field leftHandCheck is not used here.
        CheckBox c = (CheckBox) view.findViewById(R.id.checkbox_left_hand_mode);
        boolean checked = !c.isChecked();
        c.setChecked(checked);
        LockerSettings.setLeftHandMode(checked);
    }
}
