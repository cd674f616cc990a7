package com.talretra.electronichouse;

import static com.talretra.electronichouse.AppDriver.settle;
import static com.talretra.electronichouse.AppDriver.waitFor;
import static com.talretra.electronichouse.TransistorKit.adapter;
import static com.talretra.electronichouse.TransistorKit.list;
import static com.talretra.electronichouse.TransistorKit.tap;
import static com.talretra.electronichouse.TransistorKit.pass;
import static com.talretra.electronichouse.TransistorKit.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talretra.electronichouse.activity.ActivityMain;
import com.talretra.electronichouse.activity.ActivityNewTransistor;
import com.talretra.electronichouse.database.Transistor;
import com.talretra.electronichouse.net.ElectronicService;
import com.talretra.electronichouse.net.TransistorDao;
import com.talretra.standin.StandInServer;
import com.xiaotian.view.pullrefresh.PullRefreshAdapterRecycleView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/**
 * J21: adding a transistor from the Tools list entry, and editing a stored one, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NewTransistorTest {
    private StandInServer server;
    private ActivityMain main;

    @Before
    public void start() throws Exception {
        server = TransistorKit.startServer(0, null);
        AppDriver.grantInstallPermissions();
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Twenty seconds covers the first load; the tests below depend on those 11 items being
        // present.
        waitFor(() -> adapter(main).getDataCount() == 11, 20000);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static View row(Activity activity, int position) {
        return row(list(activity), position);
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling plus a short settle makes the holder at this position exist before it is
        // looked up.
        list.scrollToPosition(position);
        settle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a field row and types into the text dialog it opens. */
    private static void edit(View field, String text) {
        // The dialog this tap opens becomes the latest one, so its et_content field and
        // tv_positive button are found there.
        tap(field);
        Dialog dialog = AppDriver.latestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(text);
        tap(dialog.findViewById(R.id.tv_positive));
    }

    /** Answers the image picker and the crop screen as they would, then waits for the upload. */
    private static void pickAndCrop(ActivityNewTransistor screen, View slot) throws Exception {
        // Counting upload files before the click lets the wait below detect exactly one new
        // upload.
        int uploads = uploads();
        slot.performClick();
        ShadowActivity shadow = shadowOf(screen);
        // The slot starts the picker for a result; taking that request's intent makes the reply
        // match it.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        File picture = new File(screen.getCacheDir(), "picked.png");
        Files.copy(new File(TransistorKit.dataDir, "img/2n3904.png").toPath(), picture.toPath(), REPLACE_EXISTING);
        // The picker's reply lists the chosen paths in the selectItems extra; here it holds one
        // picture.
        shadow.receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(Collections.singletonList(picture.getPath()))));
        // Receiving the picker's result makes the screen start the crop screen next.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // A file named cropped is put in the cache directory before the crop result arrives, as
        // the crop screen would leave it.
        Files.copy(picture.toPath(), new File(screen.getCacheDir(), "cropped").toPath(), REPLACE_EXISTING);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Passes once img/upload holds exactly one more file than it did before the click.
        waitFor(() -> uploads() == uploads + 1, 5000);
        settle(100);
    }

    private static int uploads() {
        // list() returns null while the folder does not exist yet, and that counts as zero
        // uploads.
        String[] names = new File(TransistorKit.dataDir, "img/upload").list();
        return names == null ? 0 : names.length;
    }

    private static JSONObject onServer(String id) {
        // Asks the running server through the app's own service, so the checks see what was stored
        // and not what the screen holds.
        return new ElectronicService().getTransistorDetail(id).data;
    }

    private static void commit(ActivityNewTransistor screen) {
        tap(withText(screen, "保存提交"));
        // Finishing marks the end of the save; the result code must then be RESULT_OK.
        waitFor(screen::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void toolsEntryAddsATransistorWithFieldsSwitchesCoverAndRowsToTheServer() throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_tools);
        waitFor(() -> main.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildCount() > 0, 5000);
        RecyclerView tools = main.findViewById(R.id.recycler_view);
        // Walks the tools list row by row until a click has started an activity; only the row
        // containing the text 添加晶体管 is clicked.
        for (int i = 0; shadowOf(main).peekNextStartedActivity() == null; i++) {
            View entry = row(tools, i);
            if (withText(entry, "添加晶体管") != null) {
                entry.performClick();
            }
        }
        ActivityNewTransistor screen = AppDriver.next(main, ActivityNewTransistor.class);
        PullRefreshAdapterRecycleView<Transistor> adapter = adapter(screen);
        // A new record starts with a single item, the info row.
        waitFor(() -> adapter.getDataCount() == 1, 5000);

        View info = row(screen, 0);
        edit(info.findViewById(R.id.ll_title), "2SC1815 NPN小信号三极管");
        edit(info.findViewById(R.id.ll_model), "2SC1815");
        ((Spinner) info.findViewById(R.id.spinner_category)).setSelection(1);
        settle(50);
        info.findViewById(R.id.sb_hot).performClick();
        pickAndCrop(screen, info.findViewById(R.id.iv_single));

        View addRow = withText(screen, "新增行");
        addRow.performClick();
        addRow.performClick();
        pass(1000);
        // After two clicks on 新增行 and the pass, the info row plus two added rows make 3.
        assertEquals(3, adapter.getDataCount());
        edit(row(screen, 1).findViewById(R.id.ll_title), "引脚排列");
        settle(600);
        pickAndCrop(screen, row(screen, 1).findViewById(R.id.sl));
        // Deleting row 2 leaves the info row and the titled row, 2 items, so the stored rows array
        // must hold just one entry.
        row(screen, 2).findViewById(R.id.tv_delete).performClick();
        assertEquals(2, adapter.getDataCount());
        commit(screen);

        JSONObject added = onServer("0000000013");
        assertEquals("2SC1815 NPN小信号三极管", added.getString("title"));
        assertEquals("2SC1815", added.getString("model"));
        assertEquals("二极管", added.getString("category"));
        // sb_hot was clicked once, so hot is stored as 1.
        assertEquals(1, added.getInt("hot"));
        // The record's rows field is a JSON string and is parsed before it is checked.
        JSONArray rows = new JSONArray(added.getString("rows"));
        assertEquals(1, rows.length());
        assertEquals("引脚排列", rows.getJSONObject(0).getString("title"));
        // Both uploaded images are named in the record, each served back by the image host.
        String cover = added.getString("cover");
        String image = rows.getJSONObject(0).getString("image");
        // Cover and row image must be two different uploads, both under img/upload/, and both must
        // exist as files in the server's data directory.
        assertTrue(cover.startsWith("img/upload/") && !cover.equals(image));
        assertTrue(new File(TransistorKit.dataDir, cover).isFile() && new File(TransistorKit.dataDir, image).isFile());
    }

    @Test
    public void editingAStoredRecordLoadsItLocallySendsItBackAndTheNextSyncReloadsIt() throws Exception {
        // Opening the screen with an id makes it load that stored record instead of starting a new
        // one.
        Intent intent = new Intent(main, ActivityNewTransistor.class).putExtra("id", "0000000003");
        ActivityNewTransistor screen = Robolectric.buildActivity(ActivityNewTransistor.class, intent).setup().get();
        PullRefreshAdapterRecycleView<Transistor> adapter = adapter(screen);
        // The stored record loads as two items, its info row first.
        waitFor(() -> adapter.getDataCount() == 2, 5000);
        assertTrue(Screens.texts(row(screen, 0)).contains("S8050 NPN三极管"));
        edit(row(screen, 0).findViewById(R.id.ll_title), "S8050 NPN中功率三极管");
        commit(screen);

        JSONObject edited = onServer("0000000003");
        assertEquals("S8050 NPN中功率三极管", edited.getString("title"));
        // cover is a JSON array string; its second entry must be unchanged after the title edit.
        assertEquals("img/to92-ebc.png", new JSONArray(edited.getString("cover")).getString(1));
        // Pulling the list again syncs the change into the local record.
        TransistorKit.pullDown(main);
        TransistorDao dao = new TransistorDao(main);
        // Pulling the main list down must bring the server's new title into the local record
        // within five seconds.
        waitFor(() -> "S8050 NPN中功率三极管".equals(dao.findById("0000000003").getTitle()), 5000);
    }
}
