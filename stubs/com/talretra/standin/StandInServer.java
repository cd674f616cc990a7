/*
 * Stands in for the servers the app talks to, none of which can be reached from here:
 * - the app's API host (api.example): ad/VIP settings, orders and their pay status, the trade key, feedback, share pages;
 * - its data host (www.apphost.example): the transistor catalogue (sync, changes, detail, model search, updates, IC
 *   details) and image uploads;
 * - its image host (www.imagehost.example) and page host (cweb.example): stored images and pages, served back;
 * - the outside IC site the app scrapes (www.dianziaihaozhe.com): suggestion and detail pages, made from the IC data here.
 * Their paths do not collide, so one server on 127.0.0.1 answers them all; the app reaches it through
 * com.talretra.electronichouse.net.ServerAddress (system property electronichouse.server). Every answer is computed from
 * the files of data/, copied into the data directory at start (all writes go there, never to the source). Billing stands
 * in as unpaid: orders stay unpaid (only a test's own markPaid call pays one) and trade keys are refused.
 */
package com.talretra.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {
    /** Copied to the data directory when missing there; pages go to its cweb/ folder. */
    private static final String[] DATA_FILES = {"transistors.json", "ics.json", "settings.json", "recommend.html"};
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** Creation time given to data records that carry none: one day apart from here on. */
    private static final long FIRST_CREATE_TIME = 1600000000000L;

    private final File dir;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<JSONObject> transistors = new ArrayList<>();
    private final JSONArray ics;
    private final JSONObject settings;
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private int uploads;

    private StandInServer(int port, File dir) throws IOException, JSONException {
        this.dir = dir;
        JSONArray list = new JSONArray(text(new File(dir, "transistors.json")));
        for (int i = 0; i < list.length(); i++) {
            transistors.add(list.getJSONObject(i));
        }
        long lastId = maxId("transistorId");
        long lastOperation = maxId("operationId");
        for (int i = 0; i < transistors.size(); i++) {
            JSONObject t = transistors.get(i);
            if (!t.has("transistorId")) {
                t.put("transistorId", pad(++lastId));
            }
            if (!t.has("operationId")) {
                t.put("operationId", pad(++lastOperation));
            }
            if (!t.has("createTime")) {
                t.put("createTime", FIRST_CREATE_TIME + i * DAY);
            }
            fillDefaults(t);
        }
        ics = new JSONArray(text(new File(dir, "ics.json")));
        settings = new JSONObject(text(new File(dir, "settings.json")));
        File orderFile = new File(dir, "orders.json");
        if (orderFile.exists()) {
            JSONArray stored = new JSONArray(text(orderFile));
            for (int i = 0; i < stored.length(); i++) {
                orders.put(stored.getJSONObject(i).getString("orderId"), stored.getJSONObject(i));
            }
        }
        makeImages();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 = any free port) over dataDir, first copying into it
     * the data files it lacks. The data files are read from the class path (this package's data/)
     * or else from stubs/com/talretra/standin/data under the working directory.
     */
    public static StandInServer start(int port, File dataDir) throws IOException {
        for (String name : DATA_FILES) {
            File target = new File(dataDir, name.endsWith(".html") ? "cweb/" + name : name);
            if (!target.exists()) {
                target.getParentFile().mkdirs();
                Files.write(target.toPath(), source(name));
            }
        }
        try {
            StandInServer standIn = new StandInServer(port, dataDir);
            standIn.server.start();
            return standIn;
        } catch (JSONException e) {
            throw new IOException("bad stand-in data in " + dataDir, e);
        }
    }

    /** Starts the server: args = [port (default 8089)] [data directory (default target/standin-data)]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dataDir = new File(args.length > 1 ? args[1] : "target/standin-data");
        StandInServer standIn = start(port, dataDir);
        System.out.println("Stand-in server at " + standIn.baseUrl() + ", data in " + dataDir.getAbsolutePath());
    }

    /** The base every server address is pointed at, e.g. "http://127.0.0.1:8089". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Marks a stored order paid. Only a test calls this; no request can. */
    public synchronized boolean markPaid(String orderId) throws IOException, JSONException {
        JSONObject order = orders.get(orderId);
        if (order == null) {
            return false;
        }
        order.put("status", 1);
        saveOrders();
        return true;
    }

    // ---------------------------------------------------------------- requests

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getRawPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> form = form(exchange.getRequestURI().getRawQuery());
            String type = contentType.toLowerCase();
            if (!type.contains("json") && !type.contains("multipart")) {
                form.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            synchronized (this) {
                route(exchange, decode(path), form, body, contentType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the answer had already begun
            }
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String path, Map<String, String> form, byte[] body, String contentType)
            throws Exception {
        if (path.equals("/jingtiguan")) {
            String html = form.containsKey("model") ? modelPage(form.get("model")) : suggestionPage(form.get("w"));
            send(exchange, HttpURLConnection.HTTP_OK, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/cweb/")) {
            file(exchange, new File(dir, "cweb/" + safeName(path.substring("/cweb/".length()))));
        } else if (!path.startsWith("/app/")) {
            // the image host, the scraped site's images under /jingtiguan/ and the uploads
            file(exchange, new File(dir, path.substring(1)));
        } else {
            JSONObject answer = answer(path, form, body, contentType);
            if (answer == null) {
                send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, HttpURLConnection.HTTP_OK, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** The JSON answer of an /app/ endpoint, or null for an unknown one. */
    private JSONObject answer(String path, Map<String, String> form, byte[] body, String contentType) throws Exception {
        switch (path) {
            case "/app/electronic/querySyncTransistor":
                return page(after("transistorId", form.get("transistorId"), form.get("delete")), "transistorId", form);
            case "/app/electronic/operationTransistor":
                // Deleted records are changes too, whatever "delete" asks.
                return page(after("operationId", form.get("operationId"), null), "operationId", form);
            case "/app/electronic/detailTransistor": {
                JSONObject t = findTransistor(pad(form.get("transistorId")));
                return t == null || t.optInt("delete") != 0 ? fail("晶体管不存在或已删除") : ok().put("data", t);
            }
            case "/app/electronic/searchTransistorModel": {
                String key = decodeAgain(form.get("model"));
                key = key == null ? "" : key.trim().toLowerCase();
                List<JSONObject> hits = new ArrayList<>();
                for (JSONObject t : transistors) {
                    if (t.optInt("delete") == 0 && t.optString("model").toLowerCase().contains(key)) {
                        hits.add(t);
                    }
                }
                return page(hits, "model", form);
            }
            case "/app/electronic/updateTransistor":
                return updateTransistor(new JSONObject(new String(body, StandardCharsets.UTF_8)));
            case "/app/electronic/updateICDetail": {
                JSONObject detail = new JSONObject(new String(body, StandardCharsets.UTF_8));
                if (detail.optString("model").isEmpty()) {
                    return fail("型号为空");
                }
                write(new File(dir, "icdetail/" + safeName(detail.optString("model")) + ".json"), detail.toString(1));
                return ok();
            }
            case "/app/carStore/uploadImage":
                return upload(multipart(body, contentType));
            case "/app/ad":
                return ok().put("data", adStatus(form));
            case "/app/alipay/createOrder":
                return createOrder(form);
            case "/app/orderPayStatus": {
                JSONObject order = orders.get(form.get("orderId"));
                return order == null ? fail("订单不存在") : ok().put("data", order);
            }
            case "/app/alipay/tradeKey":
                return fail("暂不支持此支付方式");
            case "/app/feedback": {
                JSONObject entry = new JSONObject(form).put("time", System.currentTimeMillis());
                Files.write(new File(dir, "feedback.txt").toPath(), (entry + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return ok().put("message", "提交成功").put("data", new JSONObject().put("time", entry.get("time")));
            }
            default:
                return path.startsWith("/app/cweb/") ? storePage(path.substring("/app/cweb/".length()), form.get("html")) : null;
        }
    }

    /** A new record (no transistorId) gets the next id; either way the change gets the next operation id. */
    private JSONObject updateTransistor(JSONObject in) throws Exception {
        in.remove("token");
        String id = pad(in.has("transistorId") ? in.getString("transistorId") : null);
        JSONObject t;
        if (id != null) {
            t = findTransistor(id);
            if (t == null) {
                return fail("晶体管不存在");
            }
        } else {
            if (in.optString("title").trim().isEmpty() && in.optString("model").trim().isEmpty()) {
                return fail("标题和型号不能为空");
            }
            t = new JSONObject();
            t.put("transistorId", pad(maxId("transistorId") + 1));
            t.put("createTime", System.currentTimeMillis());
            fillDefaults(t);
            transistors.add(t);
        }
        for (Iterator<String> keys = in.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("transistorId")) {
                t.put(key, in.get(key));
            }
        }
        t.put("operationId", pad(maxId("operationId") + 1));
        write(new File(dir, "transistors.json"), new JSONArray(transistors).toString(1));
        return ok().put("data", t);
    }

    private JSONObject upload(Map<String, Part> parts) throws Exception {
        Part file = parts.get("file");
        if (file == null || file.filename == null || file.data.length == 0) {
            return fail("没有收到图片");
        }
        String name = file.filename.substring(file.filename.lastIndexOf('/') + 1);
        String url = "img/upload/" + System.currentTimeMillis() + "-" + (++uploads) + "-" + safeName(name);
        File target = new File(dir, url);
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), file.data);
        return ok().put("map", new JSONObject().put("url", url));
    }

    /** The settings file, with its relative recommendation URLs made absolute and the asker's order as adOrder. */
    private JSONObject adStatus(Map<String, String> form) throws Exception {
        JSONObject data = new JSONObject(settings.toString());
        JSONArray recommend = data.optJSONArray("recommendUrl");
        if (recommend != null) {
            for (int i = 0; i < recommend.length(); i++) {
                JSONObject entry = recommend.getJSONObject(i);
                if (!entry.optString("url").startsWith("http")) {
                    entry.put("url", baseUrl() + "/" + entry.optString("url"));
                }
            }
            data.put("recommendUrl", recommend.toString());
        }
        for (String key : new String[]{"appName", "appPackage", "appChannel", "appVersionName"}) {
            if (form.containsKey(key)) {
                data.put(key, form.get(key));
            }
        }
        data.put("currentTime", System.currentTimeMillis());
        JSONObject order = orders.get(form.get("orderNo"));
        if (order != null) {
            data.put("adOrder", order.toString());
        }
        return data;
    }

    private JSONObject createOrder(Map<String, String> form) throws Exception {
        String subject = form.get("subject");
        String amount = form.get("amount");
        if (subject == null || subject.isEmpty() || amount == null || amount.isEmpty()) {
            return fail("订单信息不完整");
        }
        Date now = new Date();
        String orderId = String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%2$04d", now, orders.size() + 1);
        JSONObject order = new JSONObject()
                .put("orderId", orderId)
                .put("typeName", String.valueOf(form.get("scene")))
                .put("subject", subject)
                .put("amount", amount)
                .put("status", 0)
                .put("createTime", now.getTime())
                .put("orderInfo", "out_trade_no=" + orderId + "&subject=" + URLEncoder.encode(subject, StandardCharsets.UTF_8)
                        + "&total_amount=" + amount);
        orders.put(orderId, order);
        saveOrders();
        return ok().put("data", order);
    }

    /** Stores a share page under cweb/, where GET /cweb/<name> serves it. */
    private JSONObject storePage(String name, String html) throws Exception {
        if (html == null || html.isEmpty()) {
            return fail("页面内容为空");
        }
        // The app encodes the page itself before the form does: a page still without a tag is encoded once more.
        if (html.indexOf('<') < 0) {
            html = decodeAgain(html);
        }
        String fileName = safeName(name);
        write(new File(dir, "cweb/" + fileName), html);
        return ok().put("data", new JSONObject().put("url", baseUrl() + "/cweb/" + fileName));
    }

    // ---------------------------------------------------------------- the scraped IC site

    /**
     * Models containing key, one &lt;div class="c"&gt; block each; a key naming exactly one model
     * gives that model's header lines instead, as the site does.
     */
    private String suggestionPage(String key) throws JSONException {
        String k = key == null ? "" : decodeAgain(key).trim().toLowerCase();
        List<JSONObject> hits = new ArrayList<>();
        // Only the models in ics.json are found here, unlike the real site, which searches its own
        // catalogue.
        for (int i = 0; i < ics.length() && !k.isEmpty(); i++) {
            if (ics.getJSONObject(i).getString("model").toLowerCase().contains(k)) {
                hits.add(ics.getJSONObject(i));
            }
        }
        StringBuilder page = new StringBuilder(pageHead("晶体管查询"));
        if (hits.size() == 1 && hits.get(0).getString("model").equalsIgnoreCase(k)) {
            page.append("<div>型号：").append(esc(hits.get(0).getString("model"))).append("</div>\n")
                    .append("<div class=\"line\">类型：").append(esc(hits.get(0).optString("type"))).append("</div>\n");
        } else if (hits.isEmpty()) {
            page.append("<p>没有找到相关型号</p>\n");
        } else {
            for (JSONObject hit : hits) {
                String model = hit.getString("model");
                page.append("<div class=\"c\"><a href=\"/jingtiguan?model=").append(URLEncoder.encode(model, StandardCharsets.UTF_8))
                        .append("\">").append(esc(model)).append("</a><span class=\"f\">")
                        .append(esc(hit.optString("type"))).append("</span></div>\n");
            }
        }
        return page.append("</body></html>\n").toString();
    }

    /** One parameter line per row (images relative to /jingtiguan/), then the models of the same type. */
    private String modelPage(String model) throws JSONException {
        String wanted = model == null ? "" : decodeAgain(model).trim();
        JSONObject ic = null;
        for (int i = 0; i < ics.length(); i++) {
            if (ics.getJSONObject(i).getString("model").equalsIgnoreCase(wanted)) {
                ic = ics.getJSONObject(i);
            }
        }
        StringBuilder page = new StringBuilder(pageHead(esc(wanted)));
        if (ic == null) {
            return page.append("<p>没有找到型号 ").append(esc(wanted)).append("</p>\n</body></html>\n").toString();
        }
        page.append("<h1>").append(esc(ic.getString("model"))).append("</h1>\n");
        JSONArray params = ic.getJSONArray("params");
        for (int i = 0; i < params.length(); i++) {
            JSONObject param = params.getJSONObject(i);
            page.append("<div class=\"line\"><span class=\"l\">").append(esc(param.getString("name")))
                    .append("</span><span class=\"r\">").append(esc(param.getString("value"))).append("</span>");
            for (String image : images(param.opt("img"))) {
                page.append("<img src=\"").append(image).append("\">");
            }
            page.append("</div>\n");
        }
        StringBuilder similar = new StringBuilder();
        for (int i = 0; i < ics.length(); i++) {
            JSONObject other = ics.getJSONObject(i);
            if (other != ic && other.optString("type").equals(ic.optString("type"))) {
                String name = other.getString("model");
                similar.append("<a href=\"/jingtiguan?model=").append(URLEncoder.encode(name, StandardCharsets.UTF_8))
                        .append("\">").append(esc(name)).append("</a>");
            }
        }
        if (similar.length() > 0) {
            page.append("<p class=\"similar\"><span>同类型号</span>").append(similar).append("</p>\n");
        }
        return page.append("</body></html>\n").toString();
    }

    private static String pageHead(String title) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>\n";
    }

    /** Texts HTML-escaped, as the site serves them. */
    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- data

    private JSONObject findTransistor(String id) throws JSONException {
        for (JSONObject t : transistors) {
            if (t.getString("transistorId").equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** Records whose key is after id (all when none) and whose delete flag is delete (any when null). */
    private List<JSONObject> after(String key, String id, String delete) {
        String from = pad(id);
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject t : transistors) {
            if ((delete == null || delete.equals(String.valueOf(t.optInt("delete"))))
                    && (from == null || t.optString(key).compareTo(from) > 0)) {
                hits.add(t);
            }
        }
        return hits;
    }

    private long maxId(String key) {
        long max = 0;
        for (JSONObject t : transistors) {
            max = Math.max(max, t.optLong(key));
        }
        return max;
    }

    /** Stores the catalogue in the app's own shape: cover and rows as JSON text, numbers where it reads numbers. */
    private static void fillDefaults(JSONObject t) throws JSONException {
        for (String key : new String[]{"cover", "rows"}) {
            if (t.opt(key) instanceof JSONArray) {
                t.put(key, t.get(key).toString());
            }
        }
        Object[] defaults = {"delete", 0, "hot", 0, "recommend", 0, "ad", 0, "type", 2, "status", 1, "syncData", 1,
                "hadAllDetail", 1, "author", "电子家", "authorId", "0", "copyright", "电子家"};
        for (int i = 0; i < defaults.length; i += 2) {
            if (!t.has((String) defaults[i])) {
                t.put((String) defaults[i], defaults[i + 1]);
            }
        }
    }

    /** One list page: items sorted by key, page 0-based. */
    private static JSONObject page(List<JSONObject> items, String key, Map<String, String> form) throws JSONException {
        items.sort(Comparator.comparing(t -> t.optString(key)));
        int page = Math.max(0, number(form.get("page"), 0));
        int size = number(form.get("pageSize"), 20);
        size = size > 0 ? size : 20;
        JSONArray list = new JSONArray();
        for (int i = page * size; i < Math.min(items.size(), (page + 1) * size); i++) {
            list.put(items.get(i));
        }
        return ok().put("list", list);
    }

    /** Draws every image the data names and the data directory lacks. */
    private void makeImages() throws IOException, JSONException {
        List<String> paths = new ArrayList<>();
        for (JSONObject t : transistors) {
            String cover = t.optString("cover");
            paths.addAll(cover.startsWith("[") ? images(new JSONArray(cover)) : images(cover));
            String rows = t.optString("rows");
            JSONArray rowList = rows.startsWith("[") ? new JSONArray(rows) : new JSONArray();
            for (int i = 0; i < rowList.length(); i++) {
                paths.addAll(images(rowList.getJSONObject(i).optString("image")));
            }
        }
        for (int i = 0; i < ics.length(); i++) {
            JSONArray params = ics.getJSONObject(i).getJSONArray("params");
            for (int j = 0; j < params.length(); j++) {
                for (String image : images(params.getJSONObject(j).opt("img"))) {
                    paths.add("jingtiguan/" + image);
                }
            }
        }
        for (String path : paths) {
            File file = new File(dir, path);
            if (!path.startsWith("http") && !file.exists()) {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), png(path));
            }
        }
    }

    private static List<String> images(Object value) throws JSONException {
        List<String> list = new ArrayList<>();
        if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(((JSONArray) value).getString(i));
            }
        } else if (value instanceof String && !((String) value).isEmpty()) {
            list.add((String) value);
        }
        return list;
    }

    /** A small RGB PNG: a part body with three legs, coloured from the name. */
    private static byte[] png(String name) throws IOException {
        // Each image is a drawn placeholder whose colours follow the path's hash, unlike the real
        // image host, which returns the stored picture.
        int w = 120, h = 90, seed = name.hashCode();
        int background = 0xC0C0C0 | (seed & 0x3F3F3F);
        int part = 0x202020 | ((seed >>> 6) & 0x3F3F3F);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                boolean body = x >= w / 3 && x < 2 * w / 3 && y >= h / 6 && y < h / 2;
                boolean leg = y >= h / 2 && y < 5 * h / 6
                        && (Math.abs(x - w / 3 - 6) < 2 || Math.abs(x - w / 2) < 2 || Math.abs(x - 2 * w / 3 + 6) < 2);
                int color = body || leg ? part : background;
                raw.write(color >> 16 & 0xFF);
                raw.write(color >> 8 & 0xFF);
                raw.write(color & 0xFF);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(zipped)) {
            raw.writeTo(deflater);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(data, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(data, "IDAT", zipped.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    private void saveOrders() throws IOException, JSONException {
        write(new File(dir, "orders.json"), new JSONArray(new ArrayList<>(orders.values())).toString(1));
    }

    // ---------------------------------------------------------------- plumbing

    private static byte[] source(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("data/" + name)) {
            if (in != null) {
                return in.readAllBytes();
            }
        }
        File file = new File("stubs/com/talretra/standin/data/" + name);
        if (!file.exists()) {
            throw new FileNotFoundException("stand-in data file " + name);
        }
        return Files.readAllBytes(file.toPath());
    }

    private static String text(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Zero-pads a numeric id to the ten digits ids are compared in; blank gives null. */
    private static String pad(String id) {
        if (id == null || id.trim().isEmpty()) {
            return null;
        }
        return id.trim().matches("\\d{1,10}") ? pad(Long.parseLong(id.trim())) : id.trim();
    }

    private static String pad(long id) {
        return String.format("%010d", id);
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** A file name in plain ASCII, so the URL that serves it needs no encoding. */
    private static String safeName(String name) {
        String safe = name.replaceAll("[^A-Za-z0-9._-]", "_").replaceAll("^\\.+", "");
        return safe.isEmpty() ? "unnamed" : safe;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                map.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
            } else if (!pair.isEmpty()) {
                map.put(decode(pair), "");
            }
        }
        return map;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /** Values the app encodes before the form does arrive still encoded once: decodes such a value again. */
    private static String decodeAgain(String text) {
        return text != null && text.matches("(?s).*%[0-9A-Fa-f]{2}.*") ? decode(text) : text;
    }

    private static Map<String, Part> multipart(byte[] body, String contentType) {
        Map<String, Part> parts = new HashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!boundary.find()) {
            return parts;
        }
        // ISO-8859-1 maps each byte to one char and back, so file bytes survive the string search.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.group(1).trim();
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            int next = text.indexOf(delimiter, start);
            int headerEnd = text.indexOf("\r\n\r\n", start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(text.substring(start, headerEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String name = attribute(headers, "name");
            if (name != null) {
                // the part ends with the CRLF before the next delimiter
                byte[] data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
                parts.put(name, new Part(attribute(headers, "filename"), data));
            }
            at = next;
        }
        return parts;
    }

    private static String attribute(String headers, String key) {
        Matcher matcher = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("flag", true).put("message", "");
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("flag", false).put("message", message);
    }

    private void file(HttpExchange exchange, File file) throws IOException {
        String root = dir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(root) || !file.isFile()) {
            send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName().toLowerCase();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".html") ? "text/html; charset=UTF-8"
                : name.endsWith(".json") ? "application/json; charset=UTF-8"
                : "application/octet-stream";
        send(exchange, HttpURLConnection.HTTP_OK, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** One multipart part: filename is null for a plain field. */
    private record Part(String filename, byte[] data) {
    }
}
