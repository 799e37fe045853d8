package com.galrodor.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mobile.log.Logger;
import com.galrodor.push.model.Command;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started by a notification's click or delete intent: runs the command the intent carries, then
 * finishes. A delete intent of a notification without delete command carries none.
 */
public class DialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getStringExtra("command_action");
        String value = intent.getStringExtra("command_value");
        Logger.info("DialogActivity", "onCreate action: " + action + " deleting: "
                + intent.getBooleanExtra("is_deleting_intent", false));
        // A delete intent without a command has no action or value, so nothing runs, but the
        // activity still finishes.
        if (!TextUtils.isEmpty(action) && value != null) {
            try {
                Command command = Command.parse(action, new JSONObject(value));
                // Defaults to 0 when the intent carries no message id.
                command.setMessageId(intent.getIntExtra("message_id", 0));
                command.execute(this);
            } catch (JSONException e) {
                // A malformed value is only logged, so finish() is still reached.
                Logger.warn("DialogActivity", e.toString());
            }
        }
        // Always reached, so this activity never stays open.
        finish();
    }
}
