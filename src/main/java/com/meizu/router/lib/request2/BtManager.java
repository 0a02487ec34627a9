/*
 * Sends raw command bytes to router devices over a single TCP socket and relays the frames each
 * device sends back. enqueue adds a BtCommandTask to a FIFO list. The request thread takes one
 * task per REQUEST message, connects or reconnects to the task's device, writes the bytes, and
 * reports the outcome through the task on a separate response thread. Each connection starts a
 * reader on an RxJava io thread. The reader splits incoming bytes into frames and hands each one
 * to the request thread as a RESPONSE message, which posts it on the EventBus tagged with the
 * connected device's id. The socket, stream, device and queue are shared between these threads
 * under lock.
 */
package com.meizu.router.lib.request2;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.net.HexUtil;
import com.meizu.router.lib.net.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedList;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BtManager {
    private Socket socket;
    /**
     * The device the current socket was opened for. It is null after a failed connect or a
     * disconnect, and RESPONSE frames are dropped while it is null.
     */
    private RouterDevice server;

    /**
     * Runs task callbacks, so listener code never runs on the sending thread.
     */
    private Handler responseHandler;
    /**
     * Handles sending, connecting and forwarding of received frames on one thread, in message
     * order.
     */
    private ExecutorHandler requestHandler;
    /**
     * Guards socket, server, outputStream and pending across the request thread, the reader thread
     * and callers of enqueue.
     */
    private final Object lock = new Object();
    private LinkedList<BtCommandTask> pending = new LinkedList<BtCommandTask>();
    /**
     * Fetched from the socket on the first write and reused after that.
     */
    private OutputStream outputStream;

    private static volatile BtManager instance;
    /**
     * Double-checked locking. The volatile field makes the fully built instance visible to other
     * threads.
     */
    public static BtManager getInstance(){
        if(instance == null) {
            synchronized (BtManager.class) {
                if(instance == null) {
                    instance = new BtManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts both background looper threads. Neither is quit in this class, so they live as long
     * as the singleton.
     */
    private  BtManager(){
        HandlerThread htResponse = new HandlerThread("SocketReqExecutor, response", Process.THREAD_PRIORITY_BACKGROUND);
        htResponse.start();
        responseHandler = new Handler(htResponse.getLooper());

        HandlerThread htRequest = new HandlerThread("SocketReqExecutor", Process.THREAD_PRIORITY_BACKGROUND);
        htRequest.start();
        requestHandler = new ExecutorHandler(htRequest.getLooper());
    }

    private class ExecutorHandler extends Handler {
        public ExecutorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST:
                    // Collapses any queued REQUEST messages into this one. Each pass handles a
                    // single task and then schedules another, so the queue drains one task per
                    // message and RESPONSE messages can be handled in between.
                    requestHandler.removeMessages(REQUEST);
                    synchronized (lock) {
                        // With an empty list nothing is done and nothing is rescheduled, so
                        // processing stops until the next enqueue.
                        if (pending.size() > 0) {
                            BtCommandTask request = pending.removeFirst();

                            // The connection is made lazily. A live socket is reused only while
                            // it belongs to this task's target; another target reconnects.
                            if (!isConnected() || !TextUtils.equals(server.getDeviceId(), request.getTarget().getDeviceId())) {
                                try {
                                    connect(request.getTarget());
                                    // connect can return without throwing yet leave no usable
                                    // socket, for example when the reader could not get the input
                                    // stream and disconnected. The task then fails with a bare
                                    // RequestException.
                                    if (!isConnected()) {
                                        responseHandler.post(new ErrorNotifier(request, new RequestException()));
                                        // Failures still reschedule, so the remaining tasks are
                                        // tried. The break leaves the switch.
                                        scheduleProcess();
                                        break;
                                    }
                                } catch (Exception ex) {
                                    responseHandler.post(new ErrorNotifier(request, ex));
                                    scheduleProcess();
                                    break;
                                }
                            }

                            try {
                                write(request.getData());
                                // Success is reported as soon as the bytes are written, with a
                                // fixed JSON body. The device's actual reply arrives separately as
                                // RESPONSE frames on the EventBus.
                                responseHandler.post(new SuccessNotifier(request, "{\"result\":{\"result\":\"true\"},\"code\":200}"));
                            } catch (Exception e) {
                                // write throws RequestException when not connected, and on an
                                // IOException it has already disconnected, so the next task
                                // reconnects.
                                responseHandler.post(new ErrorNotifier(request, e));
                            }

                            scheduleProcess();
                        }
                    }
                    break;
                case RESPONSE:
                    synchronized (lock) {
                        try {
                            Bundle data = msg.getData();
                            // An empty message or an empty frame is ignored.
                            if (data == null)
                                break;

                            byte[] frame = data.getByteArray("data");
                            if (frame == null || frame.length <= 0)
                                break;

                            synchronized (lock) {
                                // The frame is tagged with whichever device is connected at the
                                // moment it is handled.
                                if (server != null) {
                                    BtCommandTask.post(server.getDeviceId(), frame);
                                }
                                break;
                            }
                        } catch (Exception ex) {
                            if (Log.enabled)
                                Log.logger.debug(TAG, "handleMessage, RESPONSE", ex);
                        }
                        break;
                    }
                default:
                    break;
            }
        }
    }

    private static final int REQUEST = 1;
    private static final int RESPONSE = 2;
    private static final String TAG = "SocketReqExecutor";

    /**
     * Runs request.succeed on the response thread, outside the manager's lock. ResponseCallbacks
     * ignores any second outcome.
     */
    private class SuccessNotifier implements Runnable {
        private final ResponseCallbacks request;
        private final String response;

        public SuccessNotifier(ResponseCallbacks request, String response) {
            this.request = request;
            this.response = response;
        }

        @Override public void run() {
            request.succeed(response);
        }
    }

    /**
     * Failure counterpart of SuccessNotifier, posted to the same response thread.
     */
    private class ErrorNotifier implements Runnable {
        private final ResponseCallbacks request;
        private final Throwable error;

        public ErrorNotifier(ResponseCallbacks request, Throwable error) {
            this.request = request;
            this.error = error;
        }

        @Override public void run() {
            request.fail(error);
        }
    }

    /**
     * Closes any previous socket and opens a new one to the given device, recording the device
     * only once the TCP connect succeeds. The reader for the new socket starts inside the lock,
     * which is reentrant.
     */
    private void connect(RouterDevice server) throws IOException {
        synchronized (lock) {
            try {
                if (socket != null) {
                    if (Log.enabled)
                        Log.logger.debug(TAG, "connect, close old.");
                    // A failure while closing is only printed, and the new connection is attempted
                    // anyway.
                    socket.close();
                    socket = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                socket = new Socket();

                InetAddress address = InetAddress.getByName(server.getIp());
                // Resolves the device IP and connects to port 12233, giving up after 10,000 ms.
                socket.connect(new InetSocketAddress(address, 12233), 10000);

                this.server = server;
                // Runs after server is set, and can itself disconnect if the input stream cannot
                // be obtained.
                startReceiving();
            } catch (Exception ex) {
                // A failure leaves no connection recorded. The exception propagates to the REQUEST
                // handler, which fails the task.
                socket = null;
                this.server = null;
                outputStream = null;
                throw ex;
            }
        }
    }

    /**
     * Closes the cached output stream and then the socket, logging close errors. The finally block
     * clears socket, stream and device even if closing throws. Does nothing when there is no
     * socket.
     */
    protected void disconnect() {
        synchronized (lock) {
            if (socket != null) {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ex) {
                        if (Log.enabled)
                            Log.logger.debug(TAG, "disconnect", ex);
                    }
                }
                try {
                    socket.close();
                } catch (Exception e) {
                    if (Log.enabled)
                        Log.logger.debug(TAG, "disconnect", e);
                } finally {
                    socket = null;
                    outputStream = null;
                    server = null;
                }
            }
        }
    }

    /**
     * The lock is held for the whole write, so writes never interleave and cannot race a
     * reconnect.
     */
    private void write(final byte[] data) throws RequestException, IOException {
        synchronized (lock) {
            if (!isConnected())
                throw new RequestException("socket is disconnected");

            try {
                if (outputStream == null) {
                    outputStream = socket.getOutputStream();
                }
                outputStream.write(data);
            } catch (IOException e) {
                // Any IO error drops the connection before rethrowing, so the next task
                // reconnects.
                disconnect();
                throw e;
            }
        }
    }

    /**
     * Returns the total length of the frame starting at offset: a 4-byte header, the payload, and
     * one more byte. For example, c0 01 0A 00 gives payload 10 and length 10 + 4 + 1 = 15.
     */
    private static int parseFrameLength(byte[] data, int offset, int size) {
        // 帧头 1 byte
        // 数据类型 1 byte
        // 数据长度 2 bytes
        int min = 4;
        // With fewer than four bytes the header cannot be read. Since size < 4 < 15, the caller
        // emits nothing and reads more.
        if (size < min)
            return 15;

        byte head = (byte) (data[offset] & 0xff);
        // 帧头为 0xc0，数据包
        int payloadLength = 0;
        // A first byte other than HEAD is treated as a fixed 15-byte chunk.
        if (HEAD == head) {
            // The length is little-endian: byte 2 is the low byte and byte 3 is the high byte.
            payloadLength = (((data[offset + 2] & 0xff) | ((data[offset + 3] & 0xff) << 8)));
        } else {
            return 15;
        }

        return payloadLength + min + 1;
    }

    /**
     * Grabs the current socket's input stream under the lock and reads it on an RxJava io thread
     * until EOF or an error.
     */
    private void startReceiving() {
        final InputStream is;
        final Socket current;
        synchronized (lock) {
            // Captured so the reader only disconnects if its own socket is still the current one.
            current = socket;
            if (isConnected()) {
                try {
                    is = socket.getInputStream();
                } catch (IOException e) {
                    if (Log.enabled)
                        Log.logger.debug(TAG, "receive", e);
                    disconnect();
                    return;
                }
            } else {
                is = null;
            }
        }

        // If there was no live socket, is is null, and the reader loop and the finally block do
        // nothing.
        Observable.just(true)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        try {
                            // Starts at 15 bytes and grows to hold the leftover bytes plus the
                            // next read.
                            byte[] buffer = new byte[15];
                            int toRead = 0;
                            int left = 0;

                            while (is != null) {
                                // left holds unconsumed bytes kept at the start of the buffer.
                                if (left < 0)
                                    left = 0;
                                if (toRead <= 0)
                                    toRead = 15;

                                if (buffer.length < left + toRead) {
                                    buffer = Arrays.copyOf(buffer, left + toRead);
                                }

                                // A read can return fewer bytes than requested, and -1 means the
                                // peer closed the stream.
                                int count = is.read(buffer, left, toRead);
                                if (count < 0)
                                    throw new EOFException("socket closed by peer");
                                int received = left + count;
                                // Example: 15 bytes arrive starting c0 xx 14 00, so the frame
                                // length is 20 + 5 = 25. No frame is complete, so left = 15 and
                                // toRead = 10. The buffer grows to 25 and the next read fills
                                // bytes 15 to 24.
                                int frameLength = parseFrameLength(buffer, 0, received);
                                int offset = 0;
                                // Emits every complete frame in the buffer. Each following frame
                                // is measured from its own offset.
                                while (offset + frameLength <= received) {
                                    byte[] frame = Arrays.copyOfRange(buffer, offset, offset + frameLength);
                                    if (Log.enabled) {
                                        Log.appLog.debug(TAG, "postResponse: " + HexUtil.toHexString(frame));
                                    }
                                    Bundle data = new Bundle();
                                    data.putByteArray("data", frame);

                                    // Frames are handed to the request thread, which forwards them
                                    // in arrival order.
                                    Message msg = Message.obtain(requestHandler, RESPONSE);
                                    msg.setData(data);
                                    requestHandler.sendMessage(msg);

                                    offset += frameLength;
                                    frameLength = parseFrameLength(buffer, offset, received - offset);
                                }

                                // Moves the partial frame to the front of the buffer. When
                                // everything was consumed, left becomes 0 and nothing is copied.
                                if (offset > 0 && offset < received)
                                    System.arraycopy(buffer, offset, buffer, 0, received - offset);
                                left = received - offset;
                                // bytes still missing for the pending frame
                                toRead = frameLength - left;
                            }
                        } catch (IOException e) {
                            if (Log.enabled)
                                Log.logger.debug(TAG, "receive", e);
                            // EOF or a read error drops the connection if it is still the
                            // current one. The next task then reconnects.
                            synchronized (lock) {
                                if (socket == current)
                                    disconnect();
                            }
                        } finally {
                            // Closing a socket's input stream also closes that socket.
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    if (Log.enabled)
                                        Log.logger.debug(TAG, "receive", e);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Socket.isConnected stays true after close, so isClosed is checked as well.
     */
    private boolean isConnected() {
        synchronized (lock) {
            return socket != null && socket.isConnected() && !socket.isClosed();
        }
    }

    /**
     * Triggers the next REQUEST pass on the request thread.
     */
    private void scheduleProcess() {
        requestHandler.sendEmptyMessage(REQUEST);
    }

    /**
     * Appends to the back of the queue, so tasks are sent first-in, first-out. May be called from
     * any thread.
     */
    public void enqueue(BtCommandTask request) {
        synchronized (lock) {
            pending.add(request);
            requestHandler.sendEmptyMessage(REQUEST);
        }
    }
    /**
     * First byte of a length-prefixed frame.
     */
    private static final byte HEAD = (byte) 0xc0;
}
