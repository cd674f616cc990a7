// Stand-in for the Pangle (ByteDance) ad SDK class com.bytedance.sdk.openadsdk.AdSlot, which no registry serves.
package com.bytedance.sdk.openadsdk;

/**
 * Describes a requested ad. The stand-in serves no ads, so the settings are not kept.
 */
public final class AdSlot {

    private AdSlot() {
    }

    public static class Builder {

        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            return this;
        }

        public Builder setImageAcceptedSize(int widthPx, int heightPx) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
