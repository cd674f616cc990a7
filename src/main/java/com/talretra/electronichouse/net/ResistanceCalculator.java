/*
 * Converts resistor markings into ohms and formats ohm values for display. The three band decoders
 * check their bands with the is*Valid helpers, retry once with the bands in reverse order, and
 * otherwise return -1. parseResistance handles printed codes in three forms: all digits, R as a
 * decimal point, or a two-character key plus a letter. The key form uses a lookup map that
 * getColorValues builds on first use. formatResistance scales a value to Ω, KΩ or MΩ and uses
 * formatNumber for the digits.
 */
package com.talretra.electronichouse.net;

import com.talretra.electronichouse.entity.ResistanceColor;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ResistanceCalculator {

    /**
     * Stays null until getColorValues first fills it, so read it only through that getter.
     */
    private Map<String, Double> colorValues;

    // Two-digit codes map to significant values, letters to multipliers
    private void initColorValues() {
        // Each call replaces the whole map. The keys are the exact substrings that parseResistance
        // cuts out.
        colorValues = new HashMap<>();
        colorValues.put("01", 100.0);
        colorValues.put("02", 102.0);
        colorValues.put("03", 105.0);
        colorValues.put("04", 107.0);
        colorValues.put("05", 110.0);
        colorValues.put("06", 113.0);
        colorValues.put("07", 115.0);
        colorValues.put("08", 118.0);
        colorValues.put("09", 121.0);
        colorValues.put("10", 124.0);
        colorValues.put("11", 127.0);
        colorValues.put("12", 130.0);
        colorValues.put("13", 133.0);
        colorValues.put("14", 137.0);
        colorValues.put("15", 140.0);
        colorValues.put("16", 143.0);
        colorValues.put("17", 147.0);
        colorValues.put("18", 150.0);
        colorValues.put("19", 154.0);
        colorValues.put("20", 158.0);
        colorValues.put("21", 162.0);
        colorValues.put("22", 165.0);
        colorValues.put("23", 169.0);
        colorValues.put("24", 174.0);
        colorValues.put("25", 178.0);
        colorValues.put("26", 182.0);
        colorValues.put("27", 187.0);
        colorValues.put("28", 191.0);
        colorValues.put("29", 196.0);
        colorValues.put("30", 200.0);
        colorValues.put("31", 205.0);
        colorValues.put("32", 210.0);
        colorValues.put("33", 215.0);
        colorValues.put("34", 221.0);
        colorValues.put("35", 226.0);
        colorValues.put("36", 232.0);
        colorValues.put("37", 237.0);
        colorValues.put("38", 243.0);
        colorValues.put("39", 249.0);
        colorValues.put("40", 255.0);
        colorValues.put("41", 261.0);
        colorValues.put("42", 267.0);
        colorValues.put("43", 274.0);
        colorValues.put("44", 280.0);
        colorValues.put("45", 287.0);
        colorValues.put("46", 294.0);
        colorValues.put("47", 301.0);
        colorValues.put("48", 309.0);
        colorValues.put("49", 316.0);
        colorValues.put("50", 324.0);
        colorValues.put("51", 332.0);
        colorValues.put("52", 340.0);
        colorValues.put("53", 348.0);
        colorValues.put("54", 357.0);
        colorValues.put("55", 365.0);
        colorValues.put("56", 374.0);
        colorValues.put("57", 383.0);
        colorValues.put("58", 392.0);
        colorValues.put("59", 402.0);
        colorValues.put("60", 412.0);
        colorValues.put("61", 422.0);
        colorValues.put("62", 432.0);
        colorValues.put("63", 442.0);
        colorValues.put("64", 453.0);
        colorValues.put("65", 464.0);
        colorValues.put("66", 475.0);
        colorValues.put("67", 487.0);
        colorValues.put("68", 499.0);
        colorValues.put("69", 511.0);
        colorValues.put("70", 523.0);
        colorValues.put("71", 536.0);
        colorValues.put("72", 549.0);
        colorValues.put("73", 562.0);
        colorValues.put("74", 576.0);
        colorValues.put("75", 590.0);
        colorValues.put("76", 604.0);
        colorValues.put("77", 619.0);
        colorValues.put("78", 634.0);
        colorValues.put("79", 649.0);
        colorValues.put("80", 665.0);
        colorValues.put("81", 681.0);
        colorValues.put("82", 698.0);
        colorValues.put("83", 715.0);
        colorValues.put("84", 732.0);
        colorValues.put("85", 750.0);
        colorValues.put("86", 768.0);
        colorValues.put("87", 787.0);
        colorValues.put("88", 806.0);
        colorValues.put("89", 825.0);
        colorValues.put("90", 845.0);
        colorValues.put("91", 866.0);
        colorValues.put("92", 887.0);
        colorValues.put("93", 909.0);
        colorValues.put("94", 931.0);
        colorValues.put("95", 953.0);
        colorValues.put("96", 976.0);

        colorValues.put("A", 1.0);
        colorValues.put("B", 10.0);
        colorValues.put("C", 100.0);
        colorValues.put("D", 1000.0);
        colorValues.put("E", 10000.0);
        colorValues.put("F", 100000.0);
        colorValues.put("G", 1000000.0);
        colorValues.put("H", 10000000.0);
        colorValues.put("X", 0.1);
        colorValues.put("Y", 0.01);
        colorValues.put("Z", 0.001);
    }

    public ResistanceCalculator() {

    }

    /**
     * Computes (first value × 10 + second value) × multiplier, so values 4 and 7 with a multiplier
     * of 100 give 4700. If the given order fails, the reversed order is tried. The recursive call
     * then passes the check at once, so it never goes more than one level deep. Returns -1 when
     * neither order is valid.
     */
    public double decodeThreeBand(ResistanceColor firstBandColor, ResistanceColor secondBandColor, ResistanceColor multiple) {
        if (!isThreeBandValid(firstBandColor, secondBandColor, multiple)) {
            // The bands may have been read from the other end
            if (isThreeBandValid(multiple, secondBandColor, firstBandColor)) {
                return decodeThreeBand(multiple, secondBandColor, firstBandColor);
            }
            return -1;
        }

        return ((firstBandColor.getValue() * 10 + secondBandColor.getValue()) * multiple.getMultiple());
    }

    /**
     * Gives the same value as the three-band case, because the range band is only checked and
     * never enters the result. The fallback reverses all four bands, so the band read as range
     * becomes the first digit.
     */
    public double decodeFourBand(ResistanceColor firstBandColor,
                                 ResistanceColor secondBandColor,
                                 ResistanceColor multiple,
                                 ResistanceColor range) {
        if (!isFourBandValid(firstBandColor, secondBandColor, multiple, range)) {
            if (isFourBandValid(range, multiple, secondBandColor, firstBandColor)) {
                return decodeFourBand(range, multiple, secondBandColor, firstBandColor);
            }
            return -1;
        }

        return ((firstBandColor.getValue() * 10 + secondBandColor.getValue()) * multiple.getMultiple());
    }

    /**
     * Uses three significant digits, so values 1, 0 and 2 with multiplier 10 give (100 + 0 + 2) ×
     * 10 = 1020.
     */
    public double decodeFiveBand(ResistanceColor firstBandColor,
                                 ResistanceColor secondBandColor,
                                 ResistanceColor thirdBandColor,
                                 ResistanceColor multiple,
                                 ResistanceColor range) {
        if (!isFiveBandValid(firstBandColor, secondBandColor, thirdBandColor, multiple, range)) {
            if (isFiveBandValid(range, multiple, thirdBandColor, secondBandColor, firstBandColor)) {
                return decodeFiveBand(range, multiple, thirdBandColor, secondBandColor, firstBandColor);
            }
            return -1;
        }

        return ((firstBandColor.getValue() * 100 + secondBandColor.getValue() * 10 + thirdBandColor.getValue()) * multiple.getMultiple());
    }

    public double parseResistance(String resistanceString) {
        // Upper-casing lets a lowercase r or lowercase letter codes match. The patterns are tried
        // in order, and the first one that matches decides the result.
        resistanceString = resistanceString.toUpperCase();
        // Two digits and an exponent, so "472" gives 47 × 10² = 4700. This check must run before
        // the R pattern, which would also accept "472" and read it as plain 472.
        if (Pattern.compile("^\\d{3}$").matcher(resistanceString).matches()) {
            return Integer.parseInt(resistanceString.substring(0, 2)) * Math.pow(10, Integer.parseInt(resistanceString.substring(2, 3)));
        }

        // Three digits and an exponent, so "4702" gives 470 × 10² = 47000.
        if (Pattern.compile("^\\d{4}$").matcher(resistanceString).matches()) {
            return Integer.parseInt(resistanceString.substring(0, 3)) * Math.pow(10, Integer.parseInt(resistanceString.substring(3, 4)));
        }

        // R becomes a decimal point, so "4R7" gives 4.7 and "R47" gives 0.47. Two R's give text
        // such as "4..7", which parseDouble rejects, and the result is -1.
        if (Pattern.compile("^[\\dR]{3,4}$").matcher(resistanceString).matches()) {
            try {
                return Double.parseDouble(resistanceString.replace("R", "."));
            } catch (NumberFormatException exp) {
                return -1;
            }
        }

        // Only three-character strings that contain a letter get here, because all-digit strings
        // matched above. "01C" gives 100.0 × 100.0 = 10000. A layout such as "0A1" finds no key
        // and falls through to -1.
        if (Pattern.compile("^[\\dABCDEFGHXYZ]{3}$").matcher(resistanceString).matches()) {
            try {
                Double integerNumber = getColorValues().get(resistanceString.substring(0, 2));
                Double ratio = getColorValues().get(resistanceString.substring(2, 3));
                if (integerNumber != null && ratio != null) {
                    return integerNumber * ratio;
                }
            } catch (NumberFormatException exp) {
            }
        }

        return -1;
    }

    /**
     * Values above 999999 use MΩ and values above 999 use KΩ: 4700 gives "4.7KΩ" and 1000 gives
     * "1KΩ". The -1 failure value gets no special case and prints as "-1Ω".
     */
    public String formatResistance(double result) {
        return result > 999999 ? String.format("%1$sMΩ", formatNumber(result / 1000000)) : (
                result > 999 ? String.format("%1$sKΩ", formatNumber(result / 1000)) : String.format("%1$sΩ", formatNumber(result))
        );
    }

    /**
     * Shows up to three decimals and drops trailing zeros, so 2.0 prints as "2". It uses half-even
     * rounding and the default locale's decimal separator.
     */
    public String formatNumber(Double number) {
        return new DecimalFormat("#.###").format(number);
    }

    public Map<String, Double> getColorValues() {
        if (colorValues != null) {
            return colorValues;
        }
        initColorValues();
        return colorValues;
    }


    public boolean isMultipleValid(ResistanceColor multiple) {
        return multiple.getMultiple() > -1;
    }

    /**
     * Returns true for an empty argument list, and false at the first color with a negative value.
     */
    public boolean areValuesValid(ResistanceColor... colors) {
        for (ResistanceColor color : colors) {
            if (color.getValue() < 0) {
                return false;
            }
        }
        return true;
    }

    public boolean isRangeValid(ResistanceColor range) {
        return range.getRange() > -1;
    }

    public boolean isThreeBandValid(ResistanceColor firstBandColor, ResistanceColor secondBandColor, ResistanceColor multiple) {
        return areValuesValid(firstBandColor, secondBandColor) && isMultipleValid(multiple);
    }

    public boolean isFourBandValid(ResistanceColor firstBandColor, ResistanceColor secondBandColor, ResistanceColor multiple, ResistanceColor range) {
        return areValuesValid(firstBandColor, secondBandColor) && isMultipleValid(multiple) && isRangeValid(range);
    }

    public boolean isFiveBandValid(ResistanceColor firstBandColor, ResistanceColor secondBandColor, ResistanceColor thirdBandColor, ResistanceColor multiple, ResistanceColor range) {
        return areValuesValid(firstBandColor, secondBandColor, thirdBandColor) && isMultipleValid(multiple) && isRangeValid(range);
    }

}
