package com.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.util.Log;

import com.mobile.log.Logger;
import com.mobile.log.PrintFileService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AdbDebuggerTest {

    /** Stand-in for the platform's call log provider: a calls table with three calls. */
    public static class CallLogProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, type INTEGER)");
            db.execSQL("INSERT INTO calls (number, type) VALUES ('5550001', 1), ('5550002', 3), ('5550003', 3)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("calls", projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Runs the intent as `am startservice` would: resolved through the manifest, then handled. */
    private static void send(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        assertEquals(AdbDebugger.class.getName(), info.serviceInfo.name);
        Robolectric.buildIntentService(AdbDebugger.class, intent).create().get().onHandleIntent(intent);
    }

    private static String dump(Intent intent) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            send(intent);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void printDatabaseDumpsTheQueriedRows() {
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Intent intent = new Intent("com.mobile.action.PRINT_DATABASE", CallLog.Calls.CONTENT_URI)
                .putExtra("projection", new String[] {CallLog.Calls.NUMBER});
        String all = dump(intent);
        assertTrue(all, all.contains("5550001") && all.contains("5550002") && all.contains("5550003"));

        String missed = dump(intent.putExtra("selection", CallLog.Calls.TYPE + " = ?")
                .putExtra("selection_args", new String[] {String.valueOf(CallLog.Calls.MISSED_TYPE)})
                .putExtra("order", CallLog.Calls.NUMBER + " DESC"));
        assertFalse(missed, missed.contains("5550001"));
        assertTrue(missed, missed.indexOf("5550003") >= 0 && missed.indexOf("5550003") < missed.indexOf("5550002"));
        assertFalse(missed, missed.contains(CallLog.Calls.TYPE + "="));
    }

    @Test
    public void logLevelDropsLowerMessages() {
        send(new Intent("com.mobile.action.LOG_LEVEL").putExtra("log_level", Logger.WARN));
        Logger.info("LevelTest", "dropped");
        Logger.warn("LevelTest", "kept");
        assertEquals(1, ShadowLog.getLogsForTag("LevelTest").size());
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("LevelTest").get(0).type);

        send(new Intent("com.mobile.action.LOG_LEVEL").putExtra("log_level", Logger.VERBOSE));
        Logger.verbose("LevelTest", "now kept");
        assertEquals(2, ShadowLog.getLogsForTag("LevelTest").size());
    }

    @Test
    public void printLogWritesLinesToFileUntilTurnedOff() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), PrintFileService.FILE_NAME);
        send(new Intent("com.mobile.action.PRINT_LOG").putExtra("print_log", true));
        Logger.error("FileTest", "first line");
        send(new Intent("com.mobile.action.PRINT_LOG").putExtra("print_log", false));
        Logger.error("FileTest", "second line");
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(text, text.contains("E/FileTest: first line"));
        assertFalse(text, text.contains("second line"));
    }
}
