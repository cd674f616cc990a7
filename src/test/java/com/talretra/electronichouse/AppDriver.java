package com.talretra.electronichouse;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.talretra.electronichouse.activity.ActivityAccess;
import com.talretra.electronichouse.activity.ActivityMain;
import com.talretra.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the tests and the start: the stand-in server on 127.0.0.1, the normal permissions a device grants
 * at install, the launcher's start of ActivityAccess, and waiting while the app's background tasks run.
 */
public final class AppDriver {

    public static StandInServer startServer() throws Exception {
        // Each call gets a new temporary directory, so files stored by one server never carry into
        // the next run.
        File dir = Files.createTempDirectory("standin").toFile();
        // Port 0 lets the server bind any free port; baseUrl is read back only after it has bound,
        // so the property holds the real port.
        StandInServer server = StandInServer.start(0, dir);
        System.setProperty("electronichouse.server", server.baseUrl());
        return server;
    }

    public static void grantInstallPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.VIBRATE,
                Manifest.permission.WAKE_LOCK, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /**
     * Runs the main looper and lets background tasks work until the condition holds; fails after timeoutMillis.
     */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        // The deadline is checked only after the looper has been idled and the condition tested,
        // so a condition that already holds passes even with a zero timeout.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Idling alone runs only what is already queued on the main thread; sleeping gives
                // background threads real time to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper and background tasks run for the given time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The last idle runs whatever background work posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds and shows the activity the given one started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the recorded queue, so each start can be
        // turned into an activity only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent means nothing was started; the class-name comparison catches a start of
        // some other screen.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected a start of " + type.getSimpleName() + ", got " + intent);
        }
        // setup() takes the activity through create, start and resume, and passing the intent
        // makes getIntent() return what the caller sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The launcher opens ActivityAccess; once its version text is typed the policy dialog shows, the user agrees, and the
     * flow goes on to ActivityMain, which is returned.
     */
    public static ActivityMain launchToMain(ScreenListener listener) throws Exception {
        grantInstallPermissions();
        ActivityAccess access = Robolectric.buildActivity(ActivityAccess.class).setup().get();
        // The dialog shows only after background work has run, so this polls for up to ten seconds
        // instead of idling once.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing(), 10000);
        listener.onScreen("access", access);
        listener.onScreen("policy-dialog", latestDialog().getWindow().getDecorView());
        latestDialog().findViewById(R.id.tv_positive).performClick();
        // peek leaves the intent queued so next() can still take it.
        waitFor(() -> shadowOf(access).peekNextStartedActivity() != null, 10000);
        ActivityMain main = next(access, ActivityMain.class);
        // Lets the main screen's first layout and posted work run before the listener sees it.
        settle(300);
        listener.onScreen("main", main);
        return main;
    }

    /**
     * Called once per screen reached, with a name and either an activity or a dialog's root view;
     * an exception thrown here stops the launch.
     */
    public interface ScreenListener {
        void onScreen(String name, Object screen) throws Exception;
    }

    private AppDriver() {
    }
}
