/*
 * Handler that ClientUpdateService creates in onCreate. Both message kinds end in
 * UpdateProvider.notifyUpdate, progress messages through ClientUpdateService.notifyProgress, and
 * the current and total arguments of progress messages are not passed on.
 */
package com.mobile.clientupdate.service;

import android.os.Handler;
import android.os.Message;

import com.mobile.clientupdate.b.UpdateProvider;

final class ClientUpdateHandler extends Handler {

	final static int MSG_PROGRESS = 0;
	final static int MSG_UPDATE = 1;

	private ClientUpdateService service;

	ClientUpdateHandler(ClientUpdateService s) {
		this.service = s;
	}

	/**
	 * {@inheritDoc}
	 */

	public final void handleMessage(Message msg) {
		if (msg.what == MSG_PROGRESS) {
			ClientUpdateService.notifyProgress();
		} else if (msg.what == MSG_UPDATE) {
			UpdateProvider.notifyUpdate();
		}
	}
}
