package com.mobile.onelocker.widget;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.onelocker.activity.LockActivity;
import com.mobile.onelocker.manager.LockerViewController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The locker as the user meets it: apps installed in the package manager, the locker shown by
 * LockActivity, touches given to its window at screen points, and frames as time passes.
 * The locker is a process-wide singleton, so a test class shows it in one test only.
 */
final class LockerScreen {
    /**
     * Both fields are read at construction, so a LockerScreen is made only after LockActivity has
     * shown the locker.
     */
    final LockerViewController controller = LockerViewController.getInstance();
    final View root = controller.getAppLayout().getRootView();
    /**
     * Every event of one gesture carries the time of its ACTION_DOWN.
     */
    private long downTime;

    /** Installs a launchable app; each action given is answered by it too. */
    static void installApp(String packageName, String... actions) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // Installing the same package twice keeps one activity.
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        for (String action : actions) {
            IntentFilter filter = new IntentFilter(action);
            // Implicit startActivity adds CATEGORY_DEFAULT, so without it the filter would never
            // match.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            packages.addIntentFilterForActivity(main, filter);
        }
    }

    /**
     * Starts LockActivity on a device that has been up a while (frames come only as the clock
     * moves) and waits until the app rows are laid out and their scroll view has settled.
     */
    static LockerScreen show() throws InterruptedException {
        ShadowChoreographer.setPaused(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Robolectric.buildActivity(LockActivity.class).setup();
        LockerScreen screen = new LockerScreen();
        // The result is ignored here; the frames after it let the scroll view settle.
        screen.await(() -> screen.app(0) != null && screen.app(0).getHeight() > 0);
        screen.frames(500);
        return screen;
    }

    /**
     * Lets millis pass: main-thread work runs and, every 16 ms, the shown views compute their
     * scroll as a draw pass would (Robolectric draws nothing; it runs view animations itself).
     */
    void frames(long millis) {
        // Rounds up to whole 16 ms frames: 500 ms runs 32 frames, 512 ms.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            computeScroll(root);
        }
    }

    private static void computeScroll(View view) {
        // Views not VISIBLE, with their children, are skipped, as a draw pass skips them.
        if (view.getVisibility() == View.VISIBLE) {
            view.computeScroll();
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                computeScroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Lets time pass until the condition holds (background work runs for real), up to 10 s. */
    boolean await(BooleanSupplier condition) throws InterruptedException {
        // Each try moves the looper 48 ms and sleeps 10 ms of real time for background threads;
        // after 200 tries it returns false rather than failing.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            frames(48);
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** The locker's own child view of the given type. */
    <T extends View> T find(Class<T> type) {
        // Direct children of the root only.
        ViewGroup locker = (ViewGroup) root;
        for (int i = 0; i < locker.getChildCount(); i++) {
            if (type.isInstance(locker.getChildAt(i))) {
                return type.cast(locker.getChildAt(i));
            }
        }
        return null;
    }

    /**
     * Null when the row does not exist.
     */
    View app(int row) {
        return controller.getAppLayout().getChildAt(row);
    }

    static float[] center(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new float[] {location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f};
    }

    void down(float[] point) {
        downTime = SystemClock.uptimeMillis();
        send(MotionEvent.ACTION_DOWN, point);
    }

    /** Moves the finger by (dx, dy) in ten steps of one frame each; returns where it ends. */
    float[] move(float[] from, float dx, float dy) {
        // Ten moves of one frame each, 160 ms in all; a dy of -300 goes 30 px a step.
        for (int i = 1; i <= 10; i++) {
            frames(16);
            send(MotionEvent.ACTION_MOVE, new float[] {from[0] + dx * i / 10, from[1] + dy * i / 10});
        }
        return new float[] {from[0] + dx, from[1] + dy};
    }

    void up(float[] point) {
        // A frame before and after the up, so work from the last move runs before the release and
        // work from the release runs after it.
        frames(16);
        send(MotionEvent.ACTION_UP, point);
        frames(16);
    }

    void tap(float[] point) {
        down(point);
        up(point);
    }

    private void send(int action, float[] point) {
        // Uses the downTime of the last down(), as every event of one gesture must.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, point[0], point[1], 0);
        root.dispatchTouchEvent(event);
        // Returned to the pool once dispatched.
        event.recycle();
    }
}
