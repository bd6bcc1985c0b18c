/*
 * Checks the cold start: the launcher screen is LaunchActivity and, within two seconds of looper
 * time, it has started MainActivity with four tabs whose last reads 关于.
 */
package com.dortefen.xinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;

import com.dortefen.xinche.activity.LaunchActivity;
import com.dortefen.xinche.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherReachesMainScreenWithFourTabs() throws Exception {
        AppHost.grantPermissions();
        Activity splash = AppHost.launch();
        assertTrue(splash instanceof LaunchActivity);
        // The move to the main screen waits on the looper, so two seconds of looper time pass
        // before the started intent is read.
        AppHost.idle(2000);
        Activity main = AppHost.startNext();
        assertTrue(main instanceof MainActivity);
        TabLayout tabs = main.findViewById(R.id.main_tab);
        assertEquals(4, tabs.getTabCount());
        assertEquals("关于", tabs.getTabAt(3).getText());
    }
}
