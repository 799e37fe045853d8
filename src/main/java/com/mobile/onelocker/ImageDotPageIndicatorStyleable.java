package com.mobile.onelocker;

/**
 * Attributes of ImageDotPageIndicator, read by index: 0 snap, 1 orientation, 2 centered,
 * 3 background, 4 spacing, 5 page drawable, 6 fill drawable. The ids sort in this order, as
 * obtainStyledAttributes needs.
 */
public final class ImageDotPageIndicatorStyleable {

    public static final int[] ATTRS = {
            R.attr.imageDotSnap,
            R.attr.imageDotOrientation,
            R.attr.imageDotCentered,
            R.attr.imageDotBackground,
            R.attr.imageDotSpacing,
            R.attr.imageDotPageDrawable,
            R.attr.imageDotFillDrawable
    };

    private ImageDotPageIndicatorStyleable() {
    }
}
