package com.mobile.onelocker;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mobile.onelocker.activity.LockActivity;
import com.mobile.onelocker.manager.LockerViewController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

/** Installed apps, the locker as LockActivity shows it, and touches on it, for the tests. */
public final class LockerFixture {

    private LockerFixture() {
    }

    /** Installs a package with one launcher activity, as the package manager lists it. */
    public static void install(String packageName, String label) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        packages.installPackage(info);
        // The main activity is named after the package plus ".Main". The MAIN/LAUNCHER filter on
        // it is what makes a launcher query list the package.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
    }

    /** Starts LockActivity, which shows the locker; returns the locker's root view. */
    public static View showLocker() {
        Robolectric.buildActivity(LockActivity.class).setup();
        // Runs what setup posted in the next 100 ms, so the locker is in place before its root is
        // read.
        idle(100);
        return LockerViewController.getInstance().getAppLayout().getRootView();
    }

    public static void idle(long millis) {
        // Moves the paused main looper's clock on and runs every task that falls due, delayed ones
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the clock on for the given time, drawing the locker every frame as the screen would
     * (a smooth scroll only moves on as it is drawn).
     */
    public static void frames(View root, long millis) {
        // One bitmap is reused for every frame. The root must already be laid out, since
        // createBitmap rejects a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // A 16 ms step is about 60 frames a second. For 100 ms the loop draws 7 frames (0, 16 …
        // 96) and the clock moves 112 ms.
        for (long time = 0; time < millis; time += 16) {
            idle(16);
            root.draw(canvas);
        }
    }

    /**
     * Puts a finger down in the middle of the view and moves it by (dx, dy) in even steps over the
     * given time; lifts it there if asked. Returns where the finger is.
     */
    public static float[] drag(View root, View view, float dx, float dy, long millis, boolean lift) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // The centre is in window coordinates because the events go to the root view.
        float x = location[0] + view.getWidth() / 2f;
        float y = location[1] + view.getHeight() / 2f;
        touch(root, MotionEvent.ACTION_DOWN, x, y);
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            // This is integer division: 250 ms gives 25 ms per step, while under 10 ms gives 0 and
            // every move lands at the same instant.
            idle(millis / steps);
            touch(root, MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps);
        }
        // Without the lift the gesture stays open, so a caller can continue it with touch() from
        // the returned point.
        if (lift) {
            touch(root, MotionEvent.ACTION_UP, x + dx, y + dy);
        }
        return new float[] {x + dx, y + dy};
    }

    public static void touch(View root, int action, float x, float y) {
        // Down time and event time are both the current clock. The spacing between events comes
        // only from idle() moving that clock.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        root.dispatchTouchEvent(event);
        // obtain() takes the event from a pool, and recycle() gives it back once dispatched.
        event.recycle();
    }
}
