/*
 * Wraps a JSON HTTP response. It reads the success flag, message, a data object and a list array
 * from it. The FAILED constant is one shared failure result, and failed(message) makes a new one.
 * Both token checks compare the message with "tokenInvalid".
 */
package com.talretra.electronichouse.entity;

import com.xiaotian.serializer.json.JSONSerializer;
import com.xiaotian.util.UtilNotNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResult extends JSONSerializer {
    /**请求是否成功*/
    public boolean flag;

    public static final HttpResult FAILED = new HttpResult(false, "请求失败 请稍后重试");

    /**
     * 响应
     */
    public JSONObject response;

    /**
     * 信息
     */
    public String message;

    /**
     * 数据
     */
    public JSONObject data;

	/**数据列表*/
	public JSONArray list;

    

    /**
     * @param json 原生数据流
     * @throws JSONException
     */
    public HttpResult(String json) throws JSONException {
		// A null or empty body is not parsed. flag is false and response, data and list stay null.
		if (json == null || json.length() < 1) {
			this.flag = false;
			this.message = "data " + " is empty";
		} else {
			// A malformed body throws JSONException to the caller.
			this.response = new JSONObject(json);
			this.flag = response.optBoolean("flag",false);
			this.message = response.optString("message");
			this.data = response.optJSONObject("data");
			this.list = response.optJSONArray("list");
			// When "data" is missing or is not an object, the "map" key is used instead.
			if (data == null) {
				data = response.optJSONObject("map");
			}
		}
    }

    private HttpResult(boolean flag, String message) {
        this.flag = flag;
        this.message = message;
    }

    public static HttpResult failed(String message) {
        return new HttpResult(false,message);
    }

    public static boolean isTokenInvalid(String[] message) {
        if (UtilNotNull.check(message)){
            // Only the first element of the array is compared.
            return "tokenInvalid".equals(message[0]);
        }
        return false;
    }

    public boolean isTokenInvalid(){
        // A successful result never counts as an invalid token, whatever its message says.
        if (flag) return false;
        if (message == null) return false;

        return "tokenInvalid".equals(message);
    }
}
