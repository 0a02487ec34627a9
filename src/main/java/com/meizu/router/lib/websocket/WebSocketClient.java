package com.meizu.router.lib.websocket;

import java.net.URI;
import java.util.Map;

import org.a.e.h;

public class WebSocketClient extends org.a.a.c {
    private boolean connected;
    private final Object lock = new Object();
    private WebSocketListener listener;

    public WebSocketClient(URI serverURI, org.a.b.a_2 draft, Map<String, String> headers, int timeout,
                            WebSocketListener listener) {
        super(serverURI, draft, headers, timeout);
        this.listener = listener;
    }

    @Override
    public void a(String message) {
        if (this.listener != null) {
            this.listener.onMessage(message);
        }
    }

    @Override
    public void a(h handshakedata) {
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
    public void a(int code, String reason, boolean remote) {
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
    public void a() {
        super.a();
    }

    @Override
    public void a(Exception ex) {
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
        public void onOpen(h hs);

        public void onMessage(String message);

        public void onError(Throwable cause);
    }
}
