/*
 * Declares the app's stored settings as static typed preference handles, each bound to a string
 * key and a default value, and seeds the missing ones at startup. The enum settings are kept as
 * strings through StringPreference.ofEnum, and the pay order goes through a PayOrder.Map
 * converter. The rest are plain string, boolean or long values. Other code reads and writes
 * through these shared handles, so the key strings here are what is saved on the device; renaming
 * a key makes reads look under the new name and miss the value saved under the old one.
 * initDefaults should run with the same SharedPreferences these handles are later used with.
 */
package com.talretra.electronichouse.common;

import android.app.Application;
import android.content.SharedPreferences;

import com.talretra.electronichouse.entity.CapacitanceColorType;
import com.talretra.electronichouse.entity.InductanceColorType;
import com.talretra.electronichouse.entity.PayOrder;
import com.talretra.electronichouse.entity.ResistanceColorType;
import com.xiaotian.prefs.BooleanPreference;
import com.xiaotian.prefs.LongPreference;
import com.xiaotian.prefs.Preference;
import com.xiaotian.prefs.StringPreference;

public class AppPreferences {
    /**
     * Stored under "toolResistance"; FOUR is the default handed to the preference, and
     * initDefaults writes it when the key is not set.
     */
    public static final Preference<ResistanceColorType> resistanceType
            = StringPreference.ofEnum("toolResistance", ResistanceColorType.FOUR, ResistanceColorType.class);
    public static final Preference<CapacitanceColorType> capacitanceType
            = StringPreference.ofEnum("toolCapacitance", CapacitanceColorType.THREE, CapacitanceColorType.class);
    public static final Preference<InductanceColorType> inductanceType
            = StringPreference.ofEnum("toolInductance", InductanceColorType.FOUR, InductanceColorType.class);
    public static final Preference<String> resistanceSmt
            = StringPreference.of("toolResistanceSMT", "");
    public static final Preference<String> capacitanceSmt
            = StringPreference.of("toolCapacitanceSMT", "");
    public static final Preference<String> inductanceSmt
            = StringPreference.of("toolInductanceSMT", "");
    public static final Preference<Boolean> privateService
            = BooleanPreference.of("privateService", true);
    public static final Preference<String> closeAdOrderId
            = StringPreference.of("closeADOrderId", "");
    public static final Preference<String> ohmsLawTool
            = StringPreference.of("toolOhmsLaw", "");
    public static final Preference<String> ohmsLedTool
            = StringPreference.of("toolOhmsLed", "");
    public static final Preference<Boolean> rejectPermission
            = BooleanPreference.of("rejectPermission", false);
    public static final Preference<String> loginToken
            = StringPreference.of("loginToken", "");
    public static final Preference<String> loginUserId
            = StringPreference.of("loginUserId", "");
    public static final Preference<String> author
            = StringPreference.of("author", "");
    public static final Preference<String> copyright
            = StringPreference.of("copyright", "互联网、百度百科、维基百科等");
    /**
     * The default is evaluated once, when this class is initialized in the current process.
     * initDefaults writes it only when isSet reports the key missing, so the time stored on the
     * first run is the one kept afterwards.
     */
    public static final Preference<Long> installedTime
            = LongPreference.of("installedTime", System.currentTimeMillis());
    /**
     * Stored as a string under its own key "closeADOrder", separate from closeAdOrderId, and
     * converted to and from PayOrder by PayOrder.Map.
     */
    public static final Preference<PayOrder> closeAdOrder
            = StringPreference.ofTypedValue("closeADOrder", "", new PayOrder.Map());


    /**
     * Each setting is checked with isSet and written with putDefault only when that check fails,
     * so values already stored are left alone and calling this again changes nothing. A preference
     * added above needs its own line here to be seeded.
     */
    public static void initDefaults(Application app, SharedPreferences prefs) {
        if (!resistanceType.isSet(prefs)) resistanceType.putDefault(prefs);
        if (!capacitanceType.isSet(prefs)) capacitanceType.putDefault(prefs);
        if (!inductanceType.isSet(prefs)) inductanceType.putDefault(prefs);
        if (!resistanceSmt.isSet(prefs)) resistanceSmt.putDefault(prefs);
        if (!capacitanceSmt.isSet(prefs)) capacitanceSmt.putDefault(prefs);
        if (!inductanceSmt.isSet(prefs)) inductanceSmt.putDefault(prefs);
        if (!privateService.isSet(prefs)) privateService.putDefault(prefs);
        if (!closeAdOrderId.isSet(prefs)) closeAdOrderId.putDefault(prefs);
        if (!closeAdOrder.isSet(prefs)) closeAdOrder.putDefault(prefs);
        if (!ohmsLawTool.isSet(prefs)) ohmsLawTool.putDefault(prefs);
        if (!ohmsLedTool.isSet(prefs)) ohmsLedTool.putDefault(prefs);
        if (!rejectPermission.isSet(prefs)) rejectPermission.putDefault(prefs);
        if (!loginUserId.isSet(prefs)) loginUserId.putDefault(prefs);
        if (!loginToken.isSet(prefs)) loginToken.putDefault(prefs);
        if (!author.isSet(prefs)) author.putDefault(prefs);
        if (!copyright.isSet(prefs)) copyright.putDefault(prefs);
        if (!installedTime.isSet(prefs)) installedTime.putDefault(prefs);
    }
}
