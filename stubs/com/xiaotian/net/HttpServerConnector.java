// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Plain HTTP requests over HttpURLConnection. Bodies go out and come back as UTF-8 (unless the
 * reply names another charset); every request sends HttpProperty.UserAgent.ANDROID.
 */
public class HttpServerConnector {
    private static final int TIMEOUT_MS = 20000;

    /** Left for subclasses that open their own connections. */
    protected HttpURLConnection connection;

    public HttpServerConnector() {
    }

    /**
     * Sends a GET (params, when given, appended as the query) or a POST (params as the
     * application/x-www-form-urlencoded body) and returns the reply body. A status outside 2xx
     * throws.
     */
    public String sendRequest(String url, String method, String params) throws HttpNetworkException {
        boolean post = "POST".equalsIgnoreCase(method);
        if (post) {
            byte[] body = (params == null ? "" : params).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            return exchange(url, "POST", "application/x-www-form-urlencoded; charset=UTF-8", body);
        }
        String target = url;
        if (params != null && params.length() > 0) {
            target = url + (url.contains("?") ? "&" : "?") + params;
        }
        return exchange(target, method.toUpperCase(Locale.ROOT), null, null);
    }

    /**
     * Sends one request (with the body, when given) and returns the reply body.
     */
    private static String exchange(String url, String method, String contentType, byte[] body)
            throws HttpNetworkException {
        HttpURLConnection conn = null;
        try {
            conn = open(url, method);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            return readReply(conn);
        } catch (IOException | RuntimeException e) {
            throw new HttpNetworkException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Posts the fields and the file as multipart/form-data and returns the reply body. Fields
     * with a null value are left out, and so is a file that is null or missing.
     */
    public String sendPostFormFileRequestForString(String url, String fileField, String fileName, File file,
                                                   HttpParam[] fields) throws HttpNetworkException {
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            if (fields != null) {
                for (HttpParam field : fields) {
                    if (field == null || field.getValue() == null) {
                        continue;
                    }
                    writeText(body, "--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + field.getName() + "\"\r\n\r\n"
                            + field.getValue() + "\r\n");
                }
            }
            if (file != null && file.isFile()) {
                String contentType = URLConnection.guessContentTypeFromName(fileName);
                writeText(body, "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName + "\"\r\n"
                        + "Content-Type: " + (contentType != null ? contentType : "application/octet-stream") + "\r\n\r\n");
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, body);
                } finally {
                    in.close();
                }
                writeText(body, "\r\n");
            }
            writeText(body, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            throw new HttpNetworkException(e);
        }
        return exchange(url, "POST", "multipart/form-data; boundary=" + boundary, body.toByteArray());
    }

    /**
     * "name=value&amp;name2=value2" with URL-encoded (UTF-8) values; a null value gives "name=".
     */
    public static String buildURLParam(HttpParam[] params) {
        return params == null ? "" : buildURLParam(Arrays.asList(params));
    }

    /**
     * Same as buildURLParam(HttpParam[]).
     */
    public static String buildURLParam(List<HttpParam> params) {
        StringBuilder query = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (HttpParam param : params) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(param.getName())).append('=');
            if (param.getValue() != null) {
                query.append(encode(String.valueOf(param.getValue())));
            }
        }
        return query.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Percent-encodes what a URL may not hold as it stands (spaces, non-ASCII text), as Android's
     * HTTP stack does.
     */
    private static String escape(String url) {
        StringBuilder out = new StringBuilder();
        for (byte b : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            if (b > 32 && b < 127) {
                out.append((char) b);
            } else {
                out.append(String.format("%%%02X", b & 0xff));
            }
        }
        return out.toString();
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(escape(url)).openConnection();
        conn.setRequestMethod(method);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setRequestProperty("User-Agent", HttpProperty.UserAgent.ANDROID);
        conn.setRequestProperty("Accept-Charset", "UTF-8");
        return conn;
    }

    private static String readReply(HttpURLConnection conn) throws IOException, HttpNetworkException {
        int code = conn.getResponseCode();
        boolean ok = code >= 200 && code < 300;
        InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try {
                copy(in, bytes);
            } finally {
                in.close();
            }
        }
        String body = bytes.toString(charsetOf(conn.getContentType()));
        if (!ok) {
            throw new HttpNetworkException("HTTP " + code + " from " + conn.getURL() + ": " + body);
        }
        return body;
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    return part.substring(8).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }

    private static void writeText(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }
}
