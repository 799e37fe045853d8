/*
 * Checks when LockerViewController keeps the locker shown while the top-task watcher polls running
 * tasks. The shadow ActivityManager reports one task, whose top activity each test sets.
 * pollTopTask advances the watcher's looper and then the main looper, so anything the poll posts
 * runs before the asserts. Setup shows LockActivity with itself on top and polls once, and
 * teardown hides the locker again.
 */
package com.mobile.onelocker.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.mobile.onelocker.activity.LockActivity;
import com.mobile.onelocker.query.QueryHandlerThread;
import com.mobile.onelocker.receiver.PackageReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

/** The shown locker while the top-task watcher sees other activities come to the front. */
@RunWith(RobolectricTestRunner.class)
public class LockerViewControllerTest {
    private Application app;
    private LockerViewController controller;

    @Before
    public void showLocker() {
        app = RuntimeEnvironment.getApplication();
        // LockActivity is put on top before it is built, so the first poll sees the locker itself
        // and keeps it shown.
        setTopActivity(new ComponentName(app, LockActivity.class));
        Robolectric.buildActivity(LockActivity.class).setup();
        controller = LockerViewController.getInstance();
        assertTrue(controller.isLocked());
        // One poll with the locker on top, so each test's own poll starts from a known locked
        // state.
        pollTopTask();
    }

    @After
    public void hideLocker() {
        controller.hideLocker();
    }

    private void setTopActivity(ComponentName component) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = component;
        // Replaces the whole task list with this single task, so the watcher sees only this
        // component as top.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Runs the watcher's next poll on its own thread, then what it posted to the main thread. */
    private void pollTopTask() {
        // Order matters: idling the main looper first would miss the work this poll posts to it.
        shadowOf(QueryHandlerThread.getInstance().getLooper()).idleFor(Duration.ofMillis(500));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anotherAppOnTopHidesLocker() {
        // A component from a package that is neither this app nor a registered launcher.
        setTopActivity(new ComponentName("com.example.mail", "com.example.mail.Inbox"));
        pollTopTask();
        assertFalse(controller.isLocked());
    }

    @Test
    public void launcherOnTopKeepsLocker() {
        ComponentName home = new ComponentName("com.example.home", "com.example.home.Home");
        // The MAIN filter with the HOME and DEFAULT categories makes the package manager resolve
        // home as a launcher activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
        // A second launcher resolved as on a device, with no resolvePackageName.
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.example.other";
        other.activityInfo.name = "com.example.other.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), other);
        // The install reaches the manifest's PackageReceiver. Robolectric registers manifest
        // receivers by their actions only, so the intent carries no package: data here.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED));
        shadowOf(Looper.getMainLooper()).idle();
        // Reads PackageReceiver's private static detector by reflection. It checks that the
        // broadcast made the detector treat the second launcher as a launcher package, even though
        // its ResolveInfo has no resolvePackageName.
        Object launchers = ReflectionHelpers.getStaticField(PackageReceiver.class, "detector");
        assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(launchers, "isLauncherPackage",
                ReflectionHelpers.ClassParameter.from(String.class, "com.example.other")));

        // With a launcher on top, the watcher must keep the locker shown, unlike with another app.
        setTopActivity(home);
        pollTopTask();
        assertTrue(controller.isLocked());
    }
}
