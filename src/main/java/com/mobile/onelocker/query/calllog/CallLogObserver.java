/*
 * Watches the call log and keeps a snapshot of new missed calls grouped by number. A single
 * Handler.Callback serves two handlers: loads and mark-read writes run on the shared
 * QueryHandlerThread, while listener notification runs on the main thread. Every reported call log
 * change, and construction itself, queues a load; the load replaces the volatile result and then
 * posts a sync message that tells weakly held listeners to re-read it. Because all work messages
 * go through one looper, loads and writes never overlap.
 */
package com.mobile.onelocker.query.calllog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.provider.CallLog.Calls;

import com.crashlytics.android.Crashlytics;
import com.mobile.log.Logger;
import com.mobile.onelocker.query.QueryHandlerThread;
import com.mobile.onelocker.query.contact.ContactInfo;
import com.mobile.onelocker.query.contact.ContactLookup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CallLogObserver extends ContentObserver implements Handler.Callback {

    private static final String[] PROJECTION = {
            Calls._ID,
            Calls.CACHED_NAME,
            Calls.NUMBER,
            Calls.DATE
    };
    // Selection: CallLog.Calls.TYPE = ':MT' AND CallLog.Calls.NEW = ':New'
    private static final String[] SELECTION_ARGS = {
            String.valueOf(Calls.MISSED_TYPE),
            "1"
    };
    private static final int MSG_LOAD = 0;
    static final int MSG_MARK_READ = 1;
    private static final int MSG_SYNC = 2;
    Handler workHandler;
    /**
     * Replaced whole on each load and read from other threads through CallLogManager.getResult, so
     * it is volatile rather than mutated in place.
     */
    volatile CallLogResult result;
    List listeners;
    private Context context;
    private Handler uiHandler;
    private volatile int previousCount;
    private volatile int currentCount;

    public CallLogObserver(Context context) {
        // With a null handler onChange is delivered on a binder thread; it only posts MSG_LOAD, so
        // the query itself runs on the query thread.
        super(null);
        this.context = context;
        result = new CallLogResult();
        listeners = new ArrayList();
        uiHandler = new Handler(Looper.getMainLooper(), this);
        workHandler = new Handler(QueryHandlerThread.getInstance().getLooper(), this);
        // Initial load so result fills without waiting for a call log change; until then it is the
        // empty result with count 0.
        workHandler.sendEmptyMessage(MSG_LOAD);
    }

    private void notifyListeners() {
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference reference = (WeakReference) iterator.next();
            if (reference != null) {
                CallLogListener listener = (CallLogListener) reference.get();
                if (listener != null) {
                    listener.onChanged();
                    continue;
                }
            }
            // Reached for a null reference or a collected listener, either of which is removed
            // from the list.
            iterator.remove();
        }
    }

    /**
     * Query missed calls that are still marked as new, grouped by number.
     */
    private CallLogResult queryMissedCalls() {
        Logger.log("CallLogManager", "queryMissedCalls, E");
        // LinkedHashMap keeps numbers in first-seen order, which with date DESC is
        // newest-call-first.
        Map nameNumberMap = new LinkedHashMap();
        int count = 0;
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(Calls.CONTENT_URI,
                    PROJECTION,
                    "type=? AND new=?",
                    SELECTION_ARGS,
                    "date DESC");
            if (cursor != null && cursor.moveToFirst()) {
                // count is the raw number of missed-call rows, not of distinct numbers; for
                // example rows A, B, A give count 3 and two entries, A with count 2.
                count = cursor.getCount();
                int idIndex = cursor.getColumnIndex(CallLog.Calls._ID);
                int numberIndex = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                int nameIndex = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
                int dateIndex = cursor.getColumnIndex(CallLog.Calls.DATE);
                ContactLookup lookup = ContactLookup.getInstance(context);
                do {
                    long id = cursor.getLong(idIndex);
                    String number = cursor.getString(numberIndex);
                    CallLogEntry entry = (CallLogEntry) nameNumberMap.get(number);
                    if (entry != null) {
                        // 已经存在则递增未接来电个数
                        entry.count++;
                    } else {
                        // 不存在，则直接进行添加
                        String name = cursor.getString(nameIndex);
                        long date = cursor.getLong(dateIndex);
                        Bitmap photo = null;
                        // Contact lookup happens once per distinct number, only for its newest
                        // row.
                        ContactInfo contactInfo = lookup.lookupContact(number);
                        if (contactInfo != null) {
                            photo = contactInfo.photo;
                        }
                        nameNumberMap.put(number, new CallLogEntry(id, name, number, date, photo));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // On failure the partial map and any count already read are still returned.
            Crashlytics.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new CallLogResult(count, new ArrayList(nameNumberMap.values()));
    }

    @Override
    public final boolean handleMessage(Message msg) {
        boolean handled = false;

        switch (msg.what) {
            case MSG_LOAD:
                previousCount = result.count;
                result = queryMissedCalls();
                currentCount = result.count;
                // Listeners are notified through the main-thread handler only after result has
                // been replaced.
                uiHandler.sendEmptyMessage(MSG_SYNC);
                handled = true;
                break;

            case MSG_MARK_READ:
                String number = (String) msg.obj;
                ContentValues values = new ContentValues(1);
                values.put(Calls.NEW, 0);
                // Clears the new flag for every call log row with this number; if the provider
                // reports the change, onChange queues a reload that drops the number from result.
                context.getContentResolver().update(Calls.CONTENT_URI, values, "number=?", new String[]{
                        number
                });
                handled = true;
                break;

            case MSG_SYNC:
                notifyListeners();
                handled = true;
                break;
        }

        return handled;
    }

    @Override
    public final void onChange(boolean selfChange) {
        Logger.log("CallLogManager", "onChange, selfChange: " + selfChange);
        workHandler.sendEmptyMessage(MSG_LOAD);
    }
}
