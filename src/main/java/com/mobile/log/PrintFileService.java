package com.mobile.log;

import android.content.Context;

import com.mobile.context.AppContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * While enabled, every line Logger prints is also appended to FILE_NAME in the app's files folder.
 * The switch is kept in the "logger" preferences (AdbDebugger's PRINT_LOG action sets it).
 */
public final class PrintFileService
{
    public static final String FILE_NAME = "log.txt";
    private static final String KEY_ENABLED = "print_log";

    // the file lines go to; null while disabled
    private static File logFile;
    private static boolean loaded;
    /**
     * SimpleDateFormat isn't thread-safe; it is used only inside the synchronized print.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private PrintFileService()
    {
    }

    public static synchronized void setEnable(Context context, boolean enable)
    {
        context.getSharedPreferences(Logger.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, enable).commit();
        // Setting loaded here keeps print from replacing this choice with the stored one.
        logFile = enable ? new File(context.getFilesDir(), FILE_NAME) : null;
        loaded = true;
    }

    static synchronized void print(char level, String tag, String msg)
    {
        if (!loaded)
        {
            Context context = AppContext.getInstance();
            if (context == null)
            {
                // loaded stays false, so the next line tries the preferences again; lines before a
                // context exists are not written.
                return;
            }
            loaded = true;
            if (context.getSharedPreferences(Logger.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false))
            {
                logFile = new File(context.getFilesDir(), FILE_NAME);
            }
        }
        if (logFile == null)
        {
            return;
        }
        FileWriter writer = null;
        try
        {
            // Opened in append mode and closed for every line, so each line is written out before
            // print returns.
            writer = new FileWriter(logFile, true);
            // Form: time, a space, the level letter, "/", tag, ": ", message and a newline.
            writer.write(TIME_FORMAT.format(new Date()) + " " + level + "/" + tag + ": " + msg + "\n");
        }
        catch (IOException e)
        {
            // a line that can't be written is only lost
        }
        finally
        {
            try
            {
                if (writer != null)
                {
                    // A failed close is ignored like a failed write.
                    writer.close();
                }
            }
            catch (IOException e)
            {
            }
        }
    }
}
