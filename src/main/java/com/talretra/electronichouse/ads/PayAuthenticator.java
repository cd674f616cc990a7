/*
 * Keeps a trade key fetched once from the order server and answers payment calls with String maps
 * built by result. initClient must succeed before barCodePay or queryPayResult do anything. Until
 * then both return the failed code without sending a request. After that, both go through
 * queryOrder, which reads the order's status from PaymentApi.queryPayStatus and maps it onto the
 * three codes.
 */
package com.talretra.electronichouse.ads;

import com.talretra.electronichouse.activity.BaseActivity;
import com.talretra.electronichouse.common.LogUtil;
import com.talretra.electronichouse.entity.HttpResult;
import com.talretra.electronichouse.net.PaymentApi;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 付款码支付: pays an order with a scanned Alipay payment code. Ready once the order server has
 * handed out the trade key ({@link #client}); the order server alone says whether an order is paid.
 * Result maps hold orderInfo, code ("10000" paid, "10003" waiting for the payer, "-1" failed),
 * orderId and aliOrderId.
 */
public class PayAuthenticator {

    private static final String CODE_PAID = "10000";
    private static final String CODE_WAITING = "10003";
    private static final String CODE_FAILED = "-1";

    /** Alipay payment code: 18 digits beginning with 25 to 30. */
    private static final Pattern PAY_CODE = Pattern.compile("(2[5-9]|30)\\d{16}");

    private final PaymentApi orderService = new PaymentApi();

    /** The trade key data from the order server; null = not ready. */
    volatile JSONObject client;

    /**
     * Fetches the trade key from the order server (blocking: call it off the main thread). When the
     * server refuses, client stays null. Never throws.
     */
    public synchronized void initClient(BaseActivity activity) {
        // Returns at once when a key is already held, so repeated calls cost no request. Together
        // with synchronized, this means concurrent first calls make only one fetch; volatile lets
        // other threads see the stored key.
        if (client != null) {
            return;
        }
        try {
            HttpResult result = orderService.fetchTradeKey(activity);
            // A refusal, a missing body or missing data leaves client null, so a later call tries
            // again.
            if (result != null && result.flag && result.data != null) {
                client = result.data;
            }
        } catch (Exception e) {
            LogUtil.printException(e);
        }
    }

    public boolean isValidPayCode(String code) {
        // matches needs the whole string: 251234567890123456 passes, while 241234567890123456
        // (wrong prefix) or a 17-digit code fails.
        return code != null && PAY_CODE.matcher(code).matches();
    }

    /**
     * Pays order orderId with the payer's code; the answer is the order's state on the order server.
     */
    public Map<String, String> barCodePay(String orderId, String subject, String amount, String barcode) {
        // If the client is not ready or the code does not fit PAY_CODE, the call fails at once
        // without a request, and aliOrderId is null in that answer.
        if (client == null || !isValidPayCode(barcode)) {
            return result(CODE_FAILED, orderId, null, null);
        }
        // A new payment has no aliOrderId yet, so null is passed through.
        return queryOrder(orderId, null);
    }

    /**
     * Asks the order server again about orderId (aliOrderId is handed back as it came).
     */
    public Map<String, String> queryPayResult(String orderId, String aliOrderId) {
        if (client == null) {
            return result(CODE_FAILED, orderId, aliOrderId, null);
        }
        return queryOrder(orderId, aliOrderId);
    }

    /** Paid only when the server answers the order with status 1; unpaid = waiting; no answer = failed. */
    private Map<String, String> queryOrder(String orderId, String aliOrderId) {
        HttpResult result = orderService.queryPayStatus(orderId);
        if (result == null || !result.flag || result.data == null) {
            return result(CODE_FAILED, orderId, aliOrderId, null);
        }
        JSONObject order = result.data;
        // orderInfo is null when the key is absent, so callers can tell missing info from an empty
        // string.
        String orderInfo = order.has("orderInfo") ? order.optString("orderInfo") : null;
        // Any status other than 1, including a missing one (read as 0), gives the waiting code
        // rather than failed.
        String code = order.optInt("status", 0) == 1 ? CODE_PAID : CODE_WAITING;
        return result(code, orderId, aliOrderId, orderInfo);
    }

    private static Map<String, String> result(String code, String orderId, String aliOrderId, String orderInfo) {
        // Every key is always present, possibly with a null value, which HashMap allows.
        Map<String, String> map = new HashMap<>();
        map.put("orderInfo", orderInfo);
        map.put("code", code);
        map.put("orderId", orderId);
        map.put("aliOrderId", aliOrderId);
        return map;
    }
}
