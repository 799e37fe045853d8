/*
 * Runnable that calls hideLocker on its controller, so a hide can be posted to the locker view's
 * message queue.
 */
package com.mobile.onelocker.manager;

final class HideLockerTask implements Runnable {
    private LockerViewController controller;

    HideLockerTask(LockerViewController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        this.controller.hideLocker();
    }
}
