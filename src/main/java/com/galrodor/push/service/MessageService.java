/*
 * Background service that polls for push messages and shows them. onCreate sets up preferences,
 * the fetch client, screen state tracking, and an alarm controller given a PendingIntent back to
 * this service. Each start with a non-null intent starts fetch and check threads while messages
 * are enabled; otherwise it cancels the alarm and stops the service. checkMessages fetches
 * messages newer than the last stored message time and passes them to handleMessages. That method
 * advances the stored time, saves the messages and shows each new one, recording its id so it is
 * not shown again.
 */
package com.galrodor.push.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;

import com.mobile.log.Logger;
import com.mobile.network.NetworkMonitor;
import com.galrodor.push.AlarmController;
import com.galrodor.push.MessageClient;
import com.galrodor.push.MessageStore;
import com.galrodor.push.PushPreferences;
import com.galrodor.push.ScreenMonitor;
import com.galrodor.push.model.Message;

import java.util.Iterator;
import java.util.List;

public class MessageService extends Service {

    /**
     * Static, so the screen receiver is registered once per process on the application context,
     * even if the service is created again.
     */
    private static BroadcastReceiver screenReceiver;
    MessageClient messageFetcher;
    PushPreferences pushManager;
    AlarmController alarmScheduler;
    Thread checkThread = null;
    private ScreenMonitor screenMonitor;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("MessageService", "onCreate");
        NetworkMonitor.getInstance().init(this);
        this.pushManager = PushPreferences.getInstance(this);
        this.messageFetcher = MessageClient.getInstance(this);
        Intent intent = new Intent(this, MessageService.class);
        intent.putExtra("extra_source", "source_alarm");
        // Starts sent through this PendingIntent carry extra_source "source_alarm", which
        // onStartCommand logs as the start source.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        this.alarmScheduler = new AlarmController(this, pendingIntent);
        this.screenMonitor = ScreenMonitor.getInstance();
        screenMonitor.register(this);

        final Context context = getApplicationContext();
        if(screenReceiver == null) {
            screenReceiver = new ScreenReceiver();
            IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(screenReceiver, screenFilter);
            Logger.debug("MessageService", "register ScreenReceiver");
        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        Logger.info("MessageService", "initScreenState isScreenOn: "+isScreenOn);
        // Only the off state is pushed to the monitor at creation; later changes arrive through
        // the screen broadcasts.
        if(!isScreenOn){
            screenMonitor.onScreenOff();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStart(intent, startId);
        Logger.info("MessageService", "onStartCommand with flags" + flags);
        // A null intent is ignored, leaving the service running without a check.
        if(intent != null){
            if(this.pushManager.isMessageEnabled()) {
                boolean force = intent.getBooleanExtra("force", false);
                Logger.info("MessageService", "onStartCommand force: " + force+"  source: " + intent.getStringExtra("extra_source"));
                // A FetchThread starts on every enabled start, while checkThread is assigned once
                // per service instance, so later starts of the same instance add no CheckThread.
                new FetchThread(this).start();

                if(!PushPreferences.getInstance(this).isMessageEnabled()){
                    Logger.info("MessageService", "checkMessageAsync push message has been disabled");
                } else if (checkThread == null) {
                    this.checkThread = new CheckThread(this, force);
                    this.checkThread.start();
                }
            } else {
                this.alarmScheduler.cancelAlarm();
                stopSelf();
            }
        }

        // Not sticky: if the process is killed, the system does not recreate the service until a
        // new start arrives.
        return START_NOT_STICKY;
    }

    // Fetches new messages when forced or when a check is due, then stops the service.
    void checkMessages(boolean force) {
        // Example: with force false and no check due, nothing is fetched and the service just
        // stops.
        if (force || this.pushManager.isNotifCheckDue()) {
            try {
                Logger.info("MessageService", "Start checking message...");
                List<Message> messages = this.messageFetcher.fetchMessages(this.pushManager.getLastMessageTime());
                if (messages != null && messages.size() > 0) {
                    Logger.info("MessageService", "Receive message " + messages);
                    handleMessages(messages);
                } else {
                    Logger.info("MessageService", "Checking message returned null");
                }
                // The check time is saved even when no messages came back, but not when fetching
                // throws, so a failed fetch is retried on the next start.
                this.pushManager.saveNotifCheckTime();
            } catch (Exception e) {
                Logger.warn("MessageService", "Retrieve message error" + e);
            }
        }
        stopSelf();
    }

    final void handleMessages(List<Message> messages) {
        // A maximum id of 0 or less is not stored and the previous value is kept; the id is what
        // gets saved as the last message time.
        long maxId = Message.getMaxId(messages);
        if (maxId > 0L) {
            this.pushManager.setLastMessageTime(maxId);
        }
        // The list returned by the store is the one iterated, so only what addMessages returns is
        // shown, and a null return shows nothing.
        messages = MessageStore.getInstance(this).addMessages(messages);
        if(messages!=null) {
            Iterator<Message> iterator = messages.iterator();
            while(iterator.hasNext()) {
                Message message = iterator.next();
                // Messages of type AppUpdateList, in any letter case, are stored but never shown
                // here.
                if(!message.getType().equalsIgnoreCase("AppUpdateList")) {
                    Logger.info("MessageService", "handleMessages() receive a push message: " + message);

                    // The store's record of shown ids keeps a repeated message from being shown
                    // twice.
                    if (!MessageStore.getInstance(this).isOldMessage(message.getId())) {
                        Logger.info("MessageService", "handleMessages() going to show this push message");
                        try {
                            message.show(this.getBaseContext());
                            // The id is recorded after showing, so a message that throws while
                            // showing may be retried later; the others are still shown.
                            MessageStore.getInstance(this).recordMessageId(message.getId());
                        } catch (RuntimeException e) {
                            Logger.warn("MessageService", "handleMessages() failed to show " + message + ": " + e);
                        }
                    } else {
                        Logger.info("MessageService", "handleMessages() not going to show this push message");
                    }
                }
            }
        }
    }

}
