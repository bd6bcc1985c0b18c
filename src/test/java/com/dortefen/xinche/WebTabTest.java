/*
 * Robolectric tests of MainActivity's three WebFragment tabs. tab() opens MainActivity once per
 * test through MainScreenTest.main and takes fragments from its pager adapter. The tests drive
 * each fragment's WebViewClient and WebChromeClient through Robolectric's WebView shadow, calling
 * callbacks directly and pushing history entries. They check start URLs, the loading view, titles,
 * the back button, tel: links, SSL errors and the reload when a tab is selected again.
 */
package com.dortefen.xinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.http.SslError;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dortefen.xinche.activity.MainActivity;
import com.dortefen.xinche.fragment.WebFragment;
import com.dortefen.xinche.view.PageStateLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

/** The three web tabs. */
@RunWith(RobolectricTestRunner.class)
public class WebTabTest {

    /**
     * HOME and FIND are the start URLs of tabs 0 and 1, with their "from" and "58app_cid" query
     * parameters.
     */
    private static final String HOME = "https://m.autosite.example/app/index.html?from=app.001097&58app_cid=1";
    private static final String FIND = "https://m.autosite.example/app/car/?from=app.001097&58app_cid=1";
    /**
     * DEEPER is a page that is not any tab's start page.
     */
    private static final String DEEPER = "https://m.autosite.example/app/detail.html";

    /**
     * JUnit makes a new test object for every test method, so each test gets its own MainActivity,
     * created on first use.
     */
    private MainActivity main;

    private WebFragment tab(int index) throws Exception {
        if (main == null) {
            main = MainScreenTest.main();
        }
        // Index 0 is the home tab, 1 the find tab and 2 the price tab.
        return (WebFragment) main.getMPagerAdapter().getItem(index);
    }

    private static WebViewClient client(WebFragment tab) {
        // The WebView shadow records the client the fragment set, so its callbacks can be called
        // by hand.
        return shadowOf(tab.getmWebView()).getWebViewClient();
    }

    private static String title(WebFragment tab) {
        return ((TextView) tab.getView().findViewById(R.id.tv_web_title)).getText().toString();
    }

    private static View back(WebFragment tab) {
        return tab.getView().findViewById(R.id.iv_back);
    }

    @Test
    public void tabsLoadTheirStartPagesWithTheCidAndShowLoading() throws Exception {
        assertEquals(HOME, shadowOf(tab(0).getmWebView()).getLastLoadedUrl());
        assertEquals(FIND, shadowOf(tab(1).getmWebView()).getLastLoadedUrl());
        assertEquals("https://m.autosite.example/app/pricescreen.html?from=app.001097&58app_cid=1",
                shadowOf(tab(2).getmWebView()).getLastLoadedUrl());
        // Tab 2's title is a fixed string, not taken from the page.
        assertEquals("新车优惠", title(tab(2)));

        WebView web = tab(0).getmWebView();
        PageStateLayout page = tab(0).getView().findViewById(R.id.page_layout);
        // Starting a page hides the WebView with INVISIBLE and shows the loading view. Finishing
        // it turns the loading view GONE and the WebView VISIBLE.
        client(tab(0)).onPageStarted(web, HOME, null);
        assertEquals(View.VISIBLE, page.getLoadingView().getVisibility());
        assertEquals(View.INVISIBLE, web.getVisibility());
        client(tab(0)).onPageFinished(web, HOME);
        assertEquals(View.GONE, page.getLoadingView().getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void startPagesKeepTheTabTitleDeeperPagesShowTheirOwn() throws Exception {
        WebView web = tab(1).getmWebView();
        // With no history entry the page title is ignored and the tab keeps its fixed title. Once
        // history holds DEEPER, the same title is shown. The fragment decides from the history,
        // not from the callback.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "page title");
        assertEquals("找车", title(tab(1)));
        shadowOf(web).pushEntryToHistory(DEEPER);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "page title");
        assertEquals("page title", title(tab(1)));
    }

    @Test
    public void backButtonHiddenOnStartPageShownDeeperGoneWithoutHistory() throws Exception {
        WebView web = tab(0).getmWebView();
        // On a start page the back button is INVISIBLE; on DEEPER it is VISIBLE.
        client(tab(0)).onPageStarted(web, HOME, null);
        assertEquals(View.INVISIBLE, back(tab(0)).getVisibility());
        client(tab(0)).onPageStarted(web, DEEPER, null);
        assertEquals(View.VISIBLE, back(tab(0)).getVisibility());

        // Two entries make going back possible, so the first click calls goBack once. The second
        // click has nothing left to go back to and turns the button GONE.
        shadowOf(web).pushEntryToHistory(HOME);
        shadowOf(web).pushEntryToHistory(DEEPER);
        back(tab(0)).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        back(tab(0)).performClick();
        assertEquals(View.GONE, back(tab(0)).getVisibility());
    }

    @Test
    public void telLinksOpenTheDialerOthersLoadAndSslErrorsCancel() throws Exception {
        WebView web = tab(0).getmWebView();
        // A tel: link returns true, so the WebView does not load it; a dial intent with the same
        // URI is started instead. Any other link returns false and loads in the WebView.
        assertTrue(client(tab(0)).shouldOverrideUrlLoading(web, "tel:10086"));
        Intent dial = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertFalse(client(tab(0)).shouldOverrideUrlLoading(web, DEEPER));

        // The handler is built through the shadow, and the error is null; the client must cancel
        // rather than proceed.
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        client(tab(0)).onReceivedSslError(web, handler, null);
        assertTrue(shadowOf(handler).wasCancelCalled());
    }

    @Test
    public void comingBackToATabThatLeftItsStartPageReloadsIt() throws Exception {
        WebView web = tab(1).getmWebView();
        // Tab 1 has left its start page, so selecting it must load FIND again; both the last
        // loaded URL and the current one are checked.
        shadowOf(web).pushEntryToHistory(DEEPER);
        TabLayout tabs = main.findViewById(R.id.main_tab);
        tabs.getTabAt(1).select();
        assertEquals(FIND, shadowOf(web).getLastLoadedUrl());
        assertEquals(FIND, web.getUrl());
    }
}
