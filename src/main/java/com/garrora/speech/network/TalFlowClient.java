/*
 * Reports speech-evaluation results and uploads recorded audio to a data-statistics service over
 * HTTP. buildEvalMap packs the reference text and language into a "sourceRemark" JSON string, and
 * the result and custom text into a "data" JSON string. postFlowData merges that map into a JSON
 * body of fixed fields and signs it through RequestSigner to get the query string. It then posts
 * the body on a new thread and hands the response's code field to the listener. uploadFlowFile
 * sends the audio as multipart form data on its own thread, tagged with the requestId and apiId
 * that the most recent postFlowData call stored, so it belongs after that call.
 */
package com.garrora.speech.network;

import android.text.TextUtils;
import android.util.Log;

import com.garrora.speech.Interface.TalHttpCallbackListener;
import com.garrora.speech.asr.TalSpeechLog;
import com.garrora.speech.speechrecognizer.TalConstants;
import com.garrora.speech.speechrecognizer.TalEnvConfig;
import com.garrora.speech.util.HttpMethod;
import com.garrora.speech.util.IdGenerator;
import com.garrora.speech.util.RequestSigner;
import com.garrora.speech.util.StreamUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 语音数据统计平台http请求
 */
public class TalFlowClient {

    /**
     * Written by postFlowData and read by uploadFlowFile through getRequestId, which is how an
     * audio upload is tied to the latest data report.
     */
    private static String requestId;
    private static String apiId;

    /**
     * 1.数据统计http请求数据上报
     * 2.eval_type      评测类型 中文/英文
     * 3.eval_ref       评测参考（原文）
     * 4.result_json    评测结果
     * 5.custom         自定义
     */
    public static Map<String, String> buildEvalMap(String evalRef, String resultJson, String custom) {
        Map<String, String> map = new HashMap<>(4);

        // Both objects are returned as JSON text, not nested objects, so the posted body carries
        // them as plain string values.
        JSONObject sourceRemark = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            // A null or empty result or custom value is left out, so "data" can be just "{}".
            if (!TextUtils.isEmpty(resultJson)) {
                data.put("result_json",resultJson);
            }
            if (!TextUtils.isEmpty(custom)) {
                data.put("custom",custom);
            }
            // Language type 0 gives "中文" and any other value gives "英文"; postFlowData picks apiId
            // with the same test.
            sourceRemark.put("eval_type", TalConstants.getParamLanguageType() == 0 ? "中文":"英文");
            sourceRemark.put("eval_ref",evalRef);
        } catch (JSONException e) {
            // On failure the map is still returned, built from whatever was put before the
            // exception.
            Log.d("TalFlowClient","getRequestMap e:" + e);
        }

        // These two keys end up at the top level of the posted body, because postFlowData merges
        // this map into it.
        map.put("sourceRemark",sourceRemark.toString());
        map.put("data",data.toString());
        return map;
    }

    /**
     * 2.数据统计http请求
     */
    public static void postFlowData(final Map<String,String> sourceRemarkMap, final TalHttpCallbackListener callbackListener) {

        // Set on the calling thread before the worker starts, so an upload started after this call
        // sees the new ids. The worker sends its own copies, which a later call can't change.
        requestId = IdGenerator.generateId();
        // For example, language type 0 gives "101", and 1 or any other value gives "102".
        apiId = TalConstants.getParamLanguageType() == 0 ? "101" : "102";
        final String postRequestId = requestId;
        final String postApiId = apiId;

        // Each call starts a fresh thread, so the listener's onFinish and onError run on that
        // worker thread, not on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConn = null;
                try {
                    long sendTime = System.currentTimeMillis();
                    Map<String, Object> body = new HashMap<>();
                    //通用参数
                    body.put("apiName", "语音评测");
                    body.put("requestId", postRequestId);
                    body.put("businessId", "100013");
                    body.put("businessName", "语音评测");
                    // businessKey carries TalConstants' app key, while the "appKey" field below
                    // carries the auth key.
                    body.put("businessKey", getAppKey());
                    body.put("sdkVersion", "2.3.1");
                    body.put("deviceType", "Android");
                    body.put("appKey", getAuthKey());

                    //非通用参数
                    body.put("apiId", postApiId);//中文评测101  英文评测102
                    body.put("sendTime", sendTime);
                    body.put("code", "20000");

                    // putAll runs after the fixed fields, so a caller entry with the same key,
                    // such as "code", replaces the default. The map must not be null: the
                    // resulting NullPointerException matches none of the catches below, so the
                    // listener would get no callback.
                    if (!sourceRemarkMap.isEmpty()) {
                        //sourceRemark自定义参数
                        body.putAll(sourceRemarkMap);
                    }

                    // The signer gets this same body map, so every field must be in place before
                    // this line. If signing fails, the URL is "", new URL throws
                    // MalformedURLException, and the listener's onError receives it.
                    URL url = new URL(buildFlowDataUrl(body));
                    urlConn = (HttpURLConnection) url.openConnection();
                    urlConn.setDoOutput(true);
                    urlConn.setDoInput(true);
                    urlConn.setRequestMethod("POST");
                    urlConn.setUseCaches(false);
                    urlConn.setInstanceFollowRedirects(true);
                    urlConn.setRequestProperty("Content-Type", "application/json");
                    urlConn.connect();
                    // getOutputStream needs setDoOutput(true), and all request properties must be
                    // set before connect.
                    DataOutputStream out = new DataOutputStream(urlConn.getOutputStream());
                    JSONObject jsonObject = new JSONObject(body);
                    TalSpeechLog.i("TalFlowClient","request data: " + jsonObject.toString());
                    // getBytes() uses the platform default charset, which is UTF-8 on Android, so
                    // the Chinese values go out as UTF-8.
                    out.write(jsonObject.toString().getBytes());
                    out.flush();
                    out.close();

                    // Any status other than 200 goes to onError. onFinish receives the "code" field
                    // of the response JSON, not the HTTP status. A missing field throws
                    // JSONException and goes to onError.
                    if (urlConn.getResponseCode() == 200) {
                        String result = StreamUtil.readToString(urlConn.getInputStream(), "");
                        JSONObject jobj = new JSONObject(result);
                        int code = jobj.getInt("code");
                        callbackListener.onFinish(code);
                        TalSpeechLog.i("TalFlowClient","response result:" + result);

                    } else {
                        // This exception is caught by the IOException branch below, so a status
                        // such as 500 reaches onError with the message "response code:500".
                        throw new IOException("response code:" + urlConn.getResponseCode());
                    }
                } catch (MalformedURLException e) {
                    callbackListener.onError(e);
                    Log.d("TalFlowClient","e:" + e.getMessage());
                } catch (UnsupportedEncodingException e1) {
                    callbackListener.onError(e1);
                    Log.d("TalFlowClient","e1:" + e1.getMessage());
                } catch (IOException e2) {
                    callbackListener.onError(e2);
                    Log.d("TalFlowClient","e2:" + e2.getMessage());
                } catch (JSONException e3) {
                    callbackListener.onError(e3);
                } finally {
                    // Disconnect runs on success and on every failure path, once the connection
                    // has been opened.
                    if (urlConn != null) {
                        urlConn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Builds the signed flow-data URL. RequestSigner.sign gets a header map holding businessId,
     * the body, POST and JSON content type; the same header map is then turned into the query
     * string appended to TalEnvConfig's base URL. Any exception yields "", which the caller turns
     * into MalformedURLException.
     */
    private static String buildFlowDataUrl(Map<String, Object> object) {
        String baseUrl;
        try {
            String businessId = "100013";

            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("businessId",businessId);

            HttpMethod httpMethod = HttpMethod.POST;
            String contentType = "application/json";

            Date xTimestamp = new Date();
            RequestSigner.sign(getAppKey(), getAppSecret(), xTimestamp, headerMap, object, httpMethod, contentType);

            String urlString = RequestSigner.buildQueryString(headerMap);

            baseUrl = TalEnvConfig.getFlowDataUrl() + urlString;
        } catch (Exception e) {
            baseUrl = "";
            Log.d("TalFlowClient","getFlowDataUrl e:" + e);
        }
        return baseUrl;
    }

    //音频文件上传
    public static void uploadFlowFile(final String audioFilePath) {
        // Works fire-and-forget: the result is only logged, and nothing is reported back to the
        // caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConn = null;
                DataOutputStream uploadStream;
                FileInputStream fileInputStream = null;
                try {
                    String baseUrl = TalEnvConfig.getFlowFileUrl();

                    Map<String, String> headerMap = new HashMap<>();
                    HttpMethod httpMethod = HttpMethod.POST;
                    String contentType = "multipart/form-data";

                    Date xTimestamp = new Date();
                    // Unlike buildFlowDataUrl, this signs with a null body and an empty header
                    // map; businessId travels as a form field instead.
                    RequestSigner.sign(getAppKey(), getAppSecret(), xTimestamp, headerMap, null, httpMethod, contentType);

                    String urlString = RequestSigner.buildQueryString(headerMap);

                    String fileUrl = baseUrl + urlString;

                    String end = "\r\n";
                    String twoHyphens = "--";
                    // Each part starts with "--*****" plus CRLF, and the body ends with
                    // "--*****--" plus CRLF, as written at the end of the stream.
                    String boundary = "*****";
                    StringBuilder response = new StringBuilder();

                    URL url = new URL(fileUrl);
                    urlConn = (HttpURLConnection) url.openConnection();
                    // Connect and read are each capped at 30 seconds; postFlowData sets no
                    // timeouts.
                    urlConn.setConnectTimeout(30 * 1000);
                    urlConn.setReadTimeout(30 * 1000);
                    urlConn.setRequestMethod("POST");
                    urlConn.setRequestProperty("User-Agent", "Mozilla/5.0");
                    urlConn.setDoInput(true);
                    urlConn.setDoOutput(true);
                    urlConn.setUseCaches(false);
                    urlConn.setRequestMethod("POST");
                    urlConn.setRequestProperty("Connection", "Keep-Alive");
                    urlConn.setRequestProperty("Charset", "utf-8");
                    urlConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                    // Getting the output stream opens the connection, so the request properties
                    // above must come first.
                    uploadStream = new DataOutputStream(urlConn.getOutputStream());

                    uploadStream.writeBytes(twoHyphens + boundary + end);
                    uploadStream.writeBytes(
                            "Content-Disposition: form-data; name=businessId" + end);
                    uploadStream.writeBytes(end);
                    // Each value is URL-encoded as UTF-8 before writeBytes, which keeps only the
                    // low byte of each char. The encoded text is ASCII, so "语音评测" arrives intact
                    // as percent escapes.
                    uploadStream.writeBytes(URLEncoder.encode("100013", "utf-8"));
                    uploadStream.writeBytes(end);

                    uploadStream.writeBytes(twoHyphens + boundary + end);
                    uploadStream.writeBytes("Content-Disposition: form-data; name=businessName" + end);
                    uploadStream.writeBytes(end);
                    uploadStream.writeBytes(URLEncoder.encode("语音评测", "utf-8"));
                    uploadStream.writeBytes(end);

                    uploadStream.writeBytes(twoHyphens + boundary + end);
                    uploadStream.writeBytes("Content-Disposition: form-data; name=sdkVersion" + end);
                    uploadStream.writeBytes(end);
                    uploadStream.writeBytes(URLEncoder.encode("2.3.1", "utf-8"));
                    uploadStream.writeBytes(end);

                    uploadStream.writeBytes(twoHyphens + boundary + end);
                    uploadStream.writeBytes("Content-Disposition: form-data; name=dataApiId" + end);
                    uploadStream.writeBytes(end);
                    // apiId and requestId are the statics set by the last postFlowData call.
                    uploadStream.writeBytes(URLEncoder.encode(apiId, "utf-8"));
                    uploadStream.writeBytes(end);

                    uploadStream.writeBytes(twoHyphens + boundary + end);
                    uploadStream.writeBytes("Content-Disposition: form-data; name=dataRequestId" + end);
                    uploadStream.writeBytes(end);
                    uploadStream.writeBytes(URLEncoder.encode(getRequestId(), "utf-8"));
                    uploadStream.writeBytes(end);

                    uploadStream.writeBytes(twoHyphens + boundary + end);
                    uploadStream.writeBytes("Content-Disposition: form-data; name=days" + end);
                    uploadStream.writeBytes(end);
                    //存储几天的录音，例如3天
                    uploadStream.writeBytes(URLEncoder.encode("3", "utf-8"));
                    uploadStream.writeBytes(end);

                    uploadStream.writeBytes(twoHyphens + boundary + end);
                    uploadStream.writeBytes("Content-Disposition: form-data; name=sendTime" + end);
                    uploadStream.writeBytes(end);
                    uploadStream.writeBytes(URLEncoder.encode(String.valueOf(System.currentTimeMillis()), "utf-8"));
                    uploadStream.writeBytes(end);

                    uploadStream.writeBytes(twoHyphens + boundary + end);
                    uploadStream.writeBytes("Content-Disposition: form-data; name=dataFlowFlag" + end);
                    uploadStream.writeBytes(end);
                    uploadStream.writeBytes(URLEncoder.encode("0", "utf-8"));
                    uploadStream.writeBytes(end);

                    uploadStream.writeBytes(twoHyphens + boundary + end);
                    // The filename field carries the full path as passed, not only the file name.
                    uploadStream.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" + audioFilePath + "\"" + end);
                    uploadStream.writeBytes(end);

                    fileInputStream = new FileInputStream(audioFilePath);

                    // The file is copied in 1024-byte chunks until read returns -1, so a file of
                    // any size is streamed without loading it whole.
                    byte[] bytes = new byte[1024];
                    int len;
                    while ((len = fileInputStream.read(bytes)) != -1) {
                        uploadStream.write(bytes, 0, len);
                    }
                    uploadStream.writeBytes(end);

                    // It is closed again in finally, and closing a FileInputStream twice has no
                    // effect.
                    fileInputStream.close();

                    uploadStream.writeBytes(twoHyphens + boundary + twoHyphens + end);
                    uploadStream.flush();
                    uploadStream.close();

                    // Reading the response code finishes the request; HttpURLConnection caches it,
                    // so the second call below does not resend.
                    TalSpeechLog.i("TalFlowClient","flow file code:" + urlConn.getResponseCode());

                    if (HttpURLConnection.HTTP_OK == urlConn.getResponseCode()) {
                        InputStream inputStream = urlConn.getInputStream();
                        // The reader uses the default charset, and readLine drops line endings, so
                        // each line gets "\n" appended back.
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String line ;
                        while ((line = bufferedReader.readLine()) != null) {
                            response.append(line);
                            response.append("\n");
                        }
                        bufferedReader.close();
                        TalSpeechLog.i("TalFlowClient","flow file success:" + response.toString());
                    } else {
                        // A non-200 status logs only the signed URL, not the status or body.
                        TalSpeechLog.i("TalFlowClient","flow file fail:" + fileUrl);
                    }
                } catch (IOException ex) {
                    Log.d("TalFlowClient","flow file  ex:" + ex.getMessage());
                } catch (Exception e) {
                    Log.d("TalFlowClient","flow file  ex1:" + e.getMessage());
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException ex) {
                            Log.d("TalFlowClient","flow file finally e:" + ex);
                        }
                    }
                    if (urlConn != null) {
                        urlConn.disconnect();
                    }
                }
            }
        }).start();
    }

    private static String getAppKey() {
        return TalConstants.getAppKey();
    }

    private static String getAppSecret(){
        return TalConstants.getAppSecret();
    }


    private static String getAuthKey(){
        return TalConstants.getAuthKey();
    }

    /**
     * Returns the id that the most recent postFlowData call stored, or null if none has run yet.
     */
    private static String getRequestId(){
        return requestId;
    }

}
