/*
 * Callback for screen changes, where true means the screen turned on.
 */
package com.mobile.onelocker.receiver;

public interface ScreenListener {
    public void onScreenStateChanged(boolean screenOn);
}
