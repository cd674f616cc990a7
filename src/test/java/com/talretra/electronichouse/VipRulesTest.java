/*
 * Robolectric tests that pin down AdHelper's ad and VIP rules against stored preferences: the term
 * each order amount buys, when a stored order counts as paid, when the VIP offer shows, the
 * per-screen daily gate, how a server ADStatus switches ads, the start a day after install, and
 * the banner fallback. Orders and preferences come from VipJobsTest's order and prefs helpers, and
 * the status helper at the end builds server answers. AdHelper.isAdEnabled takes no argument, so
 * ad state lasts beyond a single call. Each test rebuilds that state through applyAdStatus, and
 * within a test the order of calls decides the outcome.
 */
package com.talretra.electronichouse;

import static com.talretra.electronichouse.VipJobsTest.HOUR;
import static com.talretra.electronichouse.VipJobsTest.order;
import static com.talretra.electronichouse.VipJobsTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.FrameLayout;

import com.talretra.electronichouse.activity.ActivityCommunity;
import com.talretra.electronichouse.activity.ActivityNote;
import com.talretra.electronichouse.ads.BannerAd;
import com.talretra.electronichouse.common.AdHelper;
import com.talretra.electronichouse.common.AppPreferences;
import com.talretra.electronichouse.entity.ADStatus;
import com.talretra.electronichouse.entity.PayOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the VIP and ad jobs rest on: order terms, the paid check, the VIP offer, the daily-use gate and the ad switches.
 */
@RunWith(RobolectricTestRunner.class)
public class VipRulesTest {

    /**
     * One day in the same unit as HOUR, used both as an order term and as an install age.
     */
    static final long DAY = 24 * HOUR;

    @Before
    public void setUp() {
        // A null answer resets the switches before every test, so one test's applyAdStatus cannot
        // carry into the next; serverAdSettings shows that null leaves ads off.
        AdHelper.applyAdStatus(prefs(), null);
    }

    /**
     * The term comes from the exact amount string and is added to the time passed to order: "3.00"
     * at t gives t + 7 * DAY. Another form of the same number, an amount with no term, a null
     * status or a null subject gives -1.
     */
    @Test
    public void deadlineByAmount() {
        long t = 1600000000000L;
        String[] amounts = {"0.01", "0.18", "0.80", "3.00", "5.00", "8.00"};
        long[] terms = {HOUR, DAY, DAY, 7 * DAY, 10 * DAY, 30 * DAY};
        for (int i = 0; i < amounts.length; i++) {
            assertEquals(amounts[i], t + terms[i], (long) order(1, amounts[i], t).getDeadline());
        }
        for (String other : new String[]{"8.0", "8", "1.00"}) {
            assertEquals(other, -1L, (long) order(1, other, t).getDeadline());
        }
        PayOrder noStatus = order(1, "8.00", t);
        noStatus.setStatus(null);
        assertEquals(-1L, (long) noStatus.getDeadline());
        PayOrder noSubject = order(1, "8.00", t);
        noSubject.setSubject(null);
        assertEquals(-1L, (long) noSubject.getDeadline());
    }

    /** VIP only for a stored paid order whose term still runs. */
    @Test
    public void paidOnlyWhilePaidOrderRuns() {
        SharedPreferences prefs = prefs();
        long now = System.currentTimeMillis();
        assertFalse(AdHelper.isPaid(prefs));
        // Status 0 never counts, even for an amount that has a term.
        assertPaid(false, order(0, "8.00", now));
        assertPaid(true, order(1, "8.00", now));
        // "0.80" buys one DAY. Made DAY - HOUR ago, it has an hour left; made DAY + HOUR ago, it
        // ran out an hour since.
        assertPaid(true, order(1, "0.80", now - DAY + HOUR));
        assertPaid(false, order(1, "0.80", now - DAY - HOUR));
        // "1.00" has no term (deadline -1), so it is never paid.
        assertPaid(false, order(1, "1.00", now));
    }

    /**
     * Each call overwrites the stored order, so the cases above stand alone; the message names the
     * failing amount and status.
     */
    private static void assertPaid(boolean paid, PayOrder order) {
        AppPreferences.closeAdOrder.putPreference(prefs(), order);
        assertEquals(order.getAmount() + "/" + order.getStatus(), paid, AdHelper.isPaid(prefs()));
    }

    /** The VIP offer shows with ads off, no VIP and the server's (or the fallback's) vipStatus "1". */
    @Test
    public void vipOffer() {
        SharedPreferences prefs = prefs();
        // Right after setUp's null status the offer shows.
        assertTrue(AdHelper.shouldShowVip(prefs));
        AdHelper.applyAdStatus(prefs, status("0", "0", "0"));
        assertFalse(AdHelper.shouldShowVip(prefs));
        // With ads on, the offer stays hidden even though vipStatus is "1".
        AdHelper.applyAdStatus(prefs, status("1", "1", "1"));
        assertTrue(AdHelper.isAdEnabled());
        assertFalse(AdHelper.shouldShowVip(prefs));
        AdHelper.applyAdStatus(prefs, null);
        // "0.01" buys an hour, so this order made now still runs and the user is already VIP.
        AppPreferences.closeAdOrder.putPreference(prefs, order(1, "0.01", System.currentTimeMillis()));
        assertFalse(AdHelper.shouldShowVip(prefs));
    }

    /** The gate holds from the n-th use of a screen a day, counted per screen class. */
    @Test
    public void dailyLimit() {
        ActivityNote note = Robolectric.buildActivity(ActivityNote.class).setup().get();
        ActivityCommunity community = Robolectric.buildActivity(ActivityCommunity.class).setup().get();
        // Each call counts one use: uses 1 to 4 pass (false), and the 5th and 6th are held (true).
        for (int use = 1; use <= 6; use++) {
            assertEquals("use " + use, use >= 5, AdHelper.checkDailyLimit(note, 5));
        }
        // The community screen has its own count, so its first use passes although the note screen
        // is at six.
        assertFalse(AdHelper.checkDailyLimit(community, 5));
    }

    /** The server's switches: the first day follows tdStatus, later days the network flags; a paid order wins. */
    @Test
    public void serverAdSettings() {
        SharedPreferences prefs = prefs();
        long now = System.currentTimeMillis();
        // An hour since install is the first day, where only tdStatus counts: networks on but
        // tdStatus "0" gives no ads, and the reverse gives ads.
        AppPreferences.installedTime.putPreference(prefs, now - HOUR);
        AdHelper.applyAdStatus(prefs, status("1", "0", "1"));
        assertFalse(AdHelper.isAdEnabled());
        AdHelper.applyAdStatus(prefs, status("0", "1", "1"));
        assertTrue(AdHelper.isAdEnabled());

        // Two days after install the network flags decide, and tdStatus no longer matters.
        AppPreferences.installedTime.putPreference(prefs, now - 2 * DAY);
        AdHelper.applyAdStatus(prefs, status("1", "0", "1"));
        assertTrue(AdHelper.isAdEnabled());
        AdHelper.applyAdStatus(prefs, status("0", "1", "1"));
        assertFalse(AdHelper.isAdEnabled());

        // An order the server reports unpaid is not kept; a paid one is, and turns ads off.
        AppPreferences.closeAdOrderId.putPreference(prefs, "o1");
        ADStatus unpaid = status("1", "0", "1");
        // The order reaches applyAdStatus as the string PayOrder.Map makes of it.
        unpaid.adOrder = new PayOrder.Map().formatValue(order(0, "5.00", now));
        AdHelper.applyAdStatus(prefs, unpaid);
        // Network flags are on and there is no paid order, so ads stay on.
        assertTrue(AdHelper.isAdEnabled());
        assertNull(AppPreferences.closeAdOrder.getPreference(prefs));
        assertEquals("", AppPreferences.closeAdOrderId.getPreference(prefs));
        ADStatus paid = status("1", "0", "1");
        paid.adOrder = new PayOrder.Map().formatValue(order(1, "5.00", now));
        AdHelper.applyAdStatus(prefs, paid);
        // The same switches now give ads off, and ads count as suppressed by the paid order.
        assertFalse(AdHelper.isAdEnabled());
        assertTrue(AdHelper.isAdSuppressed());
        assertTrue(AdHelper.isPaid(prefs));

        // No answer from the server: ads stay off.
        AppPreferences.closeAdOrder.putDefault(prefs);
        // Ads are turned on first, so the null answer is seen to switch them off.
        AdHelper.applyAdStatus(prefs, status("1", "0", "1"));
        AdHelper.applyAdStatus(prefs, null);
        assertFalse(AdHelper.isAdEnabled());
    }

    /** At start, ads go on by themselves only a day after install and with a network. */
    @Test
    public void adsAfterADay() {
        SharedPreferences prefs = prefs();
        Context app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        VipJobsTest.networkUp();
        // 23 hours since install is too early, though a network is up.
        AppPreferences.installedTime.putPreference(prefs, now - DAY + HOUR);
        AdHelper.enableAdIfDue(app);
        assertFalse(AdHelper.isAdEnabled());

        AppPreferences.installedTime.putPreference(prefs, now - DAY - HOUR);
        // 25 hours since install, but with no active network ads stay off.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AdHelper.enableAdIfDue(app);
        assertFalse(AdHelper.isAdEnabled());

        VipJobsTest.networkUp();
        // Both the age and the network now hold, so ads go on.
        AdHelper.enableAdIfDue(app);
        assertTrue(AdHelper.isAdEnabled());
    }

    /** A banner network that has no ad hands the slot to another network's banner, placed in the same container. */
    @Test
    public void bannerFallbackJoinsTheContainer() {
        Activity activity = Robolectric.buildActivity(ActivityNote.class).setup().get();
        // Each row switches on one network only (gdt, tt, admob), so the test runs once with each
        // as the only network on.
        String[][] networks = {{"1", "0", "0"}, {"0", "1", "0"}, {"0", "0", "1"}};
        for (String[] only : networks) {
            ADStatus status = new ADStatus();
            status.gdtStatus = only[0];
            status.ttStatus = only[1];
            status.admobStatus = only[2];
            status.gdtweight = status.ttWeight = status.admobWeight = "100";
            AdHelper.applyAdStatus(prefs(), status);
            FrameLayout slot = new FrameLayout(activity);
            new BannerAd(activity, slot);
            // Runs callbacks posted on the main looper, such as the Pangle loader's no-ad error,
            // so the fallback has happened before the count.
            shadowOf(Looper.getMainLooper()).idle();
            // The message names the row, e.g. "010" for tt only.
            assertEquals(String.join("", only), 2, slot.getChildCount());
        }
    }

    /** Every network switched by flag, first-day switch tdStatus, VIP offered. */
    private static ADStatus status(String networks, String today, String vip) {
        ADStatus status = new ADStatus();
        status.gdtStatus = networks;
        status.admobStatus = networks;
        status.ttStatus = networks;
        // tdStatus matters only on the first day after install, as serverAdSettings shows.
        status.tdStatus = today;
        status.vipStatus = vip;
        return status;
    }
}
