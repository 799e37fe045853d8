package com.galrodor.push.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.log.Logger;

import org.json.JSONObject;

/**
 * What a push message or a notification click does: an action name and its JSON value.
 */
public abstract class Command {

    /**
     * No command: does nothing.
     */
    public static final Command NONE = new Command("", new JSONObject()) {
        @Override
        public void execute(Context context) {
        }
    };

    private final String action;

    protected final JSONObject payload;

    private int id;

    public Command(String action, JSONObject value) {
        this.action = action;
        this.payload = value;
    }

    /**
     * "notification" posts a notification; any other action opens the "url" of its value. An
     * empty action or a missing value gives NONE.
     */
    public static Command parse(String action, JSONObject value) {
        if (TextUtils.isEmpty(action) || value == null) {
            return NONE;
        }
        if ("notification".equalsIgnoreCase(action)) {
            return new NotificationCommand(action, value);
        }
        return new Command(action, value) {
            @Override
            public void execute(Context context) {
                String url = payload.optString("url");
                Logger.info("Command", "execute " + getAction() + " url: " + url);
                if (!TextUtils.isEmpty(url)) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (ActivityNotFoundException e) {
                        Logger.warn("Command", e.toString());
                    }
                }
            }
        };
    }

    public final String getAction() {
        return action;
    }

    public final String getValue() {
        return payload.toString();
    }

    public final void setMessageId(int id) {
        this.id = id;
    }

    public final int getId() {
        return id;
    }

    public abstract void execute(Context context);

    public final void track() {
        new ActionLogger().log(action, id);
        LorviRenAnalytics.trackEvent("push", action, "" + id);
    }
}
