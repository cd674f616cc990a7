package com.talretra.electronichouse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.talretra.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start (scripts/start.sh): the stand-in server, then the app as a launcher opens it, up to its main screen. Prints the
 * visible texts of each screen it passes and saves a picture of each in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = AppDriver.startServer();
        try {
            AppDriver.launchToMain((name, screen) -> {
                // An activity is reduced to its window's root view, so activities and dialogs are
                // saved and read the same way.
                View view = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
                // Lets the lists and their images load; an image fades in from the first time it is drawn.
                AppDriver.settle(2000);
                Screens.save(view, name);
                // Moving the looper clock on one second lets timed animations reach their end
                // before the save whose path is printed.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                System.out.println("== " + name + " (" + Screens.save(view, name) + ")");
                for (String text : Screens.texts(view)) {
                    System.out.println("   " + text);
                }
            });
        } finally {
            server.stop();
        }
    }
}
