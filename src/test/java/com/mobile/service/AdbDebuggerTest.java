/*
 * Drives the AdbDebugger intent service through three debug actions. PRINT_DATABASE queries a
 * content URI and prints the rows to standard output, LOG_LEVEL sets Logger's threshold, and
 * PRINT_LOG switches the writing of log lines to a file on or off. send resolves each intent
 * through the manifest and runs it at once, and dump captures whatever the service prints to
 * System.out.
 */
package com.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.CallLog;
import android.util.Log;

import com.mobile.log.Logger;
import com.mobile.log.PrintFileService;
import com.mobile.onelocker.widget.CallLogProvider;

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

    /** Runs the intent as `am startservice` would: resolved through the manifest, then handled. */
    private static void send(Intent intent) {
        // Returns null, which fails the test, when no manifest filter matches the intent's action
        // and data.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        assertEquals(AdbDebugger.class.getName(), info.serviceInfo.name);
        // Calling onHandleIntent directly means its effects are in place before the next assertion
        // runs.
        Robolectric.buildIntentService(AdbDebugger.class, intent).create().get().onHandleIntent(intent);
    }

    private static String dump(Intent intent) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush pushes each print into the buffer as soon as it is made.
        System.setOut(new PrintStream(printed, true));
        try {
            send(intent);
        } finally {
            // Restoring in finally keeps a failing send from leaving System.out redirected for
            // later tests.
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void printDatabaseDumpsTheQueriedRows() {
        CallLogProvider calls = CallLogProvider.register();
        ContentValues incoming = new ContentValues();
        incoming.put(CallLog.Calls.NUMBER, "5550001");
        incoming.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        calls.insert(CallLog.Calls.CONTENT_URI, incoming);
        // Adds two missed calls, 5550002 and 5550003, beside the one incoming call.
        calls.missedCall(null, "5550002", 2);
        calls.missedCall(null, "5550003", 3);
        Intent intent = new Intent("com.mobile.action.PRINT_DATABASE", CallLog.Calls.CONTENT_URI)
                .putExtra("projection", new String[] {CallLog.Calls.NUMBER});
        String all = dump(intent);
        assertTrue(all, all.contains("5550001") && all.contains("5550002") && all.contains("5550003"));

        // putExtra changes the same intent, so the NUMBER-only projection carries over into this
        // second query.
        String missed = dump(intent.putExtra("selection", CallLog.Calls.TYPE + " = ?")
                .putExtra("selection_args", new String[] {String.valueOf(CallLog.Calls.MISSED_TYPE)})
                .putExtra("order", CallLog.Calls.NUMBER + " DESC"));
        assertFalse(missed, missed.contains("5550001"));
        // With NUMBER DESC, 5550003 must be printed before 5550002.
        assertTrue(missed, missed.indexOf("5550003") >= 0 && missed.indexOf("5550003") < missed.indexOf("5550002"));
        // Only the projected NUMBER column may appear, so no "type=" text is printed.
        assertFalse(missed, missed.contains(CallLog.Calls.TYPE + "="));
    }

    @Test
    public void logLevelDropsLowerMessages() {
        send(new Intent("com.mobile.action.LOG_LEVEL").putExtra("log_level", Logger.WARN));
        Logger.info("LevelTest", "dropped");
        Logger.warn("LevelTest", "kept");
        // With WARN as the threshold, the info message is dropped and only the warn line reaches
        // the log.
        assertEquals(1, ShadowLog.getLogsForTag("LevelTest").size());
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("LevelTest").get(0).type);

        send(new Intent("com.mobile.action.LOG_LEVEL").putExtra("log_level", Logger.VERBOSE));
        Logger.verbose("LevelTest", "now kept");
        // Lowering the threshold to VERBOSE lets the verbose message through, joining the earlier
        // warn line for a count of 2.
        assertEquals(2, ShadowLog.getLogsForTag("LevelTest").size());
    }

    @Test
    public void printLogWritesLinesToFileUntilTurnedOff() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), PrintFileService.FILE_NAME);
        send(new Intent("com.mobile.action.PRINT_LOG").putExtra("print_log", true));
        Logger.error("FileTest", "first line");
        send(new Intent("com.mobile.action.PRINT_LOG").putExtra("print_log", false));
        Logger.error("FileTest", "second line");
        // Read after logging is switched off: the first line must be there in "E/tag: message"
        // form, and the second must not.
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(text, text.contains("E/FileTest: first line"));
        assertFalse(text, text.contains("second line"));
    }
}
