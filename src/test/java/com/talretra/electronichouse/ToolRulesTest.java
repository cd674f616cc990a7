/*
 * Checks the calculators' pure rules against fixed worked values: colour-band, SMD-code and
 * capacitor-code decoding, unit formatting, and colour stepping within a role's set. Also drives
 * OhmsLawUtil's Ohm's-law, LED and wire calculations and its saved preferences, where a fresh
 * instance must read back what the last one stored. Finally it checks the per-screen daily-use
 * counter in AdHelper and how a fetched ad status turns the VIP prompt on or off. The calculators
 * are stateless, so one instance of each is shared by all tests, while every OhmsLawUtil shares
 * the application's default preferences.
 */
package com.talretra.electronichouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talretra.electronichouse.activity.ActivityHelpResistance;
import com.talretra.electronichouse.activity.ActivityToolOhmsLaw.OhmsLawUtil;
import com.talretra.electronichouse.activity.ActivityToolResistanceSMT;
import com.talretra.electronichouse.activity.BaseActivity;
import com.talretra.electronichouse.common.AdHelper;
import com.talretra.electronichouse.entity.ADStatus;
import com.talretra.electronichouse.entity.InductanceColor;
import com.talretra.electronichouse.entity.ResistanceColor;
import com.talretra.electronichouse.net.CapacitorValue;
import com.talretra.electronichouse.net.InductanceCalculator;
import com.talretra.electronichouse.net.ResistanceCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.talretra.electronichouse.entity.ResistanceColor.BLACK;
import static com.talretra.electronichouse.entity.ResistanceColor.BROWN;
import static com.talretra.electronichouse.entity.ResistanceColor.GOLDEN;
import static com.talretra.electronichouse.entity.ResistanceColor.PURPLE;
import static com.talretra.electronichouse.entity.ResistanceColor.RED;
import static com.talretra.electronichouse.entity.ResistanceColor.SILVER;
import static com.talretra.electronichouse.entity.ResistanceColor.YELLOW;

/**
 * The rules the tools rest on: band and code decoding with their formatting, the colour stepping, the Ohm's-law, LED and
 * wire arithmetic with its saved state, and the daily-use gate's counter.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolRulesTest {

    /**
     * Held as fields because the decode, parse and format calls used here keep no state between
     * calls.
     */
    private final ResistanceCalculator resistance = new ResistanceCalculator();
    private final CapacitorValue capacitor = new CapacitorValue();
    private final InductanceCalculator inductance = new InductanceCalculator();

    /**
     * Every OhmsLawUtil built from this reads and writes the same default preferences, which is
     * why a second instance can see the first one's inputs and results.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void resistorBandsDecodeEitherWayRoundOrNotAtAll() {
        // Digits 4 and 7 times the red multiplier of 100 give 4700 Ω.
        assertEquals(4700, resistance.decodeThreeBand(YELLOW, PURPLE, RED), 1e-9);
        // A gold band first is expected to be read from the other end: brown 1, black 0, gold ×0.1
        // gives 10 × 0.1 = 1.0 Ω.
        assertEquals(1.0, resistance.decodeThreeBand(GOLDEN, BLACK, BROWN), 1e-9);
        // Read reversed this is brown, black, red with gold tolerance: 10 × 100 = 1000 Ω.
        assertEquals(1000, resistance.decodeFourBand(GOLDEN, RED, BLACK, BROWN), 1e-9);
        // Five bands carry three digits, here 100, then red ×100 gives 10000 Ω.
        assertEquals(10000, resistance.decodeFiveBand(BROWN, BLACK, BLACK, RED, BROWN), 1e-9);
        // The same 10000 Ω reached from the reversed five-band order, which shows both reading
        // directions agree.
        assertEquals(10000, resistance.decodeFiveBand(GOLDEN, RED, BLACK, BLACK, BROWN), 1e-9);
        // Reversed, silver would have to be the first digit, which no reading allows, so -1 marks
        // an undecodable set.
        assertEquals(-1, resistance.decodeFourBand(GOLDEN, RED, BLACK, SILVER), 1e-9);
    }

    @Test
    public void resistanceFormatsInOhmsKiloAndMega() {
        // Up to 999 the value stays in ohms; from 1000 it switches to K and from 1000000 to M.
        assertEquals("999Ω", resistance.formatResistance(999));
        assertEquals("1KΩ", resistance.formatResistance(1000));
        // Shows the K form keeps three decimals, 999999 / 1000 = 999.999, while 1000 formats as
        // 1KΩ with no trailing zeros.
        assertEquals("999.999KΩ", resistance.formatResistance(999999));
        assertEquals("1MΩ", resistance.formatResistance(1000000));
        assertEquals("0.47Ω", resistance.formatResistance(0.47));
        // 1234.5678 / 1000 = 1.2345678, rounded to three decimals gives 1.235.
        assertEquals("1.235KΩ", resistance.formatResistance(1234.5678));
    }

    @Test
    public void smdResistorCodes() {
        // Three digits mean two significant digits and a power of ten: 47 × 10² = 4700.
        assertEquals(4700, resistance.parseResistance("472"), 1e-9);
        // Four digits mean three significant digits: 100 × 10² = 10000.
        assertEquals(10000, resistance.parseResistance("1002"), 1e-9);
        // R in either case stands for the decimal point, so 4r7 is 4.7 and R47 is 0.47.
        assertEquals(4.7, resistance.parseResistance("4r7"), 1e-9);
        assertEquals(0.47, resistance.parseResistance("R47"), 1e-9);
        assertEquals(10, resistance.parseResistance("10R0"), 1e-9);
        // Two digits plus a letter follow the EIA-96 table: code 01 is 100 and C is ×100, giving
        // 10000.
        assertEquals(10000, resistance.parseResistance("01C"), 1e-9);
        // Code 68 is 499 in that table and X multiplies by 0.1, giving 49.9; a lowercase letter is
        // accepted.
        assertEquals(49.9, resistance.parseResistance("68x"), 1e-9);
        // Code 96 is 976 and F is ×10⁵; the looser tolerance allows for floating-point error at
        // this size.
        assertEquals(976e5, resistance.parseResistance("96F"), 1e-3);
        // Each of these must give -1: table code 00 and 97 lie outside 01–96, a second R, a K used
        // as the decimal point, and empty input.
        for (String bad : new String[]{"00C", "97A", "1RR", "4K7", ""}) {
            // The bad code is passed as the assertion message so a failure names the input that
            // broke.
            assertEquals(bad, -1, resistance.parseResistance(bad), 1e-9);
        }
    }

    @Test
    public void capacitorCodesAndTolerances() {
        // Codes give picofarads: 10 × 10⁴ = 100000 pF.
        assertEquals(100000, capacitor.parseCode("104"), 1e-9);
        // A trailing tolerance letter does not change the value: 10 × 10² = 1000 pF.
        assertEquals(1000, capacitor.parseCode("102J"), 1e-9);
        // A leading voltage code such as 2A is skipped before the three digits are read.
        assertEquals(100000, capacitor.parseCode("2A104"), 1e-9);
        // A unit letter acts as the decimal point: 4.7 μF is 4.7 × 10⁶ pF.
        assertEquals(4.7e6, capacitor.parseCode("4μ7"), 1e-6);
        assertEquals(4700, capacitor.parseCode("4n7"), 1e-9);
        // A trailing unit letter with no digits after it scales the whole number: 10 nF = 10000
        // pF.
        assertEquals(10000, capacitor.parseCode("10N"), 1e-9);
        assertEquals(-1, capacitor.parseCode("xyz"), 1e-9);
        // The tolerance comes from the last letter, J giving ±5% and K giving ±10%, and is null
        // when no letter follows the digits.
        assertEquals("±5%", capacitor.getTolerance("104J"));
        assertEquals("±10%", capacitor.getTolerance("2A104K"));
        assertNull(capacitor.getTolerance("2A104"));
    }

    @Test
    public void capacitanceFormatsInPicoMicroMilliAndFarads() {
        // Values below 100000 pF stay in pF; 100000 pF turns into 0.1 μF.
        assertEquals("99999pF", capacitor.formatCapacitance(99999));
        assertEquals("0.1μF", capacitor.formatCapacitance(100000));
        assertEquals("4.7μF", capacitor.formatCapacitance(4.7e6));
        // 1e10 pF is 10 mF, and 1e12 pF is a whole farad.
        assertEquals("10mF", capacitor.formatCapacitance(1e10));
        assertEquals("1F", capacitor.formatCapacitance(1e12));
    }

    @Test
    public void inductorBandsAndCodes() {
        // Results are in microhenries: brown 1, black 0, red ×100 gives 1000 μH.
        assertEquals(1000, inductance.inductanceFromThreeBands(InductanceColor.BROWN, InductanceColor.BLACK, InductanceColor.RED), 1e-9);
        // A gold band first is read reversed, as with resistors: brown 1, red 2, black ×1 gives 12
        // μH.
        assertEquals(12, inductance.inductanceFromFourBands(InductanceColor.GOLDEN, InductanceColor.BLACK, InductanceColor.RED,
                InductanceColor.BROWN), 1e-9);
        // Reversed, silver would be the first digit, so the bands are rejected with -1.
        assertEquals(-1, inductance.inductanceFromFourBands(InductanceColor.GOLDEN, InductanceColor.BLUE, InductanceColor.BLUE,
                InductanceColor.SILVER), 1e-9);
        // colorFromValue maps a digit to its band, from 0 for black to 9 for white.
        assertEquals(InductanceColor.BLACK, InductanceColor.colorFromValue(0));
        assertEquals(InductanceColor.WHITE, InductanceColor.colorFromValue(9));
        assertEquals(100, inductance.parseInductanceCode("101"), 1e-9);
        // The trailing k is a tolerance letter and is ignored for the value: 10 × 10⁰ = 10 μH.
        assertEquals(10, inductance.parseInductanceCode("100k"), 1e-9);
        assertEquals(4.7, inductance.parseInductanceCode("4R7M"), 1e-9);
        // N marks the decimal point in nanohenries: 4.7 nH = 0.0047 μH.
        assertEquals(0.0047, inductance.parseInductanceCode("4N7"), 1e-12);
        assertEquals(-1, inductance.parseInductanceCode("ABC"), 1e-9);
        // Tolerance is read from the trailing letter in either case, K for ±10% and M for ±20%,
        // and is null without one.
        assertEquals("±10%", inductance.toleranceFromCode("100K"));
        assertEquals("±20%", inductance.toleranceFromCode("4R7M"));
        assertNull(inductance.toleranceFromCode("101"));
    }

    @Test
    public void inductanceFormatsInNanoMicroMilliAndHenries() {
        // 0.0047 μH is shown as 4.7 nH, while 0.1 μH already stays in μH.
        assertEquals("4.7nH", inductance.formatInductance(0.0047));
        assertEquals("0.1μH", inductance.formatInductance(0.1));
        assertEquals("9999μH", inductance.formatInductance(9999));
        // From 10000 μH the unit becomes mH, and 1000000 μH is 1 H.
        assertEquals("10mH", inductance.formatInductance(10000));
        assertEquals("1H", inductance.formatInductance(1000000));
    }

    @Test
    public void coloursStepWithinTheirRoleAndWrap() {
        // Stepping uses the order of the passed role set, so from brown next gives red and pre
        // gives black.
        assertEquals(RED, BROWN.next(ResistanceColor.VALUES));
        assertEquals(BROWN, BLACK.next(ResistanceColor.VALUES));
        assertEquals(BLACK, BROWN.pre(ResistanceColor.VALUES));
        // In the multiplier set purple is followed directly by silver, skipping colours that set
        // does not hold.
        assertEquals(SILVER, PURPLE.next(ResistanceColor.MULTIPLE));
        // Gold is not in the digit set; stepping from it is expected to land on brown going
        // forward and on black going back.
        assertEquals(BROWN, GOLDEN.next(ResistanceColor.VALUES));
        assertEquals(BLACK, GOLDEN.pre(ResistanceColor.VALUES));
        // The inductor multiplier set wraps the same way in both directions between green and
        // silver.
        assertEquals(InductanceColor.SILVER, InductanceColor.GREEN.next(InductanceColor.MULTIPLE));
        assertEquals(InductanceColor.GREEN, InductanceColor.SILVER.pre(InductanceColor.MULTIPLE));
    }

    @Test
    public void ohmsLawRangesTheCurrentAndKeepsItsInputs() {
        // Each setter below persists its value, so the order of sets before calculateLaw decides
        // what is computed.
        OhmsLawUtil law = new OhmsLawUtil(prefs());
        law.setLawVValue("12");
        law.setLawRValue("100");
        law.setLawAUnit("A");
        law.setAutoRange(false);
        // With auto-range off the chosen A unit is kept: 12 V / 100 Ω = 0.12 A.
        assertTrue(law.calculateLaw());
        assertEquals("0.12", law.getLawAValue());

        law.setAutoRange(true);
        law.setLawVValue("1");
        law.setLawRValue("10");
        law.setLawRUnit("MΩ");
        // 1 V / 10 MΩ = 1e-7 A, which auto-range shows as 0.1 μA.
        assertTrue(law.calculateLaw());
        assertEquals("0.1 μA", law.getLawAValue() + " " + law.getLawAUnit());

        // A new instance on the same preferences must restore the inputs, the result and the
        // auto-range flag from the last calculation.
        OhmsLawUtil reopened = new OhmsLawUtil(prefs());
        assertEquals("1 10 MΩ 0.1 μA true", reopened.getLawVValue() + " " + reopened.getLawRValue() + " "
                + reopened.getLawRUnit() + " " + reopened.getLawAValue() + " " + reopened.getLawAUnit() + " " + reopened.isAutoRange());

        law.setLawVValue("5");
        law.setLawVUnit("kV");
        law.setLawRUnit("Ω");
        law.setLawRValue("1");
        assertTrue(law.calculateLaw());
        // 5 kV / 1 Ω = 5000 A, which auto-range shows as 5 kA.
        assertEquals("5 kA", law.getLawAValue() + " " + law.getLawAUnit());

        law.setLawVValue("0");
        // A zero voltage is rejected and the stored current is cleared rather than left from the
        // last run.
        assertFalse(law.calculateLaw());
        assertEquals("", law.getLawAValue());
    }

    @Test
    public void ledResistorForSeriesParallelAndItsPower() {
        // The LED fields share the same preferences as the Ohm's-law fields but are set and read
        // through their own accessors.
        OhmsLawUtil led = new OhmsLawUtil(prefs());
        led.setLedType("串联LED");
        led.setLedCount("3");
        led.setLedVoltage("12");
        led.setLedPvValue("2");
        led.setLedPaValue("20");
        assertTrue(led.calculateLed());
        // Series: (12 V − 3 × 2 V) / 20 mA = 6 / 0.02 = 300 Ω; the power text stays empty for this
        // case.
        assertEquals("300Ω", led.getLedRValue());
        assertEquals("", led.getLedPowerOutput());

        led.setLedType("并联LED");
        led.setLedVoltage("5");
        led.setLedPaValue("10");
        assertTrue(led.calculateLed());
        // Parallel keeps the count of 3 and the 2 V LED voltage: (5 − 2) V / (3 × 10 mA) = 100 Ω.
        assertEquals("100Ω", led.getLedRValue());
        led.setLedCount("0");
        // A count of zero is rejected before any division.
        assertFalse(led.calculateLed());
        // three 2 V LEDs in series need more than a 5 V supply
        led.setLedType("串联LED");
        led.setLedCount("3");
        // Rejected, and the earlier 100 Ω result is cleared.
        assertFalse(led.calculateLed());
        assertEquals("", led.getLedRValue());

        led.setLedType("单个LED");
        led.setLedCount("");
        led.setLedVoltage("220");
        led.setLedPaValue("20");
        // A single LED ignores the blank count: (220 − 2) V / 20 mA = 10900 Ω, shown as 10.9kΩ.
        assertTrue(led.calculateLed());
        // The resistor dissipates 218 V × 20 mA = 4.36 W, which is shown as the 4W rating text.
        assertEquals("10.9kΩ/4W以上", led.getLedRValue() + "/" + led.getLedPowerOutput());
        // The LED type, inputs and both results must all come back from the preferences in a new
        // instance.
        OhmsLawUtil reopened = new OhmsLawUtil(prefs());
        assertEquals("单个LED 220 2 20 10.9kΩ 4W以上", reopened.getLedType() + " " + reopened.getLedVoltage() + " "
                + reopened.getLedPvValue() + " " + reopened.getLedPaValue() + " " + reopened.getLedRValue() + " "
                + reopened.getLedPowerOutput());
    }

    @Test
    public void wireDataForAluminium() {
        OhmsLawUtil wire = new OhmsLawUtil(prefs());
        wire.setWireType("纯铝导线");
        wire.setWireAreaValue("2.5");
        wire.setWireVoltageValue("220");
        // For 2.5 mm² of aluminium: diameter 2√(2.5/π) ≈ 1.78 mm, current 2.5 × 3~5 A = 7.5~12.5 A
        // shown rounded as 8~13 A, power 220 × 7.5~12.5 = 1650~2750 W from the unrounded currents,
        // and 0.0283 × 1000 / 2.5 = 11.32 Ω per km.
        assertTrue(wire.calculateWire());
        assertEquals("圆导线直径: 1.78毫米(mm)\n安全载流量: 3~5A/mm²(20℃)\n安全电流: 8~13安倍(A)\n"
                + "安全电功率(P=UI): 1650~2750瓦(W)\n电阻值(R=ρl/s): 11.32欧/千米(Ω/kM)", wire.getWireResult());
        wire.setWireVoltageValue("");
        // A blank voltage is rejected.
        assertFalse(wire.calculateWire());
        wire.setWireAreaValue(".");
        wire.setWireVoltageValue("220");
        // An area that is only a decimal point does not parse as a number and is rejected.
        assertFalse(wire.calculateWire());
    }

    @Test
    public void dailyLimitCountsEachScreenFromTheFifthUseAndFollowsTheVipStatus() {
        // Two different screens are created so the counter can be shown to be kept per screen.
        BaseActivity help = Robolectric.buildActivity(ActivityHelpResistance.class).create().get();
        BaseActivity smd = Robolectric.buildActivity(ActivityToolResistanceSMT.class).create().get();
        for (int use = 1; use <= 4; use++) {
            // The first four uses of a screen stay under the limit of 5.
            assertFalse("use " + use, AdHelper.checkDailyLimit(help, 5));
        }
        // From the fifth use on, every call reports the limit reached.
        assertTrue(AdHelper.checkDailyLimit(help, 5));
        assertTrue(AdHelper.checkDailyLimit(help, 5));
        // The other screen's count is separate, so its first use is still allowed.
        assertFalse(AdHelper.checkDailyLimit(smd, 5));

        try {
            // With no status, the built-in settings ask for VIP.
            AdHelper.applyAdStatus(prefs(), null);
            assertTrue(AdHelper.shouldShowVip(prefs()));
            ADStatus noVip = new ADStatus();
            noVip.vipStatus = "0";
            // A fetched status whose vipStatus is "0" turns the VIP prompt off.
            AdHelper.applyAdStatus(prefs(), noVip);
            assertFalse(AdHelper.shouldShowVip(prefs()));
        } finally {
            // Resets to the built-in settings even if an assertion fails, so later tests start
            // from the VIP-asking state.
            AdHelper.applyAdStatus(prefs(), null);
        }
    }
}
