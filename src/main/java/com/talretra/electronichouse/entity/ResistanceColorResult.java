/*
 * Records the colours picked for one resistor reading, together with its band layout, and renders
 * them as text. toString uses the layout to decide what each band shows: the leading bands show
 * digit values, then one band the multiplier, then the tolerance, then the temperature. Nothing is
 * calculated here; the object only carries the colours.
 */
package com.talretra.electronichouse.entity;

/**
 * 电阻颜色计算结果
 */
public class ResistanceColorResult {
    /**
     * type must not be null, since toString switches on it.
     */
    ResistanceColorType type;
    ResistanceColor color1;
    ResistanceColor color2;
    ResistanceColor color3;
    ResistanceColor color4;
    ResistanceColor color5;
    ResistanceColor color6;

    /**
     * Leaves color5 and color6 null, so this constructor suits THREE and FOUR; toString for FIVE
     * or SIX reads color5 and needs the seven-argument constructor.
     */
    public ResistanceColorResult(ResistanceColorType type, ResistanceColor color1, ResistanceColor color2, ResistanceColor color3, ResistanceColor color4) {
        this.type = type;
        this.color1 = color1;
        this.color2 = color2;
        this.color3 = color3;
        this.color4 = color4;
    }

    /**
     * For FIVE and SIX; with THREE or FOUR the extra colours are not printed.
     */
    public ResistanceColorResult(ResistanceColorType type, ResistanceColor color1, ResistanceColor color2, ResistanceColor color3, ResistanceColor color4, ResistanceColor color5, ResistanceColor color6) {
        this.type = type;
        this.color1 = color1;
        this.color2 = color2;
        this.color3 = color3;
        this.color4 = color4;
        this.color5 = color5;
        this.color6 = color6;
    }

    @Override
    public String toString() {
        switch (type) {
            // Example: RED, BLACK, BROWN gives {红色: 2,黑色: 0,棕色: 10.0}, since the third band prints
            // getMultiple as a double.
            case THREE: {
                return new StringBuilder()
                        .append("{")
                        .append(color1.getNameColor()).append(": ").append(color1.getValue())
                        .append(",")
                        .append(color2.getNameColor()).append(": ").append(color2.getValue())
                        .append(",")
                        .append(color3.getNameColor()).append(": ").append(color3.getMultiple())
                        .append("}")
                        .toString();
            }
            // Adds the fourth band's tolerance as the raw fraction, so GOLDEN prints 0.05 rather
            // than a percent.
            case FOUR: {
                return new StringBuilder()
                        .append("{")
                        .append(color1.getNameColor()).append(": ").append(color1.getValue())
                        .append(",")
                        .append(color2.getNameColor()).append(": ").append(color2.getValue())
                        .append(",")
                        .append(color3.getNameColor()).append(": ").append(color3.getMultiple())
                        .append(",")
                        .append(color4.getNameColor()).append(": ").append(color4.getRange())
                        .append("}")
                        .toString();
            }
            // Five bands read three digits before the multiplier, so the multiplier and tolerance
            // move to color4 and color5.
            case FIVE: {
                return new StringBuilder()
                        .append("{")
                        .append(color1.getNameColor()).append(": ").append(color1.getValue())
                        .append(",")
                        .append(color2.getNameColor()).append(": ").append(color2.getValue())
                        .append(",")
                        .append(color3.getNameColor()).append(": ").append(color3.getValue())
                        .append(",")
                        .append(color4.getNameColor()).append(": ").append(color4.getMultiple())
                        .append(",")
                        .append(color5.getNameColor()).append(": ").append(color5.getRange())
                        .append("}")
                        .toString();
            }
            // Same as FIVE, plus the sixth band's temperature figure.
            case SIX: {
                return new StringBuilder()
                        .append("{")
                        .append(color1.getNameColor()).append(": ").append(color1.getValue())
                        .append(",")
                        .append(color2.getNameColor()).append(": ").append(color2.getValue())
                        .append(",")
                        .append(color3.getNameColor()).append(": ").append(color3.getValue())
                        .append(",")
                        .append(color4.getNameColor()).append(": ").append(color4.getMultiple())
                        .append(",")
                        .append(color5.getNameColor()).append(": ").append(color5.getRange())
                        .append(",")
                        .append(color6.getNameColor()).append(": ").append(color6.getTemperature())
                        .append("}")
                        .toString();
            }
            // Reached for any other layout constant, and falls back to Object's default text.
            default: {
                return super.toString();
            }
        }
    }
}
