/*
 * Extends the Java-WebSocket client with constructors that pass straight through to
 * WebSocketClient, and with empty open, message, close and error handlers. As written, every event
 * is discarded unless a subclass or anonymous class overrides these methods.
 */
package com.garrora.speech.network;

import java.net.URI;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

public class TalWebSocketClient extends WebSocketClient {
    private static final String TAG = "TalWebSocketClient";

    public TalWebSocketClient(URI serverUri) {
        super(serverUri);
    }

    public TalWebSocketClient(URI serverUri, Draft protocolDraft) {
        super(serverUri, protocolDraft);
    }
    public TalWebSocketClient(URI serverUri, Draft protocolDraft, Map<String, String> headers, int connectTimeout) {
        super(serverUri, protocolDraft, headers, connectTimeout);
    }


    @Override
    public void onOpen(ServerHandshake serverHandshake) {

    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {

    }

    @Override
    public void onError(Exception e) {

    }

}
