// Stand-in for the push server that MFPushService polls (the manifest's PushUrl): a small in-process
// server that holds messages for an account until its device polls. A poll (appid, channel,
// account, mac) takes the oldest message for that app and account: {status "1", message (the
// ticker), title, info, id}; with none waiting it answers status "0".
package com.evrabex.push;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class PushServer {
    private static final Map<String, Queue<JSONObject>> waiting = new HashMap<>();
    private static HttpServer server;
    private static int appid;
    private static int nextId = 1;

    /** Starts the server once, at the address of the manifest's PushUrl, for the app of its YhtAppId. */
    public static synchronized void start(Context context) throws Exception {
        if (server == null) {
            android.os.Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            appid = meta.getInt("YhtAppId");
            URI url = URI.create(meta.getString("PushUrl"));
            server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
            server.createContext(url.getPath(), PushServer::poll);
            server.start();
        }
    }

    /** Stops the server and drops the waiting messages (a test's end). */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        waiting.clear();
    }

    /** Holds a message for the account (the unified username the game stored as its alias). */
    public static synchronized void send(String account, String title, String info) throws JSONException {
        JSONObject msg = new JSONObject().put("status", "1").put("message", title).put("title", title)
                .put("info", info).put("id", String.valueOf(nextId++));
        waiting.computeIfAbsent(account, a -> new ArrayDeque<>()).add(msg);
    }

    private static void poll(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject msg = null;
        synchronized (PushServer.class) {
            Queue<JSONObject> queue = waiting.get(form.get("account"));
            if (String.valueOf(appid).equals(form.get("appid")) && queue != null) {
                msg = queue.poll();
            }
        }
        byte[] body = (msg != null ? msg.toString() : "{\"status\":\"0\"}").getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
