/*
 * One missed-call row grouped by phone number: name, date, id and photo come from the newest call
 * for that number, and count is raised for each further missed call from it.
 */
package com.mobile.onelocker.query.calllog;

import android.graphics.Bitmap;

public final class CallLogEntry {

    public final String name;
    public final String number;
    public final long date;
    public final Bitmap photo;
    public int count;       // number of missed call
    private long id;

    public CallLogEntry(long id, String name, String number, long date, Bitmap photo) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.date = date;
        this.photo = photo;
        this.count = 1;
    }

    @Override
    public final String toString() {
        return "Call [id=" + id + ", name=" + name + ", number=" + number + ", date=" + date + ", photo=" + photo + ", count=" + count + "]";
    }
}
