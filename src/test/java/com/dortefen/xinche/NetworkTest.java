/*
 * Each test starts from an emptied StandInServer folder, so every request answers 404 until put
 * adds a file for its host and path. The tests then start MainActivity or the splash and wait on
 * the looper for what the app saves in SPUtils or shows, and check ServiceCache and
 * StringConverterFactory directly.
 */
package com.dortefen.xinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import com.dortefen.ercar.utils.SPUtils;
import com.dortefen.xinche.activity.MainActivity;
import com.dortefen.xinche.bean.CidBean;
import com.dortefen.xinche.net.StringConverterFactory;
import com.dortefen.xinche.net.WubaCheApi;

import net.dortefen.kt.client.ServiceCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.annotation.Annotation;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.http.GET;
import retrofit2.http.Url;

/** The city id, the ad cache and the network client, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    interface Text {
        @GET
        Call<String> get(@Url String url);
    }

    /**
     * Host and path of the city lookup, the key that put stores its answer under.
     */
    private static final String CITY = "m.autoportal.example/index.php";

    @Before
    public void setUp() throws Exception {
        // Empties the answer folder, so files put by an earlier test do not leak in.
        AppHost.serve();
        AppHost.grantPermissions();
    }

    private void knowLocation() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.2);
        location.setLongitude(121.5);
        // Current time makes this fix the newest last known one.
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private Activity startMain() throws Exception {
        return AppHost.start(new Intent(AppHost.app(), MainActivity.class));
    }

    @Test
    public void cityIdComesFromTheCityApiForTheKnownLocation() throws Exception {
        AppHost.put(CITY, "{\"listid\":\"42\",\"name\":\"city\"}");
        knowLocation();
        startMain();
        // The lookup runs off the main thread, so the test waits until the id is saved.
        assertTrue(AppHost.waitFor(() -> "42".equals(SPUtils.INSTANCE.getString("Cid"))));
    }

    @Test
    public void cityIdFallsBackToOneWithoutLocationOrAnswer() throws Exception {
        startMain();
        // With no known location the fallback id 1 is already saved when the start returns, with
        // no wait.
        assertEquals("1", SPUtils.INSTANCE.getString("Cid"));

        // Reset so that the second start has to write the fallback again.
        SPUtils.INSTANCE.putString("Cid", "");
        knowLocation();
        startMain(); // the stand-in has no city answer: 404
        assertTrue(AppHost.waitFor(() -> "1".equals(SPUtils.INSTANCE.getString("Cid"))));
    }

    @Test
    public void adListIsCachedAndShownByTheNextSplash() throws Exception {
        AppHost.put("service.autoportal.example/appAd/index/index",
                "[{\"pic\":\"https://service.autoportal.example/cached.png\",\"url\":\"https://service.autoportal.example/page\"}]");
        // a picture of its own: Glide would join a load of SplashTest's ad.png that never finished
        AppHost.put("service.autoportal.example/cached.png", java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("src/main/res/mipmap-xhdpi/ic_home_red.png")));
        startMain();
        // MainActivity fetches the list in the background and stores it under launch_pictrue.
        assertTrue(AppHost.waitFor(() -> SPUtils.INSTANCE.getString(SPUtils.launch_pictrue).contains("cached.png")));

        // The next splash reads that cache: the picture must be visible at once and get its
        // drawable once Glide's load ends.
        Activity splash = AppHost.launch();
        ImageView picture = splash.findViewById(R.id.iv_picture);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertTrue(AppHost.waitFor(() -> picture.getDrawable() != null));
    }

    @Test
    public void serviceCacheKeepsOneJsonAndOneStringServiceAndLogsNothing() throws Exception {
        AppHost.put(CITY, "{\"listid\":\"7\"}");
        WubaCheApi json = ServiceCache.INSTANCE.getService(WubaCheApi.class, false);
        // The same class and flag return one cached instance each; the same class with the other
        // flag is a different instance.
        assertSame(json, ServiceCache.INSTANCE.getService(WubaCheApi.class, false));
        Text text = ServiceCache.INSTANCE.getService(Text.class, true);
        assertSame(text, ServiceCache.INSTANCE.getService(Text.class, true));
        assertNotSame(ServiceCache.INSTANCE.getService(Text.class, false), text);

        CidBean city = json.getCID("https://m.autoportal.example/index.php?c=ajax_City").execute().body();
        assertEquals("7", city.getListid());
        // The String service returns the body exactly as served, with no JSON parsing.
        assertEquals("{\"listid\":\"7\"}", text.get("https://m.autoportal.example/index.php").execute().body());
        // These calls must leave nothing logged under the carapp tag.
        assertTrue(ShadowLog.getLogsForTag("carapp").isEmpty());

        @SuppressWarnings("unchecked")
        Converter<String, RequestBody> out = (Converter<String, RequestBody>) new StringConverterFactory()
                .requestBodyConverter(String.class, new Annotation[0], new Annotation[0], null);
        RequestBody body = out.convert("a");
        // A String request body is sent as text/plain, whatever charset follows.
        assertTrue(body.contentType().toString().startsWith("text/plain"));
        // null tells Retrofit this factory cannot read that type, so another converter factory is
        // tried.
        assertNull(new StringConverterFactory().responseBodyConverter(CidBean.class, new Annotation[0], null));
    }
}
