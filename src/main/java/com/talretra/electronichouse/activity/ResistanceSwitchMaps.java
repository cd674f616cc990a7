package com.talretra.electronichouse.activity;

import com.talretra.electronichouse.entity.ResistanceColor;
import com.talretra.electronichouse.entity.ResistanceColorType;

/**
 * Ordinal lookup tables used by switches over the resistance color enums.
 */
public final class ResistanceSwitchMaps {
    /**
     * Each table maps an enum constant's ordinal to a 1-based case number. Sizing from
     * values().length keeps every ordinal in range, but a constant not listed here stays 0 and
     * matches no case.
     */
    public static final int[] $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType = new int[ResistanceColorType.values().length];
    public static final int[] $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType$;
    public static final int[] $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType$$;
    public static final int[] $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType$$$;
    public static final int[] $SwitchMap$com$gtr$electronichouse$entity$ResistanceColor$TYPE;
    public static final int[] $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType$$$$;

    static {
        // Slots are filled by ordinal() when the class loads, so reordering ResistanceColorType
        // needs no change here. The case numbers 1 to 4 must stay as the switches expect.
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType[ResistanceColorType.THREE.ordinal()] = 1;
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType[ResistanceColorType.FOUR.ordinal()] = 2;
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType[ResistanceColorType.FIVE.ordinal()] = 3;
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType[ResistanceColorType.SIX.ordinal()] = 4;
        // The following tables hold the same mapping as separate arrays, so editing one leaves the
        // others unchanged.
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType$ = new int[ResistanceColorType.values().length];
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType$[ResistanceColorType.THREE.ordinal()] = 1;
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType$[ResistanceColorType.FOUR.ordinal()] = 2;
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType$[ResistanceColorType.FIVE.ordinal()] = 3;
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType$[ResistanceColorType.SIX.ordinal()] = 4;
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType$$ = new int[ResistanceColorType.values().length];
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType$$[ResistanceColorType.THREE.ordinal()] = 1;
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType$$[ResistanceColorType.FOUR.ordinal()] = 2;
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType$$[ResistanceColorType.FIVE.ordinal()] = 3;
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType$$[ResistanceColorType.SIX.ordinal()] = 4;
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType$$$ = new int[ResistanceColorType.values().length];
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType$$$[ResistanceColorType.THREE.ordinal()] = 1;
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType$$$[ResistanceColorType.FOUR.ordinal()] = 2;
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType$$$[ResistanceColorType.FIVE.ordinal()] = 3;
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType$$$[ResistanceColorType.SIX.ordinal()] = 4;
        // This table is for ResistanceColor.TYPE, not ResistanceColorType: VALUE=1, MULTIPLE=2,
        // RANGE=3, TEMPERATURE=4.
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColor$TYPE = new int[ResistanceColor.TYPE.values().length];
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColor$TYPE[ResistanceColor.TYPE.VALUE.ordinal()] = 1;
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColor$TYPE[ResistanceColor.TYPE.MULTIPLE.ordinal()] = 2;
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColor$TYPE[ResistanceColor.TYPE.RANGE.ordinal()] = 3;
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColor$TYPE[ResistanceColor.TYPE.TEMPERATURE.ordinal()] = 4;
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType$$$$ = new int[ResistanceColorType.values().length];
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType$$$$[ResistanceColorType.THREE.ordinal()] = 1;
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType$$$$[ResistanceColorType.FOUR.ordinal()] = 2;
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType$$$$[ResistanceColorType.FIVE.ordinal()] = 3;
        $SwitchMap$com$gtr$electronichouse$entity$ResistanceColorType$$$$[ResistanceColorType.SIX.ordinal()] = 4;
    }
}
