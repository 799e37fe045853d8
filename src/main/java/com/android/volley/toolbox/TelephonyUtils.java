/*
 * Looks up the telephony system service, which is null on devices that have none.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class TelephonyUtils
{
    public static TelephonyManager getTelephonyManager(Context context)
    {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
