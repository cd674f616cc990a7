/*
 * Lists the two ring-inductor band layouts, three and four bands, and binds each band to a stored
 * preference for that band's InductanceColor, built from a per-band key and a default colour.
 * Callers read or write the chosen colours through color1 to color4, and color4 is set only for
 * FOUR.
 */
package com.talretra.electronichouse.entity;

import com.xiaotian.prefs.Preference;
import com.xiaotian.prefs.StringPreference;

/**
 * 环形电感颜色类型
 */
public enum InductanceColorType {
    THREE(
            StringPreference.ofEnum("InductanceColorType.three.color1", InductanceColor.RED, InductanceColor.class),
            StringPreference.ofEnum("InductanceColorType.three.color2", InductanceColor.BLACK, InductanceColor.class),
            StringPreference.ofEnum("InductanceColorType.three.color3", InductanceColor.RED, InductanceColor.class)
    ),
    FOUR(
            StringPreference.ofEnum("InductanceColorType.four.color1", InductanceColor.BROWN, InductanceColor.class),
            StringPreference.ofEnum("InductanceColorType.four.color2", InductanceColor.RED, InductanceColor.class),
            StringPreference.ofEnum("InductanceColorType.four.color3", InductanceColor.BLACK, InductanceColor.class),
            StringPreference.ofEnum("InductanceColorType.four.color4", InductanceColor.BROWN, InductanceColor.class)
    );

    /**
     * Three-band layout: color4 is set to null, so code that reads color4 has to handle THREE on
     * its own.
     */
    InductanceColorType(Preference<InductanceColor> color1, Preference<InductanceColor> color2, Preference<InductanceColor> color3) {
        this.color1 = color1;
        this.color2 = color2;
        this.color3 = color3;
        this.color4 = null;
    }

    InductanceColorType(
            Preference<InductanceColor> color1,
            Preference<InductanceColor> color2,
            Preference<InductanceColor> color3,
            Preference<InductanceColor> color4) {
        this.color1 = color1;
        this.color2 = color2;
        this.color3 = color3;
        this.color4 = color4;
    }

    /**
     * Each key differs by layout and band, so the first band of THREE and the first band of FOUR
     * keep separate saved colours.
     */
    public final Preference<InductanceColor> color1;
    public final Preference<InductanceColor> color2;
    public final Preference<InductanceColor> color3;
    public final Preference<InductanceColor> color4;
}
