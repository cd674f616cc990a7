// Stand-in for the Alipay SDK class com.alipay.sdk.app.PayTask, which no registry serves.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * App payment that never completes: payV2 answers resultStatus "6001" (cancelled, unpaid), so no
 * order is ever paid through it.
 */
public class PayTask {

    /**
     * Test-only hook: when a test sets it, the next payV2 call answers this map instead, and the
     * hook is cleared.
     */
    static volatile Map<String, String> nextResult;

    public PayTask(Activity activity) {
    }

    /**
     * Runs the payment for orderInfo and answers its outcome: "resultStatus", "memo" and "result".
     * Called on a worker thread.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            Map<String, String> result = nextResult;
            if (result != null) {
                nextResult = null;
                return result;
            }
        }
        // orderInfo and showLoading are ignored here; the Alipay SDK runs a real payment for the
        // signed order string.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }
}
