package com.dortefen.xinche;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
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
 * on the data folder -Dstandin.data, and prints the texts that each screen and dialog shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer(new File(System.getProperty("standin.data")));
        AppHost.grantPermissions();
        // the device's own last known position, as a phone has one
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Activity activity = AppHost.launch();
        print(activity.getLocalClassName(), activity.getWindow().getDecorView());
        Dialog shown = null;
        for (int i = 0; i < 40; i++) {
            AppHost.idle(250);
            Thread.sleep(50);
            Activity next = AppHost.startNext();
            if (next != null) {
                activity = next;
                print(activity.getLocalClassName(), activity.getWindow().getDecorView());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                print("dialog", dialog.getWindow().getDecorView());
            }
        }
        print(activity.getLocalClassName(), activity.getWindow().getDecorView());
        server.stop();
    }

    private static void print(String screen, View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("app: " + screen + " shows " + texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
