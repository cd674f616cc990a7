/*
 * Static helpers for screen metrics, unit conversion, status-bar handling, click throttling,
 * external-storage cleanup and a device report string. initScreenMetrics fills the public static
 * metric fields from the resources' DisplayMetrics and Configuration. The context-free conversions
 * pxToDp(float) and dpToPx(int) read the shared density field, so they give usable results only
 * after it has run, while the overloads taking a Context read the metrics afresh on each call.
 * lastClickTime is shared by every caller of isFastClick, and getDeviceInfo assembles a
 * comma-separated key:value report from build, package, network and telephony data.
 */
package com.talretra.electronichouse.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

/**
 * 设备信息获取
 */
public class DeviceUtil {
    /**
     * Written only by initScreenMetrics; these stay 0 until it runs and keep their old values
     * after a rotation unless it is called again.
     */
    public static int screenHeightPx;
    public static int screenWidthPx;
    public static float screenHeightDp;
    public static float screenWidthDp;
    public static float widthInches;
    public static float heightInches;
    public static float diagonalInches;
    public static float xdpi;
    public static float ydpi;
    public static float scaledDensity;
    public static int densityDpi;
    public static float density;
    /**
     * 屏幕大小：
     * SMALL:小屏幕
     * NORMAL：中小屏幕
     * LARGE：大屏幕
     * XLARGE：特大屏幕
     */
    public enum ScreenSize {
        SMALL, NORMAL, LARGE, XLARGE, UNDEFINED
    }

    /**
     * Epoch milliseconds of the last click accepted by isFastClick; 0 until the first accepted
     * call.
     */
    private static long lastClickTime;
    /**
     * Set during initScreenMetrics by detectScreenSize and detectDensityBucket; null before that.
     */
    private static ScreenSize screenSize;
    private static DensityBucket densityBucket;

    /**
     * 屏幕分辨率
     */
    public enum DensityBucket {
        /**
         * 低密度屏 120dpi
         */
        LDPI,
        /**
         * 中密度屏 160dpi
         */
        MDPI,
        /**
         * 高密度屏 240dpi
         */
        HDPI,
        /**
         * 超高密度屏
         */
        XHDPI,
        /**
         * 超超高密度屏
         */
        XXHDPI,
        /**
         * 213dpi
         */
        TV,
        /**
         * 未知的密度
         */
        UNKNOWN,
        /**
         * Declared after UNKNOWN, so its ordinal is 7 and it sorts last rather than after XXHDPI.
         */
        XXXHDPI
    }

    public static void initScreenMetrics(Context context) {
        initScreenMetrics(context.getResources());
    }

    private static void initScreenMetrics(@NonNull Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        screenHeightPx = metrics.heightPixels;
        screenWidthPx = metrics.widthPixels;
        xdpi = metrics.xdpi;
        ydpi = metrics.ydpi;
        scaledDensity = metrics.scaledDensity;
        // density must be assigned before the two pxToDp calls below, which divide by it.
        density = metrics.density;
        densityDpi = metrics.densityDpi;
        // For example, 1080 x 2340 px at density 3.0 gives 360 x 780 dp.
        screenHeightDp = pxToDp(screenHeightPx);
        screenWidthDp = pxToDp(screenWidthPx);
        // Physical size uses the panel's reported xdpi and ydpi: 1080 px at 400 xdpi is 2.7 inches
        // wide, and the diagonal then follows from Pythagoras.
        widthInches = screenWidthPx / xdpi;
        heightInches = screenHeightPx / ydpi;
        diagonalInches = (float) Math.sqrt(Math.pow(heightInches, 2) + Math.pow(widthInches, 2));
        detectScreenSize(res);
        detectDensityBucket(res);
    }

    /**
     * 像素转换。
     * 当用像素做参数的布局加载到不同分辨率的设备上时，会造成布局与设计稿不一致。
     * 因此要把像素转成密度。
     *
     * @param px 像素。
     * @return 密度。
     */
    public static float pxToDp(float px) {
        // Divides by the cached density, so before initScreenMetrics the result is Infinity, or
        // NaN for 0 px.
        return px / density;
    }

    public static int spToPx(Context context, int sp) {
        // COMPLEX_UNIT_SP scales by scaledDensity, which includes the user's font-size setting,
        // and the cast truncates the result.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int dpToPx(Context context, int dp) {
        // Truncates: 5 dp at density 2.75 is 13.75 and is returned as 13.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * 密度转换
     *
     * @param dp 密度
     * @return 像素
     */
    public static int dpToPx(int dp) {
        // Adding 0.5 before the int cast rounds to nearest for non-negative input: 5 dp at density
        // 2.75 is 13.75 + 0.5 = 14.25, giving 14, one more than dpToPx(Context, int). Before
        // initScreenMetrics density is 0, so every input gives 0.
        return (int) (dp * density + 0.5);
    }

    public static int pxToDp(Context context, int px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Truncates: 100 px at density 3.0 is 33.3 and is returned as 33.
        return (int) (px / scale);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own status_bar_height dimen; if it is absent, getIdentifier
        // returns 0 and getDimensionPixelSize throws Resources.NotFoundException.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    private static void detectDensityBucket(@NonNull Resources res) {
        // This local is the integer densityDpi and hides the static float density field, which
        // stays unchanged here. Matching is exact, so in-between densities such as 420 or 560 dpi
        // fall to UNKNOWN.
        int density = res.getDisplayMetrics().densityDpi;
        switch (density) {
            case DisplayMetrics.DENSITY_XXXHIGH:
                densityBucket = DensityBucket.XXXHDPI;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                densityBucket = DensityBucket.XXHDPI;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                densityBucket = DensityBucket.XHDPI;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                densityBucket = DensityBucket.HDPI;
                break;
            case DisplayMetrics.DENSITY_LOW:
                densityBucket = DensityBucket.LDPI;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                densityBucket = DensityBucket.MDPI;
                break;
            case DisplayMetrics.DENSITY_TV:
                densityBucket = DensityBucket.TV;
                break;
            default:
                densityBucket = DensityBucket.UNKNOWN;
                break;
        }
    }

    private static void detectScreenSize(@NonNull Resources res) {
        // The mask keeps only the size bits of screenLayout, dropping the other flags packed into
        // it, such as long-screen and layout direction.
        switch (res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                screenSize = ScreenSize.SMALL;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                screenSize = ScreenSize.NORMAL;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                screenSize = ScreenSize.LARGE;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                screenSize = ScreenSize.XLARGE;
                break;
            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                screenSize = ScreenSize.UNDEFINED;
                break;
            // An unmatched value leaves screenSize as it was, which is null if no earlier call set
            // it.
            default:
                break;
        }
    }

    public static boolean isNotEmpty(@Nullable String str) {
        // Whitespace counts as content: " " returns true, while null and "" return false.
        return str != null && str.length() >= 1;
    }

    public static Spanned fromHtml(String source) {
        // The two-argument overload taking FROM_HTML_MODE_COMPACT exists only from Android N;
        // older systems use the single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(source);
        }
    }

    private static String capitalize(String s) {
        // Null or empty input yields "", and only the first character changes: "abc one" becomes
        // "Abc one".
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

    public static void setStatusBarColor(Context context, int color) {
        // android 5.0 以后
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The context must be an Activity or the cast throws ClassCastException; below
            // Lollipop nothing happens because Window.setStatusBarColor does not exist there.
            Window window = ((Activity) context).getWindow();
            // Skips the call when the bar already has the requested color.
            if (window.getStatusBarColor() == color) return;
            window.setStatusBarColor(color);
        }
    }

    public static boolean isFastClick() {
        // Example: after a click accepted at 1000 ms, a call at 1300 returns true, and a call at
        // 1600 returns false and restarts the window from 1600. Rejected calls do not move the
        // timestamp, so clicks every 300 ms alternate between accepted and rejected.
        if ((System.currentTimeMillis() - lastClickTime) < 500) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    public static boolean isSdCardMounted() {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    public static void deleteRecursively(File file) {
        if (file == null)
            return;
        // Children go first because java.io.File.delete cannot remove a non-empty directory. A
        // null listFiles result, as on an I/O error, is skipped, and each delete's boolean result
        // is ignored, so failures pass silently.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length >= 1) {
                for (int i = 0, length = files.length; i < length; i++) {
                    deleteRecursively(files[i]);
                }
            }
        }
        file.delete();
    }

    public static void initDirectories() {
        createAppDirectory();
        clearCacheDirs();
    }

    public static void clearCacheDirs() {
        // Without mounted external storage nothing is deleted.
        if (!isSdCardMounted()) return;
        File sdCard = Environment.getExternalStorageDirectory();
        if (sdCard == null) sdCard = Environment.getDataDirectory();
        // Removes the whole GDTDOWNLOAD tree under the storage root, including its .youmicache
        // subdirectory.
        File downDir = new File(sdCard.getPath(), "/GDTDOWNLOAD");
        deleteRecursively(downDir);
        // 文件仓库删除
        deleteRecursively(new File(downDir.getPath(), "/.youmicache"));
    }

    public static void createAppDirectory() {
        // The fixed path is deleted and then recreated, so anything in it is wiped each time this
        // runs; mkdirs also creates missing parents, and its result is not checked.
        File tempDirectory = new File("/sdcard/Android/data/com.talretra.system.information.activity");
        deleteRecursively(tempDirectory);
        if (!tempDirectory.exists())
            tempDirectory.mkdirs();
    }

    public static String getDeviceInfo(@NonNull Activity activity) {
        // The outer finally returns whatever has been appended so far, so an exception at any step
        // yields a partial report; the return inside finally also discards that exception instead
        // of letting it propagate.
        StringBuffer sb = new StringBuffer();
        PackageManager pm = activity.getPackageManager();
        try {
            // If the package lookup fails, the report shows Code:-1 and Name:error.
            String version = "error";
            int versionCode = -1;
            try {
                PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
                versionCode = pi.versionCode;
                version = pi.versionName;
            } catch (Exception ex) {
            }
            // Network label precedence: UNKNOWN by default, then the no-permission label when
            // INTERNET is not granted. A connected Wi-Fi or mobile network overrides either, and
            // mobile is reported by its subtype name.
            String operator = "UNKNOWN";
            if ((ContextCompat.checkSelfPermission(activity, "android.permission.INTERNET"))
                    != PackageManager.PERMISSION_GRANTED) {
                operator = "Un Permission Network";
            }
            ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    operator = "WIFI";
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    operator = connManager.getActiveNetworkInfo().getSubtypeName();
                }
            }
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // Avoids repeating the maker: with manufacturer "abc", model "abc One" becomes "Abc
            // One", and model "One" also becomes "Abc One".
            model = model.startsWith(manufacturer) ? capitalize(model) : capitalize(manufacturer) + " " + model;

            sb.append(String.format("SDK:%1$s,", Build.VERSION.SDK_INT));    //固件版本
            sb.append(String.format("Code:%1$s,", versionCode));
            sb.append(String.format("Name:%1$s,", version));
            sb.append(String.format("SDKR:%1$s,", Build.VERSION.RELEASE));
            sb.append(String.format("SDKN:%1$s,", Build.VERSION.CODENAME));
            sb.append(String.format("Net:%1$s,", operator));

            sb.append(String.format("Driver:%1$s,", model));

            DisplayMetrics dm = activity.getResources().getDisplayMetrics();

            double heightSquared = Math.pow(dm.heightPixels, 2);
            double widthSquared = Math.pow(dm.widthPixels, 2);
            double diagonal = Math.sqrt(heightSquared + widthSquared);

            // Converts the pixel diagonal to inches using the logical dpi, 160 times density,
            // rather than the panel's xdpi and ydpi. For example, 1080 x 2400 px has a diagonal of
            // about 2631.8 px, and at density 2.75 (440 dpi) it prints as 6.0 inch.
            double logicalDpi = DisplayMetrics.DENSITY_DEFAULT * dm.density;
            String screen = String.format("%1$dx%2$d Pixel %3$.2f xdip %4$.1f inch",
                    dm.widthPixels, dm.heightPixels, dm.density, diagonal / logicalDpi);
            sb.append(String.format("Scream:%1$s,", screen));
            sb.append(String.format("Model:%1$s,", Build.MODEL));
            sb.append(String.format("Product:%1$s,", Build.PRODUCT));
            sb.append(String.format("Manufacturer:%1$s,", Build.MANUFACTURER));
            sb.append(String.format("Board:%1$s,", Build.BOARD));
            sb.append(String.format("Hardware:%1$s,", Build.HARDWARE));
            sb.append(String.format("Bootloader:%1$s,", Build.BOOTLOADER));
            sb.append(String.format("ID:%1$s,", Build.ID));
            try {
                // Telephony fields sit in their own try, so a failure here keeps everything
                // appended above.
                TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                sb.append(String.format("Net Type:%1$s,", tm.getNetworkType()));
                sb.append(String.format("Net Operator:%1$s,", tm.getNetworkOperator()));
                sb.append(String.format("Net Iso:%1$s,", tm.getNetworkCountryIso()));
                sb.append(String.format("Net Name:%1$s,", tm.getNetworkOperatorName()));
                sb.append(String.format("Sim Iso:%1$s,", tm.getSimCountryIso()));
                sb.append(String.format("Sim:%1$s,", tm.getSimOperator()));
                sb.append(String.format("Sim Name:%1$s,", tm.getSimOperatorName()));
                sb.append(String.format("Sim State:%1$s,", tm.getSimState()));
                // Line number, SIM serial and software version are added only when
                // READ_PHONE_STATE is granted; otherwise those keys are absent.
                if ((ActivityCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE"))
                        == PackageManager.PERMISSION_GRANTED) {
                    sb.append(String.format("Number:%1$s,", tm.getLine1Number()));
                    sb.append(String.format("Sim Number:%1$s,", tm.getSimSerialNumber()));
                    sb.append(String.format("Soft:%1$s,", tm.getDeviceSoftwareVersion()));
                }
                // The last field has no trailing comma, unlike every earlier one.
                sb.append(String.format("Roaming:%1$s", tm.isNetworkRoaming() ? "Y" : "N"));
            } catch (Exception ignored) {
            }

        } catch (Exception ignored) {
        } finally {
            return sb.toString();
        }
    }
}
