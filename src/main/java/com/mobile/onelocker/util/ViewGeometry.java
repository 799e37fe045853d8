package com.mobile.onelocker.util;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * Point and bounds helpers for views; points are in screen coordinates.
 */
public final class ViewGeometry {

    private ViewGeometry() {
    }

    /**
     * Centre of the rectangle of the given size whose top-left corner is (x, y).
     */
    public static Point centerOf(int x, int y, int width, int height) {
        // Integer halves round down: width 5 at x 10 gives a centre x of 12.
        return new Point(x + width / 2, y + height / 2);
    }

    public static Point viewCenterOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return centerOf(location[0], location[1], view.getWidth(), view.getHeight());
    }

    public static boolean isPointInView(Point point, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Rect.contains takes the left and top edges but not the right and bottom, so a view of
        // zero width or height contains no point.
        Rect bounds = new Rect(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());
        return bounds.contains(point.x, point.y);
    }

    /**
     * True once the view's left edge has reached x in its parent.
     */
    public static boolean isBeyondX(View view, int x) {
        // getX includes translationX, so a view that has been slid counts from where it is drawn.
        return view.getX() >= x;
    }
}
