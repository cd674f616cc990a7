/*
 * Runs each tool screen as a user would and checks the texts it shows. A screen is opened from
 * main's Tools tab or by looking up its entry in tools_main.json. Input goes in through setText,
 * popup picks or the band buttons, and the main looper is then idled for a set time so handlers
 * and posted work finish. reopen builds a fresh instance to show what a screen keeps across a
 * restart. Picks, steps and typed codes count as gated uses, and the last test shows that the
 * fifth use brings up the VIP dialog.
 */
package com.talretra.electronichouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talretra.electronichouse.activity.ActivityHelpResistance;
import com.talretra.electronichouse.activity.ActivityMain;
import com.talretra.electronichouse.activity.ActivityToolOhmsLaw;
import com.talretra.electronichouse.activity.HtmlActivity;
import com.talretra.electronichouse.ads.VipOpenDialog;
import com.talretra.electronichouse.common.AdHelper;
import com.talretra.electronichouse.common.ToolItem;
import com.talretra.electronichouse.net.ToolLoader;
import com.talretra.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The tools jobs (J25–J36) as a user runs them: the Tools tab or a tool's tools_main.json entry opens the screen, input is
 * typed or bands are picked through the screen's own handlers and popups, and the result texts are read.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolJobsTest {

    @Before
    public void freshProcessAdState() {
        // A fresh process without an ad configuration: no ads, and the VIP prompt applies (ADStatus.NORMAL).
        AdHelper.applyAdStatus(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()), null);
    }

    /** J25 + J26: the Tools tab lists tools_main.json; Ohm's law opens from it, computes I = V/R and keeps it. */
    @Test
    public void toolsTabOpensOhmsLawWhichComputesTheCurrent() throws Exception {
        StandInServer server = AppDriver.startServer();
        try {
            // Launches through the start screens to main; the callback passed in is left empty.
            ActivityMain main = AppDriver.launchToMain((name, screen) -> { });
            main.findViewById(R.id.navigation_tools).performClick();
            // The tools list fills asynchronously from tools_main.json, so the test polls for the
            // Ohm's law row; eight rows are expected.
            AppDriver.waitFor(() -> itemTitled(main, "欧姆定律") != null, 10000);
            assertEquals(8, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
            itemTitled(main, "欧姆定律").performClick();
            ActivityToolOhmsLaw law = AppDriver.next(main, ActivityToolOhmsLaw.class);
            type(law, R.id.et_law_v, "5");
            type(law, R.id.et_law_r, "1");
            // Choosing kΩ makes R 1000 Ω, so I = 5 V / 1000 Ω = 0.005 A, which is shown as 5 in
            // mA.
            law.findViewById(R.id.fl_law_unit_r).performClick();
            popupItem("kΩ").performClick();
            idle(300);
            assertEquals("5", text(law, R.id.et_law_a));
            assertEquals("mA", text(law, R.id.tv_law_unit_a));

            // A new instance without saved state, so both the values and the chosen unit must come
            // from what the screen stored.
            Activity again = reopen(law);
            assertEquals("5", text(again, R.id.et_law_a));
            assertEquals("kΩ", text(again, R.id.tv_law_unit_r));
        } finally {
            server.stop();
        }
    }

    /** J27: LED series resistor, supply typed and the LED picked from the colour list. */
    @Test
    public void ledResistorFromSupplyAndPickedLed() {
        Activity law = openTool("ohms_law");
        type(law, R.id.et_led_v, "5");
        law.findViewById(R.id.fl_led_color).performClick();
        // An LED of 2.03 V at 5 mA on a 5 V supply needs R = (5 - 2.03) / 0.005 = 594 Ω.
        popupItem("2.03V 5mA").performClick();
        idle(300);
        assertEquals("2.03", text(law, R.id.et_led_pv));
        assertEquals("594Ω", text(law, R.id.tv_led_r));
    }

    /** J28: wire data for 2.5 mm² copper at 220 V, picked from the area and voltage lists. */
    @Test
    public void wireDataForCopper() {
        Activity law = openTool("ohms_law");
        law.findViewById(R.id.fl_wire_area).performClick();
        popupItem("2.5平方").performClick();
        law.findViewById(R.id.fl_wire_v).performClick();
        popupItem("220V~").performClick();
        idle(300);
        // A 2.5 mm² round conductor has diameter √(4 × 2.5 / π) ≈ 1.78 mm; the other lines are
        // checked as the screen computes them.
        String wire = text(law, R.id.tv_wire_value);
        assertTrue(wire, wire.contains("圆导线直径: 1.78毫米(mm)"));
        assertTrue(wire, wire.contains("安全电流: 13~20安倍(A)"));
        assertTrue(wire, wire.contains("安全电功率(P=UI): 2750~4400瓦(W)"));
        assertTrue(wire, wire.contains("电阻值(R=ρl/s): 7欧/千米(Ω/kM)"));
    }

    /** J29: resistor bands: colours picked, a band stepped, reversed, 3–6 bands, all kept across a restart. */
    @Test
    public void resistorBandsPickStepReverseAndKeep() {
        // Three picks and one step make four gated uses, one fewer than the fifth that J36 shows
        // brings up the VIP dialog.
        Activity res = openTool("resistance");
        pick(res, R.id.pv_3, "红色");
        pick(res, R.id.pv_2, "黑色");
        // With the first band reading 1, a black second band, a red multiplier and gold tolerance
        // give 10 x 100 = 1 kΩ ± 5%, a range of 950 Ω to 1.05 kΩ.
        pick(res, R.id.pv_last, "金色");
        assertEquals("1KΩ ± 5%", text(res, R.id.tv_result));
        assertEquals("950Ω - 1.05KΩ", text(res, R.id.tv_result_range));
        assertEquals("　计算：10 x 100 ± 5%", text(res, R.id.tv_caculate));
        // Stepping the first band to its next colour turns it red, so the value becomes 20 x 100 =
        // 2 kΩ.
        step(res, R.id.pv_1, true);
        assertEquals("红色", text(res, R.id.tv_1_color));
        assertEquals("2KΩ ± 5%", text(res, R.id.tv_result));

        // Reversing swaps the band order and puts gold first, which no valid code can start with.
        clickText(res, "反转读数");
        assertEquals("金色", text(res, R.id.tv_1_color));
        assertEquals("红色", text(res, R.id.tv_last_color));
        assertEquals("无效色码", text(res, R.id.tv_result));

        ((Spinner) res.findViewById(R.id.spinner)).setSelection(3);
        idle(100);
        assertEquals("120Ω ± 1%", text(res, R.id.tv_result));
        assertEquals("TCR: 15 ppm/KΩ", text(res, R.id.tv_template));

        Activity again = reopen(res);
        assertEquals("TCR: 15 ppm/KΩ", text(again, R.id.tv_template));
        ((Spinner) again.findViewById(R.id.spinner)).setSelection(1);
        idle(100);
        assertEquals("金色", text(again, R.id.tv_1_color));
        clickText(again, "反转读数");
        assertEquals("2KΩ ± 5%", text(again, R.id.tv_result));
    }

    /** J30: SMD resistor code typed; the code and its value come back on the next opening. */
    @Test
    public void smdResistorCode() {
        Activity smd = openTool("resistance_smt");
        // 472 is 47 followed by two zeros: 47 x 100 = 4.7 kΩ.
        type(smd, R.id.et_content, "472");
        assertEquals("4.7KΩ ± %5", text(smd, R.id.tv_result));
        assertEquals("　计算：47 x 100", text(smd, R.id.tv_caculate));
        Activity again = reopen(smd);
        assertEquals("472", text(again, R.id.et_content));
        assertEquals("4.7KΩ ± %5", text(again, R.id.tv_result));
    }

    /** J31: capacitor bands, four bands brown-black-yellow-silver; the range keeps its unit on both bounds. */
    @Test
    public void capacitorBands() {
        Activity cap = openTool("capacitance");
        assertEquals("2000pF", text(cap, R.id.tv_result));
        ((Spinner) cap.findViewById(R.id.spinner)).setSelection(1);
        idle(100);
        pick(cap, R.id.pv_2, "黑色");
        pick(cap, R.id.pv_3, "黄色");
        // A first digit of 1, a black second band and a yellow multiplier give 10 x 10^4 pF =
        // 100000 pF = 0.1 μF. Silver is ±10%, so the range runs from 90000 pF to 0.11 μF, each
        // bound in its own unit.
        pick(cap, R.id.pv_last, "银色");
        assertEquals("0.1μF ± 10%", text(cap, R.id.tv_result));
        assertEquals("90000pF - 0.11μF", text(cap, R.id.tv_result_range));
        assertEquals("0.1μF ± 10%", text(reopen(cap), R.id.tv_result));
    }

    /** J32: SMD capacitor codes, with and without a tolerance letter. */
    @Test
    public void smdCapacitorCode() {
        Activity smd = openTool("capacitance_smt");
        // 104J is 10 x 10^4 pF = 0.1 μF, with J meaning ±5%, so the range is 95000 pF to 0.105 μF.
        type(smd, R.id.et_content, "104J");
        assertEquals("0.1μF ±5%", text(smd, R.id.tv_result));
        assertEquals("95000pF - 0.105μF", text(smd, R.id.tv_result_range));
        // 2A104 gives the same 0.1 μF as 104, but with no tolerance shown.
        type(smd, R.id.et_content, "2A104");
        assertEquals("0.1μF", text(smd, R.id.tv_result).trim());
        assertEquals("　计算：10 x 10000 (pF)", text(smd, R.id.tv_caculate));
        assertEquals("2A104", text(reopen(smd), R.id.et_content));
    }

    /** J33: inductor bands: tolerance picked, multiplier stepped back, kept across a restart. */
    @Test
    public void inductorBands() {
        Activity ind = openTool("inductance");
        assertEquals("12μH ± 1%", text(ind, R.id.tv_result));
        pick(ind, R.id.pv_last, "银色");
        assertEquals("12μH ± 10%", text(ind, R.id.tv_result));
        // Stepping the multiplier band back divides by ten, so 12 μH becomes 1.2 μH, and ±10%
        // gives 1.08 to 1.32 μH.
        step(ind, R.id.pv_3, false);
        assertEquals("1.2μH ± 10%", text(ind, R.id.tv_result));
        assertEquals("1.08μH - 1.32μH", text(ind, R.id.tv_result_range));
        assertEquals("1.2μH ± 10%", text(reopen(ind), R.id.tv_result));
    }

    /** J34: SMD inductor code with a tolerance letter. */
    @Test
    public void smdInductorCode() {
        Activity smd = openTool("inductance_smt");
        // 100K is 10 followed by no zeros, so 10 μH, and K is ±10%, giving 9 to 11 μH.
        type(smd, R.id.et_content, "100K");
        assertEquals("10μH ±10%", text(smd, R.id.tv_result));
        assertEquals("9μH - 11μH", text(smd, R.id.tv_result_range));
        assertEquals("10μH ±10%", text(reopen(smd), R.id.tv_result));
    }

    /** J35: the help button opens the colour-code help (the resistor bands screen opens its web page instead). */
    @Test
    public void helpOpens() {
        Activity ind = openTool("inductance");
        AppDriver.settle(600);
        clickText(ind, "帮助");
        Activity help = AppDriver.next(ind, ActivityHelpResistance.class);
        assertTrue(help.getWindow().getDecorView().isShown());

        Activity res = openTool("resistance");
        AppDriver.settle(600);
        clickText(res, "帮助");
        AppDriver.next(res, HtmlActivity.class);
    }

    /** J36: four codes a day are read; the fifth gated use shows the VIP dialog and leaves the last result. */
    @Test
    public void fifthGatedUseShowsVipDialog() {
        Activity smd = openTool("resistance_smt");
        type(smd, R.id.et_content, "1002");
        assertEquals("10KΩ ± %1", text(smd, R.id.tv_result));
        type(smd, R.id.et_content, "4R7");
        assertEquals("4.7Ω ± %5", text(smd, R.id.tv_result));
        // 01C is read as 100 x 100, giving 10 kΩ ± 1%, rather than as a plain three-digit code.
        type(smd, R.id.et_content, "01C");
        assertEquals("10KΩ ± %1", text(smd, R.id.tv_result));
        assertEquals("　计算：100 x 100", text(smd, R.id.tv_caculate));
        type(smd, R.id.et_content, "68X");
        assertEquals("49.9Ω ± %1", text(smd, R.id.tv_result));
        // After four codes no dialog is showing yet.
        assertTrue(AppDriver.latestDialog() == null || !AppDriver.latestDialog().isShowing());

        type(smd, R.id.et_content, "472");
        // The fifth code is refused: the VIP dialog shows, the last result stays, and 472 is not
        // stored, so reopening the screen still shows 68X.
        Dialog dialog = AppDriver.latestDialog();
        assertTrue(dialog instanceof VipOpenDialog && dialog.isShowing());
        assertEquals("49.9Ω ± %1", text(smd, R.id.tv_result));
        assertEquals("68X", text(reopen(smd), R.id.et_content));
    }

    // ---- helpers ----

    private static Activity openTool(String id) {
        // Finds the tool's entry in tools_main.json by itemId and builds the activity class that
        // entry names.
        for (ToolItem item : ToolLoader.loadTools(RuntimeEnvironment.getApplication(), "tools_main.json")) {
            if (id.equals(item.itemId)) {
                Activity activity = Robolectric.buildActivity(item.activityClass.asSubclass(Activity.class)).setup().get();
                // Idling for 300 ms runs the work the screen posts while it is being set up.
                idle(300);
                return activity;
            }
        }
        // An id that is missing from tools_main.json fails the test.
        throw new AssertionError("no tool " + id);
    }

    private static Activity reopen(Activity activity) {
        // The old instance is finished and idled before the new one is built, so the new one can
        // show only what was kept.
        activity.finish();
        idle(100);
        Activity again = Robolectric.buildActivity(activity.getClass()).setup().get();
        idle(300);
        return again;
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs everything that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        // Typing is followed by 300 ms of idling for the screen's text watchers and any delayed
        // recompute.
        idle(300);
    }

    /** Opens the band's colour popup (a gated use) and picks the named colour. */
    private static void pick(Activity activity, int pickerId, String colour) {
        AppDriver.settle(600);
        activity.findViewById(pickerId).performClick();
        popupItem(colour).performClick();
        idle(100);
    }

    /** Clicks the ▼ (next) or ▲ (previous) button of the band whose picker is given (a gated use). */
    private static void step(Activity activity, int pickerId, boolean next) {
        AppDriver.settle(600);
        ViewGroup column = (ViewGroup) activity.findViewById(pickerId).getParent();
        // Relies on the column layout: ▲ is the picker's sibling at index 0 and ▼ is at index 2.
        column.getChildAt(next ? 2 : 0).performClick();
        idle(100);
    }

    private static void clickText(Activity activity, String text) {
        AppDriver.settle(600);
        // Takes the first TextView, depth-first, whose whole text equals the given text. With no
        // match, find returns null and the click throws.
        View view = find(activity.getWindow().getDecorView(), v -> v instanceof TextView
                && text.equals(((TextView) v).getText().toString()));
        view.performClick();
        idle(100);
    }

    /** The row of the popup shown last whose text holds the given text (rows carry their value under R.id.value). */
    private static View popupItem(String text) {
        View root = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Only rows tagged with R.id.value count, and their joined texts need only contain the
        // text, so the first such row found depth-first wins.
        return find(root, v -> v.getTag(R.id.value) != null && String.join("|", Screens.texts(v)).contains(text));
    }

    private static View itemTitled(ActivityMain main, String title) {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Only direct children of the list count as rows. The result is null while the list is not
        // yet in the layout, so waitFor keeps polling.
        return list == null ? null : find(list, v -> v.getParent() == list && Screens.texts(v).contains(title));
    }

    private static View find(View view, java.util.function.Predicate<View> match) {
        // Pre-order search: the view itself is tested before its children, so a matching parent is
        // returned rather than a matching child.
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
