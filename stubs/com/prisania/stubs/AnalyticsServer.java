/*
 * Stand-in for the Sensors Analytics data server, which can't be had here. A small HTTP server on
 * loopback: it answers the SDK's remote-config GET with an empty config (nothing changes), decodes
 * each POST's data_list (URL-encoded base64 of a gzipped JSON array, or plain base64 when gzip=0)
 * and keeps the events it received.
 */
package com.prisania.stubs;

import com.garrora.speech.util.StreamUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsServer {

    public final BlockingQueue<JSONObject> events = new LinkedBlockingQueue<>();

    private final HttpServer server;

    public AnalyticsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The server URL to give DPAnalyticsSensorsData.Initialize. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sa?project=default";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
        if ("POST".equals(exchange.getRequestMethod())) {
            try {
                String form = StreamUtil.readToString(exchange.getRequestBody(), "UTF-8");
                String dataList = null;
                boolean gzip = false;
                for (String pair : form.split("&")) {
                    int eq = pair.indexOf('=');
                    String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    if (pair.startsWith("data_list=")) {
                        dataList = value;
                    } else if (pair.startsWith("gzip=")) {
                        gzip = "1".equals(value);
                    }
                }
                InputStream data = new ByteArrayInputStream(Base64.getMimeDecoder().decode(dataList));
                if (gzip) {
                    data = new GZIPInputStream(data);
                }
                JSONArray received = new JSONArray(StreamUtil.readToString(data, "UTF-8"));
                for (int i = 0; i < received.length(); i++) {
                    events.add(received.getJSONObject(i));
                }
            } catch (Exception e) {
                status = 400;
                answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(status, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }
}
