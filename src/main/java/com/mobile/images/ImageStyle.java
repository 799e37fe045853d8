package com.mobile.images;

/**
 * Target size of a fetched image in dp, and the radius in pixels its corners are rounded to
 * (0 leaves them square).
 */
public enum ImageStyle {
    /** Notification icon. */
    DEFAULT(64, 64, 8),
    /** Wide notification picture. */
    LARGE(360, 180, 0),
    /** Portrait slots: a landscape image is turned to fill them. */
    STYLE_C(180, 320, 0),
    STYLE_H(360, 640, 0);

    private final int width;
    private final int height;
    private final int roundCorner;

    ImageStyle(int width, int height, int roundCorner) {
        this.width = width;
        this.height = height;
        this.roundCorner = roundCorner;
    }

    /**
     * In dp, so a display density of 2 turns DEFAULT's 64 dp into 128 pixels.
     */
    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    /**
     * Already in pixels, so it is not scaled by density.
     */
    public final int getRoundCorner() {
        return roundCorner;
    }
}
