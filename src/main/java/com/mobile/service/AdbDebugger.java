/*
 * Handles one debug command per intent on IntentService's worker thread, chosen by the intent's
 * action. An action that matches none of the three leaves everything unchanged, and the service
 * stops itself after each intent.
 */
package com.mobile.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;

import com.mobile.log.PrintFileService;
import com.mobile.log.Logger;

/**
 * Debug hooks, started with {@link android.content.Context#startService(android.content.Intent)}:
 * dumps a content query, sets the log level or toggles file logging.
 */
public class AdbDebugger extends IntentService {

    public AdbDebugger() {
        super("AdbDebugger");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.mobile.action.PRINT_DATABASE".equals(action)) {
            Uri uri = intent.getData();
            if (uri == null) {
                Logger.warn("AdbDebugger", "printDatabase uri is null");
            } else {
                Cursor cursor = null;
                try {
                    // Projection, selection, its arguments and the sort order all come from
                    // extras; an absent extra is passed as null.
                    cursor = getContentResolver().query(uri,
                            intent.getStringArrayExtra("projection"),
                            intent.getStringExtra("selection"),
                            intent.getStringArrayExtra("selection_args"),
                            intent.getStringExtra("order"));
                    if (cursor != null) {
                        DatabaseUtils.dumpCursor(cursor);
                    }
                } finally {
                    // The cursor is closed even when the query or the dump throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } else if ("com.mobile.action.LOG_LEVEL".equals(action)) {
            // -1 marks a missing extra, so an intent without log_level leaves the current level
            // unchanged.
            int level = intent.getIntExtra("log_level", -1);
            if (level != -1) {
                Logger.setLogLevel(this, level);
            }
        } else if ("com.mobile.action.PRINT_LOG".equals(action)) {
            Bundle extras = intent.getExtras();
            // The key must be present, so a missing extra never switches file logging off by
            // default.
            if (extras != null && extras.containsKey("print_log")) {
                PrintFileService.setEnable(this, extras.getBoolean("print_log"));
            }
        }
        stopSelf();
    }
}
