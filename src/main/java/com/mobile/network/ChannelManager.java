/*
 * Works out two channel labels once per process and serves them. The channel name comes from the
 * "channel_name.pref" preferences, else from the manifest's "channel_name" metadata, which is then
 * stored, else "tianyi". The API channel name comes from the same preferences, else from the
 * channel name, else "ofw". setApiChannelName overrides the API name both in memory and in
 * preferences, and both getters apply the same defaults again for empty values.
 */
package com.mobile.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mobile.context.AppContext;
import com.mobile.log.Logger;

public class ChannelManager {

    private String channelName;
    private String apiChannelName;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ChannelManager instance;
    private SharedPreferences prefs;

    private ChannelManager(){
        if(prefs == null) {
            prefs = AppContext.getInstance().getSharedPreferences("channel_name.pref", Context.MODE_PRIVATE);
        }
        channelName = prefs.getString("beluga_channel_name", "");
        if(TextUtils.isEmpty(channelName)) {
            channelName = readManifestChannel();
            if(prefs == null) {
                prefs = AppContext.getInstance().getSharedPreferences("channel_name.pref", Context.MODE_PRIVATE);
            }
            // The manifest value is stored before the "tianyi" default is applied, so that default
            // itself is never saved.
            prefs.edit().putString("beluga_channel_name", channelName).commit();
        }
        if(TextUtils.isEmpty(channelName)){
            channelName = "tianyi";
        }
        if(prefs == null) {
            prefs = AppContext.getInstance().getSharedPreferences("channel_name.pref", Context.MODE_PRIVATE);
        }
        apiChannelName = prefs.getString("api_channel_name", "");
        // A non-default channel doubles as the API channel; for example, channel "abc" gives
        // "abc", while the default channel gives "ofw".
        if(TextUtils.isEmpty(apiChannelName) && !"tianyi".equals(channelName)){
            apiChannelName = channelName;
        }else if(TextUtils.isEmpty(apiChannelName)){
            apiChannelName = "ofw";
        }
    }

    public static ChannelManager getInstance(){
        if(instance == null){
            synchronized(ChannelManager.class){
                if(instance == null){
                    instance = new ChannelManager();
                }
            }
        }
        return instance;
    }

    private String readManifestChannel(){
        String channelName = "";
        try{
            channelName = AppContext.getInstance().getPackageManager()
                    .getApplicationInfo(AppContext.getInstance().getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("channel_name");
        }catch(PackageManager.NameNotFoundException e){
            // On lookup failure the empty string is returned, so the constructor falls back to its
            // default.
            Logger.log(getClass(), e.getMessage());
        }
        return channelName;
    }

    public final void setApiChannelName(String apiChannelName){
        // Empty or null input is ignored and the current value is kept; commit writes
        // synchronously.
        if(!TextUtils.isEmpty(apiChannelName)){
            this.apiChannelName = apiChannelName;
            if(prefs == null) {
                prefs = AppContext.getInstance().getSharedPreferences("channel_name.pref", Context.MODE_PRIVATE);
            }
            prefs.edit().putString("api_channel_name", this.apiChannelName).commit();
        }
    }

    public final String getApiChannelName(){
        return TextUtils.isEmpty(apiChannelName) ? "ofw" : apiChannelName;
    }

    public final String getChannelName(){
        return TextUtils.isEmpty(channelName) ? "tianyi" : channelName;
    }
}
