/*
 * Builds one fixed path in the external storage root, so every caller that writes or shares the
 * update APK names the same file.
 */
package com.dortefen.xinche.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * Where the update APK is written; file_paths.xml shares it through the FileProvider.
     */
    public static String getApkFilePath() {
        return new File(Environment.getExternalStorageDirectory(), "xinche.apk").getAbsolutePath();
    }
}
