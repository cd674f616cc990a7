// Stand-in for the Tencent ad SDK class com.qq.e.comm.managers.GDTAdSdk, which no registry serves.
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTAdSdk {

    private GDTAdSdk() {
    }

    /**
     * Nothing to set up: the stand-in SDK serves no ads.
     */
    public static void init(Context context, String appId) {
    }
}
