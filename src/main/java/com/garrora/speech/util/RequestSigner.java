package com.garrora.speech.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request to the speech data platform. The signature is an HMAC-SHA256 with the app
 * secret over the method, the content type, the timestamp, the sorted header entries and the
 * sorted body fields, one per line.
 */
public class RequestSigner {

    public static final String APP_KEY = "app_key";
    public static final String TIMESTAMP = "timestamp";
    public static final String SIGNATURE = "signature";

    /**
     * Puts the app key, the timestamp and the signature into headerMap. body may be null when no
     * body fields are signed. Throws IllegalArgumentException on a missing app key or secret.
     */
    public static void sign(String appKey, String appSecret, Date timestamp, Map<String, String> headerMap,
                            Map<String, Object> body, HttpMethod httpMethod, String contentType) {
        if (appKey == null || appKey.isEmpty() || appSecret == null || appSecret.isEmpty()) {
            throw new IllegalArgumentException("app key and app secret are required to sign a request");
        }
        headerMap.remove(SIGNATURE);
        headerMap.put(APP_KEY, appKey);
        headerMap.put(TIMESTAMP, String.valueOf(timestamp.getTime()));

        String stringToSign = httpMethod.name() + "\n" + contentType + "\n" + timestamp.getTime() + "\n"
                + join(headerMap) + "\n" + (body == null ? "" : join(body));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            headerMap.put(SIGNATURE, hex.toString());
        } catch (Exception e) {
            throw new IllegalStateException("cannot sign the request", e);
        }
    }

    /**
     * "?k=v&..." with URL-encoded values, sorted by key; "" for an empty map.
     */
    public static String buildQueryString(Map<String, String> headerMap) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(headerMap).entrySet()) {
            query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return query.toString();
    }

    private static String join(Map<String, ?> map) {
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, ?> entry : new TreeMap<>(map).entrySet()) {
            joined.append(joined.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return joined.toString();
    }
}
