/*
 * One shared loopback HttpServer sends every request to handle. handle parses the form, switches
 * on the path (and on the type field for AppSettings.ashx), updates the static maps, sets and
 * lists that tests read, and writes a JSON answer. Phone login needs three calls in order:
 * getauthcode stores a random six-digit code, verifyauthcode moves the phone into verifiedPhones,
 * and login removes it again. So one verification allows exactly one login.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.SignUtils;

/**
 * Stands in for the app's backend (the code's https://api.example/... and
 * https://settings.example/... URLs): one JDK HTTP server on 127.0.0.1, state in memory. start()
 * points ApiClient at it through the System property "privatespace.backend".
 * Requests are multipart (or url-encoded) form posts; answers are JSON, agreement pages HTML.
 */
public class BackendServer {
    /** The signing secret the app holds in R.string.sign_secret. */
    static final String SECRET = "privatespace-sign";
    static final String RESET_USER = "{\"mobilePhone\":\"\",\"memberType\":\"4\",\"memberExpireTime\":\"0\"}";

    private static HttpServer server;
    private static String baseUrl;
    private static final SecureRandom random = new SecureRandom();
    private static final AtomicInteger orderCounter = new AtomicInteger();

    /** Last code "sent" to each phone. */
    public static final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    /** Phones whose code was verified and that may log in once. */
    static final Set<String> verifiedPhones = ConcurrentHashMap.newKeySet();
    /** Deregistered phones (type 89): login answers "logoff". */
    public static final Set<String> loggedOffPhones = ConcurrentHashMap.newKeySet();
    /** E-mail bound per user code. */
    public static final Map<String, String> signedEmails = new ConcurrentHashMap<>();
    /** Recorded reports: apps added (type 90, "userCode|appName|pkgName"), funnel event ids,
     *  feedback ("type|content"), order ids. */
    public static final List<String> addedApps = Collections.synchronizedList(new ArrayList<>());
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    public static final List<String> feedbacks = Collections.synchronizedList(new ArrayList<>());
    public static final List<String> orders = Collections.synchronizedList(new ArrayList<>());
    /** Versions that have passed review (type 91 answers {"code":1} for them); a test may take one out. */
    public static final Set<String> reviewedVersions = ConcurrentHashMap.newKeySet();

    /** Type 92: the newest version (an update when the app's differs; a test may set a newer one) and its update type 0-8. */
    public static volatile String newestVersion = "1.0.0";
    public static volatile int updateType;

    static {
        reviewedVersions.add("1.0.0");
    }

    /** Starts once on a free port; sets "privatespace.backend" and returns the base URL. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", BackendServer::handle);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty("privatespace.backend", baseUrl);
        return baseUrl;
    }

    public static String codeSentTo(String phone) {
        return sentCodes.get(phone);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = readForm(exchange);
            String path = exchange.getRequestURI().getPath();
            String type = form.get("type");
            switch (path) {
                case "/privatespace/getauthcode":
                    getAuthCode(exchange, form);
                    break;
                case "/privatespace/verifyauthcode":
                    verifyAuthCode(exchange, form);
                    break;
                case "/privatespace/login":
                    login(exchange, form);
                    break;
                case "/AppSettings.ashx":
                    if ("90".equals(type)) {
                        addedApps.add(form.get("userCode") + "|" + form.get("appName") + "|" + form.get("pkgName"));
                        answer(exchange, 200, "{\"code\":1}");
                    } else if ("89".equals(type) && form.get("mobilephone") != null) {
                        loggedOffPhones.add(form.get("mobilephone"));
                        answer(exchange, 200, RESET_USER);
                    } else if ("91".equals(type)) {
                        answer(exchange, 200, "{\"code\":" + (reviewedVersions.contains(form.get("version")) ? 1 : 0) + "}");
                    } else if ("92".equals(type)) {
                        answer(exchange, 200, "{\"code\":1,\"hasnew\":" + !newestVersion.equals(form.get("version")) + ",\"updatetype\":" + updateType + "}");
                    } else {
                        answer(exchange, 400, "{\"code\":0,\"msg\":\"unknown type\"}");
                    }
                    break;
                case "/privatespace/goodslist":
                    answer(exchange, 200, new String(Files.readAllBytes(Paths.get("stubs", "backend", "goods.json")),
                            StandardCharsets.UTF_8));
                    break;
                case "/privatespace/event":
                    events.add(form.get("eventIds"));
                    answer(exchange, 200, "{\"code\":1}");
                    break;
                case "/privatespace/signemail":
                    signEmail(exchange, form);
                    break;
                case "/privatespace/createorder":
                    String orderId = "PS" + System.currentTimeMillis() + "-" + orderCounter.incrementAndGet();
                    orders.add(orderId);
                    answer(exchange, 200, "{\"code\":1,\"orderId\":\"" + orderId + "\"}");
                    break;
                case "/privatespace/feedback":
                    feedbacks.add(form.get("type") + "|" + form.get("content"));
                    answer(exchange, 200, "{\"code\":1}");
                    break;
                case "/agreement":
                case "/guide":
                    page(exchange, path, form);
                    break;
                default:
                    answer(exchange, 404, "{\"code\":0,\"msg\":\"not found\"}");
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer(exchange, 500, "{\"code\":0,\"msg\":\"server error\"}");
        }
    }

    private static void getAuthCode(HttpExchange exchange, Map<String, String> form) throws IOException {
        String phone = String.valueOf(form.get("num"));
        String expected = SignUtils.sign(phone + "|" + form.get("timespan") + "|" + SECRET);
        if (!expected.equals(form.get("SIGN")) || !phone.matches("\\d{11}")) {
            answer(exchange, 403, "{\"code\":0,\"msg\":\"sign error\"}");
            return;
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        sentCodes.put(phone, code);
        System.out.println("[backend] SMS to " + phone + ": your code is " + code);
        answer(exchange, 200, "{\"code\":1}");
    }

    private static void verifyAuthCode(HttpExchange exchange, Map<String, String> form) throws IOException {
        String phone = String.valueOf(form.get("num"));
        String code = String.valueOf(form.get("code"));
        String expected = SignUtils.sign(phone + "|" + code + "|" + form.get("timespan") + "|" + SECRET);
        if (expected.equals(form.get("SIGN")) && code.equals(sentCodes.get(phone))) {
            sentCodes.remove(phone);
            verifiedPhones.add(phone);
            answer(exchange, 200, "{\"code\":1}");
        } else {
            answer(exchange, 200, "{\"code\":0,\"msg\":\"wrong code\"}");
        }
    }

    private static void login(HttpExchange exchange, Map<String, String> form) throws IOException {
        String phone = String.valueOf(form.get("num"));
        if (!verifiedPhones.remove(phone)) {
            answer(exchange, 200, "{\"code\":0,\"msg\":\"not verified\"}");
        } else if (loggedOffPhones.contains(phone)) {
            answer(exchange, 200, "{\"code\":0,\"msg\":\"logoff\"}");
        } else {
            // Sign-in never grants membership: a phone is a non-member (type 4, expiry 0).
            answer(exchange, 200, "{\"mobilePhone\":\"" + phone + "\",\"memberType\":4,\"memberExpireTime\":0}");
        }
    }

    private static void signEmail(HttpExchange exchange, Map<String, String> form) throws IOException {
        String email = form.get("email");
        if (email == null || !email.matches("[^@\\s\"]+@[^@\\s\"]+\\.[^@\\s\"]+")) {
            answer(exchange, 200, "{\"code\":0,\"msg\":\"invalid email\"}");
            return;
        }
        signedEmails.put(String.valueOf(form.get("usercode")), email);
        answer(exchange, 200, "{\"code\":1,\"email\":\"" + email + "\"}");
    }

    private static void page(HttpExchange exchange, String path, Map<String, String> form) throws IOException {
        String title;
        if (path.equals("/guide")) {
            title = "2".equals(form.get("mode")) ? "常见问题" : "图标伪装说明";
        } else if ("1".equals(form.get("type"))) {
            title = "用户服务协议";
        } else if ("2".equals(form.get("type"))) {
            title = "隐私政策";
        } else {
            title = "会员服务协议";
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        answer(exchange, 200, "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>");
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query parameters plus the body's multipart or url-encoded fields. */
    static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), form);
        // The body is read as ISO-8859-1 so each byte maps to one char. Multipart values are
        // turned back into those bytes and decoded as UTF-8 below, which keeps non-ASCII values
        // intact.
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int boundaryIndex = contentType.indexOf("boundary=");
        if (contentType.startsWith("multipart/") && boundaryIndex >= 0) {
            String boundary = "--" + contentType.substring(boundaryIndex + 9).replace("\"", "");
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                int nameIndex = part.indexOf("name=\"");
                if (split < 0 || nameIndex < 0 || nameIndex > split) {
                    continue;
                }
                String name = part.substring(nameIndex + 6, part.indexOf('"', nameIndex + 6));
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                form.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else if (contentType.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(body, form);
        }
        return form;
    }

    private static void parseUrlEncoded(String text, Map<String, String> form) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
