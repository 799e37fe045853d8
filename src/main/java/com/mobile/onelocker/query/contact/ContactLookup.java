/*
 * Resolves a phone number to the first matching contact's display name and photo through the
 * PhoneLookup filter URI, then loads that contact's photo stream and passes it through
 * CommonUtils.fitBitmap with icon dimensions and a background color read once from resources. It
 * is a singleton bound to the application context, and CallLogObserver calls it on the query
 * thread for each distinct missed-call number. Failures are swallowed: lookup errors are reported
 * to Crashlytics and yield null, and a missing photo leaves the photo null.
 */
package com.mobile.onelocker.query.contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import com.android.volley.CommonUtils;
import com.crashlytics.android.Crashlytics;
import com.mobile.onelocker.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 根据电话号码查找联系人（姓名及头像）
 */
public final class ContactLookup {

    private static ContactLookup instance;
    private final Context context;
    private final int iconWidth;
    private final int iconHeight;
    private final int iconBackground;

    private ContactLookup(Context context) {
        // The application context is kept so the singleton holds no Activity.
        this.context = context.getApplicationContext();

        Resources res = this.context.getResources();
        iconWidth = res.getDimensionPixelSize(R.dimen.contact_icon_width);
        iconHeight = res.getDimensionPixelSize(R.dimen.contact_icon_height);
        iconBackground = res.getColor(R.color.contact_icon_bg);
    }

    /**
     * Load contact photo associated with the specified contact.
     *
     * @param contactId
     */
    private Bitmap loadContactPhoto(long contactId) {
        Bitmap photo = null;
        ContentResolver contentResolver = context.getContentResolver();
        Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
        InputStream photoStream = null;

        try {
            photoStream = Contacts.openContactPhotoInputStream(contentResolver, contactUri);
            if (photoStream != null) {
                photo = BitmapFactory.decodeStream(photoStream);
                if (photo != null) {
                    // If fitBitmap runs out of memory, the catch below returns the decoded bitmap
                    // unfitted; if decoding itself fails, photo stays null.
                    photo = CommonUtils.fitBitmap(photo, iconWidth, iconHeight, iconBackground);
                }
            }
        } catch (OutOfMemoryError e) {
            // ignore it
        } finally {
            if (photoStream != null) {
                try {
                    photoStream.close();
                } catch (IOException e) {
                    // ignore me
                }
            }
        }
        return photo;
    }

    public static synchronized ContactLookup getInstance(Context context) {
        if (instance == null) {
            instance = new ContactLookup(context);
        }
        return instance;
    }

    /**
     * 根据电话号码查找联系人的姓名及头像
     *
     * @param number 电话
     */
    public final ContactInfo lookupContact(String number) {
        ContactInfo contact = null;

        // Uri.encode escapes characters such as + and # so the number forms a single path segment.
        Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = {
                PhoneLookup._ID,
                PhoneLookup.DISPLAY_NAME
        };

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(lookupUri, projection, null, null, null);
            // Only the first matching row is used when several contacts share the number; no match
            // gives null.
            if (cursor != null && cursor.moveToFirst()) {
                long contactId = cursor.getLong(cursor.getColumnIndex(PhoneLookup._ID));
                String name = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                // A non-positive id skips the photo load and yields a contact with only a name.
                Bitmap photo = (contactId > 0) ? loadContactPhoto(contactId) : null;
                contact = new ContactInfo(name, photo);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contact;
    }
}
