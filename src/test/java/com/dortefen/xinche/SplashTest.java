/*
 * Robolectric tests that drive LaunchActivity through AppHost. Each test first grants or withholds
 * permissions and seeds the cached ad list in SPUtils under launch_pictrue. It then launches the
 * splash, advances time with AppHost.idle and reads the application shadow's next started activity
 * to see whether MainActivity opens, when it opens and with which "url" extra.
 * getNextStartedActivity removes the intent it returns, so a later null read proves the splash did
 * not start a second activity. The last two tests call PermissionUtils directly and start the
 * splash from a launcher intent over a task it is not the root of.
 */
package com.dortefen.xinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.dortefen.ercar.utils.SPUtils;
import com.dortefen.xinche.activity.LaunchActivity;
import com.dortefen.xinche.activity.MainActivity;
import com.dortefen.xinche.utils.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The splash screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * The ad entry has both "pic" and "url". An entry without "url" keeps the picture hidden and
     * takes the two-second path instead, as entryWithoutUrlOrNoAdPausesTwoSeconds shows.
     */
    private static final String AD = "[{\"pic\":\"https://service.autoportal.example/ad.png\",\"url\":\"https://service.autoportal.example/page\"}]";

    /**
     * If nothing was started, intent is null, and the test fails with a NullPointerException
     * rather than an assertion message.
     */
    private static Intent nextMain() {
        Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void cachedAdCountsDown321ThenOpensMain() throws Exception {
        // Without this grant the splash waits for a permission result before going on, as
        // deniedPermissionsStillGoOnButAnEmptyResultDoesNot shows.
        AppHost.grantPermissions();
        SPUtils.INSTANCE.putString(SPUtils.launch_pictrue, AD);
        Activity splash = AppHost.launch();
        TextView tick = splash.findViewById(R.id.tv_time_text);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.iv_picture).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rl_jump).getVisibility());
        // The zero step runs only work that is already due, so "3" shows before any time passes.
        // Each 1000 ms step then lowers the count by one, and the third step (3000 ms in all)
        // opens MainActivity.
        AppHost.idle(0);
        assertEquals("3", tick.getText().toString());
        AppHost.idle(1000);
        assertEquals("2", tick.getText().toString());
        AppHost.idle(1000);
        assertEquals("1", tick.getText().toString());
        AppHost.idle(1000);
        // Reaching the end of the countdown passes no url; only a picture tap does.
        assertNull(nextMain().getStringExtra("url"));
    }

    @Test
    public void pictureTapCarriesTheUrlAndSkipOpensMainOnce() throws Exception {
        AppHost.grantPermissions();
        SPUtils.INSTANCE.putString(SPUtils.launch_pictrue, AD);
        // The tap opens MainActivity at once, with the ad's url as the "url" extra.
        AppHost.launch().findViewById(R.id.iv_picture).performClick();
        assertEquals("https://service.autoportal.example/page", nextMain().getStringExtra("url"));
        // This runs past the 3000 ms countdown; the null read proves the tap stopped it, so
        // MainActivity is not opened twice.
        AppHost.idle(4000);
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());

        // A second launch is skipped through rl_jump, which leaves out the url and, as the check
        // below proves, also stops the countdown.
        AppHost.launch().findViewById(R.id.rl_jump).performClick();
        assertNull(nextMain().getStringExtra("url"));
        AppHost.idle(4000);
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void entryWithoutUrlOrNoAdPausesTwoSeconds() throws Exception {
        AppHost.grantPermissions();
        // This entry has a picture but no url. The picture stays GONE, and MainActivity opens at
        // 2000 ms: it has not opened at 1900 ms, and it has after 100 ms more.
        SPUtils.INSTANCE.putString(SPUtils.launch_pictrue, "[{\"pic\":\"https://service.autoportal.example/ad.png\"}]");
        Activity splash = AppHost.launch();
        assertEquals(View.GONE, splash.findViewById(R.id.iv_picture).getVisibility());
        AppHost.idle(1900);
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        AppHost.idle(100);
        nextMain();

        // An empty ad list takes the same 2000 ms path.
        SPUtils.INSTANCE.putString(SPUtils.launch_pictrue, "[]");
        AppHost.launch();
        AppHost.idle(2000);
        nextMain();
    }

    @Test
    public void deniedPermissionsStillGoOnButAnEmptyResultDoesNot() throws Exception {
        // Nothing is granted, so the launch asks for five permissions at once.
        Activity splash = AppHost.launch();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(5, request.requestedPermissions.length);
        // Draining this intent means the null check further down sees only what the splash itself
        // starts.
        shadowOf(AppHost.app()).getNextStartedActivity(); // the system's permission dialog
        // A result with empty arrays must not move the splash on, even after 3000 ms.
        splash.onRequestPermissionsResult(1, new String[0], new int[0]);
        AppHost.idle(3000);
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());

        // Five answers, all denied, match the five requested. With them the splash still opens
        // MainActivity within 2000 ms.
        int[] denied = new int[5];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(1, request.requestedPermissions, denied);
        AppHost.idle(2000);
        nextMain();
    }

    @Test
    public void aPendingPermissionRequestOutlivesAGarbageCollection() throws Exception {
        // The lambda can only change an effectively final variable's contents, hence the one-slot
        // array flag.
        boolean[] called = new boolean[1];
        String[] camera = {android.Manifest.permission.CAMERA};
        // The test keeps no reference to the launched activity or the callback, so after the
        // collection only PermissionUtils can still reach them. Request code 1000 is what ties the
        // later result back to this callback.
        PermissionUtils.getInstance().requestPermission(AppHost.launch(), camera, 1000, (p, r) -> called[0] = true);
        System.gc();
        // A denied result still reaches the callback; the test checks only that it was called.
        PermissionUtils.getInstance().onRequestPermissionsResult(1000, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(called[0]);
    }

    @Test
    public void launcherStartOverARunningTaskJustFinishes() throws Exception {
        // The package manager's launch intent makes the splash look as if it were started from the
        // launcher icon.
        Intent launch = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, launch);
        // Marking the activity as not the task root means a task is already running. Setup must
        // then end with the splash finishing instead of showing.
        shadowOf(controller.get()).setIsTaskRoot(false);
        assertTrue(controller.setup().get().isFinishing());
    }
}
