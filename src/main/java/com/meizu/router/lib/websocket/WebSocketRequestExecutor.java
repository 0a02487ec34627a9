/*
 * Sends requests to one router over a websocket and matches replies to callers, all on a private
 * background HandlerThread. Callers enqueue requests; the worker takes one at a time, connects on
 * demand, blocking until the handshake callback wakes it, then sends JSON and arms a timeout.
 * Replies arrive through onMessage, are parsed on the worker and matched by id in pendingRequests;
 * a reply or a timeout removes the entry, so whichever comes first wins. Every success or failure
 * is posted to the main looper, and all shared state is guarded by one lock that the websocket
 * callbacks also take.
 */
package com.meizu.router.lib.websocket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.exception.RouterException;
import com.meizu.router.lib.exception.LanAuthException;
import com.meizu.router.lib.exception.OfflineException;
import com.meizu.router.lib.exception.PasswordErrorException;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.websocket.WebSocketClient.WebSocketListener;

import java.net.URI;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

public class WebSocketRequestExecutor implements WebSocketListener {
    /**
     * Set by onOpen and onError under the lock, and read by isConnected and createException.
     */
    private ConnectionState state = ConnectionState.OFFLINE;
    private final Object lock = new Object();
    private WebSocketClient client;
    /**
     * Requests sent and awaiting a reply, keyed by request id. An entry is removed by a reply, a
     * timeout or a send failure.
     */
    private Map<String, Request> pendingRequests = new HashMap<String, Request>();
    private LinkedList<Request> sendQueue = new LinkedList<Request>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread workerThread;
    private WorkerHandler workerHandler;

    /**
     * Turns a handshake result into the failure passed to a request that could not connect;
     * CONNECTED falls to the default branch and yields OfflineException.
     */
    private Exception createException(ConnectionState state) {
        RouterException exception;
        switch (state) {
            case RELEASED:
            case OFFLINE:
                exception = new OfflineException();
                break;
            case USER_ERROR:
                exception = new LanAuthException();
                break;
            case PASSWORD_ERROR:
                exception = new PasswordErrorException();
                break;
            default:
                exception = new OfflineException();
                break;
        }
        return exception;
    }

    /**
     * Posted to mainHandler so request callbacks always run on the main thread.
     */
    private class ErrorDelivery implements Runnable {
        private final Request request;
        private final Throwable error;

        public ErrorDelivery(final Request request, final Throwable error) {
            this.request = request;
            this.error = error;
        }

        @Override
        public void run() {
            request.fail(error);
        }
    }

    private class ResponseDelivery implements Runnable {
        private final Request request;
        private final String response;

        public ResponseDelivery(final Request request, final String response) {
            this.request = request;
            this.response = response;
        }

        @Override
        public void run() {
            request.succeed(response);
        }
    }

    private class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // What 1 means: send the next queued request; 2: handle an incoming frame; 3: a
            // request's timeout has fired.
            switch (msg.what) {
                case 1: {
                    // Collapses duplicate send signals; every pass calls dispatch once, so the
                    // queue still drains one request per pass.
                    workerHandler.removeMessages(1);
                    synchronized (lock) {
                        if (sendQueue.size() <= 0) {
                            break;
                        }
                        Request request = sendQueue.removeFirst();
                        // Connects using the device of the request being sent; connect returns
                        // only after onOpen or onError has signalled the lock.
                        if (!isConnected()) {
                            try {
                                connect(request.getDevice());
                                // The handshake finished but set a non-connected state; for
                                // example status 10003 sets PASSWORD_ERROR, so the request fails
                                // with PasswordErrorException.
                                if (!isConnected()) {
                                    mainHandler.post(new ErrorDelivery(request, createException(state)));
                                    dispatch();
                                    break;
                                }
                            } catch (Exception e) {
                                mainHandler.post(new ErrorDelivery(request, e));
                                dispatch();
                                break;
                            }
                        }
                        try {
                            String content = request.toJsonString();
                            if (TextUtils.isEmpty(content)) {
                                mainHandler.post(new ErrorDelivery(request, new RequestException("request content is empty.")));
                                dispatch();
                                break;
                            }
                            // Registered before sending so that even a very fast reply finds its
                            // request.
                            pendingRequests.put(request.getRequestId(), request);
                            if (Log.DEBUG) {
                                Log.debugLogger.log("WebSocketReqExecutor", "PUBLISH, " + request);
                            }
                            send(content);
                            // The timeout message carries the request id; with a 5000 ms timeout,
                            // case 3 runs 5000 ms later and does nothing if a reply already
                            // removed the id.
                            workerHandler.sendMessageDelayed(workerHandler.obtainMessage(3, request.getRequestId()), request.getTimeout());
                        } catch (Exception e) {
                            // A serialization or send failure unregisters the request, so its
                            // timeout, if armed, finds nothing.
                            pendingRequests.remove(request.getRequestId());
                            mainHandler.post(new ErrorDelivery(request, e));
                        }
                        dispatch();
                    }
                    break;
                }
                case 2: {
                    synchronized (lock) {
                        Request request = null;
                        Exception exception = null;
                        try {
                            // The frame must be JSON with an "id" field and a "value" field
                            // holding the response.
                            String content = (String) msg.obj;
                            JSONObject json = new JSONObject(content);
                            String id = json.getString("id");
                            if (pendingRequests.containsKey(id)) {
                                request = pendingRequests.remove(id);
                                try {
                                    if (Log.DEBUG) {
                                        Log.debugLogger.log("WebSocketReqExecutor", "RESPONSE, id:" + id + ", response: " + content);
                                    }
                                    mainHandler.post(new ResponseDelivery(request, json.getString("value")));
                                    // Leaves the switch, skipping the error delivery below.
                                    break;
                                } catch (Exception e) {
                                    exception = e;
                                }
                            }
                        } catch (Exception e) {
                            exception = e;
                        }
                        // The request is set only when the id matched but "value" could not be
                        // read; frames that fail to parse or carry an unknown or already timed-out
                        // id are dropped with no callback.
                        if (request != null) {
                            mainHandler.post(new ErrorDelivery(request, exception));
                        }
                    }
                    break;
                }
                case 3: {
                    synchronized (lock) {
                        String id = (String) msg.obj;
                        Request request = pendingRequests.remove(id);
                        if (request != null) {
                            try {
                                if (Log.DEBUG) {
                                    Log.debugLogger.log("WebSocketReqExecutor", "TIMEOUT, id: " + id);
                                }
                                mainHandler.post(new ErrorDelivery(request, new RequestException("Time out!")));
                            } catch (Exception e) {
                                Log.errorLogger.error("WebSocketReqExecutor", "deliverErrorResponse", e);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Closes any previous client, opens a new one with the device credentials as handshake headers
     * and a 5000 ms timeout, then waits on the lock. wait releases the monitor even though
     * handleMessage already holds it, letting onOpen or onError take it and call notifyAll.
     * Failures are rethrown to the worker.
     */
    private void connect(RouterDevice device) throws Exception {
        synchronized (lock) {
            if (client != null) {
                try {
                    if (Log.DEBUG) {
                        Log.debugLogger.log("WebSocketReqExecutor", "connect, close old.");
                    }
                    client.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                Map<String, String> header = new HashMap<String, String>();
                header.put("devcie_id", device.getDeviceId());
                header.put("user", device.getUser());
                header.put("password", device.getPassword());
                
                client = new WebSocketClient(URI.create("ws://" + device.getIp() + ":1888/echo"), new Draft_17(), header, 5000, this);
                client.connect();
                if (Log.DEBUG) {
                    Log.debugLogger.log("WebSocketReqExecutor", "connect, id=" + device.getDeviceId() + ", ip=" + device.getIp());
                }
                // Released by onOpen or onError once the handshake has finished.
                lock.wait();
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * Does nothing when the client is null, for example after onError cleared it.
     */
    private void send(String request) {
        synchronized (lock) {
            if (client != null) {
                client.send(request);
            }
        }
    }

    private boolean isConnected() {
        synchronized (lock) {
            return ConnectionState.CONNECTED == state;
        }
    }

    private void dispatch() {
        workerHandler.sendEmptyMessage(1);
    }

    /**
     * Each executor owns its own background thread, named from the tag.
     */
    public WebSocketRequestExecutor(String tag) {
        workerThread = new HandlerThread(tag + " - WebSocketReqExecutor", Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();
        workerHandler = new WorkerHandler(workerThread.getLooper());
    }

    protected void disconnect() {
        synchronized (lock) {
            if (client != null) {
                try {
                    client.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    client = null;
                }
            }
        }
    }

    /**
     * Queues the request and wakes the worker; the request is sent later on the worker thread.
     */
    public void enqueue(Request request) {
        synchronized (lock) {
            sendQueue.add(request);
            workerHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onOpen(ServerHandshake hs) {
        if (Log.DEBUG) {
            Log.debugLogger.log("WebSocketReqExecutor", "onConnect, code=" + hs.getHttpStatus());
        }
        synchronized (lock) {
            // Each of the three listed status codes sets a failure state and closes the client;
            // any other status counts as connected.
            switch (hs.getHttpStatus()) {
                case 10001:
                    state = ConnectionState.OFFLINE;
                    disconnect();
                    break;
                case 10002:
                    state = ConnectionState.USER_ERROR;
                    disconnect();
                    break;
                case 10003:
                    disconnect();
                    state = ConnectionState.PASSWORD_ERROR;
                    break;
                default:
                    state = ConnectionState.CONNECTED;
                    break;
            }
            // Wakes the worker blocked in connect.
            lock.notifyAll();    
        }
    }

    @Override
    public void onMessage(String message) {
        // Hands the raw frame to the worker so that parsing and matching run on the same thread as
        // sending and timeouts.
        workerHandler.sendMessage(workerHandler.obtainMessage(2, message));
    }

    @Override
    public void onError(Throwable cause) {
        if (Log.DEBUG) {
            Log.debugLogger.log("WebSocketReqExecutor", "connectionLost", cause);
        }
        // Marks the connection offline, drops the client and wakes a pending connect. Requests
        // already sent stay in pendingRequests until their timeouts fire.
        synchronized (lock) {
            if (ConnectionState.OFFLINE != state) {
                state = ConnectionState.OFFLINE;
            }
            client = null;
            lock.notifyAll();    
        }
        workerHandler.sendEmptyMessage(4);
    }

    private enum ConnectionState {
        CONNECTED, OFFLINE, USER_ERROR, PASSWORD_ERROR, RELEASED,
    };
}
