/*
 * Serves the call log from an in-memory SQLite table registered under the CallLog authority.
 * register builds and creates the provider, and missedCall then adds rows through insert. insert
 * and update notify observers of the URI after writing, so code watching the log sees each change.
 * query reads the single table whatever URI it is given.
 */
package com.mobile.onelocker.widget;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.CallLog.Calls;

import org.robolectric.Robolectric;

/** The system call log that the app reads (Robolectric has none): one table of calls. */
public class CallLogProvider extends ContentProvider {
    private SQLiteDatabase db;

    public static CallLogProvider register() {
        // Registering under CallLog.AUTHORITY routes content-resolver calls on the call-log URIs
        // to this provider.
        return Robolectric.buildContentProvider(CallLogProvider.class).create(CallLog.AUTHORITY).get();
    }

    /** Logs a missed call that the user has not seen yet. */
    public void missedCall(String name, String number, long date) {
        ContentValues values = new ContentValues();
        values.put(Calls.CACHED_NAME, name);
        values.put(Calls.NUMBER, number);
        values.put(Calls.DATE, date);
        values.put(Calls.TYPE, Calls.MISSED_TYPE);
        // MISSED_TYPE together with NEW = 1 makes the row an unseen missed call.
        values.put(Calls.NEW, 1);
        insert(Calls.CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that lasts only as long as the provider.
        db = SQLiteDatabase.create(null);
        // The column names equal the CallLog.Calls constants that missedCall uses, so its
        // ContentValues map straight onto them.
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, name TEXT, number TEXT, date INTEGER,"
                + " type INTEGER, new INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The URI is ignored; every query reads the calls table.
        return db.query("calls", projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        db.insert("calls", null, values);
        // Notifying after the write lets content observers on the URI reload the log.
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int rows = db.update("calls", values, selection, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
