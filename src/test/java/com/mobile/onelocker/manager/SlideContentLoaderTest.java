/*
 * Checks the order that SlideContentLoader gives installed apps and how getSparseArray splits them
 * into pages. Five example apps, installed out of name order, and two popular apps are installed.
 * The first load puts the popular pair first and the rest by name. Opening apps goes through
 * UpdateStaticticsService, which the test runs by hand for each queued start; the reload then
 * moves recently used apps up. Pages are keyed from 1, so seven apps give six under key 1 and one
 * under key 2.
 */
package com.mobile.onelocker.manager;

import static com.mobile.onelocker.LockerFixture.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.SparseArray;

import com.mobile.onelocker.service.UpdateStaticticsService;
import com.mobile.onelocker.slide.HookItemList;
import com.mobile.onelocker.slide.HookSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The order of the apps on the locker and their grouping into pages of six. */
@RunWith(RobolectricTestRunner.class)
public class SlideContentLoaderTest {

    @Test
    public void popularAppsFirstThenByRecentUseThenByNameInPagesOfSix() throws Exception {
        for (String name : new String[] {"epsilon", "gamma", "alpha", "delta", "beta"}) {
            install("com.example." + name, name);
        }
        install("com.whatsapp", "WhatsApp");
        install("com.twitter.android", "Twitter");
        Application app = RuntimeEnvironment.getApplication();
        SlideContentLoader loader = new SlideContentLoader(app);
        assertEquals(Arrays.asList("com.twitter.android", "com.whatsapp", "com.example.alpha",
                "com.example.beta", "com.example.delta", "com.example.epsilon", "com.example.gamma"),
                packages(loader.getSparseArray()));

        // The first load has the popular apps' statistics seeded; then gamma and WhatsApp are
        // opened from the locker.
        UpdateStaticticsService.unlockApp(app, "com.example.gamma");
        UpdateStaticticsService.unlockApp(app, "com.whatsapp");
        // Drains every service start the unlocks queued. runStatisticsService skips starts meant
        // for other services.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            runStatisticsService(intent);
        }
        SparseArray pages = loader.getSparseArray();
        assertEquals(Arrays.asList("com.whatsapp", "com.twitter.android", "com.example.gamma",
                "com.example.alpha", "com.example.beta", "com.example.delta", "com.example.epsilon"),
                packages(pages));
        // Seven apps in pages of six: 7 = 6 + 1, so there are two pages.
        assertEquals(2, pages.size());
        assertEquals(6, ((HookItemList) pages.get(1)).getItems().size());
        assertEquals(1, ((HookItemList) pages.get(2)).getItems().size());
    }

    /** Starts the service as the system would and waits until it stops itself. */
    private static void runStatisticsService(Intent intent) throws InterruptedException {
        // Only starts aimed at UpdateStaticticsService are run; any other queued start is dropped.
        if (!UpdateStaticticsService.class.getName().equals(intent.getComponent().getClassName())) {
            return;
        }
        ServiceController<UpdateStaticticsService> controller =
                Robolectric.buildService(UpdateStaticticsService.class, intent).create().startCommand(0, 1);
        // Waits for the service to stop itself, checking every 10 ms for at most 1000 rounds,
        // about 10 s, before the assertion fails.
        for (int wait = 0; wait < 1000 && !shadowOf(controller.get()).isStoppedBySelf(); wait++) {
            Thread.sleep(10);
        }
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // Ends this service's lifecycle before the next queued intent builds another one.
        controller.destroy();
    }

    private static List<String> packages(SparseArray pages) {
        List<String> names = new ArrayList<String>();
        // Page keys start at 1 and run consecutively up to size(), so the names come out page by
        // page in order.
        for (int key = 1; key <= pages.size(); key++) {
            for (HookSource source : ((HookItemList) pages.get(key)).getItems()) {
                names.add(source.getPackageName());
            }
        }
        return names;
    }
}
