/*
 * Robolectric tests of AppUpdateTool's update check and APK download. Each test puts a JSON answer
 * at the update path through AppHost.put, starts MainActivity through MainScreenTest.main so the
 * check runs, and waits for ShadowDialog's latest dialog. The update dialog's buttons and
 * cancelability depend on "is_necessary". Its right button leads to a download dialog, the APK
 * file on disk and an install intent. setUp runs before each test and calls onDestroy on
 * AppUpdateTool.INSTANCE, a singleton object that lives across tests.
 */
package com.dortefen.xinche;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortefen.ercar.utils.AppUpdateTool;
import com.dortefen.xinche.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The update check and the update download, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Host and path with no scheme, the form in which AppHost.put takes the JSON to serve.
     */
    private static final String UPDATE = "service.carapp.example/app/update";

    @Before
    public void setUp() throws Exception {
        AppHost.serve();
        AppUpdateTool.INSTANCE.onDestroy();
    }

    /**
     * Tests that expect a dialog wait up to 10000 ms for it.
     */
    private static Dialog updateDialog(String version, String necessary) throws Exception {
        return updateDialog(version, necessary, 10000);
    }

    /**
     * Only "version" and "is_necessary" vary: "0" gives an optional update and "1" a forced one.
     * The result of waitFor is ignored, so this returns null when no dialog appeared in time. The
     * tests that expect nothing pass 1000 ms to keep that wait short.
     */
    private static Dialog updateDialog(String version, String necessary, long wait) throws Exception {
        AppHost.put(UPDATE, "{\"channel_id\":\"58\",\"download_url\":\"https://service.carapp.example/app.apk\","
                + "\"version\":\"" + version + "\",\"log\":\"修复问题\",\"is_necessary\":\"" + necessary + "\"}");
        MainScreenTest.main();
        AppHost.waitFor(wait, () -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newerOptionalVersionShowsItsLogWithCancel() throws Exception {
        // "1.1.0" is newer than the installed version, which sameVersionOrFailedCallShowsNothing
        // shows is "1.0.0".
        Dialog dialog = updateDialog("1.1.0", "0");
        assertTrue(dialog.isShowing());
        assertEquals("修复问题", text(dialog, R.id.tv_msg));
        assertEquals("取消", text(dialog, R.id.btn_left));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_left).getVisibility());
        // An optional update can be dismissed with Back and with a touch outside.
        assertTrue(shadowOf(dialog).isCancelable());
        assertTrue(shadowOf(dialog).isCancelableOnTouchOutside());
    }

    @Test
    public void forcedUpdateHasNoCancel() throws Exception {
        // With is_necessary "1", the left button is GONE and the dialog cannot be dismissed either
        // way.
        Dialog dialog = updateDialog("2.0.0", "1");
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_left).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
    }

    @Test
    public void sameVersionOrFailedCallShowsNothing() throws Exception {
        // "1.0.0" equals the installed version, so no dialog appears within 1000 ms.
        assertNull(updateDialog("1.0.0", "0", 1000));
        AppHost.serve(); // no answer: 404
        MainScreenTest.main();
        // The condition never holds, so this only lets 1000 ms pass for the failed check to
        // finish.
        AppHost.waitFor(1000, () -> false);
        assertNull(ShadowDialog.getLatestDialog());
        // the installed version, not a fixed one, is compared
        shadowOf(AppHost.app().getPackageManager()).getInternalMutablePackageInfo(AppHost.app().getPackageName()).versionName = "1.2.0";
        // With "1.2.0" installed, an offered "1.1.0" is older and shows nothing.
        assertNull(updateDialog("1.1.0", "0", 1000));
    }

    @Test
    public void checkVersionComparesDotSeparatedParts() {
        // The result is true only when the second version is higher. Parts are compared as
        // numbers, which is why "1.10.0" beats "1.9.0" where text order would not, and a missing
        // part counts as lower: "1.0" is below "1.0.1".
        assertTrue(AppUpdateTool.INSTANCE.checkVersion$xinche("1.0.0", "1.0.1"));
        assertFalse(AppUpdateTool.INSTANCE.checkVersion$xinche("1.0.0", "1.0.0"));
        assertFalse(AppUpdateTool.INSTANCE.checkVersion$xinche("1.0.1", "1.0.0"));
        assertTrue(AppUpdateTool.INSTANCE.checkVersion$xinche("1.0", "1.0.1"));
        assertFalse(AppUpdateTool.INSTANCE.checkVersion$xinche("1.0.0", "2"));
        assertTrue(AppUpdateTool.INSTANCE.checkVersion$xinche("1.9.0", "1.10.0"));
    }

    @Test
    public void confirmDownloadsTheApkAndStartsItsInstall() throws Exception {
        // One non-zero byte inside 300000 lets the byte comparison below catch a wrong or
        // truncated file.
        byte[] apk = new byte[300000];
        apk[123] = 7;
        AppHost.put("service.carapp.example/app.apk", apk);
        // The right button confirms, which replaces the update dialog with the download dialog.
        updateDialog("1.1.0", "0").findViewById(R.id.btn_right).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        // Before any bytes arrive, the download dialog shows its preparing message.
        assertEquals("准备下载安装包", text(download, R.id.tv_download_msg));

        // The one-slot array hands the intent out of the polling lambda. Each poll removes one
        // started activity, so starts that are not ACTION_VIEW are skipped.
        Intent[] install = new Intent[1];
        // before it, the app may ask for the install permission
        assertTrue(AppHost.waitFor(() -> (install[0] = shadowOf(AppHost.app()).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction())));
        // The install intent gets the APK MIME type and a content URI from the app's own
        // FileProvider authority.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.dortefen.xinche.fileProvider", install[0].getData().getAuthority());
        // The file at FileUtils.getApkFilePath must hold exactly the served bytes.
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(FileUtils.getApkFilePath())));
        // The final progress update shows only once pending main-thread tasks have run.
        AppHost.idle(0);
        assertEquals("正在下载安装包100%", text(download, R.id.tv_download_msg));
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.pb_download)).getProgress());
    }

    @Test
    public void failedDownloadSaysSoAndItsButtonCloses() throws Exception {
        // setUp restarted serving and nothing was put at the APK path, so the download of this
        // forced update fails.
        updateDialog("1.1.0", "1").findViewById(R.id.btn_right).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        // On failure the message changes, and btn_download turns VISIBLE and closes the dialog.
        assertTrue(AppHost.waitFor(() -> "下载失败".equals(text(download, R.id.tv_download_msg))));
        View button = download.findViewById(R.id.btn_download);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertFalse(download.isShowing());

        // A second attempt after closing must open a new download dialog and fail the same way.
        updateDialog("1.1.0", "1").findViewById(R.id.btn_right).performClick();
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.waitFor(() -> "下载失败".equals(text(retry, R.id.tv_download_msg))));
    }
}
