/*
 * Sets up what the transistor/IC and feedback tests run against, and reads the screens back.
 * startServer copies the bundled transistor data into a fresh temporary directory. It appends
 * generated rows, optionally overrides vipStatus, starts StandInServer on that directory and
 * points the system property electronichouse.server at it, so the app's requests reach it. dataDir
 * keeps that directory so stored() can read afterwards what the server wrote. answerEverything
 * redirects the app the same way to a server that sends one fixed body, and the other helpers
 * reach the pull-refresh list, drive the main looper's clock, tap, pull and search views by text.
 */
package com.talretra.electronichouse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talretra.electronichouse.database.Transistor;
import com.sun.net.httpserver.HttpServer;
import com.talretra.standin.StandInServer;
import com.xiaotian.view.pullrefresh.PullRefreshAdapterRecycleView;
import com.xiaotian.view.pullrefresh.PullRefreshRecycleView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the transistor/IC and feedback tests: the stand-in server over data the test reads back, the screens' lists. */
final class TransistorKit {
    /** The data directory of the server last started here: what the server stored can be read from it. */
    static File dataDir;

    /** The stand-in server over its data plus {@code extra} transistors (ids 13 on; 12 is deleted), vipStatus set when given. */
    static StandInServer startServer(int extra, String vipStatus) throws Exception {
        // A new directory on every call, so no run sees files written by another. dataDir is
        // replaced each time, so stored() only ever reads the most recently started server's
        // files.
        dataDir = Files.createTempDirectory("standin").toFile();
        String data = "stubs/com/talretra/standin/data/";
        // The bundled file is read by a path relative to the working directory, so the tests must
        // run from the project root.
        JSONArray all = new JSONArray(read(Paths.get(data, "transistors.json").toFile()));
        // Generated rows take models from %03d: i = 7 gives T007 and i = 42 gives T042. From 1000
        // on the width grows to T1000, so sorting as text no longer matches numeric order.
        for (int i = 1; i <= extra; i++) {
            all.put(new JSONObject().put("title", "测试管" + i).put("model", String.format("T%03d", i)).put("cover", "img/t.png"));
        }
        // Written under the same name in dataDir, so the server serves the extended list instead
        // of the bundled one.
        write("transistors.json", all.toString());
        // With null, nothing is written for settings.json.
        if (vipStatus != null) {
            write("settings.json", new JSONObject(read(Paths.get(data, "settings.json").toFile())).put("vipStatus", vipStatus).toString());
        }
        // Port 0 lets the system pick a free port, so parallel or repeated runs don't clash.
        // baseUrl() reports the port actually chosen.
        StandInServer server = StandInServer.start(0, dataDir);
        // The app reads its server address from this JVM-wide property. It stays set after the
        // test, pointing at a stopped server until the next call replaces it.
        System.setProperty("electronichouse.server", server.baseUrl());
        return server;
    }

    /** A local server that answers every request with body, and the app's server setting pointed at it. */
    static HttpServer answerEverything(String contentType, String body) throws IOException {
        // Binds to loopback only. Port 0 asks for any free port, and backlog 0 takes the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The single context "/" matches every path, so every request gets the same 200 answer
        // whatever its method or path.
        server.createContext("/", exchange -> {
            // The length is taken from the UTF-8 bytes, not from body.length(). A CJK character is
            // one char but three bytes, so a char count would send too short a Content-Length.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            // Closing ends the exchange. Without it the client would keep waiting for the rest of
            // the response.
            exchange.close();
        });
        server.start();
        // Same property that startServer sets. The caller must stop this server itself, as with
        // stop(0).
        System.setProperty("electronichouse.server", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    /**
     * A missing file reads as "" rather than an error. IO failures are rethrown unchecked so
     * callers need not declare IOException.
     */
    static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** A file the server stored, by its path in the data directory ("" when missing). */
    static String stored(String path) {
        // Resolved under dataDir. Before any startServer dataDir is null, and new File(null, path)
        // then resolves path against the working directory.
        return read(new File(dataDir, path));
    }

    private static void write(String name, String text) throws Exception {
        // Replaces any file of the same name.
        Files.write(new File(dataDir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static RecyclerView list(Activity activity) {
        // The id names the pull-refresh wrapper; the RecyclerView the adapter sits on is the view
        // inside it.
        return ((PullRefreshRecycleView) activity.findViewById(R.id.pull_recycleView)).getAbsPullView();
    }

    /**
     * The cast is unchecked: the element type is not verified here, so a different adapter would
     * fail only when its items are read as Transistor.
     */
    @SuppressWarnings("unchecked")
    static PullRefreshAdapterRecycleView<Transistor> adapter(Activity activity) {
        return (PullRefreshAdapterRecycleView<Transistor>) list(activity).getAdapter();
    }

    /**
     * Keeps adapter order and duplicates, so a test can count how often one model appears.
     */
    static List<String> models(PullRefreshAdapterRecycleView<Transistor> adapter) {
        List<String> models = new ArrayList<>();
        for (Transistor t : adapter.getListData()) {
            models.add(t.getModel());
        }
        return models;
    }

    /** Lets the main looper's clock run on by millis (the screens' input pauses and delayed searches). */
    static void pass(long millis) {
        // idleFor advances the paused main looper's clock and runs every message that falls due in
        // that span, in time order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a view whose handler drops a tap within 500 ms of the last one anywhere (UtilDateTime.isClickFast). */
    static void tap(View view) {
        // The 600 passed to settle exceeds the 500 ms window, so this tap is never dropped as too
        // fast after an earlier one.
        AppDriver.settle(600);
        view.performClick();
    }

    /** Pulls the screen's list down far enough to reload it, from its lowest quarter (below a banner). */
    static void pullDown(Activity activity) {
        // Events go to the wrapper itself, where the pull gesture is handled, not to the inner
        // list.
        View view = activity.findViewById(R.id.pull_recycleView);
        long t = SystemClock.uptimeMillis();
        // A height of 800 gives y = 600. The finger then moves to 700 and 900 and lifts at 900, a
        // 300 px pull. If the view has not been laid out, the height is 0 and the pull starts at
        // the top.
        float y = view.getHeight() * 3 / 4f;
        float[] ys = {y, y + 100, y + 300, y + 300};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // All events share downTime t and are 50 ms apart: 0, 50, 100, 150.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
        }
    }

    /** The first visible view under root showing exactly text. */
    static View withText(View root, String text) {
        // Only the view's own visibility is checked, so a visible TextView inside a GONE parent
        // still matches. contentEquals compares characters, so styled text matches too.
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView
                && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            // Depth first in child order: the first match in that walk wins when several views
            // show the same text.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View withText(Activity activity, String text) {
        // Starts at the activity's decor view, so views in dialogs, which have their own windows,
        // are not searched.
        return withText(activity.getWindow().getDecorView(), text);
    }

    private TransistorKit() {
    }
}
