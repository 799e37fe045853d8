package com.galrodor.push.model;

import android.content.Context;

import com.lorviren.wrapper.LorviRenAnalytics;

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

    /**
     * 0 until setMessageId is called.
     */
    private int id;

    public Command(String action, JSONObject value) {
        this.action = action;
        this.payload = value;
    }

    /**
     * "notification" gives a NotificationCommand; any other action, an empty action or a missing
     * value gives NONE.
     */
    public static Command parse(String action, JSONObject value) {
        // Matches any letter case. A null action or null value gives NONE rather than throwing.
        if ("notification".equalsIgnoreCase(action) && value != null) {
            return new NotificationCommand(action, value);
        }
        return NONE;
    }

    public final String getAction() {
        return action;
    }

    public final String getValue() {
        // JSON text of the value; NONE gives "{}".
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
        // The id goes to analytics as a string label, "0" when never set.
        LorviRenAnalytics.trackEvent("push", action, "" + id);
    }
}
