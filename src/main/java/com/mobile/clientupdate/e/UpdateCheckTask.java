/*
 * Runs an update check on a background thread and hands the result, with a status code, to a
 * callback on the main thread. doInBackground calls the manager's checker with the manager's
 * stored context, and checkUpdate maps the outcome to a status held in a field. onPostExecute
 * reads that status afterwards, and the callback is delivered at most once.
 */
package com.mobile.clientupdate.e;

import android.os.AsyncTask;

import com.mobile.clientupdate.UpdateException;
import com.mobile.clientupdate.d.UpdateCallback;
import com.mobile.clientupdate.model.UpdateInfo;
import com.mobile.log.Logger;

final class UpdateCheckTask extends
		AsyncTask<Void, Void, UpdateInfo> {
	private UpdateCallback listener;
	private UpdateManager manager;
	/**
	 * Written in checkUpdate on the background thread and read in onPostExecute; AsyncTask makes
	 * the write visible there.
	 */
	private int resultCode;

	public UpdateCheckTask(UpdateManager manager, UpdateCallback listener) {
		this.manager = manager;
		this.listener = listener;
		this.resultCode = 0;
	}

	private UpdateInfo checkUpdate() {
		UpdateInfo result = null;
		int errorCode = 0;
		try {
			result = manager.checker.checkUpdate(manager.context);
		} catch (UpdateException e) {
			// The exception's own code becomes the status; if that code is 0, the mapping below
			// turns the null result into status 3.
			errorCode = e.getCode();

			Logger.error("UpdateManager", "failed to requireUpdate "
					+ e.toString());
		}

		// 0: no error; 1: new version found; 3: already latest
		if (errorCode == 0) {
			// A result that comes back but is not valid counts as already latest (3), just like a
			// null result.
			if (result != null && result.isValid()) {
				errorCode = 1;
			} else {
				errorCode = 3;
			}
		}
		this.resultCode = errorCode;

		return result;
	}

	@Override
	protected final UpdateInfo doInBackground(Void[] params) {
		return checkUpdate();
	}

	@Override
	protected final void onPostExecute(UpdateInfo result) {
		// When UpdateManager cancels the task, AsyncTask calls onCancelled instead of this method,
		// so the callback never fires.
		if (this.listener != null) {
			listener.onReceivedUpdate(result, resultCode);
			// Cleared so the callback is not kept by the finished task.
			listener = null;
		}
	}

	@Override
	protected final void onPreExecute() {
		if (this.listener != null) {
			UpdateCallback callback = this.listener;
		}
	}

}
