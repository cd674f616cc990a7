/*
 * Checks the rules the transistor jobs rest on: the browse sync and deletions, the offline
 * fallback, the server's JSON envelope, scraped-page parsing, cover lists and batch saves. Most
 * tests start a StandInServer or a fixed-answer server through TransistorKit, which redirects the
 * app by system property. They then build real activities under Robolectric and poll with
 * AppDriver.waitFor and settle until the looper-driven background work has landed. Servers are
 * stopped in finally blocks so that a failing assertion does not leave one running for the next
 * test.
 */
package com.talretra.electronichouse;

import static com.talretra.electronichouse.AppDriver.settle;
import static com.talretra.electronichouse.AppDriver.waitFor;
import static com.talretra.electronichouse.TransistorKit.adapter;
import static com.talretra.electronichouse.TransistorKit.models;
import static com.talretra.electronichouse.TransistorKit.tap;
import static com.talretra.electronichouse.TransistorKit.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talretra.electronichouse.activity.ActivityDZAHZDetail;
import com.talretra.electronichouse.activity.ActivityLogin;
import com.talretra.electronichouse.activity.ActivityMain;
import com.talretra.electronichouse.activity.ActivityNewTransistor;
import com.talretra.electronichouse.common.BaseRequestTask;
import com.talretra.electronichouse.database.Transistor;
import com.talretra.electronichouse.entity.HttpResult;
import com.talretra.electronichouse.net.ElectronicService;
import com.talretra.electronichouse.net.ImageLoader;
import com.talretra.electronichouse.net.OrderApi;
import com.talretra.electronichouse.net.TransistorDao;
import com.talretra.standin.StandInServer;
import com.xiaotian.net.HttpParam;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The rules the transistor jobs rest on: the browse sync by last ids (PagedDataLoader with FragmentTransistorIC's
 * callbacks and TransistorDao) and the server's JSON envelope with its failures.
 */
@RunWith(RobolectricTestRunner.class)
public class TransistorRulesTest {

    /**
     * Builds ActivityMain through setup(), which runs it up to resumed, then waits up to 20 s
     * until the adapter holds exactly rows items. A partial load keeps waiting, and a larger count
     * times out as well.
     */
    private static ActivityMain openMain(int rows) {
        AppDriver.grantInstallPermissions();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        waitFor(() -> adapter(main).getDataCount() == rows, 20000);
        return main;
    }

    @Test
    public void syncAdoptsADetailCachedRecordThenTakesServerChangesAndDeletions() throws Exception {
        // 0 extra rows and null vipStatus: the server serves only the bundled data.
        StandInServer server = TransistorKit.startServer(0, null);
        try {
            // Opened from a search before any sync: cached with syncData 0, so it must not count as the last synced id.
            Transistor cached = new Transistor();
            // Ids are ten digits, zero padded, as the server's are.
            cached.setTransistorId("0000000009");
            cached.setTitle("1N4007");
            cached.setSyncData(0);
            TransistorDao dao = new TransistorDao(RuntimeEnvironment.getApplication());
            dao.save(cached);
            // A row with syncData 0 does not count as synced, so the store's only row gives no
            // last synced id.
            assertNull(dao.getLastSyncedId());

            // 11 rows, not 12: the sync takes the cached record as one of the server's rows
            // instead of adding it again.
            ActivityMain main = openMain(11);
            // The model appears once, so the cached row and the server's row were merged.
            assertEquals(1, models(adapter(main)).stream().filter("1N4007"::equals).count());
            // After the sync the adopted row is marked as synced (1).
            assertEquals(Integer.valueOf(1), dao.findById("0000000009").getSyncData());
            // The last operation id is the highest id the first sync received.
            assertEquals("0000000011", dao.getLastOperationId());

            ElectronicService service = new ElectronicService();
            // The server is changed through the app's own service call: row 7 is deleted and row 2
            // is renamed.
            service.updateTransistor(Arrays.asList(new HttpParam("transistorId", "0000000007"), new HttpParam("delete", 1)));
            service.updateTransistor(Arrays.asList(new HttpParam("transistorId", "0000000002"), new HttpParam("title", "2N3906 改")));
            // Lets pending looper work finish before the gesture starts.
            settle(600);
            TransistorKit.pullDown(main);
            // 10 rows: one fewer after the deletion.
            waitFor(() -> adapter(main).getDataCount() == 10, 5000);
            // The sync reports no new data even though two known rows changed, since changes to
            // existing rows are not counted as new.
            assertEquals("暂无新数据 稍后再来吧~", ShadowToast.getTextOfLatestToast());
            // The deleted model leaves the list, while its stored row is kept with deleted set to
            // 1 rather than being removed.
            assertFalse(models(adapter(main)).contains("TIP41C"));
            assertEquals(Integer.valueOf(1), dao.findById("0000000007").getDeleted());
            assertEquals("2N3906 改", dao.findById("0000000002").getTitle());
        } finally {
            server.stop();
        }
    }

    @Test
    public void browseShowsTheLocalStoreWhenTheServerCannotBeReached() throws Exception {
        StandInServer server = TransistorKit.startServer(0, null);
        openMain(11);
        // The server is stopped partway through on purpose: the first open has filled the local
        // store.
        server.stop();
        // The second open still reaches 11 rows, all read from the local store, and keeps the same
        // first row.
        ActivityMain offline = openMain(11);
        assertEquals("LM7805", adapter(offline).getItemData(0).getModel());
    }

    @Test
    public void anUnreachableScrapedSiteGivesNoSuggestionsAndAnEmptyIcDetailWithoutCrashing() {
        // An address the test expects to refuse every connection, so each request fails at once.
        System.setProperty("electronichouse.server", "http://127.0.0.1:9");
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on background threads are collected instead of ending the run, so the test
        // can assert that there were none. The previous handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
            ((EditText) main.findViewById(R.id.et_key)).setText("ne55");
            // 900 ms on the looper's clock covers the input pause before the delayed search;
            // settle lets the failed request's result arrive.
            TransistorKit.pass(900);
            settle(500);
            // The failed search leaves the suggestion list hidden.
            assertEquals(View.GONE, main.findViewById(R.id.rv_hint).getVisibility());

            ActivityDZAHZDetail detail = Robolectric.buildActivity(ActivityDZAHZDetail.class,
                    new Intent(main, ActivityDZAHZDetail.class).putExtra("id", "NE555")).setup().get();
            // The detail still shows the model from its intent, even though the fetch failed.
            waitFor(() -> "NE555".contentEquals(((TextView) detail.findViewById(R.id.tvModel)).getText()), 5000);
            // No rows are added when nothing could be scraped.
            assertEquals(0, ((ViewGroup) detail.findViewById(R.id.llContainer)).getChildCount());
            settle(500);
            // Checked last, after one more settle, so that late failures on background threads are
            // included.
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void envelopeFailuresAndTheirMessages() throws Exception {
        // A successful payload under "map" is exposed as data.
        assertEquals("img/x.jpg", new HttpResult("{\"flag\":true,\"map\":{\"url\":\"img/x.jpg\"}}").data.getString("url"));
        HttpResult refused = new HttpResult("{\"flag\":false,\"message\":\"晶体管不存在\"}");
        assertFalse(refused.flag);
        assertEquals("晶体管不存在", refused.message);
        // An ordinary refusal is not a token failure.
        assertFalse(refused.isTokenInvalid());
        // A body with no flag key counts as a failure.
        assertFalse(new HttpResult("{\"message\":\"ok\",\"data\":{}}").flag);
        // An empty body gives flag false rather than throwing.
        assertFalse(new HttpResult("").flag);
        assertTrue(new HttpResult("{\"flag\":false,\"message\":\"tokenInvalid\"}").isTokenInvalid());
        // tokenInvalid counts only together with flag false.
        assertFalse(new HttpResult("{\"flag\":true,\"message\":\"tokenInvalid\"}").isTokenInvalid());

        // A task's tokenInvalid failure opens the login screen instead of a toast.
        ActivityNewTransistor screen = Robolectric.buildActivity(ActivityNewTransistor.class).setup().get();
        // The subclass exists only so onProgressUpdate can be called directly; doInBackground is
        // never run here.
        new BaseRequestTask(screen) {
            @Override
            protected Boolean doInBackground(String... params) {
                return true;
            }
        }.onProgressUpdate("tokenInvalid");
        // The login screen is started for a result, so getNextStartedActivityForResult finds it. A
        // plain start would leave it null.
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void aCommitTheServerRefusesShowsItsMessageAndKeepsTheScreen() throws Exception {
        StandInServer server = TransistorKit.startServer(0, null);
        try {
            // Id 99 exists only in the local store, so the server refuses the commit with its
            // not-found message.
            Transistor local = new Transistor();
            local.setTransistorId("0000000099");
            local.setTitle("本地管");
            new TransistorDao(RuntimeEnvironment.getApplication()).save(local);
            ActivityNewTransistor screen = Robolectric.buildActivity(ActivityNewTransistor.class,
                    new Intent(RuntimeEnvironment.getApplication(), ActivityNewTransistor.class).putExtra("id", "0000000099"))
                    .setup().get();
            // The screen's list loads the one local record before the save is tapped.
            waitFor(() -> adapter(screen).getDataCount() == 1, 5000);
            // tap waits out the click debounce first.
            tap(withText(screen, "保存提交"));
            waitFor(() -> "晶体管不存在".equals(ShadowToast.getTextOfLatestToast()), 5000);
            // After the refusal the screen stays open, so the user's input is not lost.
            assertFalse(screen.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void coversAndBatchesKeepWhatIsStored() {
        Transistor stored = new Transistor();
        // The cover is stored as a JSON array string. setCover parses it into covers and
        // appendCover adds to that list.
        stored.setCover("[\"img/a.png\"]");
        stored.appendCover("img/b.png");
        assertEquals(Arrays.asList("img/a.png", "img/b.png"), stored.covers);
        // Two deletions at index 0 empty the list, after which getFirstCover gives null rather
        // than failing.
        stored.deleteCover(0);
        stored.deleteCover(0);
        assertNull(stored.getFirstCover());
        // A null image and a null last argument must not throw.
        ImageLoader.loadImageAuto(null, new ImageView(RuntimeEnvironment.getApplication()), null);

        // A full batch that stores fewer rows than sent is not sent again with the rest.
        TransistorDao dao = new TransistorDao(RuntimeEnvironment.getApplication());
        Transistor first = new Transistor();
        first.setTransistorId("0000000001");
        dao.save(first);
        List<Transistor> batch = new ArrayList<>();
        // 1030 rows against the expected 1 + 1023. This fits a first chunk of 1024 rows in which
        // row 5 collides and is not stored, so only 1023 are stored; the remaining 6 are then not
        // sent at all.
        for (int i = 0; i < 1030; i++) {
            Transistor t = new Transistor();
            // Ids 0000000100 to 0000001129, none of which already exist.
            t.setTransistorId(String.format("%010d", 100 + i));
            batch.add(t);
        }
        // Row 5 gets the existing row's local _id, so its insert collides with the row saved
        // above.
        batch.get(5).setId(dao.findById("0000000001").getId());
        // saveAll reports false when it stored fewer rows than it was given.
        assertFalse(dao.saveAll(batch));
        // Limit 4096 is above any possible count, so every stored row is returned.
        assertEquals(1 + 1023, dao.queryPage(null, null, "_id", 0, 4096).size());
    }

    @Test
    public void scrapedPagesWithQuotesBracketsOrBareLinesKeepEveryRow() throws Exception {
        // The page mixes an entity-escaped quote in a link, a value with brackets, a line with no
        // value span, and a separate label and value span pair.
        String page = "<div class=\"c\"><a href=\"/jingtiguan?model=LED\">0.56&quot; 数码管</a><span class=\"f\">显示器件</span></div>\n"
                + "<div class=\"line\">封装<span class=\"r\">DIP-10 (双排)</span></div>\n"
                + "<div class=\"line\">引脚图见下</div>\n"
                + "<div class=\"line\"><span class=\"l\">尺寸</span><span class=\"r\">0.56&quot;</span></div>\n";
        // Every URL gets this page, so both scrape calls below parse the same HTML.
        HttpServer site = TransistorKit.answerEverything("text/html; charset=utf-8", page);
        try {
            ElectronicService service = new ElectronicService();
            // &quot; is decoded to a plain double quote in the title.
            assertEquals("0.56\" 数码管", service.scrapeSuggestions("LED").list.getJSONObject(0).getString("title"));
            JSONArray rows = service.scrapeModelDetail("LED").list;
            assertEquals("封装", rows.getJSONObject(0).getString("name"));
            assertEquals("DIP-10 (双排)", rows.getJSONObject(0).getString("value"));
            // A line with no value span becomes a row whose name is its whole text.
            assertEquals("引脚图见下", rows.getJSONObject(1).getString("name"));
            assertEquals("0.56\"", rows.getJSONObject(2).getString("value"));
        } finally {
            // stop(0) stops at once without waiting for open exchanges.
            site.stop(0);
        }
    }

    @Test
    public void syncAsksForWhatItIsGivenAndAStoredPageComesBack() throws Exception {
        StandInServer server = TransistorKit.startServer(0, null);
        try {
            // The answer follows the request's parameters: here a single row, model S9014.
            JSONArray deleted = new ElectronicService().syncTransistors(null, 0, 20, 1).list;
            assertEquals(1, deleted.length());
            assertEquals("S9014", deleted.getJSONObject(0).getString("model"));
            HttpResult page = new OrderApi().uploadCwebPage(RuntimeEnvironment.getApplication(), "t.html", "<p>页</p>");
            // The stored page's URL ends in cweb plus the file name given.
            assertTrue(page.data.getString("url").endsWith("/cweb/t.html"));
        } finally {
            server.stop();
        }
    }
}
