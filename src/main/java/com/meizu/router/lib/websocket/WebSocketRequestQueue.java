/*
 * Routes requests to one WebSocketRequestExecutor per device id on a background dispatch thread.
 * Each dispatch message takes the oldest request from the queue, finds or creates the executor for
 * its device, hands the request over and signals again. The cycle stops once poll finds the queue
 * empty.
 */
package com.meizu.router.lib.websocket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.meizu.router.lib.net.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class WebSocketRequestQueue {
    private final LinkedList<Request> queue = new LinkedList<Request>();
    /**
     * Keyed by device id; an executor and its thread are created on the first request for that
     * device and kept afterwards.
     */
    private Map<String, WebSocketRequestExecutor> executors = new HashMap<String, WebSocketRequestExecutor>();
    private DispatchHandler handler;

    protected void dispatch() {
        handler.sendEmptyMessage(1);
    }

    protected Request poll() {
        Request request = null;
        synchronized (queue) {
            if (queue.size() > 0) {
                request = queue.removeFirst();
            }
        }
        return request;
    }

    private class DispatchHandler extends Handler {
        public DispatchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Moves one request per message, then re-dispatches, so a queue of three requests
                // takes four messages, the last finding nothing.
                case 1: {
                    // poll locks the same queue again, which is allowed because Java monitors are
                    // reentrant.
                    synchronized (queue) {
                        Request request = poll();
                        if (request == null) {
                            break;
                        }
                        WebSocketRequestExecutor executor = executors.get(request.getDeviceId());
                        if (executor == null) {
                            executor = new WebSocketRequestExecutor(request.getDeviceId());
                            if (Log.DEBUG) {
                                Log.debugLogger.log("WebSocketRequestQueue", "add request executor, tag=" + request.getDeviceId());
                            }
                            executors.put(request.getDeviceId(), executor);
                        }
                        executor.enqueue(request);
                        dispatch();
                    }
                    break;
                }
            }
        }
    }

    public WebSocketRequestQueue() {
        HandlerThread thread = new HandlerThread("WebSocketRequestQueue", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new DispatchHandler(thread.getLooper());
    }
}
