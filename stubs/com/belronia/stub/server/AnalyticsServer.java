// Stand-in for the analytics data service behind com.belronia.sdk.analysis (Config2.apiUrl, which
// the platform config's sdkCrashUrl sets): answers /publicLogController/getTime with its clock and
// /publicLogController/uploadLog by decrypting each batch with the same Config2 DES3 settings and
// keeping the events it received in memory. JDK HttpServer on 127.0.0.1 at a free port.
package com.belronia.stub.server;

import com.belronia.sdk.analysis.Config2;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Both handlers read the URL-encoded form body and answer JSON with code 100 on success: getTime
 * gives the machine clock plus clockOffsetMillis, and uploadLog gives the batch's event count. An
 * upload whose encryptType is NO_ENCRYPTION is parsed as sent. A batch that fails decryption or is
 * not a JSON array gets status 400 with code 101, and none of its events are recorded. The public
 * lists are copy-on-write, so a test thread can read them while the server thread appends.
 */
public final class AnalyticsServer {
    /** Form fields of each getTime request (the device profile). */
    public final List<Map<String, String>> timeRequests = new CopyOnWriteArrayList<>();
    /** Form fields of each accepted upload, "data" replaced by the decrypted events. */
    public final List<Map<String, String>> uploads = new CopyOnWriteArrayList<>();
    /** Every event received, decrypted, with its batch's eventType added as "_eventType". */
    public final List<JsonObject> events = new CopyOnWriteArrayList<>();
    /** How far this server's clock runs ahead of the machine's. */
    public volatile long clockOffsetMillis;

    private final HttpServer server;

    public AnalyticsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/publicLogController/getTime", exchange -> {
            Map<String, String> form = readForm(exchange);
            timeRequests.add(form);
            answer(exchange, 200, 100, "success", new JsonPrimitive(System.currentTimeMillis() + clockOffsetMillis));
        });
        server.createContext("/publicLogController/uploadLog", exchange -> {
            Map<String, String> form = readForm(exchange);
            JsonArray logs;
            try {
                String data = form.get("data");
                String plain = "NO_ENCRYPTION".equals(form.get("encryptType")) ? data : decrypt(data);
                logs = JsonParser.parseString(plain).getAsJsonArray();
                form.put("data", plain);
            } catch (Exception e) {
                answer(exchange, 400, 101, "bad data: " + e, null);
                return;
            }
            for (JsonElement log : logs) {
                JsonObject event = log.getAsJsonObject();
                event.addProperty("_eventType", form.get("eventType"));
                events.add(event);
            }
            uploads.add(form);
            answer(exchange, 200, 100, "success", new JsonPrimitive(logs.size()));
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String decrypt(String data) throws Exception {
        Cipher cipher = Cipher.getInstance(Config2.transformation);
        cipher.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("desede").generateSecret(new DESedeKeySpec(Config2.key.getBytes())),
                new IvParameterSpec(Config2.iv.getBytes()));
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, int code, String msg, JsonElement data) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        if (data != null) answer.add("data", data);
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
