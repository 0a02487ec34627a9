/*
 * Finds routers on the local network by sending UDP "sysinfo" datagrams to broadcast addresses and
 * turning the replies into RouterDevice events. A WifiRequest passed to onEventAsync posts
 * MSG_START_SCAN to a background HandlerThread. That handler opens a non-blocking DatagramChannel
 * and starts a polling loop on an Rx io thread, and the loop first posts MSG_START_DISCOVERY,
 * which sends the packets and schedules MSG_STOP_SCAN after five seconds. Each reply is parsed and
 * handed back to the handler as MSG_OUTPUT_INFO, which posts a DeviceRequest. The scanning flag,
 * channel and receive buffer are shared between the handler thread and the polling thread.
 */
package com.meizu.router.lib.wifi;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.meizu.router.lib.base.BaseManager;
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.NetworkUtils;
import com.meizu.router.lib.wifi.request.DeviceRequest;
import com.meizu.router.lib.wifi.request.WifiRequest;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.List;

import org.json.JSONException;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 通过UDP广播扫描局域网内的路由器
 */
public class BroadcastScanManager extends BaseManager {

    /**
     * Must stay volatile for the double-checked locking in getInstance, so no thread sees a
     * reference to a partly constructed manager.
     */
    private static volatile BroadcastScanManager instance = null;

    /**
     * Message codes read by ScanHandler.handleMessage; every message is processed in turn on the
     * one handler thread.
     */
    private static final int MSG_START_SCAN = 1;
    private static final int MSG_START_DISCOVERY = 2;
    private static final int MSG_STOP_SCAN = 3;
    private static final int MSG_STOP_DISCOVERY = 4;
    private static final int MSG_OUTPUT_INFO = 5;
    /**
     * Milliseconds from sending the discovery packets until MSG_STOP_SCAN ends the scan.
     */
    private static final long SCAN_TIMEOUT = 5000;
    /**
     * Milliseconds slept between polls; over a 5000 ms scan that gives about 33 polls (5000 /
     * 150), and each poll reads at most one datagram.
     */
    private static final long SCAN_INTERVAL = 150;

    /**
     * Serializes the message handling; the polling loop reads the channel without taking it.
     */
    private final Object lock = new Object();

    private Handler handler;

    private DatagramChannel channel;
    private ByteBuffer receiveBuffer;

    /**
     * Volatile because the handler thread clears it while the io thread reads it as its loop
     * condition.
     */
    private volatile boolean scanning;

    public static BroadcastScanManager getInstance() {
        if (instance == null) {
            synchronized (BroadcastScanManager.class) {
                if (instance == null) {
                    instance = new BroadcastScanManager();
                }
            }
        }
        return instance;
    }

    private BroadcastScanManager() {
        initialize();
        // Background-priority thread that owns every handler message, so opening, sending and
        // closing all happen on one thread.
        HandlerThread handlerThread = new HandlerThread("Broadcast scanner thread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new ScanHandler(handlerThread.getLooper());
    }

    /**
     * Every request only posts a start message; a request that arrives during a scan is dropped by
     * the scanning check in the handler, not here.
     */
    public void onEventAsync(WifiRequest request) {
        if (Log.enabled) {
            Log.logger.debug("BroadcastScanManager", "onEvent: " + request);
        }
        requestScan();
    }

    private void requestScan() {
        handler.sendEmptyMessage(MSG_START_SCAN);
    }

    /**
     * 启动广播
     */
    private void sendDiscoveryPackets() {
        // Stays null if listing the broadcast addresses throws, which sends control to the
        // fallback below.
        List<String> ips = null;
        try {
            ips = NetworkUtils.getBroadcastAddresses();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        if (ips != null && ips.size() > 0) {
            for (String ip : ips) {
                // Sends the same probe to port 51232 on each address found.
                sendBroadcast("sysinfo", ip, 51232);
            }
        } else {
            String deviceIp = NetworkUtils.getIpAddress(context);
            if (DensityUtil.isNotEmpty(deviceIp)) {
                String ip = deviceIp.substring(0, deviceIp.lastIndexOf(".") + 1) + "255";
                sendBroadcast("sysinfo", ip, 51232);
            }
        }
    }

    /**
     * Parse failures are logged and the reply is dropped; only a JSONException is caught here.
     */
    private void dispatchRouterInfo(String message) {
        try {
            RouterDevice device = RouterClient.parseRouterInfo(message);
            // Runs on the polling thread, so the device goes back through the handler and is
            // posted under the lock.
            handler.sendMessage(handler.obtainMessage(MSG_OUTPUT_INFO, device));
        } catch (JSONException e) {
            Log.AppLog.error("BroadcastScanManager", "getRouterInfo: " + e);
        }
    }

    /**
     * 发送广播
     */
    private void sendBroadcast(String data, String ip, int port) {
        // With no open channel (for example after openChannel failed) the probe is skipped without
        // any error.
        if (channel != null && channel.isOpen()) {
            if (Log.enabled) {
                Log.logger.debug("BroadcastScanManager", "sendBroadCast, ip=" + ip);
            }

            try {
                InetSocketAddress broadcastAddress = new InetSocketAddress(ip, port);
                // Each probe goes out twice, so losing a single UDP datagram does not lose that
                // address.
                for (int i = 0; i < 2; i++) {
                    channel.send(ByteBuffer.wrap(data.getBytes()), broadcastAddress);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when a channel already exists; on failure the field is left null, so sending
     * and reading both stay idle.
     */
    private void openChannel() {
        if (channel == null) {
            try {
                if (Log.enabled) {
                    Log.logger.debug("BroadcastScanManager", "openChannel");
                }
                channel = DatagramChannel.open();
                // Binding to null picks an ephemeral local port and the wildcard address, and
                // replies come back to that port.
                channel.socket().bind(null);
                // Non-blocking, so receive returns at once when nothing is queued and the loop can
                // keep checking the scanning flag.
                channel.configureBlocking(false);
            } catch (IOException e) {
                e.printStackTrace();
                channel = null;
            }
        }
    }

    private void readResponse() {
        // A local copy, because closeChannel on the handler thread can null the field while this
        // runs; a channel closed mid-receive throws an IOException, which is caught below.
        DatagramChannel ch = channel;
        if (ch == null || !ch.isOpen()) {
            return;
        }
        ByteBuffer buffer = receiveBuffer;
        if (buffer == null) {
            // A datagram longer than 1536 bytes loses its excess bytes, which DatagramChannel
            // discards silently.
            buffer = ByteBuffer.allocate(1536);
            receiveBuffer = buffer;
        }
        // Resets the position so that after receive it equals the datagram's length.
        buffer.clear();
        try {
            ch.receive(buffer);
            // Position stays 0 when nothing was received, so empty polls and zero-length datagrams
            // are skipped.
            if (buffer.position() > 0) {
                String message = new String(buffer.array(), 0, buffer.position(), "UTF-8");
                if (Log.enabled) {
                    Log.logger.debug("BroadcastScanManager", "receive broadcast result: " + message);
                }
                dispatchRouterInfo(message);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeChannel() {
        if (Log.enabled) {
            Log.logger.debug("BroadcastScanManager", "closeChannel");
        }
        if (channel != null) {
            if (channel.isOpen()) {
                try {
                    channel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Cleared with the channel so the next scan opens a fresh channel and allocates a new
            // buffer.
            receiveBuffer = null;
            channel = null;
        }
    }

    private class ScanHandler extends Handler {

        public ScanHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Start, stop and output handling never overlap, because each message body runs under
            // the same lock.
            synchronized (lock) {
                switch (msg.what) {
                    // 开始扫描
                    case MSG_START_SCAN:
                        // A start that arrives while a scan is running is ignored.
                        if (!scanning) {
                            scanning = true;
                            // 打开发送器通道
                            openChannel();
                            // The loop runs on an Rx io thread so the handler thread stays free to
                            // process MSG_START_DISCOVERY and the delayed MSG_STOP_SCAN.
                            Observable.just(true).observeOn(Schedulers.io()).subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    // Posted from the io thread, so the probes are sent on the
                                    // handler thread after the channel is open.
                                    ScanHandler.this.sendEmptyMessage(MSG_START_DISCOVERY);
                                    // 进入接收循环
                                    while (scanning) {
                                        // Exits only when MSG_STOP_SCAN clears the flag.
                                        readResponse();
                                        try {
                                            Thread.sleep(SCAN_INTERVAL);
                                        } catch (InterruptedException e) {
                                            // An interrupt is printed and polling continues.
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                        break;
                    // 发起请求
                    case MSG_START_DISCOVERY:
                        // Asks RouterClient for its gateway-based scan alongside the broadcast
                        // probes.
                        RouterClient.getInstance().scanRouterByGateway();
                        sendDiscoveryPackets();
                        // Starts the five-second timer after the probes have gone out.
                        ScanHandler.this.sendEmptyMessageDelayed(MSG_STOP_SCAN, SCAN_TIMEOUT);
                        break;

                    // 停止扫描
                    case MSG_STOP_SCAN:
                        // The loop notices the flag within one sleep interval; the channel closes
                        // right away, so a read still in progress ends with a caught IOException.
                        scanning = false;
                        // 关闭发送器通道
                        closeChannel();
                        break;

                    // Closes the channel but leaves scanning set, so the loop keeps polling and
                    // readResponse returns early until a stop-scan message.
                    case MSG_STOP_DISCOVERY:
                        closeChannel();
                        break;

                    // 上报路由器
                    case MSG_OUTPUT_INFO:
                        // The object was put there by dispatchRouterInfo.
                        RouterDevice device = (RouterDevice) msg.obj;
                        EventBus.post(new DeviceRequest(device));
                        break;
                }
            }
        }
    }
}
