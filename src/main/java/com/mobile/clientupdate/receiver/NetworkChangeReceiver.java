/*
 * On connectivity broadcasts, starts an update check only when the device is connected,
 * UpdatePrefs says an automatic check is due, and the connection is Wi-Fi. In that case it
 * initializes DeviceInfo, asks UpdateManager for an update with a ServiceStarter, and records the
 * check. Every other intent action is ignored.
 */
package com.mobile.clientupdate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mobile.clientupdate.UpdatePrefs;
import com.mobile.clientupdate.a.ServiceStarter;
import com.mobile.clientupdate.e.UpdateManager;
import com.mobile.log.Logger;
import com.mobile.network.DeviceInfo;
import com.mobile.network.NetworkUtils;

/**
 * Network change receiver.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
	private static final String TAG = NetworkChangeReceiver.class
			.getSimpleName();

	private static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			Logger.i(TAG, "onReceive intent: " + intent);
			UpdatePrefs preferences = UpdatePrefs
					.getInstance(context);
			if (ACTION_CONNECTIVITY_CHANGE.equals(action)) {
				boolean isConnected = NetworkUtils
						.isNetworkConnected(context);
				if (isConnected) {
					if (preferences.isAutoCheckDue()) {
						if(NetworkUtils.isWifiConnected(context)){
							DeviceInfo.getInstance().init(context);
							UpdateManager.getInstance().requireUpdate(context,
									new ServiceStarter(context));
						// The check is marked only inside the Wi-Fi branch, so a mobile-data
						// connection leaves it due and a later connectivity change can retry.
						preferences.markAutoChecked();
						}
					}
				}
			}
		}
	}
}
