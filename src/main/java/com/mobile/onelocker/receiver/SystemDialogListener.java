/*
 * Callback that receives the reason extra of a close-system-dialogs broadcast, which may be null.
 */
package com.mobile.onelocker.receiver;

public  interface SystemDialogListener {
    public void onCloseSystemDialog(String reason);
}
