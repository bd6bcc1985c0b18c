// Stand-in for the analytics SDK's settings: it keeps what the app sets.
package com.dortefen.wmda.api;

import android.content.Context;

public class WMDAConfig {

    private Context context;
    private String appID;
    private String appKey;
    private String encryptKey;
    private String channelID;
    private boolean debug;
    private String extraDevID;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setExtraDevID(String extraDevID) {
        this.extraDevID = extraDevID;
    }

    public String getExtraDevID() {
        return extraDevID;
    }
}
