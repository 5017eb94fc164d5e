// Stands in for the app maker's backend (PostRequestUtil.api_url and api_url2), which cannot be reached.
// A local HTTP server on 127.0.0.1 that serves the same paths from the files in stubs/main/localbackend/data/.
package localbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalBackend {
    static final String V1 = "/BetterPen/API/v1/";
    static final long RESEND_MS = 60_000, CODE_TTL_MS = 10 * 60_000;
    private static final Map<String, String[]> CODES = new ConcurrentHashMap<>(); // phone|type -> {code, sent ms}
    private static final Map<String, Long> SENT = new ConcurrentHashMap<>();      // phone -> last send ms
    private static final Map<String, String> LAST = new ConcurrentHashMap<>();    // phone -> last code
    private static final SecureRandom RND = new SecureRandom();
    private static final AtomicLong LOG_ID = new AtomicLong(System.currentTimeMillis());

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Path data;

    private LocalBackend(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the data folder from dataDir(). */
    public static LocalBackend start(int port) throws IOException {
        return new LocalBackend(port, dataDir());
    }

    /** System property localbackend.data, else stubs/main/localbackend/data under the working directory. */
    public static Path dataDir() {
        return Paths.get(System.getProperty("localbackend.data", "stubs/main/localbackend/data")).toAbsolutePath();
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code made for this phone number (any type), or null. */
    public static String lastCode(String phone) { return LAST.get(phone); }

    public static void main(String[] args) throws Exception {
        LocalBackend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("LocalBackend on " + b.baseUrl() + " data " + b.data);
        Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // "//BetterPen/..." parses as a URI authority, so the path is taken from the raw request target.
            String raw = ex.getRequestURI().toString().replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/]*", "");
            String qs = raw.contains("?") ? raw.substring(raw.indexOf('?') + 1) : null;
            String path = URLDecoder.decode(raw.replaceFirst("[?#].*", ""), "UTF-8").replaceAll("/{2,}", "/");
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            String m = ex.getRequestMethod();
            System.out.println("LocalBackend " + m + " " + path);
            if (path.startsWith("/files/") && m.equals("GET")) {
                sendFile(ex, path.substring(7));
            } else if (path.equals("/BBBPen/api/v2/bgp") && m.equals("GET")) {
                send(ex, 200, bgp(query(qs)));
            } else if (!path.startsWith(V1)) {
                send(ex, 404, fail(404, "no such path: " + path));
            } else if (!m.equals("POST")) {
                send(ex, 405, fail(405, "use POST"));
            } else {
                byte[] body = ex.getRequestBody().readAllBytes();
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                send(ex, 200, api(path.substring(V1.length()), ct, body));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, fail(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private JsonObject api(String name, String ct, byte[] body) throws IOException, InterruptedException {
        if (name.equals("OcrImg")) return ocr(ct, body);
        JsonObject q = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        switch (name) {
            case "firmware": return firmware(q);
            case "AppVersion": return appVersion(q);
            case "BookInfoList": return ok("list", read("books.json"));
            case "BlackBoardFunctionList": return functionList();
            case "MobilePhoneSMA": return sms(q);
            case "MobilePhoneIdentify": return identify(q);
            case "BookPageBg": return bookPageBg(q);
            default: return fail(404, "no such path: " + V1 + name);
        }
    }

    private JsonObject firmware(JsonObject q) throws IOException {
        String cur = str(q, "curFirmwareVersion");
        String model = cur.contains("-") ? cur.substring(0, cur.indexOf('-')) : cur;
        JsonElement f = read("firmware.json").getAsJsonObject().get(model);
        if (cur.isEmpty() || f == null) return fail(404, "no firmware for model '" + model + "'");
        String newest = str(f.getAsJsonObject(), "version");
        boolean newer = compare(newest, cur) > 0;
        JsonObject r = new JsonObject();
        r.addProperty("newstFirmware", newer ? newest : cur);
        r.addProperty("fileurl", newer ? fileUrl(str(f.getAsJsonObject(), "file")) : "");
        r.addProperty("message", newer ? "firmware " + newest + " is available" : "firmware is up to date");
        return ok("response", r);
    }

    private JsonObject appVersion(JsonObject q) throws IOException {
        String platform = q.has("platform") ? str(q, "platform") : "android";
        JsonElement e = read("appversion.json").getAsJsonObject().get(platform);
        if (e == null) return fail(404, "no app for platform '" + platform + "'");
        JsonObject a = e.getAsJsonObject();
        String version = str(a, "version");
        JsonObject r = new JsonObject();
        r.addProperty("platform", platform);
        r.addProperty("fileurl", fileUrl(str(a, "file")));
        r.addProperty("version", version);
        r.addProperty("forceversion", str(a, "forceversion"));
        r.addProperty("message", compare(str(q, "version"), version) < 0 ? str(a, "message") : "already the newest version");
        return ok("response", r);
    }

    private JsonObject functionList() throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : read("functions.json").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            JsonElement fl = o.get("functionlist");
            String text = fl.isJsonPrimitive() ? fl.getAsString() : fl.toString().replace("{base}", baseUrl());
            o.addProperty("functionlist", fl.isJsonPrimitive() ? text : text.replace("\\", "\\\\").replace("\"", "\\\""));
            out.add(o);
        }
        return ok("list", out);
    }

    private JsonObject sms(JsonObject q) {
        String phone = str(q, "phoneNum"), type = str(q, "type");
        if (phone.isEmpty()) return fail(400, "phoneNum missing");
        String code;
        synchronized (CODES) {
            long now = System.currentTimeMillis();
            Long sent = SENT.get(phone);
            if (sent != null && now - sent < RESEND_MS) return fail(201, "code sent less than 60 s ago, retry later");
            int len = 4 + RND.nextInt(3);
            code = String.format("%0" + len + "d", RND.nextInt((int) Math.pow(10, len)));
            CODES.put(phone + "|" + type, new String[]{code, "" + now});
            SENT.put(phone, now);
            LAST.put(phone, code);
        }
        // No text message is sent from here: the code is only printed and kept for lastCode.
        System.out.println("SMS code for " + phone + ": " + code);
        return ok(null, null);
    }

    private JsonObject identify(JsonObject q) {
        String key = str(q, "phoneNum") + "|" + str(q, "type"), auto = str(q, "autocode");
        synchronized (CODES) {
            String[] c = CODES.get(key);
            if (c == null) return fail(404, "no code was sent to this phone");
            if (System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_TTL_MS) {
                CODES.remove(key);
                return fail(410, "code expired, request a new one");
            }
            if (!c[0].equals(auto)) return fail(400, "wrong verification code");
            CODES.remove(key);
        }
        return ok(null, null);
    }

    private JsonObject bookPageBg(JsonObject q) throws IOException {
        JsonObject covers = read("covers.json").getAsJsonObject();
        JsonElement c = covers.has(str(q, "paperType")) ? covers.get(str(q, "paperType")) : covers.get("default");
        if (c == null) return fail(404, "no cover for paper type '" + str(q, "paperType") + "'");
        JsonObject r = new JsonObject();
        r.addProperty("fengmianImage", fileUrl(c.getAsString()));
        return ok("response", r);
    }

    private JsonObject bgp(Map<String, String> q) throws IOException {
        String type = q.getOrDefault("paperType", ""), page = q.getOrDefault("pageId", "");
        JsonObject all = read("backgrounds.json").getAsJsonObject();
        JsonElement e = all.get(type + "-" + page);
        if (e == null) e = all.get(type);
        if (e == null) e = all.get("default");
        if (e == null) return fail(404, "no background for paper type '" + type + "'");
        JsonObject bg = e.getAsJsonObject();
        byte[] png = Files.readAllBytes(file(str(bg, "file")));
        String md5 = md5(png);
        boolean same = md5.equals(q.get("md5"));
        JsonObject o = new JsonObject();
        o.addProperty("code", same ? 304 : 200);
        o.addProperty("msg", same ? "unchanged" : "success");
        o.addProperty("md5", md5);
        o.add("dpi", bg.get("dpi"));
        if (!same) o.addProperty("pageImage", Base64.getEncoder().encodeToString(png));
        return o;
    }

    /** Hands the uploaded page (multipart part "file") to Debian's tesseract; each non-empty line it reads is one "words" entry. */
    private JsonObject ocr(String ct, byte[] body) throws IOException, InterruptedException {
        byte[] image = null;
        if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
            for (Part p : multipart(ct, body)) if ("file".equals(p.name) && p.body.length > 0) image = p.body;
        }
        if (image == null) return fail(400, "no image in part 'file'");
        Path in = Files.createTempFile("ocr", ".png");
        try {
            Files.write(in, image);
            Process t = new ProcessBuilder("tesseract", in.toString(), "stdout", "-l", "chi_sim+eng").start();
            String out = new String(t.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            String err = new String(t.getErrorStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (t.waitFor() != 0) return fail(500, "tesseract failed (exit " + t.exitValue() + "): " + err);
            JsonArray words = new JsonArray();
            for (String line : out.split("\n")) if (!line.trim().isEmpty()) words.add(word(line.trim()));
            JsonObject r = new JsonObject();
            r.addProperty("log_id", LOG_ID.incrementAndGet());
            r.addProperty("words_result_num", words.size());
            r.add("words_result", words);
            return ok("response", r);
        } finally {
            Files.deleteIfExists(in);
        }
    }

    private static JsonObject word(String w) {
        JsonObject o = new JsonObject();
        o.addProperty("words", w);
        return o;
    }

    static final class Part {
        String name, fileName;
        byte[] body;
    }

    static List<Part> multipart(String ct, byte[] body) {
        List<Part> parts = new ArrayList<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!bm.find()) return parts;
        String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + bm.group(1);
        int i = s.indexOf(delim);
        while (i >= 0) {
            int start = i + delim.length();
            if (s.startsWith("--", start)) break;
            int next = s.indexOf("\r\n" + delim, start);
            int hEnd = s.indexOf("\r\n\r\n", start);
            if (next < 0 || hEnd < 0 || hEnd > next) break;
            String head = s.substring(start, hEnd);
            Part p = new Part();
            p.name = attr(head, "name");
            p.fileName = attr(head, "filename");
            p.body = s.substring(hEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            parts.add(p);
            i = next + 2;
        }
        return parts;
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }

    /** Compares the digit groups after the first '-' (if any) numerically: "bp818-1.10" > "bp818-1.9". */
    static int compare(String a, String b) {
        List<Long> x = nums(a), y = nums(b);
        for (int i = 0; i < Math.max(x.size(), y.size()); i++) {
            int c = Long.compare(i < x.size() ? x.get(i) : 0, i < y.size() ? y.get(i) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static List<Long> nums(String v) {
        List<Long> l = new ArrayList<>();
        Matcher m = Pattern.compile("\\d{1,18}").matcher(v.substring(v.indexOf('-') + 1));
        while (m.find()) l.add(Long.parseLong(m.group()));
        return l;
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8));
    }

    private Path file(String name) throws IOException {
        Path dir = data.resolve("files").normalize(), p = dir.resolve(name).normalize();
        if (!p.startsWith(dir) || !Files.isRegularFile(p)) throw new java.io.FileNotFoundException("files/" + name);
        return p;
    }

    private String fileUrl(String name) throws IOException {
        file(name);
        return baseUrl() + "files/" + name;
    }

    private void sendFile(HttpExchange ex, String name) throws IOException {
        Path p;
        try {
            p = file(name);
        } catch (java.io.FileNotFoundException e) {
            send(ex, 404, fail(404, "no such file: " + name));
            return;
        }
        String n = p.getFileName().toString();
        ex.getResponseHeaders().set("Content-Type", n.endsWith(".png") ? "image/png" : n.endsWith(".zip") ? "application/zip"
                : n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
        ex.sendResponseHeaders(200, Files.size(p));
        try (OutputStream os = ex.getResponseBody()) {
            Files.copy(p, os);
        }
    }

    private static void send(HttpExchange ex, int status, JsonObject o) throws IOException {
        byte[] b = o.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** code 200; key (response or list) carries the value as JSON text, which the app parses a second time. */
    private static JsonObject ok(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("msg", "success");
        if (key != null) o.addProperty(key, value.toString());
        return o;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
