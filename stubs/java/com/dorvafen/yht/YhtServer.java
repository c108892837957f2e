// Stand-in for the Yht user center, the second-stage login server that YhtLoginTask posts to
// (YhtUrl + "usercenter/user"): a small in-process server at the address of the manifest's YhtUrl.
// It signs in the channel account it is sent (username and the channel's token): the unified
// username is "<username>.<channel>", the sign an HMAC of username, time and token under a key of
// this run, and the refresh and recharge tokens are new random ones. Without a username or token
// it refuses with status 0.
package com.dorvafen.yht;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class YhtServer {
    private static final SecureRandom random = new SecureRandom();
    private static final byte[] key = new BigInteger(160, random).toByteArray();
    private static HttpServer server;

    /** Starts the server once, at the address of the manifest's YhtUrl. */
    public static synchronized void start(Context context) throws Exception {
        if (server == null) {
            URI url = URI.create(context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("YhtUrl"));
            server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
            server.createContext(url.getPath() + "usercenter/user", YhtServer::login);
            server.start();
        }
    }

    /** Stops the server (a test's end). */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void login(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String user = form.get("username");
        String token = form.get("token");
        JSONObject reply = new JSONObject();
        try {
            if (user == null || user.isEmpty() || token == null || token.isEmpty()) {
                reply.put("status", "0").put("message", "username and token are required");
            } else {
                String username = user + "." + form.get("channel");
                String time = String.valueOf(System.currentTimeMillis() / 1000);
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(key, "HmacSHA1"));
                String sign = String.format("%040x", new BigInteger(1, mac.doFinal((username + time + token).getBytes(StandardCharsets.UTF_8))));
                reply.put("status", "1").put("message", "ok").put("username", username).put("channel_username", user)
                        .put("sign", sign).put("time", time).put("refreshToken", newToken()).put("rechargeToekn", newToken());
            }
        } catch (JSONException | GeneralSecurityException e) {
            throw new IOException(e);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String newToken() {
        return new BigInteger(128, random).toString(16);
    }
}
