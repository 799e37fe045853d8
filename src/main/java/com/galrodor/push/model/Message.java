package com.galrodor.push.model;

import android.content.Context;
import android.text.TextUtils;

import com.mobile.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One push message: {"id": int, "type": command action, "value": command value}. toString gives
 * that JSON and parse reads it back. Messages sort by id.
 */
public final class Message implements Comparable<Message> {

    private final JSONObject json;

    private Message(JSONObject json) {
        this.json = json;
    }

    /**
     * Reads a JSON array of messages; entries that are no object are skipped.
     */
    public static List<Message> parseList(String body) throws JSONException {
        List<Message> messages = new ArrayList<Message>();
        // Throws when the body is not a JSON array, so a bad reply yields no list at all.
        JSONArray array = new JSONArray(body);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                messages.add(new Message(item));
            }
        }
        return messages;
    }

    /**
     * Returns null for empty or unparsable text.
     */
    public static Message parse(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                return new Message(new JSONObject(text));
            } catch (JSONException e) {
                Logger.warn("Message", e.toString());
            }
        }
        return null;
    }

    /**
     * Ids are int but the maximum is returned as long.
     */
    public static long getMaxId(List<Message> messages) {
        // Starting at 0 means an empty list, or one holding only ids of 0 or below, gives 0. Null
        // entries are skipped.
        long maxId = 0;
        for (Message message : messages) {
            if (message != null && message.getId() > maxId) {
                maxId = message.getId();
            }
        }
        return maxId;
    }

    public final int getId() {
        // A missing or non-numeric id reads as 0.
        return json.optInt("id");
    }

    public final String getType() {
        // A missing type gives "", which Command.parse turns into NONE.
        return json.optString("type");
    }

    /**
     * Runs the message's command, tagged with the message id.
     */
    public final void show(Context context) {
        // A missing or non-object value gives null, so the command is NONE.
        Command command = Command.parse(getType(), json.optJSONObject("value"));
        command.setMessageId(getId());
        command.execute(context);
    }

    @Override
    public int compareTo(Message another) {
        // Compares rather than subtracts, so ids of opposite sign cannot overflow. For example,
        // Integer.MIN_VALUE - 1 would wrap to a positive value.
        return getId() < another.getId() ? -1 : (getId() == another.getId() ? 0 : 1);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
