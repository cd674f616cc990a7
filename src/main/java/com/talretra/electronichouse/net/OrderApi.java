/*
 * Sends app and device details to the app server as form-encoded POST requests and turns the JSON
 * replies into HttpResult objects. Each method fills an HttpParam array and builds the URL from
 * ServerAddress.of plus a path. It then encodes the array with buildURLParam and posts it with
 * sendRequest from HttpServerConnector. fetchAdStatus deserializes the data part into an ADStatus
 * and lets every failure reach the caller. uploadCwebPage and submitFeedback log failures and
 * return null. All three return null when the reply has no data.
 */
package com.talretra.electronichouse.net;

import android.content.Context;

import com.talretra.electronichouse.R;
import com.talretra.electronichouse.common.AdHelper;
import com.talretra.electronichouse.common.LogUtil;
import com.talretra.electronichouse.entity.ADStatus;
import com.talretra.electronichouse.entity.HttpResult;
import com.xiaotian.net.HttpParam;
import com.xiaotian.net.HttpServerConnector;
import com.xiaotian.serializer.json.JSONSerializingException;
import com.xiaotian.util.UtilEnvironment;

import java.net.URLEncoder;

import org.json.JSONException;

public class OrderApi extends HttpServerConnector {
    /***
     * 获取广告状态
     */
    public ADStatus fetchAdStatus(Context context, String orderGroupNo) {
        try {
            UtilEnvironment env = new UtilEnvironment(context);
            HttpParam[] parameters = new HttpParam[]{
                    new HttpParam("appName", context.getResources().getString(R.string.app_name)),
                    new HttpParam("appPackage", context.getPackageName()),
                    new HttpParam("appChannel", "华为市场"),
                    new HttpParam("appVersionName", env.getCurrentVersionName()),
                    new HttpParam("appVersionCode", env.getCurrentVersionCode()),
                    new HttpParam("appSignatureSHA1", env.getAPKSignatureSHA1()),
                    new HttpParam("orderNo", orderGroupNo),// 订单号
                    new HttpParam( "deviceInfo", AdHelper.getDeviceModel()),
                    new HttpParam( "deviceID", AdHelper.getDeviceId())
            };
            // String.format only joins the base address, a slash and the endpoint path.
            String requestUrl = String.format("%1$s%2$s", ServerAddress.of("http://api.example") + "/", "app/ad");
            String queryString = buildURLParam(parameters).toString();
            String jValue = sendRequest(requestUrl, "POST", queryString);
            HttpResult httpResult;
            try {
                httpResult = new HttpResult(jValue);
                if (httpResult.data == null) {
                    return null;
                }
                // The data part is deserialized on its own into ADStatus; the cast relies on
                // deSerialize returning an instance of the class passed in.
                return (ADStatus) httpResult.deSerialize(httpResult.data, ADStatus.class);
            } catch (JSONException e) {
                // A malformed reply is logged and replaced by JSONSerializingException with code
                // 3, so callers see one exception type for parse errors.
                LogUtil.printException(e);
                throw new JSONSerializingException(3);
            } catch (JSONSerializingException t) {
                throw t;
            }
        } catch (Throwable thrown) {
            // Anything thrown above, checked or not, is rethrown unchanged through sneakyThrow, so
            // a failure never shows up as a null return from this method.
            throw sneakyThrow(thrown);
        }
    }

    /***
     * 上传页面
     */
    public HttpResult uploadCwebPage(Context context, String name, String html) {
        // The page address is logged and is also sent, URL-encoded, as the purl parameter.
        String vurl = ServerAddress.of("http://cweb.example") + "/cweb/" + name;
        LogUtil.info(vurl);
        UtilEnvironment env = new UtilEnvironment(context);
        try {
            // The free-text fields, purl and html are URL-encoded before buildURLParam runs. An
            // UnsupportedEncodingException from URLEncoder falls into the catch below and yields
            // null.
            HttpParam[] parameters = new HttpParam[]{
                    new HttpParam("appName", context.getResources().
                            getString(R.string.app_name)),
                    new HttpParam("appPackage", context.getPackageName()),
                    new HttpParam("appChannel", "华为市场"),
                    new HttpParam("appVersionName",
                            env.getCurrentVersionName()),
                    new HttpParam("appVersionCode",
                            env.getCurrentVersionCode()),
                    new HttpParam("appSignatureSHA1",
                            env.getAPKSignatureSHA1()),
                    new HttpParam("info",
                            URLEncoder.encode("电子家APP->晶体管详情->缓存", "UTF-8")),
                    new HttpParam("notes",
                            URLEncoder.encode("电子家,晶体管详情,蜘蛛网页", "UTF-8")),
                    new HttpParam("expire", 300),
                    new HttpParam("purl",
                            URLEncoder.encode(vurl, "UTF-8")),
                    new HttpParam("html", URLEncoder.encode(html, "UTF-8"))
            };
            // The same name is appended to both the request path and vurl, so it has to be usable
            // as a URL path segment.
            String requestUrl = String.format("%1$s%2$s", ServerAddress.of("http://api.example") + "/", "app/cweb/"+name);
            String queryString = buildURLParam(parameters).toString();
            String jValue = sendRequest(requestUrl, "POST", queryString);
            HttpResult httpResult = new HttpResult(jValue);
            if (httpResult.data == null) {
                return null;
            }
            return httpResult;
        } catch (Exception e) {
            LogUtil.printException(e);
            return null;
        }
    }

    /***
     * 提交意见反馈
     */
    public HttpResult submitFeedback(Context context, String vConnection, String vSuggest, String vPhoneInfo) {
        UtilEnvironment env = new UtilEnvironment(context);
        // The parameters are built outside the try block, so an exception from getResources or
        // UtilEnvironment reaches the caller instead of becoming null.
        HttpParam[] parameters = new HttpParam[]{
                new HttpParam("appName", context.getResources().getString(R.string.app_name)),
                new HttpParam("appPackage", context.getPackageName()),
                new HttpParam("appChannel", "华为市场"),
                new HttpParam("appVersionName", env.getCurrentVersionName()),
                new HttpParam("appVersionCode", env.getCurrentVersionCode()),
                new HttpParam("appSignatureSHA1", env.getAPKSignatureSHA1()),
                new HttpParam("connection", vConnection),
                new HttpParam("suggest", vSuggest),
                new HttpParam("phoneInfo", vPhoneInfo)
        };
        String requestUrl = String.format("%1$s%2$s", ServerAddress.of("http://api.example") + "/", "app/feedback");
        String jValue = "";
        try {
            String queryString = buildURLParam(parameters).toString();
            jValue = sendRequest(requestUrl, "POST", queryString);

            // Errors from sending or parsing are logged and turned into null, so a null result
            // means either a failure or an empty data field.
            HttpResult httpResult = new HttpResult(jValue);
            if (httpResult.data == null) {
                return null;
            }
            return httpResult;
        } catch (Exception e) {
            LogUtil.printException(e);
            return null;
        }
    }

    // Rethrows any exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is needed. The
        // cast is erased at run time, and the original Throwable is thrown as it is. The return
        // type never produces a value; it only lets callers write throw sneakyThrow(...) so the
        // compiler sees the path end.
        throw (T) thrown;
    }
}
