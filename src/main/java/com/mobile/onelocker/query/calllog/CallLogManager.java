/*
 * Process-wide entry point to missed-call data: the first getInstance call creates a
 * CallLogObserver and registers it on the call log URI, after which getResult returns its latest
 * snapshot and markNumberRead queues a write on the query thread.
 */
package com.mobile.onelocker.query.calllog;

import android.content.Context;
import android.provider.CallLog.Calls;

import java.lang.ref.WeakReference;

public final class CallLogManager {

    private static CallLogManager instance;
    private Context appContext;
    private CallLogObserver observer;

    private CallLogManager(Context context) {
        appContext = context.getApplicationContext();
        // Built on the first caller's application context; later getInstance calls ignore their
        // context argument.
        observer = new CallLogObserver(appContext);
        appContext.getContentResolver().registerContentObserver(Calls.CONTENT_URI, false, observer);
    }

    public static synchronized CallLogManager getInstance(Context context) {
        if (instance == null) {
            instance = new CallLogManager(context);
        }
        return instance;
    }

    public final CallLogResult getResult() {
        return observer.result;
    }

    public final void addListener(CallLogListener listener) {
        // Held only weakly: a listener with no other strong reference is dropped at a later
        // notification.
        observer.listeners.add(new WeakReference(listener));
    }

    public final void markNumberRead(String number) {
        observer.workHandler.obtainMessage(CallLogObserver.MSG_MARK_READ, number).sendToTarget();
    }
}
