/*
 * Reads a channel ID from the name of a marker entry inside the installed APK and saves it. init
 * finds the first zip entry whose name contains the prefix, takes the text after the prefix,
 * stores it in channelID and persists it with the prefix as key.
 */
package com.dortefen.xinche.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.dortefen.ercar.utils.SPUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelTool {

    /**
     * Holds the default value until init runs.
     */
    public static String channelID = "58";

    private static final String CHANNEL_FILE_PREFIX = "pjcarchannel__";
    private static final String DEFAULT_CHANNEL_ID = "58";

    public static void init(Context context) {
        String channelFileName = getChannelFileName(context, CHANNEL_FILE_PREFIX);
        channelID = getChannelName(context, channelFileName, CHANNEL_FILE_PREFIX);
        SPUtils.INSTANCE.putString(CHANNEL_FILE_PREFIX,channelID);
    }

    private static String getChannelName(Context context, String channelFileName, String prefix) {
        // split treats the prefix as a regex, which has no special characters here; for
        // "META-INF/pjcarchannel__abc" the parts are "META-INF/" and "abc", giving "abc", while an
        // empty name yields one part and the default.
        String[] data = channelFileName.split(prefix);
        if (data.length >= 2) {
            return data[1];
        }
        return DEFAULT_CHANNEL_ID;
    }

    private static String getChannelFileName(Context context, String prefixName) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String sourceDir = applicationInfo.sourceDir;

        String cacheDir = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                // Only the first matching entry counts; a read failure or no match returns the
                // empty string.
                if (entryName.contains(prefixName)) {
                    cacheDir = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cacheDir;
    }
}
