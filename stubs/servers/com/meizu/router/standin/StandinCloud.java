// Stands in for the cloud the app reaches by host name: the vendor account server
// (open-api.vendor.example: /oauth/token, /v2/me) and the router cloud (wan.router.example: the app
// update check and the package it names). One HTTPS server on this machine, with the key pair of the
// certificate the app trusts (res/raw/mplus); the system property meijia.cloud.url points the app at
// it. Later stand-ins of the cloud (router binding, IR codes) add their paths with route(). With
// meijia.cloud.data set (the console host sets it), its sign-ins outlive the run, as the real server's do.
package com.meizu.router.standin;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StandinCloud {

    public static final String PROPERTY = "meijia.cloud.url";
    /** The made-up account; the login screen adds the mail domain to a plain name as it is typed. */
    public static final String USER = "demo@account.example";
    public static final String PASSWORD = "demo1234";
    public static final String NICKNAME = "魅家用户";

    /** One request as a route sees it: the query and form fields together, in their order. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        /** The request body as sent (a JSON body is not a form: its params stay empty). */
        public final String body;

        Call(String method, String path, Map<String, String> params, String body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
        }
    }

    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(int status, Object json) {
            return new Reply(status, "application/json;charset=UTF-8", JSONObject.toJSONString(json).getBytes(StandardCharsets.UTF_8));
        }

        /** The router cloud's envelope: {"code":..,"value":..}, always with HTTP 200. */
        public static Reply wan(int code, Object value) {
            return json(200, new JSONObject().fluentPut("code", code).fluentPut("value", value));
        }
    }

    public interface Route {
        Reply answer(Call call) throws Exception;
    }

    private static final class Account {
        final String password;
        final String openId;
        final String nickname;

        Account(String password, String nickname) {
            this.password = password;
            this.openId = UUID.randomUUID().toString().replace("-", "");
            this.nickname = nickname;
        }
    }

    private static final class Release {
        final int versionCode;
        final String versionName;
        final String description;
        final byte[] apk;

        Release(int versionCode, String versionName, String description, byte[] apk) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.description = description;
            this.apk = apk;
        }
    }

    private static final long TOKEN_SECONDS = 7200;
    /** The file where the cloud keeps its sign-ins from one run of the console host to the next; tests set none. */
    private static final String KEPT = "meijia.cloud.data";
    /** Every account's picture: one grey pixel. */
    private static final byte[] AVATAR = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private static StandinCloud running;

    private final HttpsServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Integer> answered = new ConcurrentHashMap<>();
    private final Map<String, String> clients = new ConcurrentHashMap<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** access token -> user, with its end in milliseconds; refresh token -> user. */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Long> accessEnds = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private volatile Release release;

    /** Starts the cloud, or finds it running, and points the app at it. */
    public static synchronized StandinCloud start() {
        if (running == null) {
            try {
                running = new StandinCloud();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in cloud", e);
            }
        }
        System.setProperty(PROPERTY, "https://127.0.0.1:" + running.server.getAddress().getPort());
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public static StandinCloud get() {
        return running;
    }

    private StandinCloud() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = StandinCloud.class.getResourceAsStream("/standin/standin.p12")) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        trustOnThisHost(keys);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();

        clients.put("YOUR_ACCOUNT_APP_KEY", "YOUR_ACCOUNT_APP_SECRET");
        addAccount(USER, PASSWORD, NICKNAME);
        setRelease(1, "1.1.0", "修复已知问题，提升稳定性。");

        load();
        route("/oauth/token", this::token);
        route("/v2/me", this::me);
        route("/api/service/sign/apk/upgrade", this::upgrade);
    }

    /**
     * The account server and the download use the platform's trust (the app gives them no socket
     * factory of its own); on a phone that trusts the real servers' CA, here it takes this
     * certificate. The router cloud requests keep using the app's SslHelper, which trusts mplus only.
     */
    private static void trustOnThisHost(KeyStore keys) throws Exception {
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("standin", keys.getCertificate("standin"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext platform = SSLContext.getInstance("TLS");
        platform.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(platform.getSocketFactory());
    }

    public void addAccount(String user, String password, String nickname) {
        Account account = new Account(password, nickname);
        accounts.put(user, account);
        route("/avatar/" + account.openId + ".png", call -> new Reply(200, "image/png", AVATAR));
    }

    /** Adds or replaces the answer for one path. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public String baseUrl() {
        return System.getProperty(PROPERTY);
    }

    /** The release the update check offers; its package is served under /download/. */
    public void setRelease(int versionCode, String versionName, String description) {
        byte[] apk = new byte[256 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31 + versionCode);
        }
        release = new Release(versionCode, versionName, description, apk);
        route("/download/meijia-" + versionName + ".apk", call -> new Reply(200, "application/vnd.android.package-archive", release.apk));
    }

    /** Ends every access token at once, as time would; refresh tokens stay valid. */
    public void expireAccessTokens() {
        accessEnds.replaceAll((token, end) -> 0L);
    }

    /** Revokes the refresh tokens too, as a password change on another device would. */
    public void revokeTokens() {
        expireAccessTokens();
        refreshTokens.clear();
    }

    /** How many calls to the path have been answered. */
    public int answered(String path) {
        return answered.getOrDefault(path, 0);
    }

    /** The user an access token belongs to, or null when it is unknown or has ended. */
    public String userOf(String accessToken) {
        Long end = accessToken == null ? null : accessEnds.get(accessToken);
        return end != null && end > System.currentTimeMillis() ? accessTokens.get(accessToken) : null;
    }

    private Reply token(Call call) throws IOException {
        String secret = clients.get(String.valueOf(call.params.get("client_id")));
        if (secret == null || !secret.equals(call.params.get("client_secret"))) {
            return oauthError(401, "invalid_client", "应用未授权");
        }
        String user;
        if ("password".equals(call.params.get("grant_type"))) {
            user = call.params.get("username");
            Account account = user == null ? null : accounts.get(user);
            if (account == null || !account.password.equals(call.params.get("password"))) {
                return oauthError(401, "invalid_grant", "用户名或密码错误");
            }
        } else if ("refresh_token".equals(call.params.get("grant_type"))) {
            user = refreshTokens.remove(String.valueOf(call.params.get("refresh_token")));
            if (user == null) {
                return oauthError(401, "invalid_grant", "登录已失效");
            }
        } else {
            return oauthError(400, "unsupported_grant_type", "不支持的授权方式");
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, user);
        accessEnds.put(access, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        refreshTokens.put(refresh, user);
        save();
        return Reply.json(200, new JSONObject()
                .fluentPut("access_token", access)
                .fluentPut("refresh_token", refresh)
                .fluentPut("open_id", accounts.get(user).openId)
                .fluentPut("token_type", "bearer")
                .fluentPut("expires_in", TOKEN_SECONDS));
    }

    private void load() throws IOException {
        File file = System.getProperty(KEPT) == null ? null : new File(System.getProperty(KEPT));
        if (file == null || !file.exists()) {
            return;
        }
        Properties kept = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            kept.load(in);
        }
        for (String key : kept.stringPropertyNames()) {
            String[] value = kept.getProperty(key).split(" ");
            if (key.startsWith("refresh.")) {
                refreshTokens.put(key.substring(8), value[0]);
            } else {
                accessTokens.put(key.substring(7), value[0]);
                accessEnds.put(key.substring(7), Long.parseLong(value[1]));
            }
        }
    }

    /** Writes the live access tokens and the refresh tokens, when a file is set to keep them. */
    private synchronized void save() throws IOException {
        if (System.getProperty(KEPT) == null) {
            return;
        }
        Properties kept = new Properties();
        accessEnds.forEach((token, end) -> {
            if (end > System.currentTimeMillis()) {
                kept.setProperty("access." + token, accessTokens.get(token) + " " + end);
            }
        });
        refreshTokens.forEach((token, user) -> kept.setProperty("refresh." + token, user));
        try (OutputStream out = new FileOutputStream(System.getProperty(KEPT))) {
            kept.store(out, "stand-in cloud sign-ins");
        }
    }

    private Reply me(Call call) {
        String user = userOf(call.params.get("access_token"));
        if (user == null) {
            return oauthError(401, "invalid_token", "登录已失效");
        }
        Account account = accounts.get(user);
        return Reply.json(200, new JSONObject().fluentPut("code", 200).fluentPut("value", new JSONObject()
                .fluentPut("icon", baseUrl() + "/avatar/" + account.openId + ".png")
                .fluentPut("nickname", account.nickname)));
    }

    /** Offers the release when it is newer than the version the app sends. */
    private Reply upgrade(Call call) throws Exception {
        Release offer = release;
        int current = Integer.parseInt(String.valueOf(call.params.get("apkVersion")));
        if (!"com.meizu.meijia".equals(call.params.get("packageName")) || current >= offer.versionCode) {
            return Reply.wan(200, new JSONObject().fluentPut("result", false));
        }
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(offer.apk)) {
            md5.append(String.format("%02x", b));
        }
        return Reply.wan(200, new JSONObject().fluentPut("result", true).fluentPut("info", new JSONObject()
                .fluentPut("versionCurrent", offer.versionName)
                .fluentPut("versionCode", offer.versionCode)
                .fluentPut("size", offer.apk.length)
                .fluentPut("description", offer.description)
                .fluentPut("url", baseUrl() + "/download/meijia-" + offer.versionName + ".apk")
                .fluentPut("md5", md5.toString())));
    }

    private static Reply oauthError(int status, String error, String description) {
        return Reply.json(status, new JSONObject().fluentPut("error", error).fluentPut("error_description", description));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (!body.startsWith("{")) {
                parseForm(body, params);
            }
            Route route = routes.get(exchange.getRequestURI().getPath());
            reply = route == null ? Reply.json(404, new JSONObject().fluentPut("error", "not_found"))
                    : route.answer(new Call(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params, body));
        } catch (Exception e) {
            reply = Reply.json(500, new JSONObject().fluentPut("error", String.valueOf(e)));
        }
        answered.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
