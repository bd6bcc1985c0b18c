// Stand-in for the analytics SDK's entry point (the SDK itself can't be had): it keeps what the
// app gives it and sends nothing.
package com.dortefen.wmda.api;

public class WMDA {

    private static WMDAConfig sConfig;
    private static String sUserID;

    public static void init(WMDAConfig config) {
        sConfig = config;
    }

    public static void setUserID(String userID) {
        sUserID = userID;
    }

    public static WMDAConfig getConfig() {
        return sConfig;
    }

    public static String getUserID() {
        return sUserID;
    }
}
