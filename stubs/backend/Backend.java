/*
 * Stand-in for the app's backend (http://…example/ApiApp/), which cannot be had here.
 * A small HTTP server on this machine that answers every call of CommonService, doing the work in memory:
 * users, sessions (Set-Cookie / Cookie), one-time four-character captchas drawn into PNG data URIs, likes,
 * uploaded head images that it then serves, and news and agreements read from data.json beside this file.
 * The app keeps its URLs: the JVM's http.proxyHost / http.proxyPort point them at this server.
 * Run alone: java -cp target/classes:<gson.jar> backend.Backend 18090
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Backend {
    static class Article {
        int id;
        String title;
        String content;
        String publish;
    }

    static class Data {
        Map<String, String> agreements;
        List<Article> news;
    }

    static class Account {
        int id;
        String userName, mobile, password, email = "";
        byte[] head;
        int headVersion;
        Set<Integer> zans = new LinkedHashSet<>();
    }

    /** An error answer: HTTP 200 with this code and msg. */
    static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static Backend running;
    private static final Pattern SESSION = Pattern.compile("SESSION=([\\w-]+)");
    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Data data;
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<Integer, Account> accounts = new HashMap<>();
    private int nextId = 1;

    private Backend(Data data) {
        this.data = data;
    }

    /** Starts the one server of this JVM on the port, once. */
    public static synchronized void start(int port) throws IOException {
        if (running != null) {
            return;
        }
        try (Reader reader = new FileReader("stubs/backend/data.json", StandardCharsets.UTF_8)) {
            running = new Backend(new Gson().fromJson(reader, Data.class));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", running::handle);
        server.start();
    }

    /** The characters drawn in a captcha that has not been used yet, as a user reads the image. */
    public static synchronized String captchaOf(String codeUuid) {
        return running.captchas.get(codeUuid);
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/ApiApp/", "");
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = "application/json;charset=UTF-8";
        byte[] out;
        synchronized (Backend.class) {
            if (path.startsWith("head/")) {
                type = "image/png";
                out = head(path);
            } else {
                JsonObject answer = new JsonObject();
                try {
                    Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                    if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                        params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
                    }
                    String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                    Matcher m = SESSION.matcher(cookie == null ? "" : cookie);
                    String session = m.find() ? m.group(1) : null;
                    Object result = route(path, params, session, exchange, body);
                    answer.addProperty("code", 200);
                    answer.addProperty("msg", "操作成功");
                    answer.add("data", result instanceof String
                            ? message((String) result) : gson.toJsonTree(result));
                } catch (Failure f) {
                    answer.addProperty("code", f.code);
                    answer.addProperty("msg", f.getMessage());
                }
                out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(String path, Map<String, String> p, String session, HttpExchange exchange, byte[] body)
            throws IOException {
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/ApiApp/";
        switch (path) {
            case "captcha":
                return captcha(exchange);
            case "login": {
                checkCaptcha(p);
                if (session == null || !sessions.containsKey(session)) {
                    throw new Failure(401, "请先获取验证码");
                }
                sessions.put(session, check(p.get("account"), p.get("password")).id);
                return "登录成功";
            }
            case "register": {
                checkCaptcha(p);
                samePasswords(p);
                Account a = new Account();
                a.userName = unusedName(p.get("userName"), null);
                a.mobile = unusedMobile(p.get("mobile"), null);
                a.password = p.get("password");
                a.id = nextId++;
                accounts.put(a.id, a);
                return "注册成功";
            }
            case "accountCancellation": {
                checkCaptcha(p);
                Account a = check(p.get("account"), p.get("password"));
                accounts.remove(a.id);
                sessions.values().removeIf(id -> id != null && id == a.id);
                return "账号已注销";
            }
            case "resetPassword": {
                checkCaptcha(p);
                Account a = accounts.values().stream().filter(x -> x.mobile.equals(p.get("mobile")))
                        .findFirst().orElseThrow(() -> new Failure(500, "该手机号未注册"));
                samePasswords(p);
                a.password = p.get("password");
                return "密码重置成功";
            }
            case "privacyPolicy":
                return content(data.agreements.get("Policy"));
            case "agreement": {
                String text = data.agreements.get(p.get("type"));
                if (text == null) {
                    throw new Failure(404, "协议不存在");
                }
                return content(text);
            }
            case "news":
                return records(newest(data.news));
            case "news/search": {
                List<Article> found = new ArrayList<>();
                for (Article a : data.news) {
                    if (a.title.contains(p.getOrDefault("title", ""))) {
                        found.add(a);
                    }
                }
                if ("publish".equals(p.get("sort"))) {
                    found = newest(found);
                }
                int limit = Integer.parseInt(p.getOrDefault("limit", "10"));
                int from = Math.min(found.size(), (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * limit);
                return records(found.subList(from, Math.min(found.size(), from + limit)));
            }
            case "news/details": {
                Article a = article(p.get("id"));
                Integer user = sessions.get(session);
                JsonObject d = new JsonObject();
                d.addProperty("id", a.id);
                d.addProperty("title", a.title);
                d.addProperty("content", a.content);
                d.addProperty("zan", user != null && accounts.get(user).zans.contains(a.id));
                return d;
            }
            case "news/zan": {
                Account user = user(session);
                int id = article(p.get("id")).id;
                if (user.zans.remove(id)) {
                    return "已取消点赞";
                }
                user.zans.add(id);
                return "点赞成功";
            }
            case "news/zanList": {
                Set<Integer> zans = user(session).zans;
                List<Article> liked = new ArrayList<>();
                for (Article a : data.news) {
                    if (zans.contains(a.id)) {
                        liked.add(a);
                    }
                }
                return records(liked);
            }
            case "user": {
                Account a = user(session);
                JsonObject d = new JsonObject();
                d.addProperty("autograph", "");
                d.addProperty("email", a.email);
                d.addProperty("headImg", host + "head/" + a.id + "-" + a.headVersion + ".png");
                d.addProperty("mobile", a.mobile);
                d.addProperty("userName", a.userName);
                d.addProperty("realName", "");
                d.addProperty("sex", 0);
                return d;
            }
            case "user/head": {
                Account a = user(session);
                byte[] image = filePart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                if (image == null || ImageIO.read(new ByteArrayInputStream(image)) == null) {
                    throw new Failure(500, "请上传图片");
                }
                a.head = image;
                a.headVersion++;
                return "头像修改成功";
            }
            case "user/nickname": {
                Account a = user(session);
                a.userName = unusedName(p.get("nickName"), a);
                return "昵称修改成功";
            }
            case "user/phone": {
                Account a = user(session);
                a.mobile = unusedMobile(p.get("mobile"), a);
                return "手机号修改成功";
            }
            case "user/email": {
                user(session).email = p.get("email");
                return "邮箱修改成功";
            }
            case "user/password": {
                Account a = user(session);
                if (!a.password.equals(p.get("oldPassword"))) {
                    throw new Failure(500, "原密码错误");
                }
                a.password = p.get("password");
                return "密码修改成功";
            }
            default:
                throw new Failure(404, "接口不存在");
        }
    }

    private JsonObject captcha(HttpExchange exchange) throws IOException {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        }
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            g.drawString(String.valueOf(code.charAt(i)), 8 + i * 22, 30 + random.nextInt(6) - 3);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);

        String codeUuid = UUID.randomUUID().toString();
        captchas.put(codeUuid, code.toString());
        String session = UUID.randomUUID().toString();
        sessions.put(session, null);
        exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/ApiApp; HttpOnly");
        JsonObject d = new JsonObject();
        d.addProperty("codeUuid", codeUuid);
        d.addProperty("image", "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()));
        return d;
    }

    //a captcha is good for one check
    private void checkCaptcha(Map<String, String> p) {
        String code = captchas.remove(p.getOrDefault("codeUuid", ""));
        if (code == null || !code.equalsIgnoreCase(p.get("captcha"))) {
            throw new Failure(500, "验证码错误");
        }
    }

    private static void samePasswords(Map<String, String> p) {
        String password = p.get("password");
        if (password == null || password.isEmpty() || !password.equals(p.get("rePassword"))) {
            throw new Failure(500, "两次输入的密码不一致");
        }
    }

    //account: user name or phone
    private Account check(String account, String password) {
        for (Account a : accounts.values()) {
            if ((a.userName.equals(account) || a.mobile.equals(account)) && a.password.equals(password)) {
                return a;
            }
        }
        throw new Failure(500, "账号或密码错误");
    }

    private String unusedName(String name, Account self) {
        if (name == null || name.isEmpty()) {
            throw new Failure(500, "用户名不能为空");
        }
        for (Account a : accounts.values()) {
            if (a != self && a.userName.equals(name)) {
                throw new Failure(500, "用户名已存在");
            }
        }
        return name;
    }

    private String unusedMobile(String mobile, Account self) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw new Failure(500, "手机号码格式错误");
        }
        for (Account a : accounts.values()) {
            if (a != self && a.mobile.equals(mobile)) {
                throw new Failure(500, "该手机号已注册");
            }
        }
        return mobile;
    }

    private Account user(String session) {
        Integer id = session == null ? null : sessions.get(session);
        if (id == null || !accounts.containsKey(id)) {
            throw new Failure(401, "请先登录");
        }
        return accounts.get(id);
    }

    private Article article(String id) {
        for (Article a : data.news) {
            if (String.valueOf(a.id).equals(id)) {
                return a;
            }
        }
        throw new Failure(404, "文章不存在");
    }

    private static List<Article> newest(List<Article> list) {
        List<Article> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparing((Article a) -> a.publish).reversed());
        return sorted;
    }

    private static JsonObject records(List<Article> list) {
        JsonArray records = new JsonArray();
        for (Article a : list) {
            JsonObject r = new JsonObject();
            r.addProperty("id", a.id);
            r.addProperty("title", a.title);
            records.add(r);
        }
        JsonObject d = new JsonObject();
        d.add("records", records);
        return d;
    }

    private static JsonObject content(String text) {
        JsonObject d = new JsonObject();
        d.addProperty("content", text);
        return d;
    }

    //success answers carry their message in data.error, which the app shows
    private static JsonObject message(String text) {
        JsonObject d = new JsonObject();
        d.addProperty("error", text);
        return d;
    }

    //head/<user id>-<version>.png: the uploaded head, or a plain disc until there is one
    private byte[] head(String path) throws IOException {
        Matcher m = Pattern.compile("head/(\\d+)-\\d+\\.png").matcher(path);
        Account a = m.matches() ? accounts.get(Integer.parseInt(m.group(1))) : null;
        if (a != null && a.head != null) {
            return a.head;
        }
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x90A4AE));
        g.fillOval(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    //the bytes of the first part of a multipart/form-data body
    private static byte[] filePart(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        byte[] end = ("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8);
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), 0);
        int stop = start < 0 ? -1 : indexOf(body, end, start + 4);
        return stop < 0 ? null : Arrays.copyOfRange(body, start + 4, stop);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
