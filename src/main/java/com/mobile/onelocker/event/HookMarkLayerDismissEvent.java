/*
 * Event payload with one flag telling whether the dismissal came from an icon click, set from one
 * parameter.
 */
package com.mobile.onelocker.event;

public class HookMarkLayerDismissEvent extends BaseEvent {
    public boolean mIsClickIconDismiss;

    @Override
    public void setParameters(Object... params) {
        if (params != null && params.length == 1) {
            mIsClickIconDismiss = (boolean) params[0];
        }
    }
}
