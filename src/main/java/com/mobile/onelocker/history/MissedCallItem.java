package com.mobile.onelocker.history;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.mobile.onelocker.query.calllog.CallLogEntry;
import com.mobile.onelocker.query.calllog.CallLogManager;
import com.mobile.onelocker.slide.HookItem;

/**
 * A missed call hooked beside the dialer: the caller's photo, name (or number) with the number of
 * calls, and when. Opening it dials the number back and marks its missed calls read.
 */
final class MissedCallItem extends HookItem {

    private final String number;

    MissedCallItem(Context context, CallLogEntry entry) {
        // The title is the name, or the number when there is no name, with the count added only
        // from two calls up; e.g. three calls read "name (3)".
        super(context, entry.photo, android.R.drawable.sym_call_missed,
                (TextUtils.isEmpty(entry.name) ? entry.number : entry.name)
                        + (entry.count > 1 ? " (" + entry.count + ")" : ""),
                DateUtils.getRelativeTimeSpanString(entry.date),
                new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", entry.number, null)));
        this.number = entry.number;
    }

    @Override
    public void open() {
        // This runs before the dialer starts, so the calls are marked read even if starting the
        // dialer throws.
        CallLogManager.getInstance(context).markNumberRead(number);
        super.open();
    }
}
