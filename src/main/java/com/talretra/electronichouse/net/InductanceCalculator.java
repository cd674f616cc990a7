/*
 * Computes inductance from colour bands and printed codes, and formats the result; the class keeps
 * no state. The band methods validate their colours through isValidThreeBand or isValidFourBand,
 * retry once with the band order reversed, and compute (10 × first + second) × multiplier.
 * parseInductanceCode turns a printed code into a number. formatInductance treats its input as
 * microhenries and picks H, mH, nH or μH. Failures are reported as -1 or null instead of
 * exceptions.
 */
package com.talretra.electronichouse.net;

import com.talretra.electronichouse.entity.InductanceColor;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InductanceCalculator {
    /**
     * Returns -1 when the bands are invalid in both orders. Worked example: digit values 4 and 7
     * with multiplier 10 give (40 + 7) × 10 = 470.
     */
    public double inductanceFromThreeBands(InductanceColor firstBandColor, InductanceColor secondBandColor, InductanceColor multiple) {
        if (!isValidThreeBand(firstBandColor, secondBandColor, multiple)) {
            // A failed check is retried with the first band and the multiplier swapped, which
            // reads the bands from the other end; that call passes validation, so the recursion
            // goes only one level deep.
            if (isValidThreeBand(multiple, secondBandColor, firstBandColor)) {
                return inductanceFromThreeBands(multiple, secondBandColor, firstBandColor);
            }
            return -1;
        }
        double firstDigit = firstBandColor.getValue() * 10;
        double secondDigit = secondBandColor.getValue();
        double multiplier = multiple.getMultiple();

        return (firstDigit + secondDigit) * multiplier;
    }

    /**
     * The range band is only validated and never changes the value; on a failed check all four
     * bands are reversed, so range becomes the first digit band.
     */
    public double inductanceFromFourBands(InductanceColor firstBandColor, InductanceColor secondBandColor,
                                          InductanceColor multiple, InductanceColor range) {
        if (!isValidFourBand(firstBandColor, secondBandColor, multiple, range)) {
            if (isValidFourBand(range, multiple, secondBandColor, firstBandColor)) {
                return inductanceFromFourBands(range, multiple, secondBandColor, firstBandColor);
            }
            return -1;
        }

        double firstDigit = firstBandColor.getValue() * 10;
        double secondDigit = secondBandColor.getValue();
        double multiplier = multiple.getMultiple();

        return (firstDigit + secondDigit) * multiplier;
    }

    public double parseInductanceCode(String code) {
        // code must be non-null; upper-casing lets lower-case letters match the patterns below.
        code = code.toUpperCase();

        final String THREE_DIGIT_REGEX = "^\\d{3}$";
        Pattern pattern = Pattern.compile(THREE_DIGIT_REGEX);
        Matcher matcher = pattern.matcher(code);
        // For three digits, the first two are significant and the third is the power of ten: "101"
        // gives 10 × 10^1 = 100.
        if (matcher.matches()) return Integer.parseInt(code.substring(0, 2)) *
                Math.pow(10, Integer.parseInt(code.substring(2, 3)));

        final String THREE_WITH_SIGN = "^\\d{3}[MJK]$";
        pattern = Pattern.compile(THREE_WITH_SIGN);
        matcher = pattern.matcher(code);
        // A trailing tolerance letter does not change the value: "101K" also gives 100.
        if (matcher.matches()) return Integer.parseInt(code.substring(0, 2)) *
                Math.pow(10, Integer.parseInt(code.substring(2, 3)));

        // Any other code of 3 to 4 digits and N, R, M, J or K is read literally, with R or N as
        // the decimal point: "4R7" gives 4.7, "4N7" gives 4.7 × 0.001 = 0.0047, and a four-digit
        // code such as "1000" gives 1000 rather than a digit-and-multiplier value.
        final String MANY_DIGITS = "^[\\dNRMJK]{3,4}$";
        pattern = Pattern.compile(MANY_DIGITS);
        matcher = pattern.matcher(code);
        if (matcher.matches()) {
            String number = code;
            Pattern p;
            double mul = 1;
            Matcher matcher1;
            String decimalMark;

            p = Pattern.compile("[NR]");
            matcher1 = p.matcher(number);
            if (matcher1.find()) {
                decimalMark = matcher1.group(0);
                // Only the first decimal letter found is used, but every copy of it is replaced,
                // so "4R7R" becomes "4.7." and the parse below fails.
                number = number.replace(decimalMark, ".");
                if ("N".equals(decimalMark)) mul = 0.001;
            }

            p = Pattern.compile("[MJK]");
            matcher1 = p.matcher(number);
            if (matcher1.find()) {
                number = number.replace(matcher1.group(0), "");
            }

            try {
                // Anything that is still not a number, such as a code containing two different
                // letters, returns -1.
                return Double.parseDouble(number) * mul;
            } catch (NumberFormatException nfe) {
                return -1;
            }
        }

        return -1;
    }

    public String formatInductance(double inductance) {
        // Above 999999 the value is shown in H, above 9999 in mH, below 0.1 in nH, and otherwise
        // in μH: 22000 gives 22mH, 0.0047 gives 4.7nH, and 1500 stays 1500μH.
        if (inductance > 999999) return String.format("%1$sH", formatValue(inductance / 1000000));
        if (inductance > 9999) return String.format("%1$smH", formatValue(inductance / 1000));
        if (inductance < 0.1) return String.format("%1$snH", formatValue(inductance * 1000));

        return String.format("%1$s\u03bcH", formatValue(inductance));
    }

    public String formatValue(Double value) {
        // Keeps at most three decimals and drops trailing zeros, so 4.70 formats as 4.7.
        return new DecimalFormat("#.###").format(value);
    }

    public boolean isMultipleValid(InductanceColor multiple) {
        return multiple.getMultiple() > -1;
    }

    /**
     * Every digit band must have a non-negative value, while multiple and range count as valid
     * when they are above -1.
     */
    public boolean areValuesValid(InductanceColor... values) {
        for (InductanceColor v : values)
            if (v.getValue() < 0) return false;
        return true;
    }

    public String toleranceFromCode(String code) {

        code = code.toUpperCase();

        // Only the last character is checked, because the pattern is anchored to the end: "101K"
        // gives ±10%, and any other ending returns null.
        final String MANY_DIGITS = "[FGHMJKLPN]$";
        Pattern pattern = Pattern.compile(MANY_DIGITS);
        Matcher matcher = pattern.matcher(code);
        if (matcher.find()) {
            String ch = matcher.group(0);
            if ("M".equals(ch)) return "±20%";
            if ("J".equals(ch)) return "±5%";
            if ("K".equals(ch)) return "±10%";

            if ("F".equals(ch)) return "±1%";
            if ("G".equals(ch)) return "±2%";
            if ("H".equals(ch)) return "±3%";
            if ("J".equals(ch)) return "±5%";
            if ("L".equals(ch)) return "±15%";
            if ("P".equals(ch)) return "±25%";
            if ("N".equals(ch)) return "±30%";
        }

        return null;
    }

    public boolean isRangeValid(InductanceColor range) {
        return range.getRange() > -1;
    }

    public boolean isValidThreeBand(InductanceColor firstBandColor, InductanceColor secondBandColor, InductanceColor multiple) {
        return areValuesValid(firstBandColor, secondBandColor) &&
                isMultipleValid(multiple);
    }

    public boolean isValidFourBand(InductanceColor firstBandColor, InductanceColor secondBandColor,
                                   InductanceColor multiple, InductanceColor range) {
        return areValuesValid(firstBandColor, secondBandColor) &&
                isMultipleValid(multiple) &&
                isRangeValid(range);
    }
}
