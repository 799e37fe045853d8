package com.mobile.onelocker.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Holds the indicator page. The parcel order is superclass state first, then page as one int, read
 * back in the same order.
 */
class ImageDotPageIndicator$SavedState extends View.BaseSavedState {

    public static final Creator CREATOR = new SavedStateCreator();
    int page;

    public ImageDotPageIndicator$SavedState(Parcelable state) {
        super(state);
    }

    private ImageDotPageIndicator$SavedState(Parcel in) {
        super(in);
        page = in.readInt();
    }

    ImageDotPageIndicator$SavedState(Parcel in, byte unused) {
        this(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(page);
    }
}
