/*
 * Drives the main screen's transistor list against a local test server started by TransistorKit,
 * using Robolectric activities and polling helpers to wait for the app's background work. Each
 * test starts the server, lets the first sync fill the local store, and waits for rows before
 * acting. The tests cover paging from the local store after a full sync, the banner of hot rows,
 * local keyword search with its placeholder row that hands the keyword to the server search
 * screen, and the typed-in suggestion list. Every run stops the server afterwards so the next test
 * starts a fresh one.
 */
package com.talretra.electronichouse;

import static com.talretra.electronichouse.AppDriver.settle;
import static com.talretra.electronichouse.AppDriver.waitFor;
import static com.talretra.electronichouse.TransistorKit.adapter;
import static com.talretra.electronichouse.TransistorKit.list;
import static com.talretra.electronichouse.TransistorKit.tap;
import static com.talretra.electronichouse.TransistorKit.models;
import static com.talretra.electronichouse.TransistorKit.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.talretra.electronichouse.activity.ActivityDZAHZDetail;
import com.talretra.electronichouse.activity.ActivityMain;
import com.talretra.electronichouse.activity.ActivityTransistorICDetail;
import com.talretra.electronichouse.activity.ActivityTransistorICSearch;
import com.talretra.electronichouse.database.Transistor;
import com.talretra.electronichouse.net.TransistorDao;
import com.talretra.electronichouse.view.BannerCirclePageIndicator;
import com.talretra.standin.StandInServer;
import com.xiaotian.view.pullrefresh.PullRefreshAdapterRecycleView;
import com.xiaotian.view.pullrefresh.PullRefreshRecycleView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * J12–J14: the Transistor tab of the main screen (FragmentTransistorIC) against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TransistorBrowseTest {
    /**
     * Set by openMain and stopped after each test.
     */
    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The extra count is passed to startServer to grow the catalogue, which is how the paging test
     * gets more than one server page; with 0 the catalogue has 11 rows.
     */
    private ActivityMain openMain(int extra) throws Exception {
        server = TransistorKit.startServer(extra, null);
        AppDriver.grantInstallPermissions();
        // setup() runs the activity through its lifecycle, which starts the sync, so the wait
        // below covers the network and the database.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Up to 20 s, since the first load waits for the whole sync.
        waitFor(() -> adapter(main).getDataCount() > 0, 20000);
        return main;
    }

    /** Types into the search box and lets its 800 ms input pause pass. */
    private static void type(ActivityMain main, String text) {
        ((EditText) main.findViewById(R.id.et_key)).setText(text);
        pass(900);
    }

    @Test
    public void browseSyncsEveryPageListsNewestFirstShowsHotBannerLoadsMoreOnScrollAndOpensDetail() throws Exception {
        ActivityMain main = openMain(105);
        RecyclerView list = list(main);
        PullRefreshAdapterRecycleView<Transistor> adapter = adapter(main);
        // The sync fetched both server pages (100 + 16); the list shows the first 100, newest first.
        assertEquals("0000000117", new TransistorDao(main).getLastSyncedId());
        // Only the first page of 100 rows is shown until the list is scrolled.
        assertEquals(100, adapter.getDataCount());
        // The newest row sorts first, which is one of the rows added by the extra count.
        assertEquals("T105", adapter.getItemData(0).getModel());
        // Scrolling to the end loads page 2 from the local store: the 16 older ones, the deleted one left out.
        list.scrollToPosition(adapter.getItemCount() - 1);
        // Scrolling loads the next page from the local store, bringing the total to 116.
        waitFor(() -> adapter.getDataCount() == 116, 10000);
        // The oldest row ends the list.
        assertEquals("2N3904", adapter.getItemData(115).getModel());

        // The banner shows hot transistors; a tap opens that one's detail.
        ViewGroup pager = adapter.getHeaderView().findViewById(R.id.viewPager);
        // Tapping the banner's first page starts the detail with that row's id.
        tap(pager.getChildAt(0));
        String bannerId = shadowOf(main).getNextStartedActivity().getStringExtra("id");
        // Any of the hot rows may be first, so the id is only checked to be one of them.
        assertTrue(bannerId, Arrays.asList("0000000001", "0000000003", "0000000007", "0000000008").contains(bannerId));
        // an indicator told to scroll before it has its pager waits for one
        new BannerCirclePageIndicator(main).setAutoScroll(true);

        // Scrolled back and settled so position 1 has a view holder to tap.
        list.scrollToPosition(0);
        settle(100);
        // Position 0 holds the banner header, so position 1 is the newest row, whose id matches
        // the last synced id.
        tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_root));
        ActivityTransistorICDetail detail = AppDriver.next(main, ActivityTransistorICDetail.class);
        assertEquals("0000000117", detail.getTransistorId());
    }

    @Test
    public void localSearchFindsStoredRowsAndTheEmptyRowOpensServerSearch() throws Exception {
        // With no extra rows the catalogue holds 11 transistors.
        ActivityMain main = openMain(0);
        PullRefreshAdapterRecycleView<Transistor> adapter = adapter(main);

        type(main, "功率");
        // While a keyword is set the banner header is removed and only matching rows remain.
        waitFor(() -> adapter.getHeaderView() == null && adapter.getDataCount() == 4, 5000);
        assertEquals(Arrays.asList("IRF540N", "S8050", "S8550", "TIP41C"), models(adapter));
        // Clearing the box brings the catalogue and its banner back.
        main.findViewById(R.id.iv_key_clear).performClick();
        // The clear also goes through the input pause before the catalogue reloads.
        pass(900);
        waitFor(() -> adapter.getHeaderView() != null && adapter.getDataCount() == 11, 5000);

        type(main, "NE555");
        // No stored row matches, so the list holds one placeholder row whose id is all zeros.
        waitFor(() -> adapter.getDataCount() == 1 && "0000000000".equals(adapter.getItemData(0).getTransistorId()), 5000);
        settle(100);
        // The placeholder's search button passes the keyword on to the server search screen.
        tap(list(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_search));
        ActivityTransistorICSearch search = AppDriver.next(main, ActivityTransistorICSearch.class);
        assertEquals("NE555", search.getIntent().getStringExtra("value"));
        // The server search for the keyword (after the screen's first load and its 800 ms pause) finds nothing.
        PullRefreshRecycleView pull = search.findViewById(R.id.pull_recycleView);
        // Waits for the screen's first load to end, whether it shows rows or the empty hint.
        waitFor(() -> adapter(search).getDataCount() > 0 || pull.getLoadingView().getEmptyHint().isShown(), 5000);
        // Lets the keyword's input pause pass so the keyword search runs after the first load.
        pass(900);
        waitFor(() -> pull.getLoadingView().getEmptyHint().isShown(), 5000);
        // Once that search has finished the list must be empty.
        assertEquals(0, adapter(search).getDataCount());
    }

    @Test
    public void typingFillsSuggestionsFromTheScrapedSiteAndOneOpensTheIcDetail() throws Exception {
        ActivityMain main = openMain(0);
        RecyclerView hints = main.findViewById(R.id.rv_hint);
        // The suggestion list stays hidden until something is typed.
        assertEquals(View.GONE, hints.getVisibility());

        type(main, "ne55");
        // Typing a partial model fills three suggestion rows.
        waitFor(() -> hints.getVisibility() == View.VISIBLE && hints.getChildCount() == 3, 5000);
        List<String> texts = Screens.texts(hints.getChildAt(1));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("NE555", "时基定时器")));
        // The third row opens the IC detail screen for that suggestion.
        tap(hints.getChildAt(2).findViewById(R.id.item_root));
        ActivityDZAHZDetail detail = AppDriver.next(main, ActivityDZAHZDetail.class);
        assertEquals("NE556", detail.getDetailId());
    }
}
