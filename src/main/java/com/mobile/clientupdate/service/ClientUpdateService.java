/*
 * IntentService that downloads the update package named by the "url" extra through
 * UpdateDownloader. When visible it then installs the package; in the background it broadcasts
 * that a download is ready. onStartCommand admits one request at a time: while isUpdating is set,
 * later intents are not queued, but their visibility can raise isVisible. onHandleIntent runs on
 * the worker thread, reports through ClientUpdateHandler, and clears isUpdating and stops the
 * service under the same lock.
 */
package com.mobile.clientupdate.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.clientupdate.UpdatePrefs;
import com.mobile.clientupdate.c.UpdateDownloader;
import com.mobile.clientupdate.model.UpdateInfo;
import com.mobile.clientupdate.b.UpdateProvider;
import com.mobile.log.Logger;
import com.mobile.network.DeviceInfo;

/**
 * Client update service: downloads the update package and reports the
 * progress.
 */
public class ClientUpdateService extends IntentService {

	private final static String TAG = "ClientUpdateService";

	/**
	 * Set by an accepted onStartCommand and cleared at the end of onHandleIntent; both the check
	 * and the change happen inside synchronized(this).
	 */
	private volatile boolean isUpdating = false;
	/**
	 * Chooses between installing directly and posting a notification broadcast. During a run it
	 * can only change from false to true.
	 */
	private volatile boolean isVisible = true;
	private int lastStartId;

	private Handler handler;

	private UpdateDownloader downloadManager;

	static void notifyProgress() {
		UpdateProvider.notifyUpdate();
	}

	/**
	 * Visible runs install at once. Background runs broadcast CLIENT_UPDATE_DOWNLOADED with the
	 * parceled UpdateInfo only when UpdatePrefs says a notice is due, then mark it sent so later
	 * background downloads do not repeat it until it is due again.
	 */
	private void handleDownloadResult(UpdateInfo updateInfo) {
		// Install local apk
		if (isVisible) {
			downloadManager.installApk();
		} else {
			// Notify use to install local apk if service is in background
			UpdatePrefs prefs = UpdatePrefs
					.getInstance(getApplicationContext());
			if (prefs.isNotifyDue()) {
				Intent intent = new Intent(
						"com.dolphin.eshore.action.CLIENT_UPDATE_DOWNLOADED");
				intent.putExtra("update_info", updateInfo);
				sendBroadcast(intent);

				UpdateProvider.notifyUpdate();
				prefs.markNotified();
			}
		}
	}

	/**
	 * Posts MSG_UPDATE to the handler created in onCreate, so it must not be called before
	 * onCreate.
	 */
	private void sendUpdateMessage() {
		handler.obtainMessage(ClientUpdateHandler.MSG_UPDATE).sendToTarget();
	}

	private long lastProgressTime;

	/**
	 * Throttles progress by wall-clock time. For example, with lastProgressTime at 1000, a call at
	 * 1050 is dropped and a call at 1120 posts current and total, then sets lastProgressTime to
	 * 1120.
	 */
	public final void onProgress(int current, int total) {
		long now = System.currentTimeMillis();
		if (now - lastProgressTime < 100) {
			// report progress at most once every 100ms
			return;
		} else {
			if (isVisible) {
				// Drops any progress message still pending, so the queue holds only the newest
				// current and total.
				handler.removeMessages(ClientUpdateHandler.MSG_PROGRESS);
				handler.obtainMessage(ClientUpdateHandler.MSG_PROGRESS,
						current, total).sendToTarget();
				lastProgressTime = now;
			} else {
				sendUpdateMessage();
			}

		}
	}

	public ClientUpdateService() {
		// The name passed to IntentService names its worker thread.
		super("ClientUpdateService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		downloadManager = UpdateDownloader.getInstance(this);
		// onCreate runs on the main thread, so the Handler is bound to the main looper and
		// onProgress can post to it from the worker thread.
		handler = new ClientUpdateHandler(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		DeviceInfo deviceInfo = DeviceInfo.getInstance();
		deviceInfo.init(ClientUpdateService.this);

		String target = intent.getStringExtra("url");
		boolean isSilent = intent.getBooleanExtra("update", true);

		UpdateInfo updateInfo = intent
				.getParcelableExtra("update_info");
		if (!TextUtils.isEmpty(target)) {
			// Without an "update_info" extra, both hashes passed to the downloader are null.
			downloadManager.setTarget(target, updateInfo != null ? updateInfo
					.getPackageHash() : null,
					updateInfo != null ? updateInfo.getFileHash() : null);

			// A package that is already complete skips the download and goes straight to
			// installing or notifying.
			if (!downloadManager.isUpdatePackageReady()) {
				Logger.i(TAG, "target " + target
						+ " has not been downloaded successfully");

				// Clear old temp files before downloading a new file
				downloadManager.deleteTempFiles();

				// download() reports success as a boolean. On success an analytics event with the
				// update key is tracked before the result is handled; a failure is only logged. In
				// both cases MSG_UPDATE is posted afterwards.
				if (downloadManager.download()) {
					UpdatePrefs.getInstance(this);
					String updateKey = UpdatePrefs.getUpdateKey();
					LorviRenAnalytics.trackEvent("update_client", "download_success", updateKey);
					Logger.d("beluga_show", "update_client-->download_success-->" + updateKey);
					handleDownloadResult(updateInfo);
				} else {
					Logger.d(TAG, "target " + target + " download failed");
				}
				sendUpdateMessage();
			} else {
				Logger.i(TAG, "target " + target
						+ " has been downloaded successfully");
				handleDownloadResult(updateInfo);
			}
		} else {
			Logger.i(TAG, "invalid url");
		}
		// Cleared under the same lock that onStartCommand checks, so the next request is accepted
		// only after this run ends. Stopping with the newest start id also ends the service when
		// requests were ignored during this run.
		synchronized (this) {
			isUpdating = false;
			stopSelf(lastStartId);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Stays 0, which equals START_STICKY_COMPATIBILITY, for ignored requests; accepted
		// requests return IntentService's own value.
		int res = 0;

		synchronized (this) {
			lastStartId = startId;
			if (!isUpdating) {
				isVisible = intent
						.getBooleanExtra("visibility", true);
				isUpdating = true;

				Logger.i(TAG, "Post a new update request visible:" + isVisible);

				// Queues the intent to the worker thread, which calls onHandleIntent. Ignored
				// intents never reach onHandleIntent.
				res = super.onStartCommand(intent, flags, startId);
			} else {
				// Always take visible in high priority
				boolean isNewVisible = intent.getBooleanExtra(
						"visibility", true);
				// For example, a background run (false) that receives a visible request (true)
				// becomes visible, so the finished download installs instead of broadcasting.
				isVisible = isVisible || isNewVisible;

				Logger.i(TAG, "Ignore a new update request visible:"
						+ isVisible);
			}
		}

		return res;
	}
}
