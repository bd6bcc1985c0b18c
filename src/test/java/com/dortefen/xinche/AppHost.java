/*
 * Plays the host around the app under Robolectric: serve and put give a StandInServer its answer
 * files, grantPermissions and launch bring up the launcher screen, startNext follows the intents
 * the app records, and idle or waitFor move the main looper so posted work runs.
 */
package com.dortefen.xinche;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Comparator;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part as Android would: grants the manifest's permissions, starts the launcher
 * activity, starts each activity that the app asks for, and lets the main looper's time pass.
 */
public class AppHost {

    private static File data;

    /** The server stand-in, started once per JVM, with its data folder emptied for this test. */
    public static File serve() throws Exception {
        if (data == null) {
            data = Files.createTempDirectory("standin").toFile();
            new StandInServer(data);
        }
        // Reverse order deletes files before the folders holding them, since a folder must be
        // empty to delete; the root itself stays.
        Files.walk(data.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile)
                .filter(f -> !f.equals(data)).forEach(File::delete);
        return data;
    }

    /** Gives the stand-in (see serve) a file to answer with, as host/path. */
    public static void put(String hostAndPath, byte[] body) throws Exception {
        // Needs serve first; a path a/b becomes a/b inside its folder, with the parent folders
        // made first.
        File file = new File(data, hostAndPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
    }

    public static void put(String hostAndPath, String body) throws Exception {
        put(hostAndPath, body.getBytes(StandardCharsets.UTF_8));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantPermissions() throws Exception {
        Application app = app();
        String[] requested = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // Grants every permission the manifest requests, so the app's runtime permission checks
        // pass without a prompt.
        shadowOf(app).grantPermissions(requested);
    }

    public static Activity launch() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Starts the activity that the intent names, as far as resumed. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible; an intent without a
        // component makes getComponent() return null and throws NullPointerException above.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the next activity that the app asked for, or returns null. */
    public static Activity startNext() throws Exception {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // The intent leaves the queue even when it has no component, such as a view action, and
        // then nothing starts.
        return intent == null || intent.getComponent() == null ? null : start(intent);
    }

    public static void idle(long millis) {
        // Moves the paused looper's clock forward, running tasks due in that time: idle(2000) runs
        // a task posted with a 1500 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return waitFor(10000, condition);
    }

    public static boolean waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
        // One round per 20 ms: 10000 gives 500 rounds, about ten seconds of wall time; below 20
        // there are no rounds and the result is false.
        for (int i = 0; i < millis / 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
