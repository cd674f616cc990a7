/*
 * Sends a JSON body to a URL by HTTP POST and returns the response text; toJson builds such a body
 * string from a list of HttpParam. postRequest keeps the open HttpURLConnection in the inherited
 * connection field until its finally block disconnects it and sets it to null.
 */
package com.talretra.electronichouse.net;

import com.xiaotian.net.HttpNetworkException;
import com.xiaotian.net.HttpParam;
import com.xiaotian.net.HttpProperty;
import com.xiaotian.net.HttpServerConnector;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHttpConnector extends HttpServerConnector {
    public JsonHttpConnector() {

    }

    public String postRequest(String urlString, String param) throws HttpNetworkException {
        BufferedInputStream inputStream = null;
        OutputStream outputStream = null;
        byte[] byteArray = new byte[1024];
        ByteArrayOutputStream byteArrayOutputStream = null;

        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Connection", HttpProperty.Connection.KEEP_ALIVE);
            connection.setRequestProperty("User-Agent", HttpProperty.UserAgent.ANDROID);
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            // A chunk length of 0 selects the default chunk size, so the body is streamed rather
            // than buffered whole.
            connection.setChunkedStreamingMode(0);
            // A null param sends no body; otherwise the string is written as UTF-8.
            if (param == null) {
                connection.setRequestProperty("Content-Length", "0");
            } else {
                connection.setRequestProperty("Content-Length", String.valueOf(param.getBytes().length));
                outputStream = connection.getOutputStream();
                outputStream.write(param.getBytes("UTF-8"));
                outputStream.flush();
            }

            int responseCode = connection.getResponseCode();
            // A 200 reads the normal stream; any other code reads the error stream so that its
            // body can go into the exception message.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = new BufferedInputStream(connection.getInputStream());
            } else {
                inputStream = new BufferedInputStream(connection.getErrorStream());
            }

            int length = 0;
            byteArrayOutputStream = new ByteArrayOutputStream();
            while ((length = inputStream.read(byteArray)) != -1) {
                byteArrayOutputStream.write(byteArray, 0, length);
            }

            // Only 200 counts as success; other 2xx codes such as 201 also end in an
            // HttpNetworkException carrying the code and the body.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return byteArrayOutputStream.toString();
            }
            throw new HttpNetworkException("Request failed, response code = " + connection.getResponseCode() + " " + byteArrayOutputStream.toString());
        } catch (MalformedURLException e) {
            throw new HttpNetworkException(e);
        } catch (IOException e) {
            throw new HttpNetworkException(e);
        } catch (Exception e) {
            throw new HttpNetworkException(e);
        } finally {
            // Close failures are ignored so that the connection is still disconnected and the
            // field cleared for the next call.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (IOException e) {
                ;
            }
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }


    String toJson(List<HttpParam> params) {
        JSONObject param = null;
        // A null or empty list yields null, which postRequest treats as no body.
        if (params == null || params.size() < 1) {
            return null;
        }

        param = new JSONObject();
        for (HttpParam p : params) {
            // Params with a null value are left out, and a JSONException from put is printed and
            // that param skipped. Repeated names overwrite, so the last value wins: (a,1),
            // (b,null), (a,2) give one key a holding 2.
            if (p.getValue() == null) {
                continue;
            }
            try {
                param.put(p.getName(), p.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return param.toString();
    }
}
