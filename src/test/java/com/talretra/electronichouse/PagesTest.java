package com.talretra.electronichouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.talretra.electronichouse.activity.ActivityCommunity;
import com.talretra.electronichouse.activity.ActivityMain;
import com.talretra.electronichouse.activity.ActivityNote;
import com.talretra.electronichouse.activity.HtmlActivity;
import com.talretra.electronichouse.activity.HtmlActivityVip;
import com.talretra.electronichouse.net.CacheStorage;
import com.talretra.standin.StandInServer;
import com.xiaotian.util.UtilSecurity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.nio.charset.StandardCharsets;

/** J4 pages (HtmlActivity), J10 notes and J11 community, each opened from the main screen's side pane. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private StandInServer server;
    private ActivityMain main;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        AppDriver.grantInstallPermissions();
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            // The whole body is read and decoded as UTF-8 before it is compared with the asset
            // text.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private HtmlActivity openRow(int row) {
        // Clicks a side-pane row by id and builds the HtmlActivity it started; fails if some other
        // screen was started.
        main.findViewById(row).performClick();
        return AppDriver.next(main, HtmlActivity.class);
    }

    @Test
    public void agreementAndPrivacyRowsShowTheirAssetPages() throws Exception {
        String[] assets = {"network.html", "privacy.html"};
        int[] rows = {R.id.rl_protocol, R.id.rl_private};
        for (int i = 0; i < rows.length; i++) {
            HtmlActivity page = openRow(rows[i]);
            WebView webView = page.findViewById(R.id.webView);
            String content = CacheStorage.readAsset(page.getAssets(), assets[i]);
            // Requiring over 100 characters keeps the equality below from passing on an empty
            // asset.
            assertTrue(content.length() > 100);
            assertEquals(content, shadowOf(webView).getLastLoadDataWithBaseURL().data);
            // file pages may not reach other origins, and a secure page may not run plain-HTTP parts
            assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
            // the page shown is also kept on the server under a name made of its digest
            String stored = server.baseUrl() + "/cweb/" + CacheStorage.pickChars(UtilSecurity.getMD5(content)) + ".html";
            // The page is stored in the background, so the fetch is retried until it returns the
            // same text or ten seconds pass; any error counts as not stored yet.
            AppDriver.waitFor(() -> {
                try {
                    return content.equals(get(stored));
                } catch (Exception e) {
                    return false;
                }
            }, 10000);
        }
    }

    @Test
    public void inlineMarkupIsShownWithItsSpaces() {
        String html = "<p>NPN 三极管 2N3904</p>";
        for (Class<? extends Activity> type : Arrays.asList(HtmlActivity.class, HtmlActivityVip.class)) {
            Activity page = Robolectric.buildActivity(type, new Intent(main, type).putExtra("html", html)).setup().get();
            // The test decodes the loaded data before comparing, so the spaces in the markup must
            // come through unchanged.
            assertEquals(html, Uri.decode(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadData().data));
        }
    }

    @Test
    public void anAddressLoadsAndBackGoesBackInThePageFirst() {
        String url = server.baseUrl() + "/cweb/recommend.html";
        HtmlActivity.openUrl(main, url);
        HtmlActivity page = AppDriver.next(main, HtmlActivity.class);
        WebView webView = page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The shadow WebView loads nothing, so the title callback is fired by hand; the screen's
        // title text must follow it.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "推荐");
        AppDriver.settle(50);
        assertEquals("推荐", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        shadowOf(webView).pushEntryToHistory(url); // the page, then a link the user followed
        shadowOf(webView).pushEntryToHistory(url + "#next");
        // With a history entry behind the current one, back goes back once inside the page and
        // keeps the activity; the next back finishes the activity.
        page.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void fullScreenVideoCoversTheWindowAndGivesItBack() {
        HtmlActivity page = openRow(R.id.rl_protocol);
        WebView webView = page.findViewById(R.id.webView);
        ViewGroup decor = (ViewGroup) page.getWindow().getDecorView();
        // The decor's child count before the video, used to check that one view is added and later
        // removed.
        int children = decor.getChildCount();
        boolean[] hidden = {false};
        View video = new View(page);

        // The callback records that the page was told its custom view has gone.
        shadowOf(webView).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(children + 1, decor.getChildCount());
        // The video sits in a container that is added directly to the decor view.
        assertTrue(((View) video.getParent()).getParent() == decor);
        // FLAG_FULLSCREEN must be set while the video shows and cleared once it is hidden.
        assertNotEquals(0, page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        shadowOf(webView).getWebChromeClient().onHideCustomView();
        assertEquals(children, decor.getChildCount());
        assertTrue(hidden[0]);
        assertEquals(0, page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void notesToolbarBackFinishes() {
        main.findViewById(R.id.rl_note).performClick();
        ActivityNote note = AppDriver.next(main, ActivityNote.class);
        Toolbar toolbar = note.findViewById(R.id.toolbar);
        assertEquals("使用须知", toolbar.getTitle().toString());
        // The navigation button is the toolbar's ImageButton child, and clicking it must finish
        // the note screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(note.isFinishing());
    }

    @Test
    public void communityRowOpensTheCommunityPage() {
        main.findViewById(R.id.rl_bbs).performClick();
        ActivityCommunity community = AppDriver.next(main, ActivityCommunity.class);
        assertFalse(community.isFinishing());
    }
}
