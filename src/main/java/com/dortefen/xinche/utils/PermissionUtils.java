/*
 * Singleton that requests runtime permissions and delivers the outcome to a callback keyed by
 * request code. requestPermission stores the callback, then either reports all as granted at once
 * or asks the system; onRequestPermissionsResult looks the callback up, calls it once and removes
 * it, so system results reach the callback only if the activity forwards them here.
 */
package com.dortefen.xinche.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;

public class PermissionUtils {

    private static final PermissionUtils mInstance = new PermissionUtils();
    /**
     * One pending callback per request code; a second request with the same code replaces the
     * first callback.
     */
    private HashMap<Integer, PermissionCallBack> mCallBackMap = new HashMap<>();

    public static PermissionUtils getInstance() {
        return mInstance;
    }

    private PermissionUtils() {
    }

    /**
     * 检验权限
     */
    public boolean checkPermission(Context context, @NonNull String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请权限
     */
    public void requestPermission(@NonNull Activity act, @NonNull String[] permissions, int requestCode, PermissionCallBack callBack) {
        // With a null callback nothing is stored or requested.
        if (callBack != null) {
            mCallBackMap.put(requestCode, callBack);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ArrayList<String> listCallPermission = new ArrayList<String>();
                for (String permission : permissions) {
                    if (!checkPermission(act, permission)) {
                        listCallPermission.add(permission);
                    }
                }
                // When every permission is already held the callback fires synchronously;
                // otherwise the full list, including permissions already granted, is sent to the
                // system.
                if (listCallPermission.size() == 0) {
                    doAllPermissionGranted(permissions, requestCode);
                } else {
                    ActivityCompat.requestPermissions(act, permissions, requestCode);
                }
            } else {
                doAllPermissionGranted(permissions, requestCode);
            }
        }
    }

    /**
     * 无需申请时，按全部授予回调结果
     */
    private void doAllPermissionGranted(String[] permissions, int requestCode) {
        int[] grantResults = new int[permissions.length];
        for (int i = 0; i < grantResults.length; i++) {
            grantResults[i] = PackageManager.PERMISSION_GRANTED;
        }
        onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 判定权限
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (mCallBackMap.get(requestCode) == null) {
            return;
        }
        // Empty results drop the callback without calling it, which also happens when an empty
        // permissions array is requested.
        if (permissions == null || permissions.length == 0 || grantResults == null || grantResults.length == 0) {
            mCallBackMap.remove(requestCode);
            return;
        }

        mCallBackMap.get(requestCode).onPermissionResult(permissions, grantResults);
        mCallBackMap.remove(requestCode);
    }

    /**
     * 接口回调，返回结果
     */
    public interface PermissionCallBack {
        void onPermissionResult(String[] permissions, int[] grantResults);
    }

}
