// Stand-in for the platform's pay server, where the store channels report a paid order: a small
// in-process server at the address of egls_agp.properties' pay_notify_url (PlatformConfig hands it
// to AGSManager). Google Play posts appId, orderId, signature, data and purchaseTime; MyCard sends
// authCode and facTradeSeq in the query; OneStore posts txid, receipt, appId, sandbox and orderId.
// It keeps every notify and answers "success" when all fields of one of these channels are there
// (an order sent again is answered the same), else "fail".
package com.norlavex.pay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PayNotifyServer {
    private static final String[][] CHANNELS = {
        {"appId", "orderId", "signature", "data", "purchaseTime"}, // Google Play
        {"authCode", "facTradeSeq"}, // MyCard
        {"txid", "receipt", "appId", "sandbox", "orderId"}, // OneStore
    };
    /** The notifies received, in order: the fields of the query and the body. */
    public static final List<Map<String, String>> notifies = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static HttpServer server;

    /** Starts the server once, at the address of egls_agp.properties' pay_notify_url. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            Properties conf = new Properties();
            try (InputStream in = PayNotifyServer.class.getResourceAsStream("/egls_agp.properties")) {
                conf.load(in);
            }
            URI url = URI.create(conf.getProperty("pay_notify_url"));
            server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
            server.createContext(url.getPath(), PayNotifyServer::answer);
            server.start();
        }
    }

    /** Stops the server and forgets the notifies (a test's end). */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        notifies.clear();
    }

    private static void answer(HttpExchange ex) throws IOException {
        Map<String, String> fields = form(ex.getRequestURI().getRawQuery());
        fields.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        notifies.add(fields);
        String answer = "fail";
        for (String[] channel : CHANNELS) {
            boolean all = true;
            for (String name : channel) {
                all &= fields.get(name) != null && !fields.get(name).isEmpty();
            }
            answer = all ? "success" : answer;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> out = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return out;
    }
}
