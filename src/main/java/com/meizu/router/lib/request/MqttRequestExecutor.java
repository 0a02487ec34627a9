/*
 * Sends queued requests over one MQTT client from a background HandlerThread and reports each
 * outcome on the main thread. submit appends to a FIFO queue and posts a dispatch message. Each
 * dispatch takes one request, connects if needed, subscribes to its reply topic once, publishes
 * its JSON and schedules the next dispatch. Incoming payloads are decoded as UTF-8 and handed to
 * the listener on the worker thread. One lock guards the queue, client, subscribed topics and
 * credentials, and setCredentials must run before the first request, or connect fails with
 * AuthException.
 */
package com.meizu.router.lib.request;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.meizu.router.lib.base.AppContext;
import com.meizu.router.lib.request2.SslHelper;
import com.meizu.router.lib.net.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

public class MqttRequestExecutor implements MqttCallback {
    /**
     * Guards the queue, client, topic list and credentials across the caller, worker and MQTT
     * callback threads.
     */
    private final Object lock;
    private String brokerUrl;
    private String clientId;
    private MqttClient client;
    /**
     * FIFO order: submit appends at the tail and dispatch removes from the head.
     */
    private LinkedList<BaseRequest> pendingRequests;
    /**
     * Topics subscribed on the current connection; cleared on each disconnect so they are
     * subscribed again after reconnecting.
     */
    private List<String> subscribedTopics;
    private RequestHandler workerHandler;
    private MessageListener listener;
    private Handler mainHandler;
    private String userName;
    private String password;

    public MqttRequestExecutor(String brokerUrl, String clientId, MessageListener listener) {
        this.lock = new Object();
        this.pendingRequests = new LinkedList<>();
        this.subscribedTopics = new ArrayList<>(3);
        this.brokerUrl = brokerUrl;
        this.clientId = clientId;
        this.listener = listener;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Dispatch and message delivery both run on this one background thread, one message at a
        // time.
        final HandlerThread workerThread = new HandlerThread("MQTTRequestExecutor", Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();
        workerHandler = new RequestHandler(workerThread.getLooper());
    }

    private void connect() throws AuthException, IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException, MqttException {
        synchronized (lock) {
            // Up to two attempts with a 500 ms pause between them; empty credentials fail at once
            // without a retry, and any failure that is rethrown sets client to null, so the next
            // call builds a new one.
            for (int i = 0; i < 2; i++) {
                try {
                    if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                        throw new AuthException("mUserName or mPassword is empty.");
                    }
                    if (client == null) {
                        // Built once and reused by later attempts; callbacks route back to this
                        // executor, and blocking calls wait at most 10 s.
                        client = new MqttClient(brokerUrl, clientId, null);
                        client.setCallback(this);
                        client.setTimeToWait(10000);
                    }
                    MqttConnectOptions options = new MqttConnectOptions();
                    options.setUserName(userName);
                    options.setPassword(password.toCharArray());
                    // A fresh SSL socket factory is built on each attempt.
                    options.setSocketFactory(SslHelper.createSSLSocketFactory(AppContext.getContext()));
                    client.connect(options);
                    // Queues a dispatch after connecting so pending requests go out.
                    scheduleDispatch();
                    return;
                } catch (Exception e) {
                    if (e instanceof AuthException || i == 1) {
                        client = null;
                        throw e;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e2) {
                        // Ignore
                    }
                }
            }
        }
    }

    private boolean isConnected() {
        synchronized (lock) {
            return client != null && client.isConnected();
        }
    }

    protected void disconnect() throws MqttException {
        synchronized (lock) {
            subscribedTopics.clear();

            // Tries twice with 500 ms between attempts; whether or not disconnect succeeds, client
            // ends up null.
            if (isConnected()) {
                for (int i = 0; i < 2; i++) {
                    try {
                        client.disconnect();
                        break;
                    } catch (MqttException e) {
                        if (i == 1) {
                            client = null;
                            throw e;
                        } else {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e1) {
                                //Ignore
                            }
                        }
                    }
                }
            }
            client = null;
        }
    }

    public void submit(BaseRequest request) {
        if (request != null) {
            synchronized (lock) {
                pendingRequests.add(request);
            }
            scheduleDispatch();
        }
    }

    public void setCredentials(String userName, String password) {
        synchronized (lock) {
            this.userName = userName;
            this.password = password;
            // New credentials drop any live connection so the next dispatch reconnects with them;
            // disconnect errors are only logged.
            if (isConnected()) {
                try {
                    disconnect();
                } catch (MqttException e) {
                    Log.logger.e("MQTTRequestExecutor", "setUserPassword", e);
                }
            }
        }
    }

    protected void scheduleDispatch() {
        // Each dispatch first removes waiting dispatch messages, so several calls made before the
        // worker runs collapse into one pass, which sends one request and then schedules the next.
        workerHandler.sendEmptyMessage(RequestHandler.MSG_DISPATCH);
    }

    @Override
    public void connectionLost(Throwable throwable) {
        Log.logger.e("MQTTRequestExecutor", "connectionLost", throwable);
        synchronized (lock) {
            try {
                // Runs on the MQTT client's callback thread; the client is discarded so the next
                // dispatch connects afresh.
                disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
            subscribedTopics.clear();
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) throws UnsupportedEncodingException {
        // Decoded on the MQTT thread, then handed to the worker so the listener runs under the
        // lock in arrival order.
        String message = new String(mqttMessage.getPayload(), "UTF-8");
        final Message msg = workerHandler.obtainMessage(RequestHandler.MSG_MESSAGE_ARRIVED, message);
        workerHandler.sendMessage(msg);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    public interface MessageListener {
        void onMessage(String message);
    }

    private class RequestHandler extends Handler {
        public static final int MSG_DISPATCH = 1;
        public static final int MSG_MESSAGE_ARRIVED = 2;
        public static final int MSG_CONNECT = 3;

        public RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISPATCH: {
                    // Clears duplicate dispatch messages; each pass handles exactly one request
                    // and then posts itself again.
                    workerHandler.removeMessages(MSG_DISPATCH);
                    BaseRequest request = null;
                    synchronized (lock) {
                        // An empty queue ends the chain of dispatches until submit or connect
                        // posts another.
                        if (pendingRequests.size() < 1) return;
                        request = pendingRequests.removeFirst();
                        boolean succeed = true;
                        if (!isConnected()) {
                            try {
                                connect();
                            } catch (Exception e) {
                                // A failed connect fails only this request, and no next dispatch
                                // is scheduled, so the remaining requests wait for the next
                                // submit.
                                succeed = false;
                                // A broker credential rejection is reported as an AuthException
                                // with no message in place of the original exception.
                                if (e instanceof MqttSecurityException) {
                                    e = new AuthException();
                                }
                                ErrorNotifier notifier = new ErrorNotifier(request, e);
                                mainHandler.post(notifier);
                            }
                        }
                        if (succeed) {
                            try {
                                String json = request.toJsonString();
                                // An empty payload fails this request, but the next dispatch is
                                // still queued.
                                if (TextUtils.isEmpty(json)) {
                                    ErrorNotifier notifier = new ErrorNotifier(request, new RequestException("request content is empty."));
                                    mainHandler.post(notifier);
                                    scheduleDispatch();
                                    return;
                                }
                                // Each reply topic is subscribed once per connection, before
                                // publishing, so the subscription exists before the request goes
                                // out.
                                if (!subscribedTopics.contains(request.getSubscribeTopic())) {
                                    client.subscribe(request.getSubscribeTopic());
                                    subscribedTopics.add(request.getSubscribeTopic());
                                }
                                MqttMessage message = new MqttMessage(json.getBytes());
                                // QoS 0 means at-most-once delivery with no acknowledgment from
                                // the broker.
                                message.setQos(0);
                                client.publish(request.getPublishTopic(), message);
                                // These two types get a fixed success result right after
                                // publishing, without waiting for a reply; other types get no
                                // result here.
                                if (request instanceof BluetoothCommand || request instanceof JsCommand) {
                                    String result = "{\"result\":{\"result\":\"true\"},\"code\":200}";
                                    ResultNotifier notifier = new ResultNotifier(request, result);
                                    mainHandler.post(notifier);
                                }
                            } catch (Exception e) {
                                // Failures in serializing, subscribing or publishing go to this request only.
                                ErrorNotifier notifier = new ErrorNotifier(request, e);
                                mainHandler.post(notifier);
                            }
                            // Queued whether publishing succeeded or failed, so one bad request
                            // does not stall the queue.
                            scheduleDispatch();
                        }
                    }
                    break;
                }

                case MSG_MESSAGE_ARRIVED: {
                    synchronized (lock) {
                        try {
                            // Listener exceptions are swallowed so the worker thread keeps
                            // running.
                            if (listener != null) {
                                listener.onMessage((String) msg.obj);
                            }
                        } catch (Exception e) {
                            // Ignore
                        }
                    }
                    break;
                }

                case MSG_CONNECT: {
                    try {
                        // Errors from connect here are only printed, not reported to any request.
                        connect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Posted to the main handler, so success callbacks run on the main thread.
     */
    private class ResultNotifier implements Runnable {
        private final BaseRequest request;
        private final String result;

        public ResultNotifier(BaseRequest request, String result) {
            this.request = request;
            this.result = result;
        }

        @Override
        public void run() {
            request.succeed(result);
        }
    }

    /**
     * Posted to the main handler like ResultNotifier, but it delivers the failure cause through
     * fail.
     */
    private class ErrorNotifier implements Runnable {
        private final BaseRequest request;
        private final Throwable error;

        public ErrorNotifier(BaseRequest request, Throwable error) {
            this.request = request;
            this.error = error;
        }

        @Override
        public void run() {
            request.fail(error);
        }
    }
}
