// Stand-in for the Tencent ad SDK class com.qq.e.comm.util.AdError, which no registry serves.
package com.qq.e.comm.util;

/**
 * Why an ad could not be given.
 */
public class AdError {

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
