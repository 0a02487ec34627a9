/*
 * Extends the java_websocket client and forwards its open, message, error and close events to a
 * single WebSocketListener. A close is reported through the listener's onError with the close code
 * and reason, so the listener learns of both drops and failures through one callback. The
 * connected flag tracks open versus closed under a private lock that is separate from any lock the
 * listener holds.
 */
package com.meizu.router.lib.websocket;

import java.net.URI;
import java.util.Map;

import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketClient extends org.java_websocket.client.WebSocketClient {
    private boolean connected;
    private final Object lock = new Object();
    /**
     * May be null, in which case events are dropped.
     */
    private WebSocketListener listener;

    public WebSocketClient(URI serverURI, Draft draft, Map<String, String> headers, int timeout,
                            WebSocketListener listener) {
        super(serverURI, draft, headers, timeout);
        this.listener = listener;
    }

    @Override
    public void onMessage(String message) {
        if (this.listener != null) {
            this.listener.onMessage(message);
        }
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        synchronized (this.lock) {
            if (!this.connected) {
                this.connected = true;
            }
            if (this.listener != null) {
                this.listener.onOpen(handshakedata);
            }
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // A close, whether remote or local, reaches the listener as an error, for example
        // "code=1006, ..." for code 1006.
        synchronized (lock) {
            if (this.connected) {
                this.connected = false;
            }
            if (this.listener != null) {
                this.listener.onError(new Exception("code=" + code + ", " + reason));
            }
        }
    }

    @Override
    public void connect() {
        super.connect();
    }

    @Override
    public void onError(Exception ex) {
        synchronized (this.lock) {
            if (this.connected) {
                this.connected = false;
            }
            if (this.listener != null) {
                this.listener.onError(ex);
            }
        }
    }

    public interface WebSocketListener {
        public void onOpen(ServerHandshake hs);

        public void onMessage(String message);

        public void onError(Throwable cause);
    }
}
