// Stand-in for Twitter's API, the part twitter4j calls here: an in-process server at the address
// that twitter4j.properties names. OAuth 1.0a request token, the sign-in page (the account is the
// screen name the player gives), access token, the signed-in user, and a status update with or
// without an image. Tokens, users and statuses are kept in memory; signatures are not checked.
package com.twitter.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServer {

    /** A posted status: the author's screen name, the text, and the image bytes (null without). */
    public static class Status {
        public final String user;
        public final String text;
        public final byte[] media;

        Status(String user, String text, byte[] media) {
            this.user = user;
            this.text = text;
            this.media = media;
        }
    }

    /** Statuses in the order posted. */
    public static final List<Status> statuses = Collections.synchronizedList(new ArrayList<Status>());

    private static class Token {
        String secret, consumerKey, callback, verifier, user;
    }

    private static final Map<String, Token> requestTokens = new ConcurrentHashMap<>();
    private static final Map<String, Token> accessTokens = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static HttpServer server;

    /** Starts the server once, on the host and port of twitter4j.properties' restBaseURL. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        Properties conf = new Properties();
        try (InputStream in = TwitterServer.class.getResourceAsStream("/twitter4j.properties")) {
            conf.load(in);
        }
        URI base = URI.create(conf.getProperty("restBaseURL"));
        server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext("/", TwitterServer::handle);
        server.start();
    }

    /** Stops the server and forgets its tokens and statuses (a test's end). */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        requestTokens.clear();
        accessTokens.clear();
        statuses.clear();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> oauth = oauthParams(ex.getRequestHeaders().getFirst("Authorization"));
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            if (path.contains("/oauth/")) {
                // oauth_callback and oauth_verifier come in the body
                oauth.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
            }
            if (path.endsWith("/oauth/request_token")) {
                requestToken(ex, oauth);
            } else if (path.endsWith("/oauth/authenticate") || path.endsWith("/oauth/authorize")) {
                signInPage(ex, query);
            } else if (path.endsWith("/oauth/access_token")) {
                accessToken(ex, oauth);
            } else {
                // Only the access token and its consumer key are matched; the nonce and timestamp
                // go unchecked as well, where Twitter rejects stale or repeated ones.
                Token user = accessTokens.get(String.valueOf(oauth.get("oauth_token")));
                if (user == null || !user.consumerKey.equals(oauth.get("oauth_consumer_key"))) {
                    send(ex, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
                } else if (path.endsWith("/users/show.json") && String.valueOf(userId(user.user)).equals(query.get("user_id"))) {
                    send(ex, 200, user(user.user).toString());
                } else if (path.endsWith("/statuses/update.json") || path.endsWith("/statuses/update_with_media.json")) {
                    update(ex, user);
                } else {
                    send(ex, 404, "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}");
                }
            }
        } catch (JSONException e) {
            send(ex, 500, e.toString());
        }
    }

    private static void requestToken(HttpExchange ex, Map<String, String> oauth) throws IOException {
        Token t = new Token();
        t.consumerKey = oauth.get("oauth_consumer_key");
        t.callback = oauth.get("oauth_callback");
        // Any non-empty consumer key is accepted, since none is matched against a registered app,
        // unlike Twitter, which rejects unknown keys.
        if (t.consumerKey == null || t.consumerKey.isEmpty() || t.callback == null) {
            send(ex, 401, "Failed to validate oauth signature and token");
            return;
        }
        t.secret = newKey();
        String token = newKey();
        requestTokens.put(token, t);
        send(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + t.secret + "&oauth_callback_confirmed=true");
    }

    /** The sign-in page: a form for the account, and once it is sent, the redirect to the callback with the verifier. */
    private static void signInPage(HttpExchange ex, Map<String, String> query) throws IOException {
        String token = query.get("oauth_token");
        Token t = token == null ? null : requestTokens.get(token);
        String name = query.get("screen_name");
        if (t == null) {
            send(ex, 404, "<html><body>This page is no longer valid.</body></html>");
        } else if (name == null || name.isEmpty()) {
            // No password is asked and the name need not exist beforehand: whatever is typed
            // becomes the account.
            send(ex, 200, "<html><body><form>Authorize app to use your account?"
                    + "<input type=hidden name=oauth_token value=" + token + ">"
                    + "<input name=screen_name><input type=submit value='Authorize app'></form></body></html>");
        } else {
            t.user = name;
            t.verifier = newKey();
            System.out.println("[twitter] @" + name + " authorized the app");
            ex.getResponseHeaders().set("Location", t.callback + (t.callback.contains("?") ? "&" : "?")
                    + "oauth_token=" + token + "&oauth_verifier=" + t.verifier);
            send(ex, 302, "");
        }
    }

    private static void accessToken(HttpExchange ex, Map<String, String> oauth) throws IOException {
        Token t = requestTokens.get(String.valueOf(oauth.get("oauth_token")));
        if (t == null || t.verifier == null || !t.verifier.equals(oauth.get("oauth_verifier"))
                || !t.consumerKey.equals(oauth.get("oauth_consumer_key"))) {
            send(ex, 401, "Invalid request token");
            return;
        }
        requestTokens.remove(oauth.get("oauth_token"));
        Token a = new Token();
        a.consumerKey = t.consumerKey;
        a.user = t.user;
        a.secret = newKey();
        String token = userId(t.user) + "-" + newKey();
        accessTokens.put(token, a);
        send(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + a.secret
                + "&user_id=" + userId(t.user) + "&screen_name=" + t.user);
    }

    private static void update(HttpExchange ex, Token user) throws IOException, JSONException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, byte[]> parts = new HashMap<>();
        if (type.startsWith("multipart/form-data")) {
            parts = multipart(body, type.substring(type.indexOf("boundary=") + 9));
        } else {
            for (Map.Entry<String, String> e : form(new String(body, StandardCharsets.ISO_8859_1)).entrySet()) {
                parts.put(e.getKey(), e.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        String text = parts.containsKey("status") ? new String(parts.get("status"), StandardCharsets.UTF_8) : "";
        byte[] media = parts.get("media[]");
        if (text.isEmpty() && media == null) {
            send(ex, 403, "{\"errors\":[{\"code\":170,\"message\":\"Missing required parameter: status.\"}]}");
            return;
        }
        statuses.add(new Status(user.user, text, media));
        System.out.println("[twitter] @" + user.user + ": " + text + (media == null ? "" : " (image, " + media.length + " bytes)"));
        // The status id is the list's size after adding, so ids run 1, 2, 3 from the start or from
        // stop(), not Twitter's large time-based ids.
        long id = statuses.size();
        send(ex, 200, new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("text", text)
                .put("created_at", date()).put("user", user(user.user)).toString());
    }

    private static JSONObject user(String name) throws JSONException {
        long id = userId(name);
        // created_at is the current time on every call, so the account seems newly made at each
        // lookup.
        return new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("name", name)
                .put("screen_name", name).put("created_at", date());
    }

    /** The account's id follows from its screen name. */
    private static long userId(String name) {
        // The id is the lowercased name's hashCode with the sign bit cleared, so "Alice" and
        // "alice" share one id; Twitter assigns ids apart from names.
        return name.toLowerCase(Locale.ROOT).hashCode() & 0x7fffffffL;
    }

    private static String date() {
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
    }

    private static String newKey() {
        return new java.math.BigInteger(130, random).toString(36);
    }

    private static Map<String, String> oauthParams(String header) {
        Map<String, String> out = new HashMap<>();
        if (header != null) {
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
            while (m.find()) {
                out.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> out = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> out = new HashMap<>();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) {
                continue;
            }
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            out.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return out;
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html; charset=utf-8"
                : body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
