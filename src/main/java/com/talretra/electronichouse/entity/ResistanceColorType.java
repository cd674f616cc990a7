/*
 * Gives each supported band count of a resistor color code, from three to six, its own set of
 * ResistanceColor preferences, one per band. Every slot is built with StringPreference.ofEnum from
 * a key unique to that constant and band, plus a default color, so no two constants share a slot.
 * Slots beyond a constant's band count are left null, so callers must know which constant they
 * hold before reading color4 to color6.
 */
package com.talretra.electronichouse.entity;

import com.xiaotian.prefs.Preference;
import com.xiaotian.prefs.StringPreference;

/**
 * 电阻颜色类型
 */
public enum ResistanceColorType {
    /**
     * Three arguments select the three-argument constructor, so only color1 to color3 are set,
     * defaulting to red, black, red.
     */
    THREE(StringPreference.ofEnum("ResistanceColorType.three.color1", ResistanceColor.RED, ResistanceColor.class),
            StringPreference.ofEnum("ResistanceColorType.three.color2", ResistanceColor.BLACK, ResistanceColor.class),
            StringPreference.ofEnum("ResistanceColorType.three.color3", ResistanceColor.RED, ResistanceColor.class)),
    /**
     * Four arguments select the four-argument constructor, leaving color5 and color6 null.
     */
    FOUR(StringPreference.ofEnum("ResistanceColorType.four.color1", ResistanceColor.BROWN, ResistanceColor.class),
            StringPreference.ofEnum("ResistanceColorType.four.color2", ResistanceColor.RED, ResistanceColor.class),
            StringPreference.ofEnum("ResistanceColorType.four.color3", ResistanceColor.BLACK, ResistanceColor.class),
            StringPreference.ofEnum("ResistanceColorType.four.color4", ResistanceColor.BROWN, ResistanceColor.class)),
    /**
     * Five slots; only color6 is null.
     */
    FIVE(StringPreference.ofEnum("ResistanceColorType.five.color1", ResistanceColor.BROWN, ResistanceColor.class),
            StringPreference.ofEnum("ResistanceColorType.five.color2", ResistanceColor.RED, ResistanceColor.class),
            StringPreference.ofEnum("ResistanceColorType.five.color3", ResistanceColor.BLACK, ResistanceColor.class),
            StringPreference.ofEnum("ResistanceColorType.five.color4", ResistanceColor.BLACK, ResistanceColor.class),
            StringPreference.ofEnum("ResistanceColorType.five.color5", ResistanceColor.BROWN, ResistanceColor.class)),
    /**
     * The only constant that fills all six slots.
     */
    SIX(StringPreference.ofEnum("ResistanceColorType.six.color1", ResistanceColor.BROWN, ResistanceColor.class),
            StringPreference.ofEnum("ResistanceColorType.six.color2", ResistanceColor.RED, ResistanceColor.class),
            StringPreference.ofEnum("ResistanceColorType.six.color3", ResistanceColor.BLACK, ResistanceColor.class),
            StringPreference.ofEnum("ResistanceColorType.six.color4", ResistanceColor.BLACK, ResistanceColor.class),
            StringPreference.ofEnum("ResistanceColorType.six.color5", ResistanceColor.BROWN, ResistanceColor.class),
            StringPreference.ofEnum("ResistanceColorType.six.color6", ResistanceColor.ORANGE, ResistanceColor.class));

    /**
     * Set for every constant, as are color2 and color3.
     */
    public final Preference<ResistanceColor> color1;
    public final Preference<ResistanceColor> color2;
    public final Preference<ResistanceColor> color3;
    /**
     * Null for THREE.
     */
    public final Preference<ResistanceColor> color4;
    /**
     * Null for THREE and FOUR.
     */
    public final Preference<ResistanceColor> color5;
    /**
     * Non-null only for SIX.
     */
    public final Preference<ResistanceColor> color6;

    /**
     * The constructors differ only in how many slots they take: each assigns the given preferences
     * in order and writes null to the rest, so every final field is assigned exactly once.
     */
    ResistanceColorType(Preference<ResistanceColor> color1, Preference<ResistanceColor> color2,
                        Preference<ResistanceColor> color3
    ) {
        this.color1 = color1;
        this.color2 = color2;
        this.color3 = color3;
        this.color4 = null;
        this.color5 = null;
        this.color6 = null;
    }

    ResistanceColorType(Preference<ResistanceColor> color1, Preference<ResistanceColor> color2,
                        Preference<ResistanceColor> color3, Preference<ResistanceColor> color4
    ) {
        this.color1 = color1;
        this.color2 = color2;
        this.color3 = color3;
        this.color4 = color4;
        this.color5 = null;
        this.color6 = null;
    }

    ResistanceColorType(Preference<ResistanceColor> color1, Preference<ResistanceColor> color2,
                        Preference<ResistanceColor> color3, Preference<ResistanceColor> color4,
                        Preference<ResistanceColor> color5
    ) {
        this.color1 = color1;
        this.color2 = color2;
        this.color3 = color3;
        this.color4 = color4;
        this.color5 = color5;
        this.color6 = null;
    }

    ResistanceColorType(Preference<ResistanceColor> color1, Preference<ResistanceColor> color2,
                        Preference<ResistanceColor> color3, Preference<ResistanceColor> color4,
                        Preference<ResistanceColor> color5, Preference<ResistanceColor> color6
    ) {
        this.color1 = color1;
        this.color2 = color2;
        this.color3 = color3;
        this.color4 = color4;
        this.color5 = color5;
        this.color6 = color6;
    }

}
