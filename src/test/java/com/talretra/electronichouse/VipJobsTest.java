/*
 * Drives the VIP, sharing, about, support-page and background-job screens from their starts under
 * Robolectric with native graphics. They run against a StandInServer whose settings can turn every
 * ad network on. VIP and ad state lives in the default SharedPreferences, under AppPreferences
 * keys such as closeAdOrder and closeAdOrderId, and in AdHelper's statics. setUp therefore resets
 * AdHelper from the preferences, and tearDown restores PayOrder.AMOUNT and stops any server kept
 * in the server field. Timed behavior such as the splash, the support page's timeout and the
 * browse reward is advanced with idle on the paused main looper, not waited out in real time.
 */
package com.talretra.electronichouse;

import static com.talretra.electronichouse.AppDriver.latestDialog;
import static com.talretra.electronichouse.AppDriver.next;
import static com.talretra.electronichouse.AppDriver.settle;
import static com.talretra.electronichouse.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talretra.electronichouse.activity.ActivityAD;
import com.talretra.electronichouse.activity.ActivityAbout;
import com.talretra.electronichouse.activity.ActivityAccess;
import com.talretra.electronichouse.activity.ActivityFeedback;
import com.talretra.electronichouse.activity.ActivityMain;
import com.talretra.electronichouse.activity.ActivityTransistorICDetail;
import com.talretra.electronichouse.activity.HtmlActivity;
import com.talretra.electronichouse.activity.HtmlActivityVip;
import com.talretra.electronichouse.ads.VipOpenDialog;
import com.talretra.electronichouse.common.AdHelper;
import com.talretra.electronichouse.common.AppJobService;
import com.talretra.electronichouse.common.AppPreferences;
import com.talretra.electronichouse.entity.PayOrder;
import com.talretra.electronichouse.net.PaymentApi;
import com.talretra.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The VIP, sharing, about, support and background jobs (J3, J5–J7, J19, J37, J39–J41), each from its start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VipJobsTest {

    /** The server's ad settings with every network on (first day included) and the browse-for-VIP page. */
    static final String ADS_ON = "{\"id\":1,\"gdtStatus\":\"1\",\"gdtweight\":\"100\",\"admobStatus\":\"1\","
            + "\"admobWeight\":\"100\",\"ttStatus\":\"1\",\"ttWeight\":\"100\",\"tdStatus\":\"1\",\"vipStatus\":\"1\","
            + "\"recommendApp\":\"\",\"recommendUrl\":[{\"url\":\"cweb/recommend.html\",\"status\":2,\"summation\":100}]}";
    /**
     * One hour in milliseconds, 3,600,000. The 60L makes it a long, so sums such as now - 25 *
     * HOUR stay in long arithmetic.
     */
    static final long HOUR = 60L * 60 * 1000;

    /**
     * PayOrder.AMOUNT is a mutable static. Its array is captured at construction so tearDown can
     * put it back if a test replaced it.
     */
    private final String[] amounts = PayOrder.AMOUNT;
    /**
     * Set only by tests that need a server. tearDown stops it, so those tests need no finally of
     * their own.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        // Called before every test.
        AppDriver.grantInstallPermissions();
        // AdHelper keeps its state in statics, which outlive one test here: start each as a fresh process does.
        AdHelper.applyAdStatus(prefs(), null);
    }

    @After
    public void tearDown() {
        // Runs even when the test failed, since it is @After.
        PayOrder.AMOUNT = amounts;
        if (server != null) {
            server.stop();
        }
    }

    // ------------------------------------------------------------------ the jobs

    /** J3: the VIP label follows the stored order; the close-ad rows show only while ads are on. */
    @Test
    public void sidePaneVipLabel() throws Exception {
        server = AppDriver.startServer();
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = controller.get();
        TextView vip = main.findViewById(R.id.tvVip);
        // Not visible allows both GONE and INVISIBLE.
        assertNotEquals(View.VISIBLE, vip.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_close_ad).getVisibility());

        // Read once, so every order below is dated from the same instant.
        long now = System.currentTimeMillis();
        // The test expects an order at 8.00 made an hour ago to be still running, and one at 0.80
        // made 25 hours ago to have lapsed.
        PayOrder running = order(1, "8.00", now - HOUR);
        AppPreferences.closeAdOrder.putPreference(prefs(), running);
        // pause and resume make the screen read the stored order again in onResume; settle lets
        // that take effect.
        controller.pause().resume();
        settle(50);
        assertEquals(View.VISIBLE, vip.getVisibility());
        // %1$tY takes the deadline in millis as a year, and each %< reuses that same argument for
        // month, day, hour and minute.
        assertEquals(String.format("会员期限: %1$tY年%<tm月%<td日 %<tH:%<tM", running.getDeadline()), vip.getText().toString());

        PayOrder expired = order(1, "0.80", now - 25 * HOUR);
        AppPreferences.closeAdOrder.putPreference(prefs(), expired);
        controller.pause().resume();
        settle(50);
        assertEquals(String.format("会员已过期: %1$tY年%<tm月%<td日 %<tH:%<tM", expired.getDeadline()), vip.getText().toString());

        // A day after install with a network the app turns ads on at start: the side pane then offers VIP.
        AppPreferences.closeAdOrder.putDefault(prefs());
        // Installed 25 hours ago: past the one-day mark.
        AppPreferences.installedTime.putPreference(prefs(), now - 25 * HOUR);
        // Turning ads on also needs an active connection.
        networkUp();
        // The decision is made as at an app start. The activity built afterwards only reads its
        // result.
        AdHelper.enableAdIfDue(RuntimeEnvironment.getApplication());
        ActivityMain withAds = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals(View.VISIBLE, withAds.findViewById(R.id.rl_close_ad).getVisibility());
        // With ads on and no order, the VIP label stays hidden.
        assertNotEquals(View.VISIBLE, withAds.findViewById(R.id.tvVip).getVisibility());
    }

    /** J5: rl_share opens the system chooser with the share text. */
    @Test
    public void shareTheApp() throws Exception {
        server = AppDriver.startServer();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.rl_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("我发现一个免费查电阻、电容、电感、IC的App[电子家]"));
    }

    /** J6: the about page: version, VIP state, feedback, rating (market, else web), ICP page, support page. */
    @Test
    public void aboutPage() throws Exception {
        server = AppDriver.startServer();
        // An order at 5.00 made now.
        PayOrder paid = order(1, "5.00", System.currentTimeMillis());
        AppPreferences.closeAdOrder.putPreference(prefs(), paid);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.rl_about).performClick();
        ActivityAbout about = next(main, ActivityAbout.class);

        // The version line shows the app's version name.
        assertEquals("版本号 v3.1.1", text(about, R.id.id_version));
        // The about page's deadline includes seconds, unlike the side pane's.
        assertEquals(String.format("会员有效期限至: %1$tY年%<tm月%<td日 %<tH:%<tM:%<tS", paid.getDeadline()), text(about, R.id.tvVip));

        // Each click waits 600 ms first, since taps less than 500 ms apart are dropped.
        settle(600);
        withText(about, "意见反馈").performClick();
        assertEquals(ActivityFeedback.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        settle(600);
        withText(about, "给个好评").performClick();
        // With no market handler installed, the web store page opens.
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.talretra.electronichouse"),
                shadowOf(about).getNextStartedActivity().getData());
        // With a market app installed the market page opens instead.
        ComponentName market = new ComponentName("com.example.market", "com.example.market.Details");
        // A VIEW filter with DEFAULT and the market scheme on a registered activity lets the app's
        // lookup find a market handler.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(about.getPackageManager()).addActivityIfNotPresent(market);
        shadowOf(about.getPackageManager()).addIntentFilterForActivity(market, filter);
        settle(600);
        withText(about, "给个好评").performClick();
        assertEquals(Uri.parse("market://details?id=com.talretra.electronichouse"), shadowOf(about).getNextStartedActivity().getData());

        // The registration link opens HtmlActivity with the address in the url extra.
        about.findViewById(R.id.tv_tcp).performClick();
        Intent icp = shadowOf(about).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), icp.getComponent().getClassName());
        assertEquals("https://beian.miit.gov.cn", icp.getStringExtra("url"));

        // true means the long click was handled. It starts the support page, which next() then
        // takes.
        assertTrue(about.findViewById(R.id.help_support).performLongClick());
        next(about, ActivityAD.class);
    }

    /** J7: the support page fills its ten slots through the ad facade, closes by its button or after 2 minutes. */
    @Test
    public void supportPage() {
        // Built without a server: the slots must not depend on one.
        ActivityAD page = Robolectric.buildActivity(ActivityAD.class).setup().get();
        // 16 s on the looper clock lets every slot's loader run.
        idle(Duration.ofSeconds(16));
        int[] slots = {R.id.fl_0, R.id.fl_1, R.id.fl_2, R.id.fl_3, R.id.fl_4, R.id.fl_5, R.id.fl_6, R.id.fl_7, R.id.fl_8,
                R.id.fl_9};
        for (int i = 0; i < slots.length; i++) {
            ViewGroup slot = page.findViewById(slots[i]);
            // the banner slot holds the banner's view, the others are claimed by the feed loader; the stand-ins have no ad
            assertTrue("slot " + i, i == 0 ? slot.getChildCount() > 0 : slot.getTag(R.id.fl_express_ad) != null);
            // No ad arrives, so every slot stays hidden.
            assertNotEquals("slot " + i, View.VISIBLE, slot.getVisibility());
        }
        // 16 + 103 = 119 s: the page is still open just before two minutes.
        idle(Duration.ofSeconds(103));
        assertFalse(page.isFinishing());
        // 2 s more makes 121 s, past the two-minute mark.
        idle(Duration.ofSeconds(2));
        // The finish may come from a posted message, so it is polled.
        waitFor(page::isFinishing, 10000);

        ActivityAD closed = Robolectric.buildActivity(ActivityAD.class).setup().get();
        // Found by its declared onClick handler name, since the close button is matched by its
        // handler rather than by its text.
        withOnClick(closed, "onClickFinish").performClick();
        assertTrue(closed.isFinishing());
    }

    /** J19: the detail is shared as a PNG through the app's FileProvider, after its rows have been laid out. */
    @Test
    @Config(qualifiers = "w411dp-h900dp")
    public void shareDetailAsImage() throws Exception {
        server = AppDriver.startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTransistorICDetail.class).putExtra("id", "0000000001");
        ActivityTransistorICDetail detail = Robolectric.buildActivity(ActivityTransistorICDetail.class, intent).setup().get();
        // Idles 20 ms per poll so layout and adapter work runs, and stops once the info view
        // exists.
        waitFor(() -> {
            idle(Duration.ofMillis(20));
            return detail.getAdapter().getItemView() != null;
        }, 10000);
        settle(600);
        // the tall screen shows the first row at once: creating its holder must leave the shared info view alone
        assertNotNull(detail.findViewById(R.id.tv_description));
        withOnClick(detail, "onClickShare").performClick();

        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.talretra.electronichouse.fileprovider", uri.getAuthority());
        // (left open: closing a provider's stream needs java.io opened to Robolectric on this JDK)
        byte[] png = detail.getContentResolver().openInputStream(uri).readAllBytes();
        // A PNG starts with one non-ASCII byte and then the ASCII letters PNG, so bytes 1 to 3 are
        // read.
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
        // the picture is the detail's info view as laid out
        View info = detail.getAdapter().getItemView();
        assertTrue(info.getMeasuredHeight() > 1);
        // The decoded height equals the measured height, so the picture is the view at its
        // laid-out size.
        assertEquals(info.getMeasuredHeight(), BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());
    }

    /** J37: the plans, an order on the server, the Alipay stand-in answers unpaid, the failure shows, no VIP. */
    @Test
    public void buyVipEndsUnpaid() throws Exception {
        // Ads on, so the close-ad row is offered.
        server = startServer(true);
        ActivityMain main = mainWithServerSettings().get();
        main.findViewById(R.id.rl_close_ad).performClick();
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof VipOpenDialog);
        Spinner plans = dialog.findViewById(R.id.acs_day);
        // Three plans, with the ten-day plan selected by default.
        assertEquals(3, plans.getCount());
        assertEquals("10天会员", plans.getSelectedItem());
        // Lets the price text update for the selected plan.
        idle(Duration.ofMillis(50));
        assertTrue(((TextView) dialog.findViewById(R.id.tv_desc)).getText().toString().startsWith("需支付: ¥ 3.00"));
        // 「去 [icon] 支付」 stays readable: the icon is no taller than the button's text line
        TextView pay = dialog.findViewById(R.id.tv_positive);
        ImageSpan icon = ((Spanned) pay.getText()).getSpans(0, pay.length(), ImageSpan.class)[0];
        // The icon's bounds are no taller than one text line of the button.
        assertTrue(icon.getDrawable().getBounds().height() <= pay.getLineHeight());

        pay.performClick();
        // The payment comes back unpaid and shows the failure toast.
        waitFor(() -> "支付失败 请重新支付".equals(ShadowToast.getTextOfLatestToast()), 10000);

        // The order id the pay flow stored before starting payment.
        String orderId = AppPreferences.closeAdOrderId.getPreference(prefs());
        // The server recorded the order at 3.00, type app, status 0 (unpaid).
        JSONObject order = new PaymentApi().queryPayStatus(orderId).data;
        assertEquals("3.00", order.getString("amount"));
        assertEquals("app", order.getString("typeName"));
        assertEquals(0, order.getInt("status"));
        // Four more seconds cover any delayed recheck. There is still no VIP and no stored order,
        // and ads stay on.
        idle(Duration.ofSeconds(4));
        assertFalse(AdHelper.isPaid(prefs()));
        assertNull(AppPreferences.closeAdOrder.getPreference(prefs()));
        assertTrue(AdHelper.isAdEnabled());
    }

    /** J39: browsing the offered page for 60 s grants the local one-hour VIP, and the side pane shows it. */
    @Test
    public void browseForVip() throws Exception {
        server = startServer(true);
        ActivityController<ActivityMain> controller = mainWithServerSettings();
        ActivityMain main = controller.get();
        View visit = main.findViewById(R.id.rl_close_ad_visit);
        // Shown because ADS_ON offers a recommend page with ads on.
        assertEquals(View.VISIBLE, visit.getVisibility());
        visit.performClick();
        HtmlActivityVip page = next(main, HtmlActivityVip.class);
        // The main screen goes to the background while the page is in front; it is resumed at the
        // end to read the new order.
        controller.pause();
        WebView web = page.findViewById(R.id.webView);
        // The relative cweb path is resolved against the server's base URL.
        assertEquals(server.baseUrl() + "/cweb/recommend.html", shadowOf(web).getLastLoadedUrl());
        // The title callback is fired by hand, since the shadow WebView loads nothing.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "推荐");

        // Not yet at 59 s but granted by 61 s: the reward lands at the 60-second mark.
        idle(Duration.ofSeconds(59));
        assertFalse(AdHelper.isPaid(prefs()));
        idle(Duration.ofSeconds(2));
        assertTrue(AdHelper.isPaid(prefs()));
        PayOrder reward = AppPreferences.closeAdOrder.getPreference(prefs());
        assertEquals("0.01", reward.getAmount());
        // The reward costs 0.01, lasts exactly one hour, and turns ads off.
        assertEquals(HOUR, reward.getDeadline() - reward.getCreateTime());
        assertFalse(AdHelper.isAdEnabled());

        page.finish();
        controller.resume();
        // After resume, the side pane reads the reward order.
        settle(50);
        assertEquals(String.format("会员期限: %1$tY年%<tm月%<td日 %<tH:%<tM", reward.getDeadline()),
                text(main, R.id.tvVip));
    }

    /** J40: the server turns ads on, the splash still reaches the main screen, slots stay hidden; a paid order turns them off. */
    @Test
    public void adsOnAndOff() throws Exception {
        server = startServer(true);
        // First run: the policy dialog is accepted before the splash goes on.
        ActivityMain main = launch(true);
        assertTrue(AdHelper.isAdEnabled());
        main.findViewById(R.id.rl_about).performClick();
        ActivityAbout about = next(main, ActivityAbout.class);
        // 300 ms lets the banner and feed slots claim their views.
        idle(Duration.ofMillis(300));
        ViewGroup banner = about.findViewById(R.id.flb0);
        ViewGroup feed = about.findViewById(R.id.fl0);
        assertTrue(banner.getChildCount() > 0);
        assertNotNull(feed.getTag(R.id.fl_express_ad));
        assertNotEquals(View.VISIBLE, banner.getVisibility());
        assertNotEquals(View.VISIBLE, feed.getVisibility());
        // The popup ad view is found by its popupAd tag under the page's content.
        assertNotEquals(View.VISIBLE, about.findViewById(android.R.id.content).findViewWithTag("popupAd").getVisibility());

        // An order the pay screen made is paid on the server (the test's own call); the next start learns it.
        Context app = RuntimeEnvironment.getApplication();
        // Creates an order with the first plan's subject and amount, as the pay screen would.
        JSONObject order = new PaymentApi().createOrder(app, "app", PayOrder.SUBJECT[0], PayOrder.AMOUNT[0], "test").data;
        AppPreferences.closeAdOrderId.putPreference(prefs(), order.getString("orderId"));
        // markPaid returns true only for an order the server knows.
        assertTrue(server.markPaid(order.getString("orderId")));
        // The second start shows no policy dialog. It queries the stored order id, learns it is
        // paid and turns ads off.
        ActivityMain paidMain = launch(false);
        assertFalse(AdHelper.isAdEnabled());
        assertTrue(AdHelper.isPaid(prefs()));
        assertEquals(View.GONE, paidMain.findViewById(R.id.rl_close_ad).getVisibility());
        assertTrue(text(paidMain, R.id.tvVip).startsWith("会员期限: "));
    }

    /** J41: the application schedules its job at start, and the job service runs it. */
    @Test
    public void backgroundJob() {
        Application app = RuntimeEnvironment.getApplication();
        // Job 1 is scheduled in the application's onCreate, which Robolectric has run before the
        // test body.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertNotNull(job);
        assertEquals(AppJobService.class.getName(), job.getService().getClassName());
        // The job may run 1000 ms after scheduling at the earliest.
        assertEquals(1000, job.getMinLatencyMillis());
        AppJobService service = Robolectric.buildService(AppJobService.class).create().get();
        // false means no work is left running; null parameters are accepted.
        assertFalse(service.onStartJob(null));
    }

    // ------------------------------------------------------------------ helpers

    static SharedPreferences prefs() {
        // The same preferences file the tests hand to AppPreferences and AdHelper.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The stand-in server; with adsOn its ad settings turn every network on. */
    static StandInServer startServer(boolean adsOn) throws Exception {
        // Without adsOn, the server's bundled settings apply.
        if (!adsOn) {
            return AppDriver.startServer();
        }
        File dir = Files.createTempDirectory("standin").toFile();
        // ADS_ON replaces settings.json wholesale; nothing else is copied into the directory.
        Files.write(new File(dir, "settings.json").toPath(), ADS_ON.getBytes(StandardCharsets.UTF_8));
        StandInServer standIn = StandInServer.start(0, dir);
        // Redirects the app as TransistorKit does; the field server lets tearDown stop it.
        System.setProperty("electronichouse.server", standIn.baseUrl());
        return standIn;
    }

    /** The main screen after the start has fetched and applied the server's ad settings, as ActivityAccess does. */
    static ActivityController<ActivityMain> mainWithServerSettings() {
        Context app = RuntimeEnvironment.getApplication();
        // The ad status is fetched synchronously on the test thread with the stored order id, and
        // applied before the activity exists, so its first layout already reflects it.
        AdHelper.applyAdStatus(prefs(), new com.talretra.electronichouse.net.OrderApi().fetchAdStatus(app,
                AppPreferences.closeAdOrderId.getPreference(prefs())));
        return Robolectric.buildActivity(ActivityMain.class).setup();
    }

    /** The launcher's start of ActivityAccess up to ActivityMain; on the first run the user agrees to the policy. */
    static ActivityMain launch(boolean firstRun) {
        // setup() runs the splash through resume.
        ActivityAccess access = Robolectric.buildActivity(ActivityAccess.class).setup().get();
        if (firstRun) {
            // On first run the policy dialog appears asynchronously, so it is polled for.
            waitFor(() -> latestDialog() != null && latestDialog().isShowing(), 10000);
            latestDialog().findViewById(R.id.tv_positive).performClick();
        }
        // the splash step waits on the looper's clock
        waitFor(() -> {
            idle(Duration.ofMillis(50));
            // peek does not consume the started intent, so next() can still take it.
            return shadowOf(access).peekNextStartedActivity() != null;
        }, 10000);
        return next(access, ActivityMain.class);
    }

    static PayOrder order(int status, String amount, long createTime) {
        PayOrder order = new PayOrder();
        // The id is derived from createTime, so orders made at different times differ.
        order.setOrderId("test" + createTime);
        order.setSubject("[电子家]APP会员服务");
        order.setAmount(amount);
        order.setStatus(status);
        order.setCreateTime(createTime);
        return order;
    }

    static void networkUp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active connected Wi-Fi network, available, so connectivity checks pass.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper's clock forward. */
    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static View withText(Activity activity, String text) {
        // Exact match on the text as a string. Unlike TransistorKit.withText, visibility is not
        // checked.
        return find(activity.getWindow().getDecorView(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** The view whose android:onClick names the handler. */
    static View withOnClick(Activity activity, String handler) {
        return find(activity.getWindow().getDecorView(), v -> {
            View.OnClickListener listener = shadowOf(v).getOnClickListener();
            // android:onClick in a layout installs a platform DeclaredOnClickListener whose
            // private mMethodName holds the handler name, so it is read by reflection.
            return listener != null && listener.getClass().getName().contains("DeclaredOnClickListener")
                    && handler.equals(org.robolectric.util.ReflectionHelpers.getField(listener, "mMethodName"));
        });
    }

    static View find(View view, java.util.function.Predicate<View> test) {
        // Pre-order: a group that matches wins over its children, and the first match in child
        // order is returned.
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
