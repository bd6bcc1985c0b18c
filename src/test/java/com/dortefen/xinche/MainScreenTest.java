/*
 * Each test starts MainActivity with an explicit intent, so the splash is skipped, and lets posted
 * work run with idle(0); it then reads views, shadow state and the intents the app records,
 * building a started screen only through startNext.
 */
package com.dortefen.xinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dortefen.ercar.utils.SPUtils;
import com.dortefen.xinche.activity.BaseWebActivity;
import com.dortefen.xinche.activity.MainActivity;
import com.dortefen.xinche.common.ProgressWebView;
import com.dortefen.xinche.fragment.AboutMeFragment;
import com.dortefen.xinche.fragment.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main screen, the ad link, the back key, the about tab and the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static MainActivity main(Intent intent) throws Exception {
        MainActivity main = (MainActivity) AppHost.start(intent);
        // Runs the tasks the start posted to the main looper before any assertion.
        AppHost.idle(0);
        return main;
    }

    static MainActivity main() throws Exception {
        return main(new Intent(AppHost.app(), MainActivity.class));
    }

    private static int icon(TabLayout tabs, int index) {
        // The shadow drawable remembers which resource it came from, so the red or black icon
        // version can be compared by id.
        return shadowOf(tabs.getTabAt(index).getIcon()).getCreatedFromResId();
    }

    @Test
    public void tabsShowTheirPagesAndOnlyTheSelectedTabIsRed() throws Exception {
        MainActivity main = main();
        TabLayout tabs = main.findViewById(R.id.main_tab);
        assertEquals("首页", tabs.getTabAt(0).getText());
        assertEquals(R.mipmap.ic_home_red, icon(tabs, 0));
        assertEquals(R.mipmap.ic_find_black, icon(tabs, 1));
        // Only the selected state is checked; 0 is the fallback if that state had no color.
        assertEquals(Color.parseColor("#FF722F"),
                tabs.getTabTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0));

        tabs.getTabAt(2).select();
        // Selecting a tab must move the pager to the same index and swap which icon is red.
        assertEquals(2, ((android.support.v4.view.ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
        assertEquals(R.mipmap.ic_favorable_red, icon(tabs, 2));
        assertEquals(R.mipmap.ic_home_black, icon(tabs, 0));
    }

    @Test
    public void adUrlExtraOpensItInTheWebPageScreen() throws Exception {
        main(new Intent(AppHost.app(), MainActivity.class).putExtra("url", "https://ad.example/page"));
        // The extra is forwarded unchanged to BaseWebActivity rather than opened in the main
        // screen.
        Intent web = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://ad.example/page", web.getStringExtra("url"));
    }

    @Test
    public void backKeyGoesBackInTheWebTabElseAsksTwiceToExit() throws Exception {
        MainActivity main = main();
        WebFragment home = (WebFragment) main.getMPagerAdapter().getItem(0);
        WebView web = home.getmWebView();
        TextView title = home.getView().findViewById(R.id.tv_web_title);
        // Two history entries make canGoBack true, so the first back press goes back a page
        // instead of asking to exit.
        shadowOf(web).pushEntryToHistory(web.getUrl());
        shadowOf(web).pushEntryToHistory("https://m.autosite.example/deeper");
        // A changed title shows that going back restores the tab's own title.
        title.setText("deeper");
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals("58车", title.getText().toString());

        // History now sits at its first entry, so this press is the first of the two needed to
        // exit and only shows the toast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());

        // after a rotation the pager's fragments are the restored ones
        ShadowToast.reset();
        // recreate destroys and rebuilds the activity from its saved state, as a rotation does, so
        // the fragment manager restores the pager's fragments.
        MainActivity rotated = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        rotated.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutTabOpensTheAgreementAndClearsThePrefs() throws Exception {
        MainActivity main = main();
        View about = main.getMPagerAdapter().getItem(3).getView();
        assertEquals("关于示例应用", ((TextView) about.findViewById(R.id.tv_web_title)).getText().toString());
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        // The about row opens BaseWebActivity with the fragment's fixed URL and its own title.
        about.findViewById(R.id.rl_my_about_us).performClick();
        Intent web = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(AboutMeFragment.MYURL, web.getStringExtra("url"));
        assertEquals("声明", web.getStringExtra("title"));

        about.findViewById(R.id.rl_my_clear).performClick();
        // Cleared keys read back as "", the SPUtils default.
        assertEquals("", SPUtils.INSTANCE.getString("Cid"));
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        // The toast is expected centered on screen, not at the default position.
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void webPageScreenShowsTitleAndLoadsWithAProgressBar() throws Exception {
        BaseWebActivity.intentTo("https://ad.example/page", "标题", main());
        // intentTo only records the intent under Robolectric, so startNext builds the screen.
        BaseWebActivity screen = (BaseWebActivity) AppHost.startNext();
        assertEquals("标题", ((TextView) screen.findViewById(R.id.tv_web_title)).getText().toString());
        ProgressWebView web = screen.findViewById(R.id.wv_common);
        assertEquals("https://ad.example/page", shadowOf(web).getLastLoadedUrl());

        // The test calls the bound chrome client by hand: 40 sets the bar to 40, 100 hides it, and
        // a later value below 100 shows it again for the next load.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, web.getProgressBar().getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, web.getProgressBar().getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 10);
        assertEquals(View.VISIBLE, web.getProgressBar().getVisibility());
    }
}
