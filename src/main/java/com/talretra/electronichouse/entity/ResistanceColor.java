/*
 * Describes each resistor colour band: its display names, an Android ARGB colour int, and four
 * band meanings, which are digit value, multiplier, tolerance fraction and temperature figure. A
 * negative number marks a meaning the colour does not have. The static arrays list which colours
 * are valid for each band role, and in what order. The colorFrom methods map a number back to a
 * colour, next and pre step cyclically through one of those arrays, and the image getters map each
 * meaning to a drawable, giving nan for negatives and err for numbers they don't list.
 */
package com.talretra.electronichouse.entity;

import com.talretra.electronichouse.R;

import java.text.DecimalFormat;

public enum ResistanceColor {
    /**
     * Constructor order: Chinese name, English name, ARGB colour, digit, multiplier, tolerance as
     * a fraction (0.01 is 1%), temperature.
     */
    BROWN("棕色", "Brown"
            , 0xFF96673C
            , 1
            , 10D
            , 0.01D
            , 100
    ),
    RED("红色", "Red"
            , 0xFFFF0000
            , 2
            , 100D
            , 0.02D
            , 50
    ),
    ORANGE("橙色", "Orange"
            , 0xFFF66921
            , 3
            , 1000D
            , -1D
            , 15
    ),
    YELLOW("黄色", "Yellow"
            , 0xFFFFFF00
            , 4
            , 10000D
            , -1D
            , 25
    ),
    GREEN("绿色", "Green"
            , 0xFF237A4D
            , 5
            , 100000D
            , 0.005D
            , -2
    ),
    BLUE("蓝色", "Blue"
            , 0xFF0000FF
            , 6
            , 1000000D
            , 0.0025D
            , 10
    ),
    PURPLE("紫色", "Purple"
            , 0xFFCF1FCE
            , 7
            , 10000000D
            , 0.001D
            , 5
    ),
    GRAY("灰色", "Gray"
            , 0xFF888888
            , 8
            , -2D
            , 0.0005D
            , -2
    ),
    WHITE("白色", "White"
            , 0xFFFFFFFF
            , 9
            , -2D
            , -1D
            , 1
    ),
    BLACK("黑色", "Black"
            , 0xFF000000
            , 0
            , 1D
            , -1D
            , -1
    ),
    GOLDEN("金色", "Golden"
            , 0xFFF8D143
            , -1
            , 0.1D
            , 0.05D
            , -1
    ),
    SILVER("银色", "Silver"
            , 0xFFCED1CB
            , -1
            , 0.01D
            , 0.1D
            , -1
    ),
    TRANSPARENT("无色", "Transparent"
            , 0x00000000
            , -2
            , -2D
            , 0.2D
            , -2
    );

    //----------------------------------------------

    public static ResistanceColor[] VALUES = new ResistanceColor[]{BROWN, RED, ORANGE, YELLOW, GREEN, BLUE, PURPLE, GRAY, WHITE, BLACK};
    /**
     * Ordered by rising multiplier, from 0.01 up to 10^7; colours with a negative multiplier are
     * left out.
     */
    public static ResistanceColor[] MULTIPLE = new ResistanceColor[]{SILVER, GOLDEN, BLACK, BROWN, RED, ORANGE, YELLOW, GREEN, BLUE, PURPLE};
    /**
     * Holds exactly the nine colours whose tolerance is non-negative; colorFromRange searches them
     * in this order.
     */
    public static ResistanceColor[] RANGE = new ResistanceColor[]{SILVER, TRANSPARENT, BROWN, RED, GOLDEN, PURPLE, BLUE, GREEN, GRAY};
    /**
     * Holds exactly the seven colours with a non-negative temperature, and getTemperatureImage has
     * a drawable for each of them.
     */
    public static ResistanceColor[] TEMPERATURE = new ResistanceColor[]{WHITE, PURPLE, BLUE, ORANGE, YELLOW, RED, BROWN};

    public enum TYPE {
        VALUE,
        MULTIPLE,
        RANGE,
        TEMPERATURE
    }

    /**
     * Formats both sides with "#.##" before comparing, so small floating-point noise is ignored:
     * 1000.0000001 formats as "1000" and returns ORANGE. Anything that matches none of MULTIPLE's
     * ten multipliers throws a RuntimeException.
     */
    public static ResistanceColor colorFromMultiple(double mult) {
        DecimalFormat format = new DecimalFormat("#.##");
        String formatted=format.format(mult);
        for (ResistanceColor c : MULTIPLE) {
            if (formatted.equals(format.format(c.multiple))) {
                return c;
            }
        }
        throw new RuntimeException(String.format("倍率值(%1$s)超出范围", new DecimalFormat("#.##").format(mult)));
    }

    /**
     * Picks the RANGE colour whose bound (1 + tolerance) * value lies closest to range. Example:
     * value 100 with range 105 gives GOLDEN, since (0.05 + 1) * 100 = 105. The test is strict, so
     * on a tie the earlier array entry wins. SILVER is the starting choice and is kept if no
     * distance falls below Double.MAX_VALUE.
     */
    public static ResistanceColor colorFromRange(double range, double value) {
        double minDistance = Double.MAX_VALUE;
        ResistanceColor color = ResistanceColor.SILVER;
        for (ResistanceColor c : RANGE) {
            double r = (c.range + 1) * value;
            if (Math.abs(range - r) < minDistance) {
                color = c;
                minDistance = Math.abs(range - r);
            }
        }
        return color;
    }

    /**
     * Relies on VALUES listing the colours in digit order 1 to 9, so value 3 reads VALUES[2],
     * which is ORANGE. 0 is handled on its own because BLACK sits last in VALUES. Values above 9
     * throw.
     */
    public static ResistanceColor colorFromValue(int value) {
        if (value == 0) {
            return BLACK;
        }
        if (value <= 9) {
            return VALUES[value - 1];
        }
        throw new RuntimeException("读数超出范围");
    }

    //-----------------------------------------------

    private String nameColor;
    private String nameColorEn;
    private int color;
    private int value;
    /**
     * multiple, range and temperature use negative numbers for "not applicable"; the image getters
     * treat any negative as absent.
     */
    private double multiple;
    private double range;
    private int temperature;

    ResistanceColor(String nameColor, String nameColorEn, int color, int value, double multiple, double range, int temperature) {
        this.nameColor = nameColor;
        this.nameColorEn = nameColorEn;
        this.color = color;
        this.value = value;
        this.multiple = multiple;
        this.range = range;
        this.temperature = temperature;
    }

    public int getColor() {
        return color;
    }

    public double getMultiple() {
        return multiple;
    }

    /**
     * Double.compareTo tests exact equality, which works because the cases use the same literals
     * as the constants. Each power of ten from 10^-2 to 10^9 has its own drawable, and any other
     * non-negative value gives err.
     */
    public int getMultipleImage() {
        if (multiple < 0D) {
            return R.drawable.nan;
        }
        Double m = new Double(multiple);
        if (m.compareTo(0.1D) == 0) {
            return R.drawable.num10s1;
        } else if (m.compareTo(0.01D) == 0) {
            return R.drawable.num10s2;
        } else if (m.compareTo(1D) == 0) {
            return R.drawable.num1;
        } else if (m.compareTo(10D) == 0) {
            return R.drawable.num10;
        } else if (m.compareTo(100D) == 0) {
            return R.drawable.num10a2;
        } else if (m.compareTo(1000D) == 0) {
            return R.drawable.num10a3;
        } else if (m.compareTo(10000D) == 0) {
            return R.drawable.num10a4;
        } else if (m.compareTo(100000D) == 0) {
            return R.drawable.num10a5;
        } else if (m.compareTo(1000000D) == 0) {
            return R.drawable.num10a6;
        } else if (m.compareTo(10000000D) == 0) {
            return R.drawable.num10a7;
        } else if (m.compareTo(100000000D) == 0) {
            return R.drawable.num10a8;
        } else if (m.compareTo(1000000000D) == 0) {
            return R.drawable.num10a9;
        } else {
            return R.drawable.err;
        }
    }

    public String getNameColor() {
        return nameColor;
    }

    public String getNameColorEn() {
        return nameColorEn;
    }

    public double getRange() {
        return range;
    }

    /**
     * Uses the same exact matching as getMultipleImage; the nine cases cover every tolerance in
     * RANGE.
     */
    public int getRangeImage() {
        if (range < 0D) {
            return R.drawable.nan;
        }
        Double r = new Double(range);
        if (r.compareTo(0.10D) == 0) {
            return R.drawable.p10;
        } else if (r.compareTo(0.20D) == 0) {
            return R.drawable.p20;
        } else if (r.compareTo(0.01D) == 0) {
            return R.drawable.p1;
        } else if (r.compareTo(0.02D) == 0) {
            return R.drawable.p2;
        } else if (r.compareTo(0.05D) == 0) {
            return R.drawable.p5;
        } else if (r.compareTo(0.001D) == 0) {
            return R.drawable.p01;
        } else if (r.compareTo(0.005D) == 0) {
            return R.drawable.p05;
        } else if (r.compareTo(0.0025D) == 0) {
            return R.drawable.p025;
        } else if (r.compareTo(0.0005D) == 0) {
            return R.drawable.p005;
        } else {
            return R.drawable.err;
        }
    }

    public int getTemperature() {
        return temperature;
    }

    public int getTemperatureImage() {
        if (temperature < 0) {
            return R.drawable.nan;
        }
        if (temperature == 1) {
            return R.drawable.num1;
        } else if (temperature == 5) {
            return R.drawable.num5;
        } else if (temperature == 10) {
            return R.drawable.num10;
        } else if (temperature == 15) {
            return R.drawable.num15;
        } else if (temperature == 25) {
            return R.drawable.num25;
        } else if (temperature == 50) {
            return R.drawable.num50;
        } else if (temperature == 100) {
            return R.drawable.num100;
        } else {
            return R.drawable.err;
        }
    }

    public int getValue() {
        return value;
    }

    /**
     * The digits 0 to 9 each map to a matching drawable. GOLDEN, SILVER and TRANSPARENT have
     * negative values and get nan.
     */
    public int getValueImage() {
        if (value < 0) {
            return R.drawable.nan;
        }
        if (value == 0) {
            return R.drawable.num0;
        } else if (value == 1) {
            return R.drawable.num1;
        } else if (value == 2) {
            return R.drawable.num2;
        } else if (value == 3) {
            return R.drawable.num3;
        } else if (value == 4) {
            return R.drawable.num4;
        } else if (value == 5) {
            return R.drawable.num5;
        } else if (value == 6) {
            return R.drawable.num6;
        } else if (value == 7) {
            return R.drawable.num7;
        } else if (value == 8) {
            return R.drawable.num8;
        } else if (value == 9) {
            return R.drawable.num9;
        } else {
            return R.drawable.err;
        }
    }

    /**
     * Steps cyclically through values: from the last entry it wraps to the first, and a colour not
     * in the array also gets values[0]. values must not be empty.
     */
    public ResistanceColor next(ResistanceColor[] values) {
        for (int i = 0; i < values.length; i++) {
            if (this == values[i]) {
                if (i + 1 < values.length) {
                    return values[i + 1];
                } else {
                    return values[0];
                }
            }
        }
        return values[0];
    }

    /**
     * Mirror of next: the first entry, and any colour not in the array, both give the last entry.
     * --i moves to the previous index before the bounds check.
     */
    public ResistanceColor pre(ResistanceColor[] values) {
        for (int i = values.length - 1; i > -1; i--) {
            if (this == values[i]) {
                if (--i > -1) {
                    return values[i];
                } else {
                    return values[values.length - 1];
                }
            }
        }
        return values[values.length - 1];
    }

    @Override
    public String toString() {
        // Tolerance is printed as a percent, so GOLDEN's 0.05 shows as 5.00%; %% writes the
        // literal percent sign.
        return String.format("{颜色:%1$s,nameEn:%2$s,色值:%3$d,数值:%4$d,倍乘数:%5$.2f,误差:%6$.2f%%,温度关系:%7$dx10/℃}", nameColor, nameColorEn, color, value, multiple, range * 100, temperature);
    }
}
