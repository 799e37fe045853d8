/*
 * Parcelable creator that rebuilds ImageDotPageIndicator.SavedState from a parcel through a
 * constructor with an extra byte argument, and allocates arrays of that type.
 */
package com.mobile.onelocker.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new ImageDotPageIndicator.SavedState(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ImageDotPageIndicator.SavedState[size];
    }
}
