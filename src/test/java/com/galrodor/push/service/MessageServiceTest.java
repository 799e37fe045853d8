/*
 * Runs the push message service under Robolectric against the StandInServer's PushService, whose
 * lists the tests fill with replies and read back as received requests. setUp clears those lists
 * and the instance fields of three singletons, so no test sees another's check-ins or remembered
 * messages. Each test then starts the service through an app start, a broadcast or check(), and
 * runMessageServices plays the system's part by building every started MessageService and waiting
 * until each stops itself. The assertions read the posted check-ins, the shown notifications,
 * shared preferences and the intents the app started.
 */
package com.galrodor.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.volley.ResultListener;
import com.galrodor.push.DialogActivity;
import com.galrodor.push.MessageClient;
import com.galrodor.push.MessageStore;
import com.galrodor.push.PushPreferences;
import com.galrodor.push.provider.DefaultPushProvider;
import com.galrodor.push.provider.PushProvider;
import com.mobile.network.DeviceInfo;
import com.mobile.onelocker.manager.LockerSettings;
import com.mobile.onelocker.service.DetailBackgroundService;
import com.mobile.onelocker.service.LockService;
import com.mobile.onelocker.slide.PrivacyConfig;
import com.mobile.standin.PushService;
import com.mobile.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Robolectric supplies the application, shadows of the system services and a main looper that the
 * tests advance by hand with idle and idleFor.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
    /**
     * Icon URLs are built under this base, so wideNotificationShowsTheFetchedIcon serves its icon
     * at the path part, /api/notification/android/icon.png.
     */
    private static final String CHANNEL = "http://service.example/api/notification/android/";

    /** A caller of the library that wants its messages shown. */
    private static final class ShowingProvider extends DefaultPushProvider {
        /**
         * Only the channel differs from DefaultPushProvider; check() installs a new one before
         * every request.
         */
        @Override
        public String getChannel() {
            return CHANNEL;
        }
    }

    /**
     * Set in setUp; its shadow holds the queues of started services and activities and the sent
     * broadcasts that the tests drain.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server is started before its lists are cleared, so counts such as forms.size() == 1
        // see only this test's requests.
        StandInServer.start();
        // messages is what the server hands out; forms and sealed record the plain and the sealed
        // check-ins it received; icons maps request paths to bytes.
        PushService.messages.clear();
        PushService.forms.clear();
        PushService.sealed.clear();
        PushService.icons.clear();
        app = RuntimeEnvironment.getApplication();
        // As in a new process: no check done yet and no message kept.
        for (Class<?> single : new Class<?>[] {PushPreferences.class, MessageStore.class, MessageClient.class}) {
            // Each class must declare a static field named instance, or getDeclaredField throws
            // NoSuchFieldException and every test fails here.
            Field instance = single.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void appStartChecksInWithTheClientInfoAndShowsNothing() throws Exception {
        // Set only so the log check below can prove this subscriber id never reaches any log line.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
        PushService.messages.add(message(10001, 0, "News"));
        // Creating LockService with the intent it was started with is the app start; it is
        // expected to start MessageService.
        Robolectric.buildService(LockService.class, nextStarted(LockService.class)).create();
        runMessageServices();

        assertEquals(1, PushService.forms.size());
        JSONObject info = PushService.forms.get(0);
        assertEquals(DeviceInfo.getInstance().getClientId(app), info.getString("clientid"));
        assertEquals("default", info.getString("chn"));
        // t carries the stored last message time, still 0 after setUp.
        assertEquals("0", info.getString("t"));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("460001234567890")));
        assertTrue(PushService.sealed.isEmpty());
        // Although the server holds a message, the app-start check-in neither records its id nor
        // counts it.
        assertEquals(0, PushPreferences.getInstance(app).getLastMessageTime());
        assertEquals(0, app.getSharedPreferences("messages", 0).getInt("message_count", 0));
    }

    @Test
    public void encryptPushSettingSealsTheCheckIn() throws Exception {
        // LockerSettings.INSTANCE is not reset in setUp, so the finally puts sealing back off even
        // when the test fails, and later tests keep posting plain forms.
        settings(true);
        try {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            runMessageServices();
        } finally {
            settings(false);
        }
        // With sealing on, the check-in lands only in sealed and still carries the same clientid
        // field as a plain form.
        assertTrue(!PushService.sealed.isEmpty());
        assertEquals(DeviceInfo.getInstance().getClientId(app), PushService.sealed.get(0).getString("clientid"));
        assertTrue(PushService.forms.isEmpty());
    }

    @Test
    public void connectivityStartArmsTheDailyAlarm() throws Exception {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runMessageServices();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The alarm is set during the service's work, so the test waits for it rather than reading
        // it at once.
        await(() -> !alarms.getScheduledAlarms().isEmpty());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // 86400000 ms is 24 hours, one check a day.
        assertEquals(86400000L, alarm.getIntervalMs());
        alarms.fireAlarm(alarm);
        assertEquals("source_alarm", nextStarted(MessageService.class).getStringExtra("extra_source"));
    }

    @Test
    public void bootStartsTheServiceAfterAMinute() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // 59 s of main-looper time is not enough; the one further second at the next step makes 60
        // s, and the start appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(nextStarted(MessageService.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Intent.ACTION_BOOT_COMPLETED, nextStarted(MessageService.class).getStringExtra("extra_source"));
    }

    @Test
    public void newMessagesAreStoredAndShown() throws Exception {
        // Display area 0 becomes a notification; area 1 is kept as a pending dialog, not shown.
        PushService.messages.add(message(10001, 0, "News"));
        PushService.messages.add(message(10002, 1, "Dialog"));
        check();

        Notification notification = notifications().get(0);
        assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("News text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        SharedPreferences pending = app.getSharedPreferences("pending_notification", 0);
        // The pending dialog keeps its message's id and its value object, read back by title.
        assertEquals(10002, pending.getInt("message_id", 0));
        assertEquals("Dialog", new JSONObject(pending.getString("dialog", "{}")).getString("title"));
        assertEquals(2, app.getSharedPreferences("messages", 0).getInt("message_count", 0));
        // The stored last message time is the newest id, 10002, which the next check-in sends as
        // t.
        assertEquals(10002, PushPreferences.getInstance(app).getLastMessageTime());
    }

    @Test
    public void aMessageSeenBeforeIsNotShownAgain() throws Exception {
        PushService.messages.add(message(10001, 0, "News"));
        check();
        // Cleared so the empty list at the end can only mean the second check added nothing.
        app.getSystemService(NotificationManager.class).cancelAll();
        // The newest id is lost, so the service sends the same message again.
        PushPreferences.getInstance(app).setLastMessageTime(0);
        check();

        // The second check-in, at index 1, shows the reset took effect; MessageStore, reset only
        // in setUp, still holds 10001, so the resent message is not shown.
        assertEquals("0", PushService.forms.get(1).getString("t"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void clickOpensDialogActivityWhichRunsTheClickCommand() throws Exception {
        JSONObject news = message(10001, 0, "News");
        news.getJSONObject("value").put("click_action", "notification")
                .put("click_value", new JSONObject().put("display_area", 1).put("title", "Opened"));
        PushService.messages.add(news);
        check();

        // Sending the notification's PendingIntent starts whatever activity it wraps, here
        // DialogActivity.
        notifications().get(0).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), opened.getComponent().getClassName());
        // DialogActivity finishes inside onCreate, after running the click command, which stores
        // the click_value as the pending dialog under the clicked message's id.
        assertTrue(Robolectric.buildActivity(DialogActivity.class, opened).create().get().isFinishing());
        SharedPreferences pending = app.getSharedPreferences("pending_notification", 0);
        assertEquals(10001, pending.getInt("message_id", 0));
        assertEquals("Opened", new JSONObject(pending.getString("dialog", "{}")).getString("title"));
    }

    @Test
    public void unknownDisplayAreaDoesNotStopTheOthers() throws Exception {
        PushService.messages.add(message(10001, 7, "Odd"));
        PushService.messages.add(message(10002, 0, "News"));
        check();

        // The message with the unhandled area 7 comes first in the reply, yet the next message is
        // still shown.
        assertEquals("News", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void wideNotificationShowsTheFetchedIcon() throws Exception {
        // The path is relative to the working directory, so the test must run from the module
        // root.
        PushService.icons.put("/api/notification/android/icon.png",
                Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png")));
        JSONObject news = message(10001, 2, "News");
        news.getJSONObject("value").put("icon_url", CHANNEL + "icon.png");
        PushService.messages.add(news);
        check();

        Notification notification = notifications().get(0);
        // Both the large icon and the big picture are expected from the one fetched image.
        assertNotNull(notification.getLargeIcon());
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void appDetailLinkOpensTheStorePageThroughTheDetailService() throws Exception {
        // Each message in turn opens its own app's page, not the first one's.
        for (String packageName : new String[] {"com.example.app", "com.example.other"}) {
            // Ids run 10001 then 10002, since messages is not cleared between rounds; 10001 is
            // already remembered in the second round, so only the new message is shown.
            JSONObject news = message(10001 + PushService.messages.size(), 0, "News");
            news.getJSONObject("value").put("click_value", new JSONObject()
                    .put("url", "estore://app_detail_page?id=7").put("package_name", packageName));
            PushService.messages.add(news);
            check();

            notifications().get(0).contentIntent.send();
            // The click starts DetailBackgroundService, which is run by hand like any started
            // service here.
            Robolectric.buildService(DetailBackgroundService.class, nextStarted(DetailBackgroundService.class))
                    .create().startCommand(0, 1);
            // The store activity is started after the service's own work, so the test waits for
            // it.
            await(() -> shadowOf(app).peekNextStartedActivity() != null);
            // Opening the link also removes the notification, which leaves get(0) free for the
            // next round's message.
            assertTrue(notifications().isEmpty());
            Intent store = shadowOf(app).getNextStartedActivity();
            assertEquals("market://details?id=" + packageName, store.getDataString());
        }
    }

    private static JSONObject message(int id, int area, String title) throws Exception {
        // description is the title plus " text", which newMessagesAreStoredAndShown reads back as
        // the notification text.
        return new JSONObject().put("id", id).put("type", "notification").put("value",
                new JSONObject().put("display_area", area).put("title", title).put("description", title + " text"));
    }

    /** A caller with a provider that shows messages asks for a check. */
    private void check() throws Exception {
        PushProvider.setInstance(new ShowingProvider());
        // The service is only queued here; runMessageServices runs it.
        PushPreferences.startMessageService(app, true, "test");
        runMessageServices();
    }

    /** Runs the message services started so far, as the system would, until each stops itself. */
    private void runMessageServices() throws Exception {
        // Idling first delivers starts that were posted to the main looper into the
        // started-services queue.
        shadowOf(Looper.getMainLooper()).idle();
        List<MessageService> services = new ArrayList<>();
        for (Intent intent; (intent = nextStarted(MessageService.class)) != null; ) {
            // One service is built per queued intent, so a start repeated by a broadcast and a
            // check runs twice.
            services.add(Robolectric.buildService(MessageService.class, intent).create().startCommand(0, 1).get());
        }
        // A call that starts no service fails here rather than passing without checking anything.
        assertTrue(!services.isEmpty());
        // The work ends asynchronously, so the test waits until each service has called stopSelf.
        await(() -> services.stream().allMatch(service -> shadowOf(service).isStoppedBySelf()));
    }

    private Intent nextStarted(Class<?> service) {
        // Intents of other services popped before the match are dropped from the queue, so a later
        // call cannot see them; null means none is left.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** Hands LockerSettings the reply of the settings service. */
    private static void settings(boolean encryptPush) throws Exception {
        Field instance = LockerSettings.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        ((ResultListener) instance.get(null)).onResult(new PrivacyConfig(false, encryptPush, false));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of idle plus 50 ms, about 10 s, after which the final assert fails
        // the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
