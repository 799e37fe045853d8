/*
 * Starts update checks and, when no callback is given, shows its own dialog offering the new
 * version. requireUpdate stores the context and cancels any running check. It then launches a new
 * UpdateCheckTask whose result goes to the given callback or back to onReceivedUpdate here. There
 * is one shared instance, and each call with a non-null context replaces its context.
 */
package com.mobile.clientupdate.e;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;

import com.mobile.clientupdate.UpdateClient;
import com.mobile.clientupdate.d.UpdateCallback;
import com.mobile.clientupdate.model.UpdateInfo;
import com.mobile.log.Logger;
import com.mobile.network.DeviceInfo;

public class UpdateManager implements UpdateCallback {

	/**
	 * Package-private so UpdateCheckTask can call checkUpdate on it.
	 */
	UpdateClient checker;

	/**
	 * The last non-null context given to requireUpdate; UpdateCheckTask, StartUpdateClickListener
	 * and the dialog code all read it.
	 */
	Context context;

	private UpdateCheckTask updateTask;

	// 防止多次实例化,减少资源消耗
	private static volatile UpdateManager updateManager;

	private UpdateManager() {
		this.checker = UpdateClient.getInstance();
	}

	// 实现系统单例模式
	public static UpdateManager getInstance() {
		// Double-checked locking; the volatile field keeps another thread from seeing a half-built
		// instance.
		if (updateManager == null) {
			synchronized (UpdateManager.class) {
				if (updateManager == null) {
					updateManager = new UpdateManager();
				}
			}
		}
		return updateManager;
	}

	/**
	 * 更新检查。
	 */
	public final void requireUpdate(Context context, UpdateCallback callback) {
		// A null context is ignored, and any check already running keeps going.
		if (context == null)
			return;

		this.context = context;

		if (updateTask != null
				&& updateTask.getStatus() != AsyncTask.Status.FINISHED) {
			// Cancelling with interruption means the older task's callback is never called, so
			// only the newest request reports.
			updateTask.cancel(true);
		}

		if (callback != null) {
			updateTask = new UpdateCheckTask(this, callback);
		} else {
			updateTask = new UpdateCheckTask(this, this);
		}

		try {

			updateTask.execute();
		} catch (Exception e) {
			Logger.error("UpdateManager", "failed to requireUpdate " + e.toString());
		}
	}

	@Override
	public final void onReceivedUpdate(UpdateInfo result, int resultCode) {

		// Status 1 is UpdateCheckTask's new-version-found code; every other case shows nothing.
		if (result != null && resultCode == 1) {
			final String targetUrl = result.getDownloadUrl();
			AlertDialog dialog;

			Context context = this.context;

			StringBuilder strBuilder;
			// The app_name string is looked up by name at run time through the package's own
			// resources.
			String appName = context.getString(context.getResources()
					.getIdentifier("app_name", "string",
							context.getPackageName()));

			// No-break space characters (char 160) are removed and the name trimmed before the
			// title suffix is appended.
			strBuilder = new StringBuilder(appName.replace("" + (char) 160, "")
					.trim());
			appName = strBuilder.append("升级提示").toString();

			strBuilder = new StringBuilder();
			strBuilder.append("当前版本：");

			strBuilder.append(DeviceInfo.getInstance().getVersionName());
			strBuilder.append("\r\n最新版本：");
			strBuilder.append(result.getVersionName());
			strBuilder.append("\r\n更新信息：");
			strBuilder.append(result.getChangeLog());

			Context dialogContext = new ContextThemeWrapper(context,
					android.R.style.Theme_Dialog);
			// The negative button starts the update through StartUpdateClickListener, and the
			// positive button only dismisses.
			AlertDialog.Builder build = new AlertDialog.Builder(dialogContext)
					.setTitle(appName).setMessage(strBuilder.toString())
					.setOnCancelListener(new DismissCancelListener())
					.setNegativeButton("确定", new StartUpdateClickListener(this, targetUrl, result))
					.setPositiveButton("取消", new DismissClickListener());
			dialog = build.create();

			// The dialog appears only for an Activity context that is not finishing; any other
			// context, such as an application context, gets no dialog.
			if (context instanceof Activity) {
				if (!((Activity) context).isFinishing()) {
					dialog.show();
				}
			}
		}
	}

}
