/*
 * Wraps the app's remote calls for electronic component data. Two methods scrape HTML pages of an
 * external component site and turn them into JSON lists inside an HttpResult. The rest POST form
 * or JSON bodies to the app's backend and wrap its JSON reply. Scraping runs regexes over the raw
 * HTML: findAllMatches collects raw blocks, and findFirstText turns the first match in a block
 * into trimmed plain text. Both scrapers swap the shared static user agent for a desktop browser
 * string around their request. Every method catches exceptions, logs them and returns
 * HttpResult.FAILED, except getTransistorDetail, which returns null.
 */
package com.talretra.electronichouse.net;

import android.text.Html;
import android.text.SpannableString;

import com.talretra.electronichouse.common.LogUtil;
import com.talretra.electronichouse.entity.HttpResult;
import com.xiaotian.net.HttpParam;
import com.xiaotian.net.HttpProperty;
import com.xiaotian.util.UtilNotNull;
import com.xiaotian.util.UtilString;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ElectronicService extends JsonHttpConnector {
    /**
     * Searches by model and fills result.list with {type, title, subTitle} objects, one for each
     * result block that has a non-empty sub-title; if no block qualifies, a fallback reads a
     * single model/type pair from the page.
     */
    public HttpResult scrapeSuggestions(String model) {
        try {
            String userAgent = HttpProperty.UserAgent.ANDROID;
            // The static user agent is shared by every request made through the connector, so it
            // is replaced only for this call and restored in the finally below, even when
            // sendRequest throws.
            HttpProperty.UserAgent.ANDROID = "Mozilla/6.0 (Windows NT 6.2; WOW32; Trident/7.2; LCJB; rv:12.0)";
            String html;
            try {
                // model is appended to the query string exactly as given, with no URL encoding.
                html = sendRequest(ServerAddress.of("https://www.dianziaihaozhe.com") + "/jingtiguan?s=0&w=" + model, "GET", null);
            } finally {
                HttpProperty.UserAgent.ANDROID = userAgent;
            }
            if (UtilNotNull.check(html)) {
                // Single quotes become double quotes so the patterns, which expect double-quoted
                // attribute values, also match attributes written with single quotes; CRLF line
                // breaks are reduced to LF.
                html = html.replace('\'', '"').replaceAll("\r\n", "\n");
                HttpResult result = new HttpResult(null);
                result.flag = true;
                JSONArray list = new JSONArray();
                // The reluctant [\s\S]*? ends each block at the nearest closing div after its
                // start, so markup nested inside a deeper div is not carried past that point.
                List<String> blocks = findAllMatches(html, Pattern.compile("<div class=\"c\">[\\s\\S]*?</div>"));
                Pattern subTitlePattern = Pattern.compile("<span class=\"f\">[\\s\\S]*?</span>");
                Pattern titlePattern = Pattern.compile("<a href=\"[\\s\\S]*?</a>");
                for (String line : blocks) {

                    String subTitle = findFirstText(line, subTitlePattern);
                    if (UtilNotNull.check(subTitle)) {
                        // Every occurrence of the sub-title's plain text is removed from the raw
                        // block before the title search runs on what is left.
                        line = line.replace(subTitle, "");
                        String title = findFirstText(line, titlePattern);
                        if (UtilNotNull.check(subTitle) || UtilNotNull.check(title)) {
                            // JSONObject.quote escapes the scraped strings, so quotes or
                            // backslashes inside them still yield valid JSON text for the
                            // constructor.
                            list.put(new JSONObject(String.format("{\"type\":\"dzahz\",\"title\":%1$s,\"subTitle\":%2$s}", JSONObject.quote(title), JSONObject.quote(subTitle))));
                        }
                    }
                }

                // With no qualifying blocks, the page is read as a single model page from its
                // labelled 型号： and 类型： lines, and the label text is stripped before use; either
                // one is enough, and the missing one becomes an empty string because findFirstText
                // returns "" on no match.
                if (list.length() < 1) {
                    Pattern modelPattern = Pattern.compile("<div>型号：[\\s\\S]*?</div>");
                    Pattern typePattern = Pattern.compile("<div class=\"line\">类型：[\\s\\S]*?</div>");
                    String modelStr = findFirstText(html, modelPattern);
                    String typeStr = findFirstText(html, typePattern);
                    if (UtilNotNull.check(modelStr) || UtilNotNull.check(typeStr)) {
                        String title = modelStr.replaceAll("型号：", "");
                        String subTitle = typeStr.replaceAll("类型：", "");
                        list.put(new JSONObject(String.format("{\"type\":\"dzahz\",\"title\":%1$s,\"subTitle\":%2$s}", JSONObject.quote(title), JSONObject.quote(subTitle))));
                    }
                }
                result.list = list;
                return result;
            } else {
                return HttpResult.FAILED;
            }
        } catch (Exception e) {
            LogUtil.printException(e);
            return HttpResult.FAILED;
        }
    }

    /**
     * Fetches one model's page and returns its spec rows in result.list as {name, value} objects,
     * with an img field when a row holds images; if a similar-products paragraph exists,
     * result.data also gets a hint and the similar model names.
     */
    public HttpResult scrapeModelDetail(String model) {
        try {
            String userAgent = HttpProperty.UserAgent.ANDROID;
            HttpProperty.UserAgent.ANDROID = "Mozilla/6.0 (Windows NT 6.2; WOW32; Trident/7.2; LCJB; rv:12.0)";
            String html;
            try {
                html = sendRequest(ServerAddress.of("https://www.dianziaihaozhe.com") + "/jingtiguan?model=" + model, "GET", null);
            } finally {
                HttpProperty.UserAgent.ANDROID = userAgent;
            }
            html = html.replaceAll("\r\n", "\n");
            if (UtilNotNull.check(html)) {
                html = html.replace('\'', '"');
                HttpResult result = new HttpResult(null);
                result.flag = true;
                JSONArray list = new JSONArray();
                // Each div with class line is one spec row: its left span gives the name and its
                // right span gives the value.
                List<String> lines = findAllMatches(html, Pattern.compile("<div class=\"line\">[\\s\\S]*?</div>"));
                Pattern titlePattern = Pattern.compile("<span class=\"l\">[\\s\\S]*?</span>");
                Pattern valuePattern = Pattern.compile("<span class=\"r\">[\\s\\S]*?</span>");
                Pattern picPattern = Pattern.compile("<img src=\"[\\s\\S]*?\"");
                for (String line : lines) {
                    JSONObject object;
                    String value = findFirstText(line, valuePattern);
                    String title = findFirstText(line, titlePattern);
                    // A row without a left span takes its name from the row's whole plain text
                    // after the raw HTML of its first right span is removed, so the value is not
                    // repeated in the name.
                    if (!UtilNotNull.check(title)) {
                        List<String> names = findAllMatches(line, valuePattern);
                        String valueSpan = names.isEmpty() ? "" : names.get(0);
                        SpannableString spannableString = new SpannableString(Html.fromHtml(line.replace(valueSpan, "")));
                        title = spannableString.toString().trim();
                    }
                    List<String> picList = findAllMatches(line, picPattern);
                    ArrayList<String> imagesList = new ArrayList<>();
                    for (String s : picList) {
                        // The match begins with the 10 characters of <img src=" and ends with the
                        // closing quote, so substring(10, length - 1) leaves only the src value:
                        // <img src="p/a.png" gives p/a.png, which is appended under the site's
                        // /jingtiguan/ path.
                        imagesList.add(ServerAddress.of("https://www.dianziaihaozhe.com") + "/jingtiguan/" + s.substring(10, s.length() - 1));
                    }

                    if (imagesList.isEmpty()) {
                        object = new JSONObject(String.format("{\"name\":%1$s,\"value\":%2$s}", JSONObject.quote(title), JSONObject.quote(value)));
                    } else if (imagesList.size() == 1) {
                        object = new JSONObject(String.format("{\"name\":%1$s,\"value\":%2$s,\"img\":\"%3$s\"}", JSONObject.quote(title), JSONObject.quote(value), imagesList.get(0)));
                    } else {
                        // Several images are joined with backslash-escaped quotes; once the JSON
                        // text is parsed, the img value is the single string ["u1","u2"], not a
                        // JSON array.
                        StringBuffer sb = null;
                        for (String images : imagesList) {
                            if (sb == null) {
                                sb = new StringBuffer("[");
                            } else {
                                sb.append(",");
                            }
                            sb.append("\\\"" + images + "\\\"");
                        }
                        object = new JSONObject(String.format("{\"name\":%1$s,\"value\":%2$s,\"img\":\"%3$s\"}", JSONObject.quote(title), JSONObject.quote(value), sb.append("]").toString()));
                    }
                    list.put(object);
                }
                result.list = list;

                // 解析相似产品
                Pattern similarPattern = Pattern.compile("<p class=\"similar\">[\\s\\S]*?</p>");
                Pattern similarHintPattern = Pattern.compile("<span>[\\s\\S]*?</span>");
                Pattern similarModelPattern = Pattern.compile("<a href=\"[\\s\\S]*?</a>");
                List<String> similarList = findAllMatches(html, similarPattern);
                if (similarList.size() > 0) {
                    // Only the first similar-products paragraph is read.
                    String similarStr = similarList.get(0);
                    String hint = findFirstText(similarStr, similarHintPattern);
                    if (!UtilNotNull.check(hint)) {
                        // Fallback hint used when the paragraph has no span or only an empty one.
                        hint = "大家都在看";
                    }
                    List<String> similarModelList = findAllMatches(similarStr, similarModelPattern);
                    ArrayList<String> similarModelResultList = new ArrayList<>();
                    for (String m : similarModelList) {
                        SpannableString spannableString = new SpannableString(Html.fromHtml(m));
                        similarModelResultList.add(spannableString.toString().trim());
                    }
                    // The model names are joined by UtilString.fromList and stored as one quoted
                    // string, not as a JSON array.
                    result.data = new JSONObject(String.format("{\"hint\":%1$s,\"models\":%2$s}", JSONObject.quote(hint), JSONObject.quote(new UtilString().fromList(similarModelResultList))));
                }
                return result;
            } else {
                return new HttpResult(html);
            }
        } catch (Exception e) {
            LogUtil.printException(e);
            return HttpResult.FAILED;
        }
    }

    /**
     * Fetches a page of transistors from the backend. delete is always sent as 0, and operationId
     * is added only when it passes UtilNotNull.check, so a null or empty id sends the request
     * without that field.
     */
    public HttpResult getOperationTransistors(String operationId, Integer page, Integer pageSize) {
        List<HttpParam> httpParams = new ArrayList<>();
        httpParams.add(new HttpParam("page", page));
        httpParams.add(new HttpParam("pageSize", pageSize));
        httpParams.add(new HttpParam("delete", Integer.valueOf(0)));
        if (UtilNotNull.check(operationId)) {
            httpParams.add(new HttpParam("operationId", operationId));
        }
        try {
            // The parameters are sent as a URL-encoded form body, built by buildURLParam, in a
            // POST.
            String json = sendRequest(String.format("%1$s%2$s", ServerAddress.of("http://www.apphost.example") + "/", "app/electronic/operationTransistor"), "POST", buildURLParam(httpParams).toString());
            return new HttpResult(json);
        } catch (Exception e) {
            LogUtil.printException(e);
            return HttpResult.FAILED;
        }
    }

    /**
     * Uses the same request shape as getOperationTransistors, except that the caller chooses
     * delete and the optional id is transistorId.
     */
    public HttpResult syncTransistors(String transistorId, Integer page, Integer pageSize, Integer delete) {
        List<HttpParam> httpParams = new ArrayList<>();
        httpParams.add(new HttpParam("page", page));
        httpParams.add(new HttpParam("pageSize", pageSize));
        httpParams.add(new HttpParam("delete", delete));
        if (UtilNotNull.check(transistorId)) {
            httpParams.add(new HttpParam("transistorId", transistorId));
        }
        try {
            String json = sendRequest(String.format("%1$s%2$s", ServerAddress.of("http://www.apphost.example") + "/", "app/electronic/querySyncTransistor"), "POST", buildURLParam(httpParams).toString());
            return new HttpResult(json);
        } catch (Exception e) {
            LogUtil.printException(e);
            return HttpResult.FAILED;
        }
    }

    public HttpResult getTransistorDetail(String transistorId) {
        HttpParam[] params = new HttpParam[]{new HttpParam("transistorId", transistorId)};
        try {
            String json = sendRequest(String.format("%1$s%2$s", ServerAddress.of("http://www.apphost.example") + "/", "app/electronic/detailTransistor"), "POST", buildURLParam(params).toString());
            return new HttpResult(json);
        } catch (Exception e) {
            LogUtil.printException(e);
            // Unlike the other calls, a failure here returns null rather than HttpResult.FAILED,
            // so callers must check for null.
            return null;
        }
    }

    /**
     * Posts the JSON body {"model": model, "data": details} instead of form parameters.
     */
    public HttpResult updateIcDetail(String model, JSONArray details) {

        try {
            JSONObject object = new JSONObject();
            object.put("model", model);
            object.put("data", details);
            String json = postRequest(String.format("%1$s%2$s", ServerAddress.of("http://www.apphost.example") + "/", "app/electronic/updateICDetail"), object.toString());
            return new HttpResult(json);
        } catch (Exception e) {
            LogUtil.printException(e);
            return HttpResult.FAILED;
        }
    }

    public HttpResult updateTransistor(List<HttpParam> list) {
        try {
            // The parameter list is serialized with toJson and posted as a JSON body.
            String json = postRequest(String.format("%1$s%2$s", ServerAddress.of("http://www.apphost.example") + "/", "app/electronic/updateTransistor"), toJson(list));
            return new HttpResult(json);
        } catch (Exception e) {
            LogUtil.printException(e);
            return HttpResult.FAILED;
        }
    }

    public HttpResult searchTransistors(String model, int page, int pageSize) {
        HttpParam[] params = new HttpParam[]{new HttpParam("model", model), new HttpParam("page", page), new HttpParam("pageSize", pageSize)};
        try {
            String json = sendRequest(String.format("%1$s%2$s", ServerAddress.of("http://www.apphost.example") + "/", "app/electronic/searchTransistorModel"), "POST", buildURLParam(params).toString());
            return new HttpResult(json);
        } catch (Exception e) {
            LogUtil.printException(e);
            return HttpResult.FAILED;
        }
    }

    /**
     * Returns the raw HTML of every non-overlapping match, in document order, or an empty list
     * when there is none.
     */
    private ArrayList<String> findAllMatches(String text, Pattern pattern) {
        ArrayList<String> matchList = new ArrayList<>();

        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            MatchResult result = matcher.toMatchResult();
            String group = text.substring(result.start(), result.end());
            matchList.add(group);
        }

        return matchList;
    }

    /**
     * Converts only the first match to plain text with Html.fromHtml and trims it, so tags and
     * entities are dropped; returns "" when there is no match, which callers test with
     * UtilNotNull.check.
     */
    private String findFirstText(String text, Pattern pattern) {
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            MatchResult result = matcher.toMatchResult();
            String group = text.substring(result.start(), result.end());
            SpannableString spannableString = new SpannableString(Html.fromHtml(group));
            return spannableString.toString().trim();
        }
        return "";
    }
}
