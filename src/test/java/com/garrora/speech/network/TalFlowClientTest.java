/*
 * Checks TalFlowClient against a local FlowDataServer that verifies request signatures. It covers
 * posting evaluation data, uploading a file right after a post, buildEvalMap's fields and the
 * WebSocket client's handshake headers. setUp points TalEnvConfig at a new server and sets the
 * language, key, secret and auth key that every test starts from; a test changes one of them to
 * reach an error case, and tearDown stops the server. Posting tests wait on a Result latch for the
 * single listener call, then read what the server queued in dataBodies or uploads.
 */
package com.garrora.speech.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrora.speech.Interface.TalHttpCallbackListener;
import com.garrora.speech.speechrecognizer.TalConstants;
import com.garrora.speech.speechrecognizer.TalEnvConfig;
import com.prisania.stubs.FlowDataServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TalFlowClientTest {

    private FlowDataServer server;

    /** Waits for postFlowData's one callback. */
    private static class Result implements TalHttpCallbackListener {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Boxed so that null means onFinish never ran, which missingAppKeyReachesOnError checks.
         */
        Integer code;
        Exception error;

        @Override
        public void onFinish(int code) {
            this.code = code;
            done.countDown();
        }

        @Override
        public void onError(Exception e) {
            error = e;
            done.countDown();
        }

        Result await() throws InterruptedException {
            // Fails the test if neither callback arrived within 10 seconds, instead of going on to
            // read unset fields.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new FlowDataServer("key-1", "secret-1");
        TalEnvConfig.setFlowServerUrl(server.url());
        // TalConstants is static, so every value is set again here. Otherwise a language or secret
        // changed by one test would carry into the next.
        TalConstants.setParamLanguageType(0);
        TalConstants.setAppKey("key-1");
        TalConstants.setAppSecret("secret-1");
        TalConstants.setAuthKey("auth-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Result post() throws InterruptedException {
        Result result = new Result();
        // The third argument, c1, is the custom field that ends up in data after result_json.
        TalFlowClient.postFlowData(TalFlowClient.buildEvalMap("你好", "{\"score\":90}", "c1"), result);
        return result.await();
    }

    @Test
    public void postFlowDataIsSignedAndDelivered() throws Exception {
        assertEquals(Integer.valueOf(FlowDataServer.SUCCESS_CODE), post().code);
        JSONObject body = server.dataBodies.poll(5, TimeUnit.SECONDS);
        // data is itself a JSON string. result_json holds the result text as an escaped string and
        // is followed by custom.
        assertEquals("{\"result_json\":\"{\\\"score\\\":90}\",\"custom\":\"c1\"}", body.getString("data"));
        // sourceRemark is a nested JSON string that holds the reference text under eval_ref.
        assertEquals("你好", new JSONObject(body.getString("sourceRemark")).getString("eval_ref"));
        // businessKey holds TalConstants' app key, while the body's appKey holds the auth key.
        // apiId 101 marks a data post.
        assertEquals("key-1", body.getString("businessKey"));
        assertEquals("auth-1", body.getString("appKey"));
        assertEquals("101", body.getString("apiId"));
    }

    @Test
    public void wrongSecretGetsTheErrorCode() throws Exception {
        // Only the client's secret changes, so the server rejects the signature. The answer still
        // comes through onFinish with that code, not through onError.
        TalConstants.setAppSecret("other-secret");
        assertEquals(Integer.valueOf(FlowDataServer.BAD_SIGNATURE_CODE), post().code);
    }

    @Test
    public void missingAppKeyReachesOnError() throws Exception {
        // Without an app key the request fails before anything reaches the server. onError runs,
        // code stays null and dataBodies stays empty.
        TalConstants.setAppKey(null);
        Result result = post();
        assertNotNull(result.error);
        assertEquals(null, result.code);
        assertTrue(server.dataBodies.isEmpty());
    }

    @Test
    public void refusedPostReachesOnError() throws Exception {
        // A path the server does not serve makes the POST fail, and the failure must surface
        // through onError.
        TalEnvConfig.setFlowServerUrl(server.url() + "/missing");
        assertNotNull(post().error);
    }

    @Test
    public void uploadRightAfterAPostSendsItsIds() throws Exception {
        File audio = File.createTempFile("eval", ".wav");
        // 3000 bytes of a repeating pattern, i*7 cut to a byte, so a truncated or reordered upload
        // would not match.
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        Files.write(audio.toPath(), bytes);
        // Any language type other than 0 is English in TalConstants.
        TalConstants.setParamLanguageType(1);

        // The upload starts without waiting for the post's callback. It must still carry that
        // post's requestId as dataRequestId and 102 as dataApiId.
        TalFlowClient.postFlowData(TalFlowClient.buildEvalMap("hi", "", ""), new Result());
        TalFlowClient.uploadFlowFile(audio.getPath());
        FlowDataServer.Upload upload = server.uploads.poll(10, TimeUnit.SECONDS);
        assertArrayEquals(bytes, upload.file);
        assertEquals(server.dataBodies.poll(5, TimeUnit.SECONDS).getString("requestId"), upload.fields.get("dataRequestId"));
        assertEquals("102", upload.fields.get("dataApiId"));
        assertEquals("语音评测", upload.fields.get("businessName"));
    }

    @Test
    public void buildEvalMapLeavesOutEmptyFieldsAndLabelsTheLanguage() throws Exception {
        // The empty result and the null custom are both left out, so data is "{}". eval_type
        // follows the language type, which setUp set to 0.
        Map<String, String> map = TalFlowClient.buildEvalMap("hello", "", null);
        assertEquals("{}", map.get("data"));
        assertEquals("中文", new JSONObject(map.get("sourceRemark")).getString("eval_type"));
        TalConstants.setParamLanguageType(1);
        assertEquals("英文", new JSONObject(TalFlowClient.buildEvalMap("hello", "r", "c").get("sourceRemark")).getString("eval_type"));
    }

    @Test
    public void webSocketClientConnectsWithItsHeaders() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch opened = new CountDownLatch(1);
        String[] seen = new String[1];
        // Port 0 lets the system pick a free port, which is read with getPort only after onStart
        // has fired.
        WebSocketServer wsServer = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                seen[0] = handshake.getFieldValue("X-App-Key");
                opened.countDown();
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        wsServer.start();
        assertTrue(started.await(10, TimeUnit.SECONDS));
        // The header map passed to the client must appear in the opening handshake, where the
        // server reads X-App-Key.
        TalWebSocketClient client = new TalWebSocketClient(new URI("ws://127.0.0.1:" + wsServer.getPort()),
                new Draft_6455(), Collections.singletonMap("X-App-Key", "key-1"), 5000);
        try {
            assertTrue(client.connectBlocking(10, TimeUnit.SECONDS));
            assertTrue(opened.await(10, TimeUnit.SECONDS));
            assertEquals("key-1", seen[0]);
        } finally {
            // Runs even after a failed assertion, so the socket and server threads do not leak
            // into later tests.
            client.closeBlocking();
            wsServer.stop(1000);
        }
    }
}
