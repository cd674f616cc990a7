// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * Facts about the running app: its version and signing certificate.
 */
public class UtilEnvironment {
    private final Context context;

    /** Uses the running Application. */
    public UtilEnvironment() {
        this(getCurrentApplicationContext());
    }

    public UtilEnvironment(Context context) {
        Context application = context.getApplicationContext();
        this.context = application != null ? application : context;
    }

    /** The app's versionName, or "" when it has none. */
    public String getCurrentVersionName() {
        PackageInfo info = getPackageInfo(0);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** prefix followed by the versionName. */
    public String getCurrentVersionName(String prefix) {
        return prefix + getCurrentVersionName();
    }

    /** The app's versionCode, or 0 when it can't be read. */
    @SuppressWarnings("deprecation")
    public int getCurrentVersionCode() {
        PackageInfo info = getPackageInfo(0);
        return info == null ? 0 : info.versionCode;
    }

    /** SHA-1 of the signing certificate as lower-case hex, or "" when the app has none. */
    public String getAPKSignatureSHA1() {
        return signatureDigest("SHA-1");
    }

    /** MD5 of the signing certificate as lower-case hex, or "" when the app has none. */
    public String getAPKSignatureMD5() {
        return signatureDigest("MD5");
    }

    /**
     * The running Application (from the framework's ActivityThread), or null before it exists.
     */
    public static Context getCurrentApplicationContext() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    private String signatureDigest(String algorithm) {
        PackageInfo info = getPackageInfo(PackageManager.GET_SIGNATURES);
        Signature[] signatures = info == null ? null : info.signatures;
        if (signatures == null || signatures.length == 0 || signatures[0] == null) {
            return "";
        }
        return UtilSecurity.hex(UtilSecurity.digest(algorithm, signatures[0].toByteArray()));
    }

    private PackageInfo getPackageInfo(int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }
}
