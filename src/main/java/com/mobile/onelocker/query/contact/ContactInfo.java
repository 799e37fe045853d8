/*
 * Name and photo for a contact found by number; photo may be null.
 */
package com.mobile.onelocker.query.contact;

import android.graphics.Bitmap;

public final class ContactInfo {

    public String name;
    public Bitmap photo;

    public ContactInfo(String name, Bitmap photo) {
        this.name = name;
        this.photo = photo;
    }
}
