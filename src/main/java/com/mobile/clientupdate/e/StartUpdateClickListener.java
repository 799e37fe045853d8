/*
 * Dialog button handler that starts ClientUpdateService with the update's download URL and info,
 * then closes the dialog. It reads the context UpdateManager stored in requireUpdate, so that
 * context must already be set. The service is started before the dismiss, so the update begins
 * even while the dialog is closing.
 */
package com.mobile.clientupdate.e;

import android.content.DialogInterface;
import android.content.Intent;

import com.mobile.clientupdate.model.UpdateInfo;
import com.mobile.clientupdate.service.ClientUpdateService;

final class StartUpdateClickListener implements DialogInterface.OnClickListener {
	private String targetUrl;
	private UpdateManager manager;
	private UpdateInfo updateInfo;

	StartUpdateClickListener(UpdateManager manager, String targetUrl, UpdateInfo updateInfo) {
		this.manager = manager;
		this.updateInfo = updateInfo;
		this.targetUrl = targetUrl;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		final Intent service = new Intent(manager.context,
				ClientUpdateService.class);
		service.putExtra("url", targetUrl);
		service.putExtra("update_info", updateInfo);

		manager.context.startService(service);
		dialogInterface.dismiss();
	}
}
