package com.mobile.log;

import android.content.Context;
import android.util.Log;

import com.mobile.context.AppContext;

/**
 * Static logging over android.util.Log. Lines below the level are dropped; the level is kept in
 * the "logger" preferences so it survives restarts (set through AdbDebugger's LOG_LEVEL action).
 * Printed lines also go to PrintFileService, which writes them to a file while it is enabled.
 */
public final class Logger
{
    public static final int VERBOSE = 0;
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;

    static final String PREFS_NAME = "logger";
    private static final String KEY_LEVEL = "log_level";
    private static final char[] LEVEL_LETTERS = { 'V', 'D', 'I', 'W', 'E' };

    // -1 until read from the preferences
    private static int level = -1;

    private Logger()
    {
    }

    public static int getLevel()
    {
        // The level is read from the preferences once, then cached.
        if (level < 0)
        {
            Context context = AppContext.getInstance();
            if (context == null)
            {
                // Not cached, so the preferences are read once a context exists.
                return VERBOSE;
            }
            // With no stored level every line prints.
            level = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_LEVEL, VERBOSE);
        }
        return level;
    }

    public static void setLogLevel(Context context, int logLevel)
    {
        // A negative level makes getLevel read the preferences on every call; one above ERROR
        // drops every line.
        level = logLevel;
        // commit writes synchronously, so the level is stored before this returns.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_LEVEL, logLevel).commit();
    }

    // priority is one of VERBOSE..ERROR; android.util.Log's priorities are the same order from 2.
    private static void print(int priority, String tag, String msg)
    {
        // E.g. level WARN drops VERBOSE, DEBUG and INFO lines and prints WARN and ERROR.
        if (priority < getLevel())
        {
            return;
        }
        // A null message prints as "null".
        msg = String.valueOf(msg);
        Log.println(Log.VERBOSE + priority, tag, msg);
        // Only lines that pass the level reach the file.
        PrintFileService.print(LEVEL_LETTERS[priority], tag, msg);
    }

    public static void verbose(String tag, String msg)
    {
        print(VERBOSE, tag, msg);
    }

    public static void debug(String tag, String msg)
    {
        print(DEBUG, tag, msg);
    }

    public static void debug(Class<?> cls, String msg)
    {
        print(DEBUG, cls.getSimpleName(), msg);
    }

    public static void d(String tag, String msg)
    {
        print(DEBUG, tag, msg);
    }

    /**
     * Same as debug: log and d are other names for the DEBUG priority.
     */
    public static void log(String tag, String msg)
    {
        print(DEBUG, tag, msg);
    }

    public static void log(Class<?> cls, String msg)
    {
        print(DEBUG, cls.getSimpleName(), msg);
    }

    public static void info(String tag, String msg)
    {
        print(INFO, tag, msg);
    }

    public static void i(String tag, String msg)
    {
        print(INFO, tag, msg);
    }

    public static void warn(String tag, String msg)
    {
        print(WARN, tag, msg);
    }

    public static void error(String tag, String msg)
    {
        print(ERROR, tag, msg);
    }
}
