/*
 * Starts the message service on three system broadcasts: a connectivity change while a network is
 * connected, boot completion after a delay, and media scanner completion while connected. Each
 * start passes the triggering broadcast action as its source, so the service can tell them apart.
 */
package com.galrodor.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.mobile.log.Logger;
import com.mobile.network.NetworkUtils;
import com.galrodor.push.PushPreferences;

public class MessageTriggerReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent data)
	{
		String strAction = data.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(strAction)) {
			if (NetworkUtils.isNetworkConnected(context)) {
				PushPreferences.startMessageService(context, false,ConnectivityManager.CONNECTIVITY_ACTION);
				Logger.warn("push_message","network state change,get push messages");
			}
		}else if(Intent.ACTION_BOOT_COMPLETED.equals(strAction)) {
            Handler handler = new Handler();
            // 1000*60 is 60000 ms, one minute; the Handler binds to the thread running onReceive,
            // so BootDelayTask runs there once the delay ends.
            handler.postDelayed(new BootDelayTask(context), 1000*60);
		}else if(Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(strAction) && NetworkUtils.isNetworkConnected(context)){
	        PushPreferences.startMessageService(context, false ,Intent.ACTION_MEDIA_SCANNER_FINISHED);
	        Logger.warn("push_message","scanner finished,get push messages");
        }
	}
	
}
