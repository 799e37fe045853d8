/*
 * Snapshot of one load: count is the total missed-call rows, calls the per-number entries; the
 * no-arg form is empty.
 */
package com.mobile.onelocker.query.calllog;

import java.util.Collections;
import java.util.List;

public final class CallLogResult {

    public final int count;
    public final List calls;

    public CallLogResult() {
        this.count = 0;
        this.calls = Collections.emptyList();
    }

    public CallLogResult(int count, List calls) {
        this.count = count;
        this.calls = calls;
    }
}
