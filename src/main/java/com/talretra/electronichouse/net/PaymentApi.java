/*
 * Calls the payment endpoints of the app server: fetching a trade key, creating an order and
 * querying an order's payment status. Each method posts parameters encoded by buildURLParam
 * through sendRequest and wraps the JSON reply in HttpResult without checking its data field.
 * Exceptions from sending or parsing are logged and give null. The parameter arrays are built
 * before the try block, so failures there reach the caller.
 */
package com.talretra.electronichouse.net;

import android.content.Context;

import com.talretra.electronichouse.R;
import com.talretra.electronichouse.common.LogUtil;
import com.talretra.electronichouse.entity.HttpResult;
import com.xiaotian.net.HttpParam;
import com.xiaotian.net.HttpServerConnector;
import com.xiaotian.util.UtilEnvironment;

public class PaymentApi extends HttpServerConnector {
    /**
     * 获取支付密钥
     */
    public HttpResult fetchTradeKey(Context context) {
        // The signature MD5 is upper-cased before sending. A null from getAPKSignatureMD5 would
        // throw here, outside the try block.
        HttpParam[] parameters = new HttpParam[]{
                new HttpParam("token", "-1"),
                new HttpParam("appName",  context.getResources().getString(R.string.app_name)),
                new HttpParam("appPackage", context.getPackageName()),
                new HttpParam("appChannel", "华为市场"),
                new HttpParam("md5", new UtilEnvironment(context).getAPKSignatureMD5().toUpperCase())
        };
        String requestUrl = String.format("%1$s%2$s", ServerAddress.of("http://api.example") + "/", "app/alipay/tradeKey");
        String jValue;
        try {
            String queryString = buildURLParam(parameters).toString();
            jValue = sendRequest(requestUrl, "POST", queryString);
            HttpResult httpResult = new HttpResult(jValue);
            // Returned even when data is null, so callers must check data themselves; the OrderApi
            // methods instead map that case to null.
            return httpResult;
        } catch (Exception e) {
            LogUtil.printException(e);
        }
        return null;
    }

    /***
     * 创建订单
     */
    public HttpResult createOrder(Context context, String vScene, String vSubject, String vAmount, String phoneInfo) {
        UtilEnvironment env = new UtilEnvironment(context);
        // subject, amount and scene are passed through as given, with no formatting or checks in
        // this method.
        HttpParam[] parameters = new HttpParam[]{
                new HttpParam("token", "-1"),
                new HttpParam("appName", context.getResources().getString(R.string.app_name)),
                new HttpParam("appPackage", context.getPackageName()),
                new HttpParam("appChannel", "华为市场"),
                new HttpParam("appVersionName", env.getCurrentVersionName()),
                new HttpParam("appVersionCode", env.getCurrentVersionCode()),
                new HttpParam("appSignatureSHA1", env.getAPKSignatureSHA1()),
                new HttpParam("subject", vSubject),// 支付主题
                new HttpParam("amount", vAmount),// 支付金额
                new HttpParam("scene", vScene),// 支付场景
                new HttpParam("phoneInfo", phoneInfo)// 客户端手机信息
        };
        String requestUrl = String.format("%1$s%2$s", ServerAddress.of("http://api.example") + "/", "app/alipay/createOrder");
        String jValue;
        try {
            String queryString = buildURLParam(parameters).toString();
            jValue = sendRequest(requestUrl, "POST", queryString);
            HttpResult httpResult = new HttpResult(jValue);
            return httpResult;
        } catch (Exception e) {
            LogUtil.printException(e);
        }
        return null;
    }

    /***
     * 查询订单支付状态
     */
    public HttpResult queryPayStatus(String vOrderGroupNo) {
        // Only the token and the order number are sent, without the app identity fields, so no
        // Context is needed.
        HttpParam[] parameters = new HttpParam[]{
                new HttpParam("token", "-1"),
                new HttpParam("orderId", vOrderGroupNo)// 订单号
        };
        String requestUrl = String.format("%1$s%2$s", ServerAddress.of("http://api.example") + "/", "app/orderPayStatus");
        String jValue;
        try {
            String queryString = buildURLParam(parameters).toString();
            jValue = sendRequest(requestUrl, "POST", queryString);
            // A null return signals only a failed request or an unreadable reply.
            HttpResult httpResult = new HttpResult(jValue);
            return httpResult;
        } catch (Exception e) {
            LogUtil.printException(e);
        }
        return null;
    }
}
