package com.talretra.electronichouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talretra.electronichouse.activity.ActivityMain;
import com.talretra.electronichouse.activity.ActivityPortPin;
import com.talretra.electronichouse.activity.HtmlActivity;
import com.talretra.electronichouse.net.CacheStorage;
import com.talretra.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** J22 Document tab, J23 Study tab, J25 Tools tab (lists from the asset JSON) and J24 the common ports. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private StandInServer server;
    private ActivityMain main;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        AppDriver.grantInstallPermissions();
        // The main screen is built directly, skipping the access screen and the policy dialog.
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Switches to the tab and waits for its list to fill; the shown names must be the asset list's entries. */
    private RecyclerView openTab(int tab, String listAsset) throws Exception {
        // The tab item is found inside the bottom navigation view and clicked, so navigation runs
        // through its own listener.
        main.findViewById(R.id.nav_view).findViewById(tab).performClick();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        AppDriver.waitFor(() -> {
            // The primary navigation fragment is the tab's current fragment; its view is null
            // until the fragment has been created, hence the null check.
            View view = host.getChildFragmentManager().getPrimaryNavigationFragment().getView();
            RecyclerView list = view == null ? null : view.findViewById(R.id.recycler_view);
            // An empty adapter means the list has not loaded yet, so the wait goes on.
            return list != null && list.getAdapter().getItemCount() > 0;
        }, 10000);
        RecyclerView list = host.getChildFragmentManager().getPrimaryNavigationFragment().getView()
                .findViewById(R.id.recycler_view);
        // Each asset is a JSON array of objects with a name; entry i must match the title shown in
        // row i.
        JSONArray entries = new JSONArray(CacheStorage.readAsset(main.getAssets(), listAsset));
        assertEquals(entries.length(), list.getAdapter().getItemCount());
        for (int i = 0; i < entries.length(); i++) {
            assertEquals(entries.getJSONObject(i).getString("name"),
                    ((TextView) row(list, i).findViewById(R.id.tv_title)).getText().toString());
        }
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling first makes RecyclerView bind the position, and the short settle lets layout
        // run; otherwise findViewHolderForAdapterPosition can return null for rows off screen.
        list.scrollToPosition(position);
        AppDriver.settle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the row and checks what it started: the entry's activity (built to see it opens) or its asset page. */
    private void clickOpens(RecyclerView list, int position, JSONObject entry) throws Exception {
        row(list, position).performClick();
        // An entry names either an activity class or a page asset, and the presence of the
        // activity key decides which check applies.
        if (entry.has("activity")) {
            // peek keeps the intent in the queue, so next() can still build the activity from it.
            Intent intent = shadowOf(main).peekNextStartedActivity();
            assertEquals(entry.getString("activity"), intent.getComponent().getClassName());
            Activity screen = AppDriver.next(main, activityClass(entry));
            assertFalse(screen.isFinishing());
        } else {
            HtmlActivity page = AppDriver.next(main, HtmlActivity.class);
            // The page's asset name travels in the assetFileName extra, and the WebView must have
            // been given exactly that asset's text.
            assertEquals(entry.getString("page"), page.getIntent().getStringExtra("assetFileName"));
            assertEquals(CacheStorage.readAsset(main.getAssets(), entry.getString("page")),
                    shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(JSONObject entry) throws Exception {
        // Unchecked cast: the class name comes from the asset, and next() also checks it against
        // the started intent.
        return (Class<Activity>) Class.forName(entry.getString("activity"));
    }

    @Test
    public void documentTabListsItsEntriesAndEachOpensItsScreenOrPage() throws Exception {
        RecyclerView list = openTab(R.id.navigation_document, "document_main.json");
        JSONArray entries = new JSONArray(CacheStorage.readAsset(main.getAssets(), "document_main.json"));
        for (int i = 0; i < entries.length(); i++) {
            clickOpens(list, i, entries.getJSONObject(i));
        }
    }

    @Test
    public void studyTabListsItsEntriesAndAnEntryOpensItsPage() throws Exception {
        RecyclerView list = openTab(R.id.navigation_study, "study_main.json");
        // Only entry 1 is clicked here, while openTab still checks the tab's whole list.
        clickOpens(list, 1, new JSONArray(CacheStorage.readAsset(main.getAssets(), "study_main.json")).getJSONObject(1));
    }

    @Test
    public void toolsTabListsItsToolsAndEachOpensItsTool() throws Exception {
        RecyclerView list = openTab(R.id.navigation_tools, "tools_main.json");
        JSONArray entries = new JSONArray(CacheStorage.readAsset(main.getAssets(), "tools_main.json"));
        for (int i = 0; i < entries.length(); i++) {
            clickOpens(list, i, entries.getJSONObject(i));
        }
    }

    @Test
    public void eachCommonPortRowOpensItsOwnPage() {
        ActivityPortPin ports = Robolectric.buildActivity(ActivityPortPin.class).setup().get();
        List<View> rows = new ArrayList<>();
        collectClickable(ports.getWindow().getDecorView(), rows);
        // The screen must lay out 18 port rows, and the set size at the end checks that they lead
        // to 18 distinct pages.
        assertEquals(18, rows.size());
        Set<String> pages = new HashSet<>();
        for (View row : rows) {
            row.performClick();
            HtmlActivity page = AppDriver.next(ports, HtmlActivity.class);
            String asset = page.getIntent().getStringExtra("assetFileName");
            String content = CacheStorage.readAsset(page.getAssets(), asset);
            assertTrue(asset, content != null && content.contains("<"));
            assertEquals(content, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
            // the page is about what the row names: its title holds the row's first word ("EL", "硬盘接口说明", "USB")
            String label = ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString();
            // The slice runs from the opening tag up to the closing one, opening tag included; for
            // a row labelled "USB 2.0", the word "USB" must occur in it.
            String title = content.substring(content.indexOf("<title>"), content.indexOf("</title>"));
            assertTrue(label + " → " + title, title.contains(label.split(" ")[0]));
            pages.add(asset);
        }
        assertEquals(18, pages.size());
    }

    /** The rows: the clickable views below the header that carry an id. */
    private static void collectClickable(View view, List<View> rows) {
        // swipeBackLayout is clickable and has an id, so it is excluded by name; clickable views
        // without an id are not counted as rows.
        if (view.isClickable() && view.getId() != View.NO_ID && view.getId() != R.id.swipeBackLayout) {
            rows.add(view);
        }
        if (view instanceof ViewGroup) {
            // Depth-first recursion collects the rows in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectClickable(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }
}
