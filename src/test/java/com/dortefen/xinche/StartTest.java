/*
 * Robolectric tests of what the application's start leaves behind. One is the channel, read from a
 * marker entry in the APK, stored in SPUtils and given to the analytics config. The other is the
 * device id from DeviceInfo.getImei, which also becomes the analytics user id. apk() writes a
 * one-entry zip and points the application's sourceDir at it, so ChannelTool.init reads that file.
 * freshImei() clears DeviceInfo's cached "imei" field by reflection so each call works the id out
 * again. mac() sets the Wi-Fi connection info that the MAC fallback reads.
 */
package com.dortefen.xinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.dortefen.ercar.utils.SPUtils;
import com.dortefen.wmda.api.WMDA;
import com.dortefen.xinche.common.CApplication;
import com.dortefen.xinche.utils.ChannelTool;

import net.dortefen.kt.util.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The application's start, its channel and its device id. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartStoresChannelAndGivesAnalyticsTheDeviceId() {
        Application app = AppHost.app();
        // The start itself stored the channel; the test APK has no marker entry, so the value is
        // the default "58".
        assertEquals("58", SPUtils.INSTANCE.getString("pjcarchannel__"));
        assertEquals("58", WMDA.getConfig().getChannelID());
        String id = DeviceInfo.INSTANCE.getImei(app);
        assertEquals(id, WMDA.getUserID());
        assertEquals(id, WMDA.getConfig().getExtraDevID());
        // The id is kept in lower case, whichever source it came from.
        assertEquals(id.toLowerCase(), id);
        assertSame(app, CApplication.getInstance());
    }

    /**
     * The entry is empty; only its name counts, and "META-INF/pjcarchannel__abc" yields the
     * channel "abc".
     */
    private static void apk(String entry) throws Exception {
        File apk = File.createTempFile("app", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.closeEntry();
        }
        // ChannelTool.init reads the zip found at this path.
        AppHost.app().getApplicationInfo().sourceDir = apk.getPath();
    }

    @Test
    public void channelComesFromTheApksMarkerEntryElse58() throws Exception {
        apk("META-INF/pjcarchannel__abc");
        ChannelTool.init(AppHost.app());
        assertEquals("abc", ChannelTool.channelID);
        assertEquals("abc", SPUtils.INSTANCE.getString("pjcarchannel__"));

        // An APK without a marker entry gives "58"; here only channelID is checked, not SPUtils.
        apk("META-INF/MANIFEST.MF");
        ChannelTool.init(AppHost.app());
        assertEquals("58", ChannelTool.channelID);
    }

    private static String freshImei() throws Exception {
        Field cached = DeviceInfo.class.getDeclaredField("imei");
        cached.setAccessible(true);
        // Resetting the cached value makes the next getImei work the id out again, which the
        // asserts below rely on.
        cached.set(null, "");
        return DeviceInfo.INSTANCE.getImei(AppHost.app());
    }

    private static void mac(String address) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(address);
        shadowOf((WifiManager) AppHost.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void deviceIdFallsBackFromPhoneToMacToUuidAndIsKept() throws Exception {
        // Without READ_PHONE_STATE the phone's device id would not be read.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("ABC123");
        mac("AA:BB:CC:DD:EE:FF");
        // A usable phone id wins over the MAC and comes back lower-cased: "ABC123" becomes
        // "abc123".
        assertEquals("abc123", freshImei());

        // A phone id of "0" is passed over, so the MAC is used, lower-cased.
        shadowOf(phone).setDeviceId("0");
        assertEquals("aa:bb:cc:dd:ee:ff", freshImei());

        // This MAC is passed over too, and so is a null one below; the id then falls to 32
        // lower-case hex digits.
        mac("02:00:00:00:00:00");
        assertTrue(freshImei().matches("[0-9a-f]{32}"));
        mac(null);
        String uuid = freshImei();
        assertTrue(uuid, uuid.matches("[0-9a-f]{32}"));
        // No reset this time, so the kept id wins: a new phone id does not change the result.
        shadowOf(phone).setDeviceId("XYZ");
        assertEquals(uuid, DeviceInfo.INSTANCE.getImei(AppHost.app()));
    }
}
