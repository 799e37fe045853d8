/*
 * Callback run on the main thread after missed calls are reloaded.
 */
package com.mobile.onelocker.query.calllog;

public interface CallLogListener {

    void onChanged();
}
