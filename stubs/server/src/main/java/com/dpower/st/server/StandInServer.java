/*
 * Answers the app's HTTP calls from one in-process HttpServer bound to the loopback address.
 * handle turns each exchange into a Req through read, which merges the query, form fields, JSON
 * primitives and multipart fields into one parameter map. GETs under /files/ and /share/ come back
 * as raw bytes, and every other request goes to route. route and the file lookups run under the
 * server's own lock, so only one request at a time touches the db tables, the token, captcha and
 * file maps, and nextId. handle wraps route's answer as code 0, taking msg from a _msg property
 * when one is present; a Fail becomes its own code and message, and any other RuntimeException
 * becomes a 500.
 */
package com.dpower.st.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The stand-in for the app's backend: serves every method of the app's Retrofit interfaces on
 * 127.0.0.1, keeping accounts, tokens, rooms, grants, records, posts and uploads in memory, seeded
 * from {@code seed.json}. Answers are the app's {@code BaseResponse} shape: code 0 on success, else a
 * non-zero code and msg.
 */
public class StandInServer {
    /** The secret of the app's door sign rule (household/util/DoorSignUtil). */
    public static final String DOOR_SECRET_KEY = "YOUR_DOOR_SECRET_KEY";
    /** The salt of the captcha verifyKey, MD5(phone + salt) (RegisterAndForgetActivity). */
    public static final String SMS_SIGN_SALT = "YOUR_SMS_SIGN_SALT";
    public static final int DEFAULT_PORT = 18080;
    static final int CODE_FAIL = 1;
    static final int CODE_NOT_FOUND = 404;
    /** Token codes, as the app's TokenCodeConfig names them. */
    static final int CODE_TOKEN_EXPIRED = 40001;
    static final int CODE_TOKEN_INVALID = 40002;
    static final int PAGE_SIZE = 10;
    static final String[] TENANT_TYPES = {"", "业主", "永久授权", "临时授权"};

    /** How long an issued token lives; a test may shorten it. */
    public long tokenTtlMillis = 2 * 60 * 60 * 1000L;

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final HttpServer http;
    private final String base;
    private final JsonObject db;
    private final Map<String, long[]> tokens = new HashMap<>();        // token -> {user_id, expiry}
    private final Map<String, String[]> captchas = new HashMap<>();    // tpl:phone -> {code, expiry}
    private final Map<String, byte[]> files = new HashMap<>();         // path under /files/ -> bytes
    private int nextId = 1000;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        db = JsonParser.parseString(new String(resource("seed.json"), StandardCharsets.UTF_8)
                .replace("{base}", base)).getAsJsonObject();
        http.createContext("/", this::handle);
    }

    public static StandInServer start(int port) {
        try {
            StandInServer server = new StandInServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in server on port " + port, e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The code last sent by SMS to this phone (also logged to stdout), or null. */
    public synchronized String sentCaptcha(String phone) {
        for (Map.Entry<String, String[]> e : captchas.entrySet()) {
            if (e.getKey().endsWith(":" + phone)) return e.getValue()[0];
        }
        return null;
    }

    /** Publishes a release: the version check answers it from now on. */
    public synchronized void release(String version, String desc) {
        JsonObject v = db.getAsJsonObject("version");
        v.addProperty("latestVersion", version);
        v.addProperty("updateDesc", desc);
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Stand-in server on " + server.base);
    }

    // ---------------------------------------------------------------- plumbing

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static Fail fail(String msg) {
        return new Fail(CODE_FAIL, msg);
    }

    /** One request: its parameters from query, form and JSON body together, and uploaded files. */
    static class Req {
        String method, path;
        Map<String, List<String>> params = new LinkedHashMap<>();
        JsonObject json;
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();

        String p(String key) {
            List<String> v = params.get(key);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String need(String key) {
            String v = p(key);
            if (v == null || v.trim().isEmpty()) throw fail("缺少参数" + key);
            return v.trim();
        }

        int num(String key, int def) {
            String v = p(key);
            try {
                return v == null || v.isEmpty() ? def : Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw fail("参数" + key + "有误");
            }
        }

        void add(String key, String value) {
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json;charset=UTF-8";
        try {
            Req r = read(ex);
            if (r.method.equals("GET") && (r.path.startsWith("/files/") || r.path.startsWith("/share/"))) {
                byte[] file;
                synchronized (this) {
                    file = r.path.startsWith("/files/") ? file(r.path.substring(7)) : sharePage(r.path.substring(7));
                }
                if (file == null) {
                    status = 404;
                    file = "not found".getBytes(StandardCharsets.UTF_8);
                }
                out = file;
                type = contentType(r.path);
            } else {
                JsonObject body = new JsonObject();
                try {
                    JsonElement data;
                    synchronized (this) {
                        data = route(r);
                    }
                    body.addProperty("code", 0);
                    body.addProperty("msg", data != null && data.isJsonObject() && data.getAsJsonObject().has("_msg")
                            ? data.getAsJsonObject().remove("_msg").getAsString() : "success");
                    body.add("data", data == null ? JsonNull.INSTANCE : data);
                } catch (Fail f) {
                    body.addProperty("code", f.code);
                    body.addProperty("msg", f.getMessage());
                }
                out = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = ("{\"code\":500,\"msg\":\"服务器错误\"}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        r.path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        parseForm(r, ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (body.length == 0) return r;
        if (ct.contains("application/json")) {
            r.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) r.add(e.getKey(), e.getValue().getAsString());
            }
        } else if (ct.contains("application/x-www-form-urlencoded")) {
            parseForm(r, new String(body, StandardCharsets.UTF_8));
        } else if (ct.contains("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
            if (!m.find()) throw fail("multipart boundary missing");
            // ISO-8859-1 keeps every byte as one char, so the parts' bytes survive the split.
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + Pattern.quote(m.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (!name.find()) continue;
                if (fileName.find()) {
                    r.files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
                    r.fileNames.put(name.group(1), new String(fileName.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                } else {
                    r.add(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
        return r;
    }

    private static void parseForm(Req r, String raw) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            r.add(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }

    private static byte[] resource(String name) {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            return in == null ? null : readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (p.endsWith(".html") || p.startsWith("/share/")) return "text/html;charset=UTF-8";
        return "application/octet-stream";
    }

    /** An uploaded file or one of the seed's files. */
    private byte[] file(String name) {
        byte[] bytes = files.get(name);
        return bytes != null || name.contains("..") ? bytes : resource("files/" + name);
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    // ---------------------------------------------------------------- data helpers

    private JsonArray table(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private List<JsonObject> all(String table, String key, Object value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (key == null || String.valueOf(value).equals(s(o, key))) list.add(o);
        }
        return list;
    }

    private JsonObject find(String table, String key, Object value) {
        List<JsonObject> list = all(table, key, value);
        return list.isEmpty() ? null : list.get(0);
    }

    static boolean has(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (value.equals(s(e.getAsJsonObject(), key))) return true;
        }
        return false;
    }

    private JsonObject must(String table, String key, Object value, String msg) {
        JsonObject o = find(table, key, value);
        if (o == null) throw fail(msg);
        return o;
    }

    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : gson.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    private static JsonObject msg(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("_msg", msg);
        return o;
    }

    private int newId() {
        return ++nextId;
    }

    /** A page of the list: {total, page_size, current_page, key: items}. */
    private JsonObject page(List<? extends JsonElement> list, Req r, String key) {
        int page = Math.max(r.num("page", 1), 1), size = Math.max(r.num("size", PAGE_SIZE), 1);
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) items.add(list.get(i));
        return obj("total", list.size(), "page_size", size, "current_page", page,
                "time", String.valueOf(System.currentTimeMillis()), key, items);
    }

    // ---------------------------------------------------------------- accounts

    private String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new long[]{user.get("user_id").getAsLong(), System.currentTimeMillis() + tokenTtlMillis});
        return token;
    }

    /** The user of the request's token; a missing or unknown token and an expired one get the token codes. */
    private JsonObject me(Req r) {
        long[] t = tokens.get(r.p("token"));
        if (t == null) throw new Fail(CODE_TOKEN_INVALID, "登录信息失效，请重新登录");
        if (t[1] < System.currentTimeMillis()) throw new Fail(CODE_TOKEN_EXPIRED, "登录已过期");
        return must("users", "user_id", t[0], "用户不存在");
    }

    private JsonObject user(JsonObject u) {
        if (u == null) return null;
        JsonObject o = obj("user_id", u.get("user_id").getAsInt(), "phone", s(u, "phone"), "community_name",
                s(db.getAsJsonObject("estate"), "community_name"), "is_teacher", false, "is_parent", false,
                "isFollow", false, "image", new JsonArray(), "id_type", 1);
        for (String key : new String[]{"nickname", "avatar", "name", "gender", "remark", "signature"}) {
            o.addProperty(key, u.has(key) ? s(u, key) : "");
        }
        o.addProperty("cover_url", u.has("cover") ? s(u, "cover") : "");
        return o;
    }

    private void checkCaptcha(String tpl, String phone, String code) {
        String[] sent = captchas.get(tpl + ":" + phone);
        if (sent == null || !sent[0].equals(code)) throw fail("验证码错误");
        captchas.remove(tpl + ":" + phone);
        if (Long.parseLong(sent[1]) < System.currentTimeMillis()) throw fail("验证码已过期");
    }

    private static void checkPassword(String password) {
        if (password.length() < 6 || password.length() > 20) throw fail("密码长度为6-20位");
    }

    private JsonObject registered(String phone) {
        JsonObject u = find("users", "phone", phone);
        return u != null && u.has("password") ? u : null;
    }

    /** The fingerprint of a picture: its mean colour in a 4x4 grid, or null if it is no picture. */
    private static int[] fingerprint(byte[] bytes) {
        try {
            BufferedImage img = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
            if (img == null) return null;
            int[] print = new int[48];
            int w = img.getWidth(), h = img.getHeight();
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int rgb = img.getRGB(x, y), cell = (y * 4 / h * 4 + x * 4 / w) * 3;
                    print[cell] += (rgb >> 16) & 0xff;
                    print[cell + 1] += (rgb >> 8) & 0xff;
                    print[cell + 2] += rgb & 0xff;
                }
            }
            for (int i = 0; i < 48; i++) print[i] /= Math.max(1, w * h / 16);
            return print;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The seed's ID card whose picture is these bytes (or the same picture re-encoded). */
    private JsonObject idCard(byte[] bytes, String side) {
        int[] print = fingerprint(bytes);
        for (JsonObject card : all("idcards", "side", side)) {
            byte[] seedBytes = resource("files/" + s(card, "file"));
            if (java.util.Arrays.equals(seedBytes, bytes)) return card;
            int[] seedPrint = fingerprint(seedBytes);
            if (print == null || seedPrint == null) continue;
            int diff = 0;
            for (int i = 0; i < 48; i++) diff += Math.abs(print[i] - seedPrint[i]);
            if (diff / 48 < 12) return card;
        }
        return null;
    }

    /** The bytes of a file the server handed out by URL or path. */
    private byte[] uploaded(String url) {
        int at = url.indexOf("/files/");
        return at < 0 ? null : file(url.substring(at + 7));
    }

    // ---------------------------------------------------------------- household

    /** The user's live grants (tenants), expired temporary ones left out. */
    private List<JsonObject> tenancies(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : all("tenants", "user_id", s(user, "user_id"))) {
            if (!t.has("expire") || t.get("expire").getAsLong() > System.currentTimeMillis()) list.add(t);
        }
        return list;
    }

    private JsonObject tenancy(JsonObject user, String roomId) {
        for (JsonObject t : tenancies(user)) {
            if (s(t, "room_id").equals(roomId)) return t;
        }
        throw fail("您没有该房屋的权限");
    }

    private JsonObject ownRoom(JsonObject user, String roomId) {
        JsonObject t = tenancy(user, roomId);
        if (t.get("type").getAsInt() != 1) throw fail("只有业主可以管理授权");
        return must("rooms", "room_id", roomId, "房屋不存在");
    }

    private JsonObject roomInfo(JsonObject t) {
        JsonObject room = must("rooms", "room_id", s(t, "room_id"), "房屋不存在");
        JsonObject estate = db.getAsJsonObject("estate");
        int type = t.get("type").getAsInt();
        JsonObject o = obj("tenant_id", s(t, "tenant_id"), "room_id", s(room, "room_id"), "room", s(room, "room"),
                "build_name", s(room, "build_name"), "unit_name", s(room, "unit_name"),
                "active_state", find("decorations", "room_id", s(room, "room_id")) != null,
                "activitys", room.has("activitys") && room.get("activitys").getAsBoolean(),
                "type", String.valueOf(type), "type_display", TENANT_TYPES[type],
                "full_name", s(estate, "community_name") + s(room, "build_name") + s(room, "unit_name") + s(room, "room"));
        for (String key : new String[]{"area_id", "area_name", "community_id", "community_name"}) {
            o.addProperty(key, s(estate, key));
        }
        return o;
    }

    private JsonObject drawStatus(String roomId) {
        JsonObject decoration = find("decorations", "room_id", roomId);
        if (decoration == null) return obj("type", 3, "content", "提交装修信息后即可参与抽奖");
        if (!decoration.has("lotteryResult")) return obj("type", 1, "content", "您获得了一次抽奖机会");
        return obj("type", 2, "content", "您已参与过抽奖", "lotteryResult", decoration.get("lotteryResult"));
    }

    private byte[] sharePage(String code) {
        JsonObject share = find("shares", "code", code);
        if (share == null) return null;
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>门禁授权</title></head><body><h3>")
                .append(s(share, "title")).append("</h3><ul>");
        for (JsonElement door : share.getAsJsonArray("doors")) {
            html.append("<li>").append(s(must("doors", "door_id", door.getAsString(), ""), "position")).append("</li>");
        }
        return html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- posts

    private JsonObject comment(JsonObject c) {
        JsonObject replyTo = find("users", "user_id", s(c, "reply_user_id"));
        return obj("comment_id", c.get("comment_id").getAsInt(), "post_id", c.get("post_id").getAsInt(),
                "user_id", c.get("user_id").getAsInt(), "reply_user_id", c.get("reply_user_id").getAsInt(),
                "content", s(c, "content"), "user", user(find("users", "user_id", s(c, "user_id"))),
                "reply_user", replyTo == null ? JsonNull.INSTANCE : user(replyTo));
    }

    /** A post as the app reads it (DynamicItemBean, with the detail's topic_id and user_id). */
    private JsonObject post(JsonObject p, JsonObject me) {
        JsonArray comments = new JsonArray();
        for (JsonObject c : all("comments", "post_id", s(p, "post_id"))) comments.add(comment(c));
        JsonArray likes = p.getAsJsonArray("likes");
        return obj("post_id", p.get("post_id").getAsInt(), "content", s(p, "content"), "created_time", s(p, "created_time"),
                "school_id", "", "like_count", likes.size(), "is_like", likes.contains(me.get("user_id")),
                "topic", topic(s(p, "topic_id")), "topic_id", p.get("topic_id").getAsInt(),
                "user", user(find("users", "user_id", s(p, "user_id"))), "user_id", p.get("user_id").getAsInt(),
                "comments_count", comments.size(), "image", p.get("image"), "comments", comments);
    }

    private JsonElement topic(String topicId) {
        JsonObject t = find("topics", "topic_id", topicId);
        return t == null ? JsonNull.INSTANCE : obj("topic_id", t.get("topic_id").getAsInt(), "name", s(t, "name"),
                "desc", s(t, "desc"), "image", s(t, "image"));
    }

    /** The posts that pass the filter, newest first, as the app reads them. */
    private List<JsonObject> posts(JsonObject me, Predicate<JsonObject> keep) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : all("posts", null, null)) {
            if (keep.test(p)) list.add(0, post(p, me));
        }
        return list;
    }

    private void removeAll(String table, String key, String value) {
        for (JsonObject o : all(table, key, value)) table(table).remove(o);
    }

    /** A message for the post's author (or the replied-to user) about someone else's like or comment. */
    private void notice(JsonObject to, JsonObject from, JsonObject p, int triggerType, String content) {
        if (to == null || s(to, "user_id").equals(s(from, "user_id"))) return;
        JsonArray image = p.getAsJsonArray("image");
        table("notices").add(obj("notice_id", newId(), "user_id", to.get("user_id").getAsInt(), "post_id", p.get("post_id").getAsInt(),
                "trigger_user_id", from.get("user_id").getAsInt(), "trigger_type", triggerType, "content", content,
                "at", System.currentTimeMillis(), "post_image", image.size() > 0 ? image.get(0).getAsString() : "", "is_read", 0));
    }

    // ---------------------------------------------------------------- routes

    private JsonElement route(Req r) {
        String route = r.method + " " + r.path;
        Matcher m;
        switch (route) {
            // -------- accounts (UserApi, TokenApi)
            case "GET /api/v1/captcha/send": {
                String phone = r.need("phone"), tpl = r.need("tpl");
                if (!md5(phone + SMS_SIGN_SALT).equalsIgnoreCase(String.valueOf(r.p("verifyKey")))) throw fail("请求校验失败");
                if (!phone.matches("1\\d{10}")) throw fail("手机号码格式不正确");
                if (tpl.equals("reg") && registered(phone) != null) throw fail("该手机号已注册");
                if (tpl.equals("modifyPwd") && registered(phone) == null) throw fail("该手机号未注册");
                if (!tpl.equals("reg") && !tpl.equals("modifyPwd")) throw fail("短信类型有误");
                String code = String.format("%06d", random.nextInt(1000000));
                captchas.put(tpl + ":" + phone, new String[]{code, String.valueOf(System.currentTimeMillis() + 10 * 60 * 1000)});
                System.out.println("[stand-in server] SMS to " + phone + " (" + tpl + "): captcha " + code);
                return msg("验证码已发送");
            }
            case "POST /api/v1/auth/register": {
                String phone = r.need("phone"), password = r.need("password");
                if (registered(phone) != null) throw fail("该手机号已注册");
                checkPassword(password);
                checkCaptcha("reg", phone, r.need("code"));
                JsonObject u = find("users", "phone", phone);   // a granted visitor may already be listed
                if (u == null) {
                    u = obj("user_id", newId(), "phone", phone, "nickname", "用户" + phone.substring(7));
                    table("users").add(u);
                }
                u.addProperty("password", password);
                u.addProperty("checked", false);
                JsonObject data = obj("token", issueToken(u));
                data.addProperty("_msg", "注册成功");
                return data;
            }
            case "POST /api/v1/auth/login": {
                JsonObject u = registered(r.need("phone"));
                if (u == null) throw fail("该手机号未注册");
                if (!s(u, "password").equals(r.p("password"))) throw fail("密码错误");
                return obj("isCheck", u.has("checked") && u.get("checked").getAsBoolean(), "token", issueToken(u),
                        "sessionId", UUID.randomUUID().toString());
            }
            case "POST /api/v1/auth/passwordReset": {
                String phone = r.need("phone"), password = r.need("password");
                JsonObject u = registered(phone);
                if (u == null) throw fail("该手机号未注册");
                checkPassword(password);
                checkCaptcha("modifyPwd", phone, r.need("code"));
                u.addProperty("password", password);
                return msg("密码重置成功");
            }
            case "POST /api/v1/user/passwordModify": {
                JsonObject u = me(r);
                if (!s(u, "password").equals(r.need("oldPassword"))) throw fail("原密码错误");
                String password = r.need("password");
                checkPassword(password);
                u.addProperty("password", password);
                return msg("密码修改成功");
            }
            case "GET /api/v1/token/refresh": {
                long[] old = tokens.remove(r.need("token"));
                if (old == null) throw new Fail(CODE_TOKEN_INVALID, "登录信息失效，请重新登录");
                return obj("token", issueToken(must("users", "user_id", old[0], "用户不存在")));
            }
            case "GET /api/v1/user/detail":
                return user(me(r));
            case "POST /api/v1/user/modify": {
                JsonObject u = me(r);
                for (String key : new String[]{"nickname", "signature", "gender", "avatar", "cover", "remark"}) {
                    String v = r.p(key);
                    if (v == null) continue;
                    if (key.equals("gender") && !v.matches("[12]")) throw fail("性别有误");
                    if (key.equals("nickname") && v.trim().isEmpty()) throw fail("昵称不能为空");
                    u.addProperty(key, v);
                }
                return msg("修改成功");
            }
            case "POST /api/v1/user/idcardocr": {
                me(r);
                byte[] bytes = uploaded(r.need("path"));
                if (bytes == null) throw fail("图片不存在");
                JsonObject card = idCard(bytes, r.need("type"));
                if (card == null) throw fail("未能识别身份证，请重新拍摄");
                JsonObject data = new JsonObject();
                for (String key : new String[]{"id_number", "name", "sex", "birth", "address", "authority", "valid_date"}) {
                    data.addProperty(key, card.has(key) ? s(card, key) : "");
                }
                return data;
            }
            case "POST /api/v1/user/auth": {
                JsonObject u = me(r);
                if (u.has("checked") && u.get("checked").getAsBoolean()) return msg("该用户身份已验证");
                String idNumber = r.need("idNumber"), name = r.need("name");
                JsonObject card = find("idcards", "id_number", idNumber);
                if (card == null || !name.equals(s(card, "name"))) throw fail("姓名与身份证号不符");
                for (JsonObject other : all("users", "id_number", idNumber)) {
                    if (other != u) throw fail("该身份证已被其他账号验证");
                }
                u.addProperty("name", name);
                u.addProperty("id_number", idNumber);
                u.addProperty("idPhotoFront", r.p("idPhotoFront"));
                u.addProperty("idPhotoBack", r.p("idPhotoBack"));
                u.addProperty("checked", true);
                return msg("该用户身份已验证");
            }
            case "POST /api/v1/user/feedback": {
                JsonObject u = me(r);
                String content = r.need("content");
                table("feedback").add(obj("user_id", u.get("user_id").getAsInt(), "type", r.num("type", 0), "content", content,
                        "images", r.json.has("images") ? r.json.get("images") : new JsonArray(), "at", System.currentTimeMillis()));
                return msg("感谢您的反馈");
            }
            // -------- files (UploadApiService; downloads are plain GETs of /files/)
            case "POST /api/v1/upload": {
                me(r);
                byte[] bytes = r.files.get("file");
                if (bytes == null || bytes.length == 0) throw fail("请选择文件");
                String dir = r.p("dir") == null ? "images" : r.p("dir").replaceAll("[^A-Za-z0-9_]", "");
                String name = dir + "/" + newId() + "_" + r.fileNames.get("file").replaceAll("[^A-Za-z0-9_.-]", "_");
                files.put(name, bytes);
                return obj("path", base + "files/" + name);
            }
            case "GET /api/v1/app/version": {
                JsonObject v = db.getAsJsonObject("version").deepCopy();
                v.addProperty("localVersion", r.p("localVersion"));
                return v;
            }
            // -------- services and adverts (UserApi, HouseholdApi, AdvApi)
            case "GET /api/v1/advert": {
                me(r);
                return must("adverts", "area_id", r.need("areaId"), "暂无广告");
            }
            case "GET /api/v1/providerClass": {
                me(r);
                return table("providerClasses");
            }
            case "GET /api/v1/provider": {
                me(r);
                return page(all("providers", "class_id", r.need("class_id")), r, "items");
            }
            case "GET /api/v1/providerImg": {
                me(r);
                return db.get("providerImg");
            }
            // -------- household (HouseholdApi)
            case "GET /api/v1/tenant/room/list": {
                JsonArray rooms = new JsonArray();
                for (JsonObject t : tenancies(me(r))) rooms.add(roomInfo(t));
                return rooms;
            }
            case "GET /api/v1/tenant/lock/open": {
                JsonObject u = me(r);
                String doorId = r.need("doorId"), t = r.need("t");
                if (!md5("t=" + t + "&doorId=" + doorId + "&secretKey=" + DOOR_SECRET_KEY).equalsIgnoreCase(r.need("sign"))) {
                    throw fail("签名错误");
                }
                if (Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(t)) > 300) throw fail("请求已过期，请校准手机时间");
                must("doors", "door_id", doorId, "门禁不存在");
                for (JsonObject tenant : tenancies(u)) {
                    JsonObject room = must("rooms", "room_id", s(tenant, "room_id"), "房屋不存在");
                    if (room.getAsJsonArray("doors").contains(gson.toJsonTree(doorId))) {
                        table("records").add(obj("openlockid", String.valueOf(newId()), "tenantid", s(tenant, "tenant_id"),
                                "room_id", s(tenant, "room_id"), "door_id", doorId, "user_id", u.get("user_id").getAsInt(), "at", System.currentTimeMillis()));
                        return msg("开门成功");
                    }
                }
                throw fail("您没有该门禁的权限");
            }
            case "GET /api/v1/tenant/lock/openRecord": {
                JsonObject u = me(r);
                JsonObject tenant = must("tenants", "tenant_id", r.need("tenantId"), "授权不存在");
                if (!s(tenant, "user_id").equals(s(u, "user_id"))) ownRoom(u, s(tenant, "room_id"));
                Calendar day = Calendar.getInstance();
                try {
                    day.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(r.need("date")));
                } catch (java.text.ParseException e) {
                    throw fail("日期格式有误");
                }
                String date = format(day.getTimeInMillis(), "yyyy-MM-dd"), month = date.substring(0, 7);
                String today = format(System.currentTimeMillis(), "yyyy-MM-dd");
                JsonObject map = new JsonObject();
                JsonArray current = new JsonArray();
                for (int d = 1; d <= day.getActualMaximum(Calendar.DAY_OF_MONTH); d++) map.addProperty(String.valueOf(d), false);
                // The owner's records hold every open of the room's people; a grant's, its own.
                boolean owner = tenant.get("type").getAsInt() == 1;
                for (JsonObject rec : all("records", owner ? "room_id" : "tenantid", s(tenant, owner ? "room_id" : "tenant_id"))) {
                    long at = rec.get("at").getAsLong();
                    String recDate = format(at, "yyyy-MM-dd");
                    if (recDate.startsWith(month)) map.addProperty(String.valueOf(Integer.parseInt(recDate.substring(8))), true);
                    if (recDate.equals(date)) {
                        current.add(obj("date", recDate, "time", format(at, "HH:mm:ss"), "openlockid", s(rec, "openlockid"),
                                "tenantid", s(rec, "tenantid"), "image", s(find("doors", "door_id", s(rec, "door_id")), "image"),
                                "user", user(find("users", "user_id", s(rec, "user_id")))));
                    }
                }
                int travel = 0, noTravel = 0;
                for (Map.Entry<String, JsonElement> e : map.entrySet()) {
                    String d = month + String.format("-%02d", Integer.parseInt(e.getKey()));
                    if (e.getValue().getAsBoolean()) travel++;
                    else if (d.compareTo(today) <= 0) noTravel++;
                }
                return obj("month", map, "travel_num", travel, "no_travel_num", noTravel, "current_day", current);
            }
            case "GET /api/v1/tenant/authorized/list": {
                JsonObject u = me(r);
                String roomId = r.need("roomId");
                ownRoom(u, roomId);
                JsonArray list = new JsonArray();
                for (JsonObject t : all("tenants", "room_id", roomId)) {
                    if (t.get("type").getAsInt() == 1 || t.has("expire") && t.get("expire").getAsLong() < System.currentTimeMillis()) continue;
                    JsonObject g = find("users", "user_id", s(t, "user_id"));
                    list.add(obj("user_id", g.get("user_id").getAsInt(), "tenant_id", s(t, "tenant_id"), "type", t.get("type").getAsInt(),
                            "expire_time", t.has("expire") ? format(t.get("expire").getAsLong(), "yyyy-MM-dd HH:mm") : "",
                            "name", s(t, "name"), "tel", s(g, "phone"), "avatar", g.has("avatar") ? s(g, "avatar") : ""));
                }
                return list;
            }
            case "POST /api/v1/tenant/authorized/add": {
                JsonObject u = me(r);
                String roomId = r.need("roomId"), name = r.need("name"), phone = r.need("phone");
                int type = r.num("type", 0);
                ownRoom(u, roomId);
                if (type != 2 && type != 3) throw fail("授权类型有误");
                if (!phone.matches("1\\d{10}")) throw fail("手机号码格式不正确");
                JsonObject g = find("users", "phone", phone);
                if (g == null) {
                    g = obj("user_id", newId(), "phone", phone, "nickname", name, "name", name);
                    table("users").add(g);
                }
                for (JsonObject t : tenancies(g)) {
                    if (s(t, "room_id").equals(roomId)) throw fail("该用户已被授权");
                }
                String tenantId = String.valueOf(newId());
                JsonObject t = obj("tenant_id", tenantId, "user_id", g.get("user_id").getAsInt(), "room_id", roomId, "type", type, "name", name);
                if (type == 3) t.addProperty("expire", System.currentTimeMillis() + 24 * 60 * 60 * 1000L);
                table("tenants").add(t);
                return obj("tenant_id", tenantId, "_msg", "授权成功");
            }
            case "GET /api/v1/tenant/authorized/cancel": {
                JsonObject u = me(r);
                String roomId = r.need("roomId");
                ownRoom(u, roomId);
                JsonObject t = find("tenants", "tenant_id", r.need("tenantId"));
                if (t == null || !s(t, "room_id").equals(roomId) || t.get("type").getAsInt() == 1) throw fail("授权不存在");
                table("tenants").remove(t);
                return msg("已取消授权");
            }
            case "GET /api/v1/tenant/lock/share": {
                JsonObject u = me(r);
                JsonObject t = must("tenants", "tenant_id", r.need("tenantId"), "授权不存在");
                JsonObject room = ownRoom(u, s(t, "room_id"));
                List<String> doors = r.params.get("doors[]");
                if (doors == null || doors.isEmpty()) throw fail("请选择门禁");
                for (String door : doors) {
                    if (!room.getAsJsonArray("doors").contains(gson.toJsonTree(door))) throw fail("门禁不属于该房屋");
                }
                String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                String title = s(u, "nickname") + "给" + s(t, "name") + "的门禁授权";
                table("shares").add(obj("code", code, "tenant_id", s(t, "tenant_id"), "doors", doors, "title", title));
                return obj("title", title, "link", base + "share/" + code);
            }
            case "GET /api/v1/decoration/desc":
                return obj("url", s(db.getAsJsonObject("decoration"), "desc_url"));
            case "GET /api/v1/decoration/style": {
                JsonObject d = db.getAsJsonObject("decoration");
                return obj("type", d.get("type"), "style", d.get("style"));
            }
            case "POST /api/v1/decoration/save": {
                JsonObject u = me(r);
                String roomId = r.need("room_id");
                JsonObject room = must("rooms", "room_id", roomId, "房屋不存在");
                tenancy(u, roomId);
                if (!room.has("activitys") || !room.get("activitys").getAsBoolean()) throw fail("该房屋未开放装修登记");
                if (find("decorations", "room_id", roomId) != null) throw fail("该房屋已提交装修信息");
                JsonObject d = db.getAsJsonObject("decoration");
                if (!has(d.getAsJsonArray("type"), "t_id", r.need("t_id"))) throw fail("装修类型有误");
                if (!has(d.getAsJsonArray("style"), "s_id", r.need("s_id"))) throw fail("装修风格有误");
                table("decorations").add(obj("room_id", roomId, "user_id", u.get("user_id").getAsInt(), "t_id", r.num("t_id", 0),
                        "s_id", r.num("s_id", 0), "budget", r.p("budget"), "comment", r.p("comment")));
                return msg("提交成功");
            }
            case "GET /api/v1/decoration/status": {
                String roomId = r.need("room_id");
                tenancy(me(r), roomId);
                return drawStatus(roomId);
            }
            case "GET /api/v1/decoration/draw": {
                String roomId = r.need("room_id");
                tenancy(me(r), roomId);
                if (drawStatus(roomId).get("type").getAsInt() != 1) throw fail("当前不能抽奖");
                JsonArray prizes = db.getAsJsonArray("prizes");
                JsonObject prize = prizes.get(random.nextInt(prizes.size())).getAsJsonObject();
                JsonObject result = obj("status", "未兑奖", "keys", String.format("%08d", random.nextInt(100000000)), "name", s(prize, "name"));
                find("decorations", "room_id", roomId).add("lotteryResult", result);
                return obj("type", 2, "lotteryResult", result);
            }
            // -------- posts, topics and messages (DynamicApi)
            case "GET /api/v1/topic/list":
            case "GET /api/v1/topic/hot": {
                me(r);
                JsonArray list = new JsonArray();
                for (JsonObject t : all("topics", "type", r.num("type", 1))) {
                    if (r.path.endsWith("list") || t.get("hot").getAsBoolean()) list.add(topic(s(t, "topic_id")));
                }
                return list;
            }
            case "GET /api/v1/post/list": {
                JsonObject u = me(r);
                String type = String.valueOf(r.num("type", 1)), communityId = r.p("communityId");
                return page(posts(u, p -> type.equals(s(p, "type")) && (communityId == null || communityId.equals(s(p, "community_id")))), r, "item");
            }
            case "POST /api/v1/post/publish": {
                JsonObject u = me(r);
                String content = r.p("content") == null ? "" : r.p("content").trim();
                JsonArray images = r.json != null && r.json.has("images") ? r.json.getAsJsonArray("images") : new JsonArray();
                if (content.isEmpty() && images.size() == 0) throw fail("请输入内容或选择图片");
                String topicId = r.p("topicId");
                if (topicId != null && !topicId.isEmpty() && find("topics", "topic_id", topicId) == null) throw fail("话题不存在");
                int id = newId();
                table("posts").add(obj("post_id", id, "user_id", u.get("user_id").getAsInt(), "topic_id", topicId == null || topicId.isEmpty() ? 0 : Integer.parseInt(topicId),
                        "type", r.num("type", 1), "community_id", r.p("communityId") == null ? s(db.getAsJsonObject("estate"), "community_id") : r.p("communityId"),
                        "content", content, "image", images, "created_time", format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"), "likes", new JsonArray()));
                return obj("id", id, "_msg", "发布成功");
            }
            case "GET /api/v1/notice/list": {
                JsonObject u = me(r);
                String time = r.p("time");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject n : all("notices", "user_id", s(u, "user_id"))) {
                    if (time != null && time.matches("\\d+") && n.get("at").getAsLong() <= Long.parseLong(time)) continue;
                    list.add(0, obj("notice_id", n.get("notice_id").getAsInt(), "content", s(n, "content"), "post_id", n.get("post_id").getAsInt(),
                            "created_time", format(n.get("at").getAsLong(), "yyyy-MM-dd HH:mm"), "post_image", s(n, "post_image"),
                            "trigger_type", n.get("trigger_type").getAsInt(), "trigger_user", user(find("users", "user_id", s(n, "trigger_user_id"))),
                            "is_read", n.get("is_read").getAsInt()));
                    if (time == null || time.isEmpty()) n.addProperty("is_read", 1);
                }
                return page(list, r, "items");
            }
            case "POST /api/v1/notice/delete": {
                JsonObject u = me(r);
                if (r.json == null || !r.json.has("ids")) throw fail("缺少参数ids");
                for (JsonElement id : r.json.getAsJsonArray("ids")) {
                    JsonObject n = find("notices", "notice_id", id.getAsString());
                    if (n != null && s(n, "user_id").equals(s(u, "user_id"))) table("notices").remove(n);
                }
                return msg("删除成功");
            }
            default:
                break;
        }
        if ((m = Pattern.compile("GET /api/v1/tenant/room/([^/]+)/doors").matcher(route)).matches()) {
            tenancy(me(r), m.group(1));
            JsonArray doors = new JsonArray();
            for (JsonElement id : must("rooms", "room_id", m.group(1), "房屋不存在").getAsJsonArray("doors")) {
                JsonObject door = must("doors", "door_id", id.getAsString(), "门禁不存在");
                doors.add(obj("door_id", s(door, "door_id"), "mac", s(door, "mac"), "position", s(door, "position")));
            }
            return doors;
        }
        if ((m = Pattern.compile("GET /api/v1/user/detail/([^/]+)").matcher(route)).matches()) {
            me(r);
            return user(must("users", "user_id", m.group(1), "用户不存在"));
        }
        if ((m = Pattern.compile("(GET|POST) /api/v1/(post|topic|comment|user)/(detail/)?([^/]+)(/[a-z]+)?").matcher(route)).matches()) {
            JsonObject u = me(r);
            String kind = m.group(2), id = m.group(4), action = m.group(1) + " " + m.group(5);
            if (kind.equals("user") && action.equals("GET /posts")) {
                JsonObject owner = must("users", "user_id", id, "用户不存在");
                return obj("userInfo", user(owner), "posts", page(posts(u, p -> id.equals(s(p, "user_id"))), r, "items"));
            }
            if (kind.equals("topic") && action.equals("GET /posts")) {
                must("topics", "topic_id", id, "话题不存在");
                return page(posts(u, p -> id.equals(s(p, "topic_id"))), r, "item");
            }
            if (kind.equals("comment") && action.equals("POST /delete")) {
                JsonObject c = must("comments", "comment_id", id, "评论不存在");
                JsonObject p = find("posts", "post_id", s(c, "post_id"));
                if (!s(c, "user_id").equals(s(u, "user_id")) && !s(p, "user_id").equals(s(u, "user_id"))) throw fail("只能删除自己的评论");
                table("comments").remove(c);
                return msg("删除成功");
            }
            JsonObject p = kind.equals("post") ? must("posts", "post_id", id, "动态不存在") : null;
            if (p != null && action.equals("GET null") && m.group(3) != null) return post(p, u);
            if (p != null && action.equals("POST /like")) {
                JsonArray likes = p.getAsJsonArray("likes");
                if (!likes.remove(u.get("user_id"))) {
                    likes.add(u.get("user_id"));
                    notice(find("users", "user_id", s(p, "user_id")), u, p, 1, "赞了你的动态");
                }
                return obj("total", likes.size());
            }
            if (p != null && action.equals("POST /comment")) {
                String content = r.need("content"), replyTo = r.p("replyUserId");
                JsonObject replyUser = replyTo == null || replyTo.isEmpty() || replyTo.equals("0") ? null : must("users", "user_id", replyTo, "回复的用户不存在");
                table("comments").add(obj("comment_id", newId(), "post_id", p.get("post_id").getAsInt(), "user_id", u.get("user_id").getAsInt(),
                        "reply_user_id", replyUser == null ? 0 : replyUser.get("user_id").getAsInt(), "content", content));
                JsonObject author = find("users", "user_id", s(p, "user_id"));
                notice(author, u, p, 2, content);
                if (replyUser != null && replyUser != author) notice(replyUser, u, p, 2, content);
                return msg("评论成功");
            }
            if (p != null && action.equals("POST /delete")) {
                if (!s(p, "user_id").equals(s(u, "user_id"))) throw fail("只能删除自己的动态");
                table("posts").remove(p);
                removeAll("comments", "post_id", id);
                removeAll("notices", "post_id", id);
                return msg("删除成功");
            }
        }
        throw new Fail(CODE_NOT_FOUND, "接口不存在: " + route);
    }
}
