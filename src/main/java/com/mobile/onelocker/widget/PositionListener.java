/*
 * Callback that receives the position of a dismissed item.
 */
package com.mobile.onelocker.widget;

public interface PositionListener {
    void onItemDismissed(int position);
}
