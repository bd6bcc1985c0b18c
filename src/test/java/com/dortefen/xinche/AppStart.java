/*
 * Walks the app from the launcher for manual runs: each round starts the launcher activity, then
 * for 40 steps follows started activities, collects the visible texts of the screen and any
 * showing dialog, prints them on change and lets 250 ms of looper time pass.
 */
package com.dortefen.xinche;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command, not a test (the test command leaves it out by its name): runs the
 * app under Robolectric from its launcher activity to the main screen, with the server stand-in
 * on the data folder -Dstandin.data, and prints the texts that each screen and dialog shows. It
 * starts the app twice; in the second, -Dtap=picture or -Dtap=skip taps the splash's ad or its
 * skip, and any other -Dtap taps the first shown view with that text (for example 确定).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        // Without -Dstandin.data the property is null and new File(null) throws
        // NullPointerException.
        StandInServer server = new StandInServer(new File(System.getProperty("standin.data")));
        AppHost.grantPermissions();
        // the device's own last known position, as a phone has one
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        // Current time, so this fix counts as the newest last known one.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        String tap = System.getProperty("tap");
        // A second start from the launcher shows the ads that the first one cached.
        for (int round = 1; round <= 2; round++) {
            System.out.println("app: start " + round);
            // Clears dialogs from the first round, so getLatestDialog only reports this round's.
            ShadowDialog.reset();
            Activity activity = AppHost.launch();
            String last = "";
            for (int step = 0; step < 40; step++) {
                // Peeked first: an intent without a component, such as a view action, cannot be
                // started here, so it is taken off the queue and printed instead.
                Intent started = shadowOf(AppHost.app()).peekNextStartedActivity();
                if (started != null && started.getComponent() == null) {
                    System.out.println("app: starts " + shadowOf(AppHost.app()).getNextStartedActivity());
                }
                Activity next = AppHost.startNext();
                activity = next != null ? next : activity;
                String shown = texts(activity.getLocalClassName(), activity.getWindow().getDecorView());
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    shown += " / " + texts("dialog", dialog.getWindow().getDecorView());
                }
                // Printed only on change, so 40 steps of one still screen give a single line.
                if (!shown.equals(last)) {
                    System.out.println("app: " + shown);
                    last = shown;
                }
                // Step 4 comes after four 250 ms idles, one second of looper time; clearing tap
                // after the click keeps it to a single tap per run.
                View target = round == 2 && step >= 4 && tap != null ? find(tap, activity, dialog) : null;
                if (target != null) {
                    System.out.println("app: tap " + tap);
                    target.performClick();
                    tap = null;
                }
                // 40 steps of 250 ms give each round ten seconds of looper time; the 50 ms real
                // sleep lets network threads deliver.
                AppHost.idle(250);
                Thread.sleep(50);
            }
            activity.finish();
        }
        server.stop();
    }

    private static View find(String tap, Activity activity, Dialog dialog) {
        // picture and skip map to fixed ids on the splash; any other word, or an id the current
        // screen lacks, falls back to a text search, dialog first.
        View view = tap.equals("picture") ? activity.findViewById(R.id.iv_picture)
                : tap.equals("skip") ? activity.findViewById(R.id.rl_jump) : null;
        if (view == null && dialog != null && dialog.isShowing()) {
            view = withText(dialog.getWindow().getDecorView(), tap);
        }
        view = view == null ? withText(activity.getWindow().getDecorView(), tap) : view;
        // Only a view on screen counts, so an id found in a hidden layout is not clicked.
        return view != null && view.isShown() ? view : null;
    }

    private static View withText(View view, String text) {
        // Depth-first in child order, so the first shown TextView with exactly this text wins,
        // buttons included.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String texts(String screen, View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return screen + " shows " + texts;
    }

    private static void collect(View view, List<String> texts) {
        // Both INVISIBLE and GONE cut off the whole subtree, so hidden children are never listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof WebView) {
            // A WebView's page shows up as its last loaded URL, since its content has no text
            // views to collect.
            texts.add("web " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
