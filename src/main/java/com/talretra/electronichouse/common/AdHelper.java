/*
 * Keeps process-wide ad state in static fields and decides whether ads show. enableAdIfDue turns
 * ads on at startup once the install is a day old and the device is online. applyAdStatus then
 * recomputes the flag from an ADStatus (null meaning none was obtained), the install age and the
 * stored payment order, and applyPayOrder turns ads off after a purchase. Other code reads the
 * result through isAdEnabled, isAdSuppressed, getAdStatus and shouldShowVip. Random pickers choose
 * slot ids per ad format, and device helpers build cached strings from Build fields.
 */
package com.talretra.electronichouse.common;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.talretra.electronichouse.activity.BaseActivity;
import com.talretra.electronichouse.entity.ADStatus;
import com.talretra.electronichouse.entity.PayOrder;
import com.xiaotian.util.UtilDevice;
import com.xiaotian.util.UtilMD5;
import com.xiaotian.util.UtilSecurity;

import java.util.Date;

public class AdHelper {

    /**
     * Starts false and is written by enableAdIfDue, applyAdStatus and applyPayOrder with no
     * locking, so whichever runs last wins.
     */
    private static boolean adEnabled = false;
    private static Boolean huaweiCache;

    /**
     * True once ads are off because of a valid purchase; only the null-status, unpaid branch of
     * applyAdStatus sets it back to false, so other paths keep its earlier value.
     */
    private static boolean adSuppressed = false;
    private static ADStatus adStatus = null;

    private static String deviceIdCache;
    private static String deviceModelCache;

    public static final String[] permissions = new String[]{
            Manifest.permission.VIBRATE,
            Manifest.permission.INTERNET,
            Manifest.permission.WAKE_LOCK,
    };

    public static String randomAdMobUnitId() {
        // (int)(Math.random() * 100) is 0..99, so index is 0..3 with equal odds; index 3 has no
        // case and takes the final return, giving the first id half of the time.
        final int index = (int) (Math.random() * 100) % 4;
        switch (index) {
            case 0:
                return "YOUR_ADMOB_AD_UNIT_ID_1";
            case 1:
                return "YOUR_ADMOB_AD_UNIT_ID_2";
            case 2:
                return "YOUR_ADMOB_AD_UNIT_ID_3";
        }
        return "YOUR_ADMOB_AD_UNIT_ID_1";
    }

    public final static class BannerIds {
        public final static String randomBannerId(){
            // Math.random() * 1000 % 8 is a double in [0, 8), truncated to 0..7; only 0 picks the
            // first slot, so it is chosen about one time in eight.
            final int index = (int) (Math.random() * 1000 % 8);
            return index == 0 ? "YOUR_TT_BANNER_SLOT_ID_1" : "YOUR_TT_BANNER_SLOT_ID_2";
        }
    }

    public final static class FeedIds {
        public final static String randomFeedId() {
            final int index = (int) (Math.random() * 1000 % 8);
            return index == 0 ? "YOUR_TT_FEED_SLOT_ID_1" : "YOUR_TT_FEED_SLOT_ID_2";
        }
    }

    public final static class NativeIds {

        public final static String randomNativeId() {

            // The modulo is taken on the double before truncation, giving 0..27; since 1000 is not
            // a multiple of 28, indexes 0..19 each cover 36 of the 1000 units and 20..27 cover 35,
            // so the ids are only nearly uniform.
            final int index = (int) (Math.random() * 1000 % 28);
            switch (index) {
                case 0:
                    return "YOUR_GDT_NATIVE_POS_ID_01";
                case 1:
                    return "YOUR_GDT_NATIVE_POS_ID_02";
                case 2:
                    return "YOUR_GDT_NATIVE_POS_ID_03";
                case 3:
                    return "YOUR_GDT_NATIVE_POS_ID_04";
                case 4:
                    return "YOUR_GDT_NATIVE_POS_ID_05";
                case 5:
                    return "YOUR_GDT_NATIVE_POS_ID_06";
                case 6:
                    return "YOUR_GDT_NATIVE_POS_ID_07";
                case 7:
                    return "YOUR_GDT_NATIVE_POS_ID_08";
                case 8:
                    return "YOUR_GDT_NATIVE_POS_ID_09";
                case 9:
                    return "YOUR_GDT_NATIVE_POS_ID_10";
                case 10:
                    return "YOUR_GDT_NATIVE_POS_ID_11";
                case 11:
                    return "YOUR_GDT_NATIVE_POS_ID_12";
                case 12:
                    return "YOUR_GDT_NATIVE_POS_ID_13";
                case 13:
                    return "YOUR_GDT_NATIVE_POS_ID_14";
                case 14:
                    return "YOUR_GDT_NATIVE_POS_ID_15";
                case 15:
                    return "YOUR_GDT_NATIVE_POS_ID_16";
                case 16:
                    return "YOUR_GDT_NATIVE_POS_ID_17";
                case 17:
                    return "YOUR_GDT_NATIVE_POS_ID_18";
                case 18:
                    return "YOUR_GDT_NATIVE_POS_ID_19";
                case 19:
                    return "YOUR_GDT_NATIVE_POS_ID_20";
                case 20:
                    return "YOUR_GDT_NATIVE_POS_ID_21";
                case 21:
                    return "YOUR_GDT_NATIVE_POS_ID_22";
                case 22:
                    return "YOUR_GDT_NATIVE_POS_ID_23";
                case 23:
                    return "YOUR_GDT_NATIVE_POS_ID_24";
                case 24:
                    return "YOUR_GDT_NATIVE_POS_ID_25";
                case 25:
                    return "YOUR_GDT_NATIVE_POS_ID_26";
                case 26:
                    return "YOUR_GDT_NATIVE_POS_ID_27";
                case 27:
                    return "YOUR_GDT_NATIVE_POS_ID_28";
            }
            return "YOUR_GDT_NATIVE_POS_ID_01";
        }
    }

    public final static class RewardIds {

        public final static String randomRewardId() {

            // 1000 is not a multiple of 3, so the last unit, 999 to 1000, maps back to 0 and the
            // first id gets 334 units against 333 for the others.
            final int index = (int) (Math.random() * 1000 % 3);
            switch (index) {
                case 0:
                    return "YOUR_TT_REWARD_SLOT_ID_1";
                case 1:
                    return "YOUR_TT_REWARD_SLOT_ID_2";
                case 2:
                    return "YOUR_TT_REWARD_SLOT_ID_3";
            }
            return "YOUR_TT_REWARD_SLOT_ID_1";
        }
    }

    public final static class SplashSlots {
        public static class SlotSpec {
            public SlotSpec(String slotId, double dpWidth, double dpHeight) {
                this.slotId = slotId;
                this.width = (int) dpWidth;
                this.height = (int) dpHeight;
            }

            public String slotId;
            public int width;
            public int height;
        }

        public final static SlotSpec randomSplashSlot() {
            final int index = (int) (Math.random() * 1000 % 8);
            switch (index) {
                case 0:
                    return new SlotSpec("YOUR_TT_SPLASH_SLOT_ID_1", 1080, 684);
                case 1:
                    return new SlotSpec("YOUR_TT_SPLASH_SLOT_ID_2", 1080, 100);
                case 2:
                    return new SlotSpec("YOUR_TT_SPLASH_SLOT_ID_3", 1080, 270);
                case 3:
                    return new SlotSpec("YOUR_TT_SPLASH_SLOT_ID_4", 1080, 162);
                case 4:
                    return new SlotSpec("YOUR_TT_SPLASH_SLOT_ID_5", 1080, 468);
                case 5:
                    return new SlotSpec("YOUR_TT_SPLASH_SLOT_ID_6", 1080, 900);
                case 6:
                    return new SlotSpec("YOUR_TT_SPLASH_SLOT_ID_7", 1080, 720);
                case 7:
                    return new SlotSpec("YOUR_TT_SPLASH_SLOT_ID_8", 1080, 540);
            }
            return new SlotSpec("YOUR_TT_SPLASH_SLOT_ID_4", 1080, 162);
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest, so "acme x1" becomes "Acme x1";
     * null or empty input gives an empty string rather than null.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }


    private static final int IGNORE_INSTALLED_TIME = 24 * 60 * 60 * 1000;

    public static void enableAdIfDue(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // 24 * 60 * 60 * 1000 is 86,400,000 ms; an install 10 hours old gives 36,000,000 ms, below
        // the limit, so the method returns and leaves the flag as it was (false unless set
        // earlier).
        final UtilDevice deviceUtility = new UtilDevice(context);
        boolean networkConnected = deviceUtility.netWorkIsConnected();

        // 安装未满 24 小时或无网络时不开启广告
        if (System.currentTimeMillis() - AppPreferences.installedTime.getPreference(preferences) < IGNORE_INSTALLED_TIME
                || !networkConnected) {
            return;
        }

        LogUtil.info("本地时间判断开启广告");

        adEnabled = true;
    }


    public static void applyAdStatus(SharedPreferences preferences, ADStatus status) {

        boolean inIgnoreInstallTime = System.currentTimeMillis() - AppPreferences.installedTime.getPreference(preferences) < IGNORE_INSTALLED_TIME;

        // On devices matched by isHuaweiDevice() the install age is ignored and the first-day rule
        // below always applies.
        if (isHuaweiDevice()) {
            inIgnoreInstallTime = true;
        }

        adStatus = status;

        // 网络请求失败
        if (adStatus == null) {

            // With no status, ads are off either way; the stored order only decides whether that
            // counts as suppressed by payment.
            if (!isPaid(preferences)) {
                adEnabled = false;
                adSuppressed = false;
                LogUtil.info("无配置,关闭");
                return;
            }
            adEnabled = false;
            adSuppressed = true;
            LogUtil.info("付款关闭");
            return;
        }


        boolean adEnableTemp = false;
        if (adStatus.isGDTEnable()) {
            adEnableTemp = true;
            LogUtil.info("网络开启广点通");
        }
        if (adStatus.isAdMobEnable()) {
            adEnableTemp = true;
            LogUtil.info("网络开启ADMOB");
        }
        if (adStatus.isTTEnable()) {
            adEnableTemp = true;
            LogUtil.info("网络开启头条");
        }


        adEnabled = adEnableTemp;
        // The stored order id is reset to its default for every non-null status, before any order
        // carried by the status is looked at.
        AppPreferences.closeAdOrderId.putDefault(preferences);
        // An order in the status is stored only when it parses and is marked paid, so it already
        // counts in the isPaid() check at the end of this call; an empty or unpaid order leaves
        // the previously stored order in place.
        if (adStatus.adOrder != null && adStatus.adOrder.length() > 0) {
            PayOrder order = new PayOrder.Map().parseValue(adStatus.adOrder);
            if (order != null && order.isPayed()) {
                AppPreferences.closeAdOrder.putPreference(preferences, order);
            }
        }


        // This runs after the network flags, so in the first-day case isTodayEnable() alone
        // decides; all three network flags set but isTodayEnable() false still ends with ads off.
        if (inIgnoreInstallTime) {
            if (adStatus.isTodayEnable()) {
                adEnabled = true;
                LogUtil.info("今日安装网络开启");

            } else {
                LogUtil.info("今日安装关闭");
                adEnabled = false;

            }
        }

        if (!adEnableTemp) {
            LogUtil.info("网络关闭");

        }

        //付款过
        if (isPaid(preferences)) {
            // The payment check runs last so a valid order overrides both the network flags and
            // the first-day rule.
            adEnabled = false;
            adSuppressed = true;
            LogUtil.info("付款关闭");
        }
    }

    public static void applyPayOrder(SharedPreferences preferences, PayOrder payOrder) {
        // Stores the order and switches ads off at once without checking isPayed() or the
        // deadline; a later applyAdStatus re-evaluates it through isPaid().
        AppPreferences.closeAdOrder.putPreference(preferences, payOrder);
        adEnabled = false;
        adSuppressed = true;
        LogUtil.info("付款关闭");
    }

    /**
     * True only when ads are off, no valid order exists and the current status, or ADStatus.NORMAL
     * when none is set, reports isShowVip().
     */
    public static boolean shouldShowVip(SharedPreferences preferences) {
        if (isAdEnabled()) {
            return false;
        }

        //开启广告会员
        if (isPaid(preferences)) {
            return false;
        }

        return getAdStatus().isShowVip();
    }

    public static boolean checkDailyLimit(BaseActivity activity, int day) {
        // The key is the MD5 of the activity class name followed by today's year, month and day
        // digits, so each activity has its own counter that restarts every calendar day; keys from
        // earlier days stay in preferences.
        String name = UtilSecurity.getMD5(String.format("%1$s%2$TY%<Tm%<Td" , activity.getClass().getName() , new Date()));
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // The count includes this call and is saved synchronously with commit(); the day argument
        // acts as a threshold, so day = 3 returns false on the first two calls of a day and true
        // from the third on.
        int n = sp.getInt(name, 0) + 1;
        boolean result = n >= day;
        sp.edit().putInt(name, n).commit();
        return result;
    }


    public static ADStatus getAdStatus() {
        if (adStatus == null) {
            LogUtil.info("网络配置失败,本地配置");
            return ADStatus.NORMAL;
        }
        LogUtil.info("网络配置");
        return adStatus;
    }

    public static boolean isPaid(SharedPreferences preferences) {
        PayOrder payOrder = AppPreferences.closeAdOrder.getPreference(preferences);
        // A stored order counts only if it is marked paid and its deadline is still later than
        // System.currentTimeMillis(); once it expires the normal ad rules apply again.
        return payOrder != null && payOrder.isPayed() && payOrder.getDeadline() > System.currentTimeMillis();
    }

    public static boolean isAdEnabled() {
        return adEnabled;
    }

    public static boolean isAdSuppressed() {
        return adSuppressed;
    }

    public static String getVipWebsite() {
        if (AdHelper.isAdEnabled()) {
            return AdHelper.getAdStatus().visitWebSiteVip();
        }
        return null;
    }

    public static boolean isHuaweiDevice() {
        // Upper-cases Build.MANUFACTURER and looks for either of two literal substrings; a null or
        // empty value counts as no match and is cached like any other result.
        if (huaweiCache != null) {
            return huaweiCache;
        } else {
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer == null || manufacturer.length() < 1) {
                huaweiCache = false;
            } else {
                manufacturer = manufacturer.toUpperCase();
                huaweiCache = manufacturer.contains("HUAWEI") || manufacturer.contains("OCE");
            }
        }
        return huaweiCache;
    }

    public static String getDeviceId() {
        if (deviceIdCache != null) {
            return deviceIdCache;
        } else {
            // Concatenates build properties in a fixed order and hashes them with MD5; null
            // properties append as "null", and devices with identical build values get the same
            // id. The raw string is also written to the log.
            StringBuffer deviceId = new StringBuffer();
            deviceId.append(Build.VERSION.SDK_INT);
            deviceId.append(Build.VERSION.RELEASE);
            deviceId.append(Build.VERSION.CODENAME);
            deviceId.append(Build.MODEL);
            deviceId.append(Build.PRODUCT);
            deviceId.append(Build.MANUFACTURER);
            deviceId.append(Build.BOARD);
            deviceId.append(Build.HARDWARE);
            deviceId.append(Build.BOOTLOADER);
            deviceId.append(Build.ID);
            LogUtil.info("设备ID: "  + deviceId + " MD5: " + UtilMD5.MD5(deviceId.toString()));
            deviceIdCache = UtilMD5.MD5(deviceId.toString());
        }
        return deviceIdCache;
    }

    public static String getDeviceModel() {
        if (deviceModelCache != null) {
            return deviceModelCache;
        }

        final String manufacturer = android.os.Build.MANUFACTURER;   //手机制造商
        final String deviceModel = android.os.Build.MODEL; // 手机型号

        // The prefix test is case-sensitive: manufacturer "acme" with model "acme X1" or "X1"
        // gives "Acme X1", but model "ACME X1" gives "Acme ACME X1".
        if (deviceModel.startsWith(manufacturer)) {
            deviceModelCache = capitalize(deviceModel);
        } else {
            deviceModelCache = capitalize(manufacturer) + " " + deviceModel;
        }

        return deviceModelCache;
    }
}
