/*
 * Builds int lookup tables indexed by enum ordinal so that switch statements over
 * ResistanceColorType and ResistanceColor.TYPE can branch on small case numbers. Five tables map
 * THREE, FOUR, FIVE and SIX to 1 through 4, and BAND_TYPE_CASES maps VALUE, MULTIPLE, RANGE and
 * TEMPERATURE to 1 through 4. All six are filled once, in the static initializer.
 */
package com.talretra.electronichouse.activity;

import com.talretra.electronichouse.entity.ResistanceColor;
import com.talretra.electronichouse.entity.ResistanceColorType;

/**
 * Ordinal lookup tables used by switches over the resistance color enums.
 */
public final class ResistanceSwitchMaps {
    /**
     * Sized from values().length, so any constant not assigned below keeps the default 0, which
     * matches no case label.
     */
    public static final int[] COLOR_TYPE_CASES = new int[ResistanceColorType.values().length];
    public static final int[] COLOR_TYPE_CASES_2;
    public static final int[] COLOR_TYPE_CASES_3;
    public static final int[] COLOR_TYPE_CASES_4;
    public static final int[] BAND_TYPE_CASES;
    public static final int[] COLOR_TYPE_CASES_5;

    static {
        // Indexing by ordinal() rather than a fixed position keeps the table correct if the
        // constants are reordered; for example,
        // COLOR_TYPE_CASES[ResistanceColorType.FIVE.ordinal()] is 3 wherever FIVE sits.
        COLOR_TYPE_CASES[ResistanceColorType.THREE.ordinal()] = 1;
        COLOR_TYPE_CASES[ResistanceColorType.FOUR.ordinal()] = 2;
        COLOR_TYPE_CASES[ResistanceColorType.FIVE.ordinal()] = 3;
        COLOR_TYPE_CASES[ResistanceColorType.SIX.ordinal()] = 4;
        COLOR_TYPE_CASES_2 = new int[ResistanceColorType.values().length];
        COLOR_TYPE_CASES_2[ResistanceColorType.THREE.ordinal()] = 1;
        COLOR_TYPE_CASES_2[ResistanceColorType.FOUR.ordinal()] = 2;
        COLOR_TYPE_CASES_2[ResistanceColorType.FIVE.ordinal()] = 3;
        COLOR_TYPE_CASES_2[ResistanceColorType.SIX.ordinal()] = 4;
        COLOR_TYPE_CASES_3 = new int[ResistanceColorType.values().length];
        COLOR_TYPE_CASES_3[ResistanceColorType.THREE.ordinal()] = 1;
        COLOR_TYPE_CASES_3[ResistanceColorType.FOUR.ordinal()] = 2;
        COLOR_TYPE_CASES_3[ResistanceColorType.FIVE.ordinal()] = 3;
        COLOR_TYPE_CASES_3[ResistanceColorType.SIX.ordinal()] = 4;
        COLOR_TYPE_CASES_4 = new int[ResistanceColorType.values().length];
        COLOR_TYPE_CASES_4[ResistanceColorType.THREE.ordinal()] = 1;
        COLOR_TYPE_CASES_4[ResistanceColorType.FOUR.ordinal()] = 2;
        COLOR_TYPE_CASES_4[ResistanceColorType.FIVE.ordinal()] = 3;
        COLOR_TYPE_CASES_4[ResistanceColorType.SIX.ordinal()] = 4;
        BAND_TYPE_CASES = new int[ResistanceColor.TYPE.values().length];
        // Same scheme for the band type: a switch on BAND_TYPE_CASES[t.ordinal()] sees 2 for
        // MULTIPLE and 4 for TEMPERATURE.
        BAND_TYPE_CASES[ResistanceColor.TYPE.VALUE.ordinal()] = 1;
        BAND_TYPE_CASES[ResistanceColor.TYPE.MULTIPLE.ordinal()] = 2;
        BAND_TYPE_CASES[ResistanceColor.TYPE.RANGE.ordinal()] = 3;
        BAND_TYPE_CASES[ResistanceColor.TYPE.TEMPERATURE.ordinal()] = 4;
        COLOR_TYPE_CASES_5 = new int[ResistanceColorType.values().length];
        COLOR_TYPE_CASES_5[ResistanceColorType.THREE.ordinal()] = 1;
        COLOR_TYPE_CASES_5[ResistanceColorType.FOUR.ordinal()] = 2;
        COLOR_TYPE_CASES_5[ResistanceColorType.FIVE.ordinal()] = 3;
        COLOR_TYPE_CASES_5[ResistanceColorType.SIX.ordinal()] = 4;
    }
}
