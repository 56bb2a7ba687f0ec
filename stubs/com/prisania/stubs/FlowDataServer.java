/*
 * Stand-in for the speech data platform's server (the flow-data and flow-file URLs), which can't
 * be had here. A small HTTP server on loopback: it checks each request's signature with
 * RequestSigner's rules and its own app key and secret, keeps what it received and answers JSON
 * whose "code" is SUCCESS_CODE for a good signature and BAD_SIGNATURE_CODE otherwise.
 */
package com.prisania.stubs;

import com.garrora.speech.util.HttpMethod;
import com.garrora.speech.util.RequestSigner;
import com.garrora.speech.util.StreamUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FlowDataServer {

    public static final int SUCCESS_CODE = 20000;
    public static final int BAD_SIGNATURE_CODE = 40100;

    /** One received upload: its form fields (URL-decoded) and the file's bytes. */
    public static class Upload {
        public final Map<String, String> fields = new HashMap<>();
        public byte[] file;
    }

    public final BlockingQueue<JSONObject> dataBodies = new LinkedBlockingQueue<>();
    public final BlockingQueue<Upload> uploads = new LinkedBlockingQueue<>();

    private final String appKey;
    private final String appSecret;
    private final HttpServer server;

    public FlowDataServer(String appKey, String appSecret) throws IOException {
        this.appKey = appKey;
        this.appSecret = appSecret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/flow/data", this::onData);
        server.createContext("/flow/file", this::onFile);
        server.start();
    }

    /** The base URL to give TalEnvConfig.setFlowServerUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void onData(HttpExchange exchange) throws IOException {
        try {
            JSONObject body = new JSONObject(StreamUtil.readToString(exchange.getRequestBody(), "UTF-8"));
            Map<String, Object> fields = new HashMap<>();
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fields.put(key, body.get(key));
            }
            boolean signed = verify(exchange, "application/json", fields);
            dataBodies.add(body);
            answer(exchange, signed);
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        }
    }

    private void onFile(HttpExchange exchange) throws IOException {
        boolean signed = verify(exchange, "multipart/form-data", null);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        // ISO-8859-1 maps each byte to one char, so the file part keeps its bytes.
        String raw = StreamUtil.readToString(exchange.getRequestBody(), "ISO-8859-1");
        Upload upload = new Upload();
        Pattern name = Pattern.compile("name=\"?([^\";\\r\\n]+)\"?");
        for (String part : raw.split(Pattern.quote("--" + boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String value = part.substring(headerEnd + 4, part.length() - 2);
            Matcher matcher = name.matcher(headers);
            if (headers.contains("filename=")) {
                upload.file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else if (matcher.find()) {
                upload.fields.put(matcher.group(1), URLDecoder.decode(value, "UTF-8"));
            }
        }
        uploads.add(upload);
        answer(exchange, signed);
    }

    private boolean verify(HttpExchange exchange, String contentType, Map<String, Object> body) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String signature = query.get(RequestSigner.SIGNATURE);
        String timestamp = query.get(RequestSigner.TIMESTAMP);
        if (signature == null || timestamp == null || !appKey.equals(query.get(RequestSigner.APP_KEY))) {
            return false;
        }
        RequestSigner.sign(appKey, appSecret, new Date(Long.parseLong(timestamp)), query, body,
                HttpMethod.valueOf(exchange.getRequestMethod()), contentType);
        return signature.equals(query.get(RequestSigner.SIGNATURE));
    }

    private static void answer(HttpExchange exchange, boolean signed) throws IOException {
        String json = "{\"code\":" + (signed ? SUCCESS_CODE : BAD_SIGNATURE_CODE) + ",\"msg\":\""
                + (signed ? "ok" : "signature does not match") + "\"}";
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
