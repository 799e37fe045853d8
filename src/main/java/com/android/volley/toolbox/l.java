package com.android.volley.toolbox;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class l
{
    public static TelephonyManager a(Context context)
    {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
