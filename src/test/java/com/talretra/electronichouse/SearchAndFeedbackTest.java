/*
 * Drives the transistor search, feedback and IC-detail screens against a local test server that is
 * started fresh for each test. Each test checks what the screens show and what the server
 * received. Screens are opened through open with one string extra. Loading is asynchronous, so
 * results are awaited by polling, and stored reads back the files the server wrote, which shows
 * what the app sent. TransistorKit supplies the server and the list helpers shared with the other
 * tests.
 */
package com.talretra.electronichouse;

import static com.talretra.electronichouse.AppDriver.settle;
import static com.talretra.electronichouse.AppDriver.waitFor;
import static com.talretra.electronichouse.TransistorKit.adapter;
import static com.talretra.electronichouse.TransistorKit.list;
import static com.talretra.electronichouse.TransistorKit.tap;
import static com.talretra.electronichouse.TransistorKit.models;
import static com.talretra.electronichouse.TransistorKit.pass;
import static com.talretra.electronichouse.TransistorKit.stored;
import static com.talretra.electronichouse.TransistorKit.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talretra.electronichouse.activity.ActivityDZAHZDetail;
import com.talretra.electronichouse.activity.ActivityFeedback;
import com.talretra.electronichouse.activity.ActivityFeedbackCommit;
import com.talretra.electronichouse.activity.ActivityTransistorICSearch;
import com.talretra.electronichouse.common.DeviceUtil;
import com.talretra.standin.StandInServer;
import com.sun.net.httpserver.HttpServer;
import com.xiaotian.view.pullrefresh.PullRefreshRecycleView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * J15 server search, J8 feedback and J20 the scraped IC detail, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndFeedbackTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        AppDriver.grantInstallPermissions();
        // The search test's counts, ten rows on the first page and fifteen after paging, come from
        // the data this server is started with.
        server = TransistorKit.startServer(15, null);
    }

    @After
    public void stopServer() {
        // Stopped after every test so that the next test starts its own server.
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> type, String extra, String value) {
        // setup runs create, start and resume, so the screen has already begun loading when open
        // returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(extra, value);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void serverSearchPagesByModelAndAnEmptyResultOffersPrefilledFeedback() {
        ActivityTransistorICSearch search = open(ActivityTransistorICSearch.class, "value", "t0");
        pass(900);
        // For the key t0 the first page holds ten models, with T001 first.
        waitFor(() -> adapter(search).getDataCount() == 10 && "T001".equals(adapter(search).getItemData(0).getModel()), 5000);
        // Scrolling to the tenth row, the last one loaded, asks for the next page; five more rows
        // make fifteen, ending with T015.
        list(search).scrollToPosition(9);
        waitFor(() -> adapter(search).getDataCount() == 15, 5000);
        assertEquals("T015", adapter(search).getItemData(14).getModel());

        ((EditText) search.findViewById(R.id.et_key)).setText("2N39");
        tap(withText(search, "搜索"));
        pass(900);
        // The models are compared as a whole list, so an extra row or a change of order fails the
        // check.
        waitFor(() -> models(adapter(search)).equals(Arrays.asList("2N3904", "2N3906")), 5000);

        ((EditText) search.findViewById(R.id.et_key)).setText("XYZ");
        tap(withText(search, "搜索"));
        pass(900);
        PullRefreshRecycleView pull = search.findViewById(R.id.pull_recycleView);
        // An empty result shows the loading view's empty button, which opens the feedback form
        // with the searched model written in.
        waitFor(() -> pull.getLoadingView().getEmptyBtn().isShown(), 5000);
        pull.getLoadingView().getEmptyBtn().performClick();
        ActivityFeedbackCommit commit = AppDriver.next(search, ActivityFeedbackCommit.class);
        assertEquals("没有找到型号:XYZ晶体管 请尽快收录",
                ((EditText) commit.findViewById(R.id.et_content)).getText().toString());
    }

    @Test
    public void aRefusedNextPageAddsNothing() throws Exception {
        ActivityTransistorICSearch search = open(ActivityTransistorICSearch.class, "value", "t0");
        pass(900);
        waitFor(() -> adapter(search).getDataCount() == 10, 5000);
        // A second server that answers every request with flag false and a message. The test
        // expects the next page request to bring that message as a toast and to add no rows.
        HttpServer refusing = TransistorKit.answerEverything("application/json; charset=utf-8",
                "{\"flag\":false,\"message\":\"服务器维护中\"}");
        try {
            list(search).scrollToPosition(9);
            waitFor(() -> ShadowToast.showedToast("服务器维护中"), 5000);
            // The test keeps waiting after the toast so that a late page would still show up in
            // the count check.
            settle(300);
            assertEquals(10, adapter(search).getDataCount());
        } finally {
            // stop(0) closes the refusing server at once, even when an assertion has failed.
            refusing.stop(0);
        }
    }

    @Test
    public void feedbackCategoryOpensTheFormWhichSendsAndClosesBothScreens() throws Exception {
        ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        withText(feedback, "内容错误").performClick();
        // The intent is peeked rather than taken, so AppDriver.next can still find the form, and
        // it is kept to hand the form's result back to the list at the end.
        Intent started = shadowOf(feedback).peekNextStartedActivityForResult().intent;
        ActivityFeedbackCommit commit = AppDriver.next(feedback, ActivityFeedbackCommit.class);
        EditText content = commit.findViewById(R.id.et_content);
        assertEquals("内容错误", content.getText().toString());
        content.setText("内容错误：S8050 的电流写错了");
        ((EditText) commit.findViewById(R.id.et_contact)).setText("qq 12345");
        commit.findViewById(R.id.btn_submit).performClick();
        waitFor(commit::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(commit).getResultCode());
        // The form's submission reaches the server as one JSON object in feedback.txt.
        JSONObject sent = new JSONObject(stored("feedback.txt").trim());
        assertEquals("内容错误：S8050 的电流写错了", sent.getString("suggest"));
        assertEquals("qq 12345", sent.getString("connection"));
        // The device info runs to its last entry, and names the phone's own numbers only with READ_PHONE_STATE.
        assertTrue(sent.getString("phoneInfo").endsWith(",Roaming:N"));
        assertFalse(sent.getString("phoneInfo").contains("Soft:"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // getDeviceInfo is called again after the grant to show that, once READ_PHONE_STATE is
        // held, the same builder adds the phone's own numbers starting with Soft.
        assertTrue(DeviceUtil.getDeviceInfo(commit).contains(",Soft:"));

        assertFalse(feedback.isFinishing());
        // The category list closes only when the form's RESULT_OK is delivered back to it.
        shadowOf(feedback).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void scrapedIcDetailShowsRowsWithImagesSendsThemAndLinksSimilarModels() throws Exception {
        ActivityDZAHZDetail detail = open(ActivityDZAHZDetail.class, "id", "NE555");
        ViewGroup rows = detail.findViewById(R.id.llContainer);
        // The detail screen is built from five scraped rows: the first shows a name with its
        // value, and the fifth carries two images.
        waitFor(() -> rows.getChildCount() == 5, 5000);
        assertTrue(Screens.texts(rows.getChildAt(0)).containsAll(Arrays.asList("电源电压", "4.5V~16V")));
        assertEquals(2, ((ViewGroup) rows.getChildAt(4).findViewById(R.id.ll_img)).getChildCount());

        // The rows went to the server, and the share page was stored.
        waitFor(() -> !stored("icdetail/NE555.json").isEmpty() && !stored("cweb/NE555.html").isEmpty(), 5000);
        // Each row's images are sent as a JSON string inside the row, and their addresses are
        // absolute, built on the server's base URL.
        JSONArray sent = new JSONObject(stored("icdetail/NE555.json")).getJSONArray("data");
        assertEquals(5, sent.length());
        JSONArray images = new JSONArray(sent.getJSONObject(4).getString("img"));
        assertEquals(server.baseUrl() + "/jingtiguan/ic/sop8.png", images.getString(1));
        assertTrue(stored("cweb/NE555.html").contains("引脚排列"));

        TextView similar = detail.findViewById(R.id.tvRecommend);
        assertEquals("NE556", similar.getText().toString());
        settle(600);
        ((Spanned) similar.getText()).getSpans(0, similar.length(), ClickableSpan.class)[0].onClick(similar);
        assertEquals("NE556", AppDriver.next(detail, ActivityDZAHZDetail.class).getDetailId());
    }
}
