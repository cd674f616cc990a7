package com.talretra.electronichouse.net;

import com.talretra.electronichouse.entity.InductanceColor;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InductanceCalculator {
    public double inductanceFromThreeBands(InductanceColor great, InductanceColor good, InductanceColor bad) {
        if (!isValidThreeBand(great, good, bad)) {
            if (isValidThreeBand(bad, good, great)) {
                return inductanceFromThreeBands(bad, good, great);
            }
            return -1;
        }
        double firstDigit = great.getValue() * 10;
        double secondDigit = good.getValue();
        double multiplier = bad.getMultiple();

        return (firstDigit + secondDigit) * multiplier;
    }

    public double inductanceFromFourBands(InductanceColor great, InductanceColor good,
                                          InductanceColor bad, InductanceColor ugly) {
        if (!isValidFourBand(great, good, bad, ugly)) {
            if (isValidFourBand(ugly, bad, good, great)) {
                return inductanceFromFourBands(ugly, bad, good, great);
            }
            return -1;
        }

        double firstDigit = great.getValue() * 10;
        double secondDigit = good.getValue();
        double multiplier = bad.getMultiple();

        return (firstDigit + secondDigit) * multiplier;
    }

    public double parseInductanceCode(String n) {
        n = n.toUpperCase();

        final String THREE_DIGIT_REGEX = "^\\d{3}$";
        Pattern pattern = Pattern.compile(THREE_DIGIT_REGEX);
        Matcher matcher = pattern.matcher(n);
        if (matcher.matches()) return Integer.parseInt(n.substring(0, 2)) *
                Math.pow(10, Integer.parseInt(n.substring(2, 3)));

        final String THREE_WITH_SIGN = "^\\d{3}[MJK]$";
        pattern = Pattern.compile(THREE_WITH_SIGN);
        matcher = pattern.matcher(n);
        if (matcher.matches()) return Integer.parseInt(n.substring(0, 2)) *
                Math.pow(10, Integer.parseInt(n.substring(2, 3)));

        final String MANY_DIGITS = "^[\\dNRMJK]{3,4}$";
        pattern = Pattern.compile(MANY_DIGITS);
        matcher = pattern.matcher(n);
        if (matcher.matches()) {
            String am = n;
            Pattern p;
            double mul = 1;
            Matcher matcher1;
            String significand;

            p = Pattern.compile("[NR]");
            matcher1 = p.matcher(am);
            if (matcher1.find()) {
                significand = matcher1.group(0);
                am = am.replace(significand, ".");
                if ("N".equals(significand)) mul = 0.001;
            }

            p = Pattern.compile("[MJK]");
            matcher1 = p.matcher(am);
            if (matcher1.find()) {
                am = am.replace(matcher1.group(0), "");
            }

            try {
                return Double.parseDouble(am) * mul;
            } catch (NumberFormatException nfe) {
                return -1;
            }
        }

        return -1;
    }

    public String formatInductance(double a) {
        if (a > 999999) return String.format("%1$sH", formatValue(a / 1000000));
        if (a > 9999) return String.format("%1$smH", formatValue(a / 1000));
        if (a < 0.1) return String.format("%1$snH", formatValue(a * 1000));

        return String.format("%1$s\u03bcH", formatValue(a));
    }

    public String formatValue(Double a) {
        DecimalFormat df = new DecimalFormat("#.###");
        return df.format(a);
    }

    public boolean isMultipleValid(InductanceColor bad) {
        return bad.getMultiple() > -1;
    }

    public boolean areValuesValid(InductanceColor... values) {
        for (InductanceColor v : values)
            if (v.getValue() < 0) return false;
        return true;
    }

    public String toleranceFromCode(String n) {

        n = n.toUpperCase();

        final String MANY_DIGITS = "[FGHMJKLPN]$";
        Pattern pattern = Pattern.compile(MANY_DIGITS);
        Matcher matcher = pattern.matcher(n);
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

    public boolean isRangeValid(InductanceColor ugly) {
        return ugly.getRange() > -1;
    }

    public boolean isValidThreeBand(InductanceColor great, InductanceColor good, InductanceColor bad) {
        return areValuesValid(great, good) &&
                isMultipleValid(bad);
    }

    public boolean isValidFourBand(InductanceColor great, InductanceColor good,
                                   InductanceColor bad, InductanceColor ugly) {
        return areValuesValid(great, good) &&
                isMultipleValid(bad) &&
                isRangeValid(ugly);
    }
}
