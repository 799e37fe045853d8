/*
 * Reacts to an update-check result by starting ClientUpdateService in the background. It only does
 * so when the status is 1 and the file hash is non-empty, and it passes the download URL and the
 * full update info to the service.
 */
package com.mobile.clientupdate.a;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mobile.clientupdate.d.UpdateCallback;
import com.mobile.clientupdate.model.UpdateInfo;
import com.mobile.clientupdate.service.ClientUpdateService;
import com.mobile.log.Logger;

public final class ServiceStarter implements UpdateCallback {
    private Context context;

    public ServiceStarter(Context context) {
        this.context = context;
    }

    @Override
    public final void onReceivedUpdate(UpdateInfo result, int resultCode) {
        Logger.debug("AutoUpdater", "onReceivedUpdate info: " + result + " status: " + resultCode);
        // Status 1 is the new-version-found code that UpdateCheckTask produces; a null result or
        // any other status does nothing.
        if (result != null && resultCode == 1) {
            final String targetUrl = result.getDownloadUrl();
            // A missing or empty file hash ends the call without starting the service.
            if (TextUtils.isEmpty(result.getFileHash())) {
                return;
            }

            Intent service = new Intent(context, ClientUpdateService.class);
            service.putExtra("url", targetUrl);
            service.putExtra("update_info", result);
            // The visibility extra is false here, while StartUpdateClickListener leaves it unset.
            service.putExtra("visibility", false);
            context.startService(service);
        }
    }
}
