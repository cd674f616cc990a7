/*
 * Drives the transistor detail screen, its favourites and the start's settings fetch against a
 * local test server, with the shared preferences reset before each test to the built-in settings
 * that ask for VIP. A detail is opened by id and waited on until its list has the expected rows;
 * the first row holds the record's info, cover, image and title. The tests check that a fetched
 * record is stored in full, a cached full record shows without the network, favouriting is gated
 * by the VIP setting until a fetched status is applied, a pull keeps the local favourite, error
 * reports reach the server, and favourites list newest first.
 */
package com.talretra.electronichouse;

import static com.talretra.electronichouse.AppDriver.settle;
import static com.talretra.electronichouse.AppDriver.waitFor;
import static com.talretra.electronichouse.TransistorKit.adapter;
import static com.talretra.electronichouse.TransistorKit.list;
import static com.talretra.electronichouse.TransistorKit.tap;
import static com.talretra.electronichouse.TransistorKit.models;
import static com.talretra.electronichouse.TransistorKit.stored;
import static com.talretra.electronichouse.TransistorKit.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.talretra.electronichouse.activity.ActivityFavorite;
import com.talretra.electronichouse.activity.ActivityFavoriteTransistor;
import com.talretra.electronichouse.activity.ActivityMain;
import com.talretra.electronichouse.activity.ActivityPreviewImage;
import com.talretra.electronichouse.activity.ActivityTransistorICDetail;
import com.talretra.electronichouse.ads.VipOpenDialog;
import com.talretra.electronichouse.common.AdHelper;
import com.talretra.electronichouse.common.InputDialog;
import com.talretra.electronichouse.database.Transistor;
import com.talretra.electronichouse.net.ElectronicService;
import com.talretra.electronichouse.net.OrderApi;
import com.talretra.electronichouse.net.TransistorDao;
import com.talretra.standin.StandInServer;
import com.xiaotian.net.HttpParam;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/**
 * J16–J18, J9 and the start's part of J40: the transistor detail, its favourite and error report, the favourites list,
 * and the ad/VIP settings the start fetches.
 */
@RunWith(RobolectricTestRunner.class)
public class TransistorDetailTest {
    /**
     * Null when a test does not start one, hence the check before stopping it.
     */
    private StandInServer server;
    /**
     * The application's default preferences, where AdHelper keeps the ad and VIP settings.
     */
    private SharedPreferences preferences;

    @Before
    public void noSettingsYet() {
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // As at a start whose settings request failed: the built-in settings, which ask for VIP.
        AdHelper.applyAdStatus(preferences, null);
        AppDriver.grantInstallPermissions();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Opens the detail for an id and waits up to 10 s for the given number of list rows, then
     * settles briefly so their views are laid out.
     */
    private static ActivityTransistorICDetail open(String id, int rows) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTransistorICDetail.class).putExtra("id", id);
        ActivityTransistorICDetail detail = Robolectric.buildActivity(ActivityTransistorICDetail.class, intent).setup().get();
        waitFor(() -> adapter(detail).getDataCount() == rows, 10000);
        settle(50);
        return detail;
    }

    /**
     * Returns null unless position 0 is laid out, which is why tests scroll back to the top before
     * using it.
     */
    private static View info(ActivityTransistorICDetail detail) {
        return list(detail).findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void detailLoadsAndStoresTheRecordShowsVipCoverPreviewsImageUploadsSharePageAndRefreshesOnPull() throws Exception {
        server = TransistorKit.startServer(0, null);
        ActivityTransistorICDetail detail = open("0000000001", 3);
        TransistorDao dao = new TransistorDao(detail);
        Transistor cached = dao.findById("0000000001");
        // A fetched record is stored marked as fully detailed, with its sync flag 0.
        assertEquals(Arrays.asList(1, 0), Arrays.asList(cached.getHadAllDetail(), cached.getSyncData()));
        assertTrue(Screens.texts(detail).contains("2N3904 NPN通用小信号三极管"));
        // The cover shows because the settings from the setup still ask for VIP.
        assertEquals(View.VISIBLE, info(detail).findViewById(R.id.rl_vip_cover).getVisibility());
        list(detail).scrollToPosition(1);
        settle(50);
        // The second row is scrolled into view before its pin and warning texts can be found.
        assertTrue(Screens.texts(detail).containsAll(Arrays.asList("引脚排列", "焊接前请核对数据手册")));
        list(detail).scrollToPosition(0);
        settle(50);
        // The share page, made from the asset template, is stored on the server.
        File pages = new File(TransistorKit.dataDir, "cweb");
        // Two pages are stored on the server: a recommend page and this record's share page.
        waitFor(() -> pages.list().length == 2, 5000);
        // The share page is the one not named recommend, and it carries the record's title.
        assertTrue(TransistorKit.read(pages.listFiles((dir, name) -> !name.startsWith("recommend"))[0]).contains("晶体管2N3904详情"));

        tap(info(detail).findViewById(R.id.iv));
        // Tapping the info image starts the preview with the record's image path.
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityPreviewImage.class.getName(), preview.getComponent().getClassName());
        assertEquals(Collections.singletonList("img/2n3904.png"), preview.getStringArrayListExtra("images"));

        // Changed on the server, pulled again: shown and stored.
        new ElectronicService().updateTransistor(Arrays.asList(
                new HttpParam("transistorId", "0000000001"), new HttpParam("title", "2N3904 修订版")));
        // The pull must refetch the record, so the new title both shows and replaces the stored
        // copy.
        TransistorKit.pullDown(detail);
        waitFor(() -> "2N3904 修订版".contentEquals(((TextView) info(detail).findViewById(R.id.tv_title)).getText()), 5000);
        assertEquals("2N3904 修订版", dao.findById("0000000001").getTitle());
    }

    @Test
    public void aCachedFullRecordShowsWithoutTheServerAndAnUncachedOneFails() {
        // Points the app at local port 9, so every request in this test fails.
        System.setProperty("electronichouse.server", "http://127.0.0.1:9");
        Transistor t = new Transistor();
        t.setTransistorId("0000000050");
        t.setTitle("离线管");
        // Marking the saved record as full lets the detail show it from the store with a single
        // row.
        t.setHadAllDetail(1);
        new TransistorDao(RuntimeEnvironment.getApplication()).save(t);
        ActivityTransistorICDetail detail = open("0000000050", 1);
        assertTrue(Screens.texts(detail).contains("离线管"));

        ActivityTransistorICDetail missing = Robolectric.buildActivity(ActivityTransistorICDetail.class,
                new Intent(detail, ActivityTransistorICDetail.class).putExtra("id", "0000000051")).setup().get();
        // An id with no stored record needs the network, so the request-failure text appears.
        waitFor(() -> withText(missing, "请求网络失败 请稍后重试") != null, 10000);
    }

    @Test
    public void favouriteAsksForVipWhileTheSettingsSaySoElseToggles() throws Exception {
        // The server's status has vipStatus "0", but the preferences still hold the built-in
        // settings until it is applied.
        server = TransistorKit.startServer(0, "0");
        ActivityTransistorICDetail detail = open("0000000003", 2);
        TextView favorite = detail.findViewById(R.id.tv_collection);
        TransistorDao dao = new TransistorDao(detail);
        tap(favorite);
        // Under the built-in settings favouriting opens the VIP dialog and leaves the stored
        // favourite unset.
        assertTrue(AppDriver.latestDialog() instanceof VipOpenDialog);
        assertNull(dao.findById("0000000003").getFavorite());

        // Fetching and applying the server's status turns the VIP gate off, so the next tap
        // toggles the favourite.
        AdHelper.applyAdStatus(preferences, new OrderApi().fetchAdStatus(detail, null));
        tap(favorite);
        waitFor(() -> "已收藏".contentEquals(favorite.getText()), 5000);
        assertEquals(Integer.valueOf(1), dao.findById("0000000003").getFavorite());
        // a pull brings the server's copy, which keeps this device's favourite
        new ElectronicService().updateTransistor(Arrays.asList(
                new HttpParam("transistorId", "0000000003"), new HttpParam("title", "S8050 修订版")));
        TransistorKit.pullDown(detail);
        waitFor(() -> "S8050 修订版".contentEquals(((TextView) info(detail).findViewById(R.id.tv_title)).getText()), 5000);
        assertEquals("已收藏", favorite.getText().toString());
        // After the pull the stored record is still favourited and fully detailed.
        assertEquals(Arrays.asList(1, 1), Arrays.asList(dao.findById("0000000003").getFavorite(), dao.findById("0000000003").getHadAllDetail()));
        tap(favorite);
        waitFor(() -> "收藏".contentEquals(favorite.getText()), 5000);
        // A second tap stores 0 rather than clearing the field.
        assertEquals(Integer.valueOf(0), dao.findById("0000000003").getFavorite());
    }

    @Test
    public void errorReportGoesToTheServer() throws Exception {
        server = TransistorKit.startServer(0, null);
        ActivityTransistorICDetail detail = open("0000000006", 2);
        tap(withText(detail, "纠错"));
        InputDialog dialog = (InputDialog) AppDriver.latestDialog();
        // Lets the dialog finish opening before its text field is used.
        settle(600);
        ((EditText) dialog.findViewById(R.id.et_content)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Pressing done on an empty text keeps the dialog open.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_content)).setText("引脚应为 E B C");
        tap(dialog.findViewById(R.id.tv_positive));
        // The server writes each report to feedback.txt, so the test polls that file for the typed
        // text.
        waitFor(() -> stored("feedback.txt").contains("引脚应为 E B C"), 5000);
        JSONObject sent = new JSONObject(stored("feedback.txt").trim());
        // The suggest field names the transistor id, separate from the typed text.
        assertEquals("晶体管ID: 0000000006", sent.getString("suggest"));
    }

    @Test
    public void favouritesListShowsTheNewestFavouriteFirstAndOpensItsDetail() throws Exception {
        server = TransistorKit.startServer(0, null);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Waits for the first sync so both ids exist in the local store.
        waitFor(() -> adapter(main).getDataCount() > 0, 20000);
        TransistorDao dao = new TransistorDao(main);
        dao.updateFavorite("0000000001", 1);
        // A short pause gives the second favourite a later time, which fixes the order below.
        settle(20);
        dao.updateFavorite("0000000007", 1);

        main.findViewById(R.id.rl_favorite).performClick();
        ActivityFavorite favorite = AppDriver.next(main, ActivityFavorite.class);
        tap(withText(favorite, "收藏的晶体管"));
        ActivityFavoriteTransistor list = AppDriver.next(favorite, ActivityFavoriteTransistor.class);
        waitFor(() -> adapter(list).getDataCount() == 2, 5000);
        // The later favourite, id 7, is listed first.
        assertEquals(Arrays.asList("TIP41C", "2N3904"), models(adapter(list)));
        tap(list(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_root));
        // This list has no header, so position 0 is the newest favourite.
        assertEquals("0000000007", AppDriver.next(list, ActivityTransistorICDetail.class).getTransistorId());
    }

    @Test
    public void theStartAppliesTheServersVipSettings() throws Exception {
        server = TransistorKit.startServer(0, "0");
        // Before the start runs, the setup's built-in settings still ask for VIP.
        assertTrue(AdHelper.shouldShowVip(preferences));
        AppDriver.launchToMain((name, screen) -> { });
        // The start fetched and applied the server's status, which turns off both the VIP prompt
        // and ads.
        assertFalse(AdHelper.shouldShowVip(preferences));
        assertFalse(AdHelper.isAdEnabled());
    }
}
