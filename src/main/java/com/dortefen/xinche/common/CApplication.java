/*
 * Sets up the app process. onCreate records this object as the shared instance, then initializes
 * SPUtils and ChannelTool before WMDA. That order matters because the WMDA config reads
 * ChannelTool.channelID. getInstance returns the recorded object, but if called before onCreate it
 * builds a new CApplication that has no base context.
 */
package com.dortefen.xinche.common;

import android.app.Application;
import android.content.Context;

import com.dortefen.ercar.utils.SPUtils;
import com.dortefen.wmda.api.WMDA;
import com.dortefen.wmda.api.WMDAConfig;
import com.dortefen.xinche.utils.ChannelTool;

import net.dortefen.kt.util.DeviceInfo;

public class CApplication extends Application {
    private static CApplication instance = null;


    public static CApplication getInstance() {
        if (null == instance) {
            instance = new CApplication();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SPUtils.INSTANCE.init(this);
        ChannelTool.init(this);
        initWMDA();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }



    /**
     * 初始化WMDA
     */
    private void initWMDA() {
        // The same IMEI value serves both as WMDA's extra device id and as its user id.
        String imei = DeviceInfo.INSTANCE.getImei(this);
        WMDAConfig config = new WMDAConfig();
        config.setContext(this);
        config.setAppID("");
        config.setAppKey("");
        config.setEncryptKey("");
        config.setChannelID(ChannelTool.channelID);
        config.setDebug(false);
        config.setExtraDevID(imei);
        WMDA.init(config);
        WMDA.setUserID(imei);
    }

}
