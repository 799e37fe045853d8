/*
 * Gathers device, SIM, locale, channel and app identity values once, in the constructor, and turns
 * them into the form parameters sent with message requests. buildClientInfos adds only the
 * caller's time to these cached values, so each request reuses the snapshot taken at construction.
 */
package com.galrodor.push;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.mobile.log.Logger;
import com.mobile.network.ChannelManager;
import com.mobile.network.DeviceInfo;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

public final class ClientInfoBuilder {

    private String source;
    private String userPhoneNumber;
    private String clientId;
    private String deviceInfo;
    private String locale;
    private String deviceModel;
    private String screenSize;
    private String simOperator;
    private int sdkVersion;
    private String imei;
    private String imsi;
    private String channel;

    public ClientInfoBuilder(final Context context, final String baseUrl) {
        Uri.parse(baseUrl);
        DeviceInfo settings = DeviceInfo.getInstance();

        // Joins the model and the OS release with a plus sign, e.g. model "X" on release "4.4"
        // gives "X+4.4".
        deviceInfo = Build.MODEL + "+" + Build.VERSION.RELEASE;
        locale = Locale.getDefault().toString();

        // cache phone info
        source = settings.getProduct() + "_" + settings.getVersion();
        deviceModel = Build.MODEL;
        sdkVersion = Build.VERSION.SDK_INT;
        simOperator = DeviceInfo.getSimOperator(context);
        screenSize = DeviceInfo.getScreenSize(context);
        clientId = settings.getClientId(context);
        imei = settings.getImei(context);
        imsi = settings.getImsi(context);
        userPhoneNumber = DeviceInfo.getPhoneNumber(context);
        channel = ChannelManager.getInstance().getApiChannelName();
        Logger.info("WebServiceUrlBuilder", "mUserPhoneNumber: "
                + userPhoneNumber);
    }

    /**
     * Returns a raw list of BasicNameValuePair entries in a fixed order, ready for a URL-encoded
     * form body; t is the caller's value written as decimal text, e.g. 1500 becomes "1500".
     */
    public final ArrayList buildClientInfos(final long t) {
        final ArrayList infos = new ArrayList();
        infos.add(new BasicNameValuePair("clientid", clientId));
        infos.add(new BasicNameValuePair("chn", channel));
        infos.add(new BasicNameValuePair("source", source));
        infos.add(new BasicNameValuePair("deviceinfo", deviceInfo));
        infos.add(new BasicNameValuePair("locale", locale));
        infos.add(new BasicNameValuePair("t", String.valueOf(t)));
        infos.add(new BasicNameValuePair("imei", imei));
        infos.add(new BasicNameValuePair("imsi", imsi));
        infos.add(new BasicNameValuePair("device_model", deviceModel));
        // Sends the numeric API level, not the release name that deviceinfo carries.
        infos.add(new BasicNameValuePair("os", sdkVersion + ""));
        infos.add(new BasicNameValuePair("sim_operator", simOperator));
        infos.add(new BasicNameValuePair("screen_size", screenSize));
        // usrpn is the only optional key: a null or empty phone number leaves it out entirely,
        // while every other pair is added even when its value is null.
        if (!TextUtils.isEmpty(userPhoneNumber)) {
            infos.add(new BasicNameValuePair("usrpn", userPhoneNumber));
        }
        Logger.debug("WebServiceUrlBuilder", "getClientInfos infos: " + infos);
        return infos;
    }
}
