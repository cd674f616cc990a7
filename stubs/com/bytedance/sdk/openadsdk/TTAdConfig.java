// Stand-in for the Pangle (ByteDance) ad SDK class com.bytedance.sdk.openadsdk.TTAdConfig, which no registry serves.
package com.bytedance.sdk.openadsdk;

/**
 * Start-up settings of the SDK. The stand-in needs none of them, so the app id is not kept.
 */
public final class TTAdConfig {

    private TTAdConfig() {
    }

    public static class Builder {

        public Builder appId(String appId) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
