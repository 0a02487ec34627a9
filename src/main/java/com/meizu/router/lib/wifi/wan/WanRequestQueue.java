/*
 * Tracks requests sent through an MqttRequestExecutor and matches their JSON replies back by
 * request id, with a timeout per request. enqueue records the request, submits it and schedules a
 * timeout message; cancel passes a reply string to the background handler thread. Whichever of
 * reply or timeout comes first removes the request from pendingRequests, so each request gets at
 * most one callback, posted to the main thread.
 */
package com.meizu.router.lib.wifi.wan;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.meizu.router.lib.request.BaseRequest;
import com.meizu.router.lib.request.MqttRequestExecutor;
import com.meizu.router.lib.request.RequestException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WanRequestQueue {

    private final Object lock = new Object();

    /**
     * Keyed by request id; touched by enqueue callers and the handler thread, so every access
     * holds lock.
     */
    private Map<String, BaseRequest> pendingRequests = new HashMap<>();

    private Handler mainHandler;
    private Handler queueHandler;
    private MqttRequestExecutor observer;


    public WanRequestQueue(MqttRequestExecutor observer) {
        this.observer = observer;

        mainHandler = new Handler(Looper.getMainLooper());

        HandlerThread queueThread = new HandlerThread("RouterWanRequestQueue", Process.THREAD_PRIORITY_BACKGROUND);
        queueThread.start();
        queueHandler = new ResponseHandler(queueThread.getLooper());
    }

    public void enqueue(BaseRequest request) {
        if (request == null) {
            return;
        }

        synchronized (lock) {
            // Recorded before submit so a reply arriving at once can still be matched.
            pendingRequests.put(request.getRequestId(), request);
        }

        observer.submit(request);

        // The delay is the request's timeout in milliseconds; the message carries only the id, so
        // an already answered request is found missing and ignored.
        queueHandler.sendMessageDelayed(queueHandler.obtainMessage(MSG_REQUEST_TIME_OUT, request.getRequestId()), request.getTimeout());
    }

    public void cancel(String response) {
        // Takes a raw JSON reply, not a request, and matches it by its id field on the handler
        // thread.
        queueHandler.sendMessage(queueHandler.obtainMessage(MSG_RESPONSE_CANCEL, response));
    }

    private static final int MSG_RESPONSE_CANCEL = 1;
    private static final int MSG_REQUEST_TIME_OUT = 2;

    private class ResponseHandler extends Handler {

        public ResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //response结果处理
                case MSG_RESPONSE_CANCEL: {
                    synchronized (lock) {
                        BaseRequest request = null;
                        Exception error = null;
                        try {
                            String ret = (String) msg.obj;
                            // A reply needs id and value fields; an unknown id or unparsable text
                            // is dropped. If value is missing after the request was removed, the
                            // request fails with that JSONException instead.
                            JSONObject obj = new JSONObject(ret);

                            String id = obj.getString("id");
                            if (pendingRequests.containsKey(id)) {
                                request = pendingRequests.remove(id);
                                mainHandler.post(new SuccessDelivery(request, obj.getString("value")));
                                break;
                            }
                        } catch (Exception e) {
                            error = e;
                        }
                        if (request != null) {
                            mainHandler.post(new ErrorDelivery(request, error));
                        }
                        break;
                    }
                }
                //超时处理
                case MSG_REQUEST_TIME_OUT: {
                    synchronized (lock) {
                        String id = (String) msg.obj;
                        // Runs when the delay set in enqueue elapses; remove returns null when a
                        // reply came first, so nothing is delivered twice.
                        BaseRequest request = pendingRequests.remove(id);
                        if (request != null) {
                            mainHandler.post(new ErrorDelivery(request, new RequestException("Time out!")));
                        }
                        break;
                    }
                }
            }
        }
    }

    //消息错误处理
    private class ErrorDelivery implements Runnable {
        private final BaseRequest request;
        private final Throwable error;

        public ErrorDelivery(BaseRequest request, Throwable error) {
            this.request = request;
            this.error = error;
        }

        @Override
        public void run() {
            // Runs on the main thread after the request left pendingRequests, so no later reply or
            // timeout reaches it.
            request.fail(this.error);
        }
    }

    //消息处理成功
    private class SuccessDelivery implements Runnable {

        private final BaseRequest request;
        private final String response;

        public SuccessDelivery(BaseRequest request, String response) {
            this.request = request;
            this.response = response;
        }

        @Override
        public void run() {
            request.succeed(response);
        }
    }
}
