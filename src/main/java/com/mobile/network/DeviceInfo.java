/*
 * Collects device and app identity for network requests. A synchronized singleton caches the
 * package name, version and client id after init, and lazily caches the raw subscriber and device
 * ids it reads from TelephonyUtils' telephony manager. Identifiers pass through StringCodec before
 * they are returned, and missing ids fall back to random ids kept in the default shared
 * preferences. buildClientInfo combines these with the API channel from ChannelManager and with
 * screen and locale data into one JSON header.
 */
package com.mobile.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.toolbox.TelephonyUtils;
import com.mobile.context.AppContext;
import com.mobile.log.Logger;

public final class DeviceInfo
{
    private String versionName = null;
    private String packageName = null;
    private String clientId = null;
    /**
     * This flag is static while the other fields belong to the instance, so only the first init
     * with a non-null context in the process takes effect.
     */
    private static boolean initialized = false;
    private static DeviceInfo instance = null;
    private int versionCode = 0;
    private String imsi = null;
    private String imei = null;
    private Context appContext = null;

    /**
     * synchronized makes the lazy creation happen only once, even across threads.
     */
    public static synchronized DeviceInfo getInstance()
    {
        if (instance == null)
        {
            instance = new DeviceInfo();
        }
        return instance;
    }

    private DeviceInfo()
    {
    }

    public final void init(Context context)
    {
        if (context != null && !initialized)
        {
            // Keeps the application context rather than the caller's context.
            appContext = context.getApplicationContext();
            PackageInfo packageInfo = getPackageInfo(appContext);
            this.packageName = packageInfo.applicationInfo.packageName;
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            // clientId is still null at this point, so getClientId computes and caches it.
            this.clientId = getClientId(context);
            packageInfo.applicationInfo.loadLabel(appContext.getPackageManager()).toString();
            initialized = true;
        }
    }

    public final String getPackageName()
    {
        return packageName;
    }

    private PackageInfo getPackageInfo(Context context)
    {
        PackageInfo packageInfo = null;
        PackageManager pm = context.getPackageManager();
        try
        {
            // The result is used only for its package name and version fields; on
            // NameNotFoundException, null is returned after logging.
            packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.info(getClass().getSimpleName(), e.toString());
        }
        return packageInfo;
    }

    public static String getProductName()
    {
        return "dolphin";
    }

    public static String getOsVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public static String getOsName()
    {
        return "Android";
    }

    public final String getClientId(Context context)
    {
        // The encoded id is computed once per instance and then reused.
        if (TextUtils.isEmpty(clientId))
        {
            Context appContext = context.getApplicationContext();
            String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Without an ANDROID_ID, a random id is stored under "key_uuid" so that later launches
            // reuse the same value.
            if (TextUtils.isEmpty(androidId))
            {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
                androidId = preferences.getString("key_uuid", "");
                if (TextUtils.isEmpty(androidId))
                {
                    androidId = StringCodec.randomId();
                    preferences.edit().putString("key_uuid", androidId).commit();
                }
            }
            // StringCodec.encodeId is applied to either the Android id or the stored fallback.
            clientId = StringCodec.encodeId(androidId);
        }
        return clientId;
    }

    public final String getImsi(Context context)
    {
      if (TextUtils.isEmpty(this.imsi))
      {
        // The raw subscriber id is cached with null turned into an empty string, and encryption is
        // applied again on every call.
        String str = TelephonyUtils.getTelephonyManager(context).getSubscriberId();
        if (str == null)
          str = "";
        this.imsi = str;
      }
      Logger.info("SIMI", "encryption string:" + StringCodec.encrypt(this.imsi));
      return StringCodec.encrypt(this.imsi);
    }

    public static String getScreenSize(Context context)
    {
        // Used when no Resources are available; otherwise the result is width by height in pixels,
        // for example "1080x1920".
        String screenSize = "480x800";
        Resources res = context.getResources();
        if (res != null)
        {
            DisplayMetrics metrics = res.getDisplayMetrics();
            screenSize = String.format("%dx%d", metrics.widthPixels, metrics.heightPixels);
        }
        return screenSize;
    }

    /**
     * init should run before this, otherwise client_version is 0 and source is "null_0".
     */
    public static JSONObject buildClientInfo()
    {
        Context context = AppContext.getInstance();
        DeviceInfo deviceInfo = getInstance();
        JSONObject header = new JSONObject();
        // A JSONException ends filling early and is swallowed, and the keys put so far are still
        // returned.
        try
        {
            header.put("clientid", deviceInfo.getClientId(context));
            header.put("chn", ChannelManager.getInstance().getApiChannelName());
            header.put("device_model", getDeviceModel());
            // os is the numeric SDK level, not the release string from getOsVersion.
            header.put("os", Build.VERSION.SDK_INT);
            header.put("screen_size", getScreenSize(context));
            header.put("sim_operator", TelephonyUtils.getTelephonyManager(context).getSimOperator());
            header.put("client_version", deviceInfo.versionCode);
            header.put("t", System.currentTimeMillis());
            header.put("source", deviceInfo.packageName + "_" + deviceInfo.versionCode);
            header.put("locale", Locale.getDefault().toString());
        }
        catch (JSONException e)
        {
        }
        return header;
    }

    public static String getPhoneNumber(Context context) {
        String lineNumber = TelephonyUtils.getTelephonyManager(context).getLine1Number();
        String phoneNumber;
        // Prefers the SIM's line number, then the "userMobile" value saved in "login_info"
        // preferences. Either value is encrypted, and an empty string is returned when both are
        // missing.
        if (!TextUtils.isEmpty(lineNumber)){
            phoneNumber = StringCodec.encrypt(lineNumber);
        } else {
            SharedPreferences sharedPrefs = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
            String userMobile = sharedPrefs.getString("userMobile", "");
            if(!TextUtils.isEmpty(userMobile)){
                phoneNumber = StringCodec.encrypt(userMobile);
            }else{
                phoneNumber="";
            }
        }
        return phoneNumber;
    }

    public static String getDeviceModel()
    {
        return Build.MODEL;
    }

    public final String getVersionName()
    {
        return versionName;
    }

    public final int getVersionCode()
    {
        return versionCode;
    }

    public static String getSimOperator(Context context) {
        return TelephonyUtils.getTelephonyManager(context).getSimOperator();
    }

    public static String getCpuInfo(){
        // Delegates to CpuInfo, which reads and caches the value on first use.
        return CpuInfo.getHardware();
    }

    /* Gets the encoded IMEI, falling back to a stored random id when the device has none */
    public final String getImei(Context context)
    {
        if (TextUtils.isEmpty(imei)) {
            String str = TelephonyUtils.getTelephonyManager(context).getDeviceId();
            if (TextUtils.isEmpty(str)){
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                str = preferences.getString("imei", "");
                if (TextUtils.isEmpty(str)){
                    str = StringCodec.randomId();
                    preferences.edit().putString("imei", str).commit();
                }
            }
            // Caches the raw id, while encodeId runs on every call.
            imei = str;
        }
        return StringCodec.encodeId(imei);
    }

    public static String getBuildFingerprint() {
        return Build.FINGERPRINT;
    }

    // packageName_versionCode, as buildClientInfo sends "source"
    public static String getSource()
    {
        return getInstance().getProduct() + "_" + getInstance().getVersion();
    }

    public final String getProduct()
    {
        return packageName;
    }

    /**
     * Returns the same value as getVersionCode.
     */
    public final int getVersion()
    {
        return versionCode;
    }

    public static String getRom()
    {
        return getBuildFingerprint();
    }
}
