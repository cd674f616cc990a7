/*
 * Converts printed capacitor markings into a capacitance in picofarads, turns such a value back
 * into a readable string with a suitable unit, and reads the tolerance letter at the end of a
 * code. parseCode tries the marking formats in a fixed order and returns -1 for anything it cannot
 * read. formatCapacitance passes its scaled value through formatNumber, and getTolerance works on
 * the raw code on its own. The class holds no state.
 */
package com.talretra.electronichouse.net;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CapacitorValue {
    /**
     * 解析电容编码(如：102,472g,182J等)
     */
    public double parseCode(String code) {
        // Only the pattern tests use the upper-cased code. The substrings below come from code,
        // which holds the same digits at those positions, so a lower-case tolerance letter such as
        // 472g is accepted.
        String upperCode = code.toUpperCase();
        int digits, exponent;
        double significand, multiplier, result;

        // Three-digit code: the first two digits times ten to the power of the third, e.g. 102
        // gives 10 × 10^2 = 1000 pF.
        if (Pattern.compile("^\\d{3}$").matcher(upperCode).matches()) {
            digits = Integer.parseInt(code.substring(0, 2));//取一、二位数字
            exponent = Integer.parseInt(code.substring(2, 3));//取第三位数字
            significand = digits;
            multiplier = Math.pow(10, exponent);
            result = significand * multiplier;
        } else if (Pattern.compile("^\\d{3}[FGJKLMN]$").matcher(upperCode).matches()) {//102J
            try {
                digits = Integer.parseInt(code.substring(0, 2));//取一、二位数字
                exponent = Integer.parseInt(code.substring(2, 3));//取第三位数字
            } catch (NumberFormatException e) {
                return -1;
            }
            significand = digits;
            multiplier = Math.pow(10, exponent);
            result = significand * multiplier;
        } else if (Pattern.compile("^\\d[ABCDEFGHJKZ]\\d{3}[FGJKLMN]*$").matcher(upperCode).matches()) {
            try {
                digits = Integer.parseInt(code.substring(2, 4));//取2、3位数字
                exponent = Integer.parseInt(code.substring(4, 5));//取4位数字
            } catch (NumberFormatException e) {
                return -1;
            }

            significand = digits;
            multiplier = (Math.pow(10, exponent));
            result = significand * multiplier;
        } else if (Pattern.compile("^[\\w\\W]*[GMNPfm\u03BCnp][\\w\\W]*$").matcher(code).matches()) {
            //xxx.xxG xxx.xxM xxx.xxN等
            //计算单位，G:1000M M:1000N N:1000P  比如10N=0.01μF
            Pattern p = Pattern.compile("[GMNPfm\u03BCnp]");
            Matcher m = p.matcher(code);
            // find always succeeds here because the enclosing pattern already required a unit
            // letter; the first one found becomes the unit.
            m.find();
            String unit = m.group(0);
            // replace swaps every occurrence of the letter, so a code containing it twice gets two
            // points, parseDouble fails and the result is -1.
            String number = code.replace(unit, ".");
            try {
                significand = Double.parseDouble(number);
            } catch (NumberFormatException e) {
                return -1;
            }
            if ("G".equals(unit)) {//G则乘以1000M
                multiplier = 1000000000;
            } else if ("M".equals(unit)) {//M则乘1000000P
                multiplier = 1000000;
            } else if ("N".equals(unit) || "n".equals(unit)) {//N则乘1000P
                multiplier = 1000;
            } else if ("\u03BC".equals(unit)) {//μF则乘1000000P
                multiplier = 1000000;
            } else if ("m".equals(unit)) {//mF则乘1000000000P
                multiplier = 1000000000;
            } else if ("f".equals(unit)) {//F则乘1000000000000P
                multiplier = 1000000000000.0;
            } else {
                // P and p mean the number is already in picofarads.
                multiplier = 1;
            }
            result = significand * multiplier;
        } else {
            return -1;
        }
        return result;
    }

    /**
     * 将容值格式化成合理值
     */
    public String formatCapacitance(double value) {
        String str = "";
        // Thresholds are in picofarads: from about 10^12 the value is shown in F, from about 10^10
        // in mF, above 99999 in μF, otherwise in pF. For example, 4700 gives 4700pF, 100000 gives
        // 0.1μF and 2.2×10^9 gives 2200μF. A -1 from parseCode prints as -1pF.
        if (value > (1000d * 1000d * 1000d * 1000d - 1)) {
            str = String.format("%1$sF", formatNumber(value / (1000d * 1000d * 1000d * 1000d)));
        } else if (value > (10d * 1000d * 1000d * 1000d - 1)) {
            str = String.format("%1$smF", formatNumber(value / (1000d * 1000d * 1000d)));
        } else if (value > 99999) {
            str = String.format("%1$s\u03BCF", formatNumber(value / (1000d * 1000d)));
        } else {
            str = String.format("%1$spF", formatNumber(value));
        }
        return str;
    }

    /**
     * 格式化数值,最多保留三位小数
     */
    public String formatNumber(Double value) {
        // Keeps at most three fraction digits and drops trailing zeros, e.g. 0.0047 becomes 0.005
        // and 4.700 becomes 4.7. DecimalFormat rounds half-even by default.
        return new DecimalFormat("#.###").format(value);
    }

    /**
     * 电容误差
     */
    public String getTolerance(String code) {
        String tolerance = null;
        // At least one character must come before the final letter, and the test is
        // case-sensitive, so 472j yields null here even though parseCode reads it.
        Pattern tolerancePattern = Pattern.compile("^[\\w\\W]+[FGJKLMN]$");
        Matcher toleranceMatcher = tolerancePattern.matcher(code);
        if (toleranceMatcher.matches()) {
            // Only the last character decides, so any code ending in one of these letters,
            // unit-style ones included, gets a tolerance.
            switch (code.substring(code.length() - 1, code.length())) {
                case "F":
                    tolerance = "±1%";
                    break;
                case "G":
                    tolerance = "±2%";
                    break;
                case "J":
                    tolerance = "±5%";
                    break;
                case "K":
                    tolerance = "±10%";
                    break;
                case "L":
                    tolerance = "±15%";
                    break;
                case "M":
                    tolerance = "±20%";
                    break;
                case "N":
                    tolerance = "±30%";
                    break;
            }
        }
        return tolerance;
    }
}
