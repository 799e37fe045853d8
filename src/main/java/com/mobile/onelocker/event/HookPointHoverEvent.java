/*
 * Event payload holding a hover point, set only through setPoint.
 */
package com.mobile.onelocker.event;

import android.graphics.Point;

public class HookPointHoverEvent extends BaseEvent {
    public Point mPoint;

    public void setPoint(Point downPoint) {
        mPoint = downPoint;
    }
}
