/*
 * A queued BtManager command that pairs the raw bytes with the device they go to. It gets one-shot
 * success and failure reporting from ResponseCallbacks, with no params, so the request name must
 * be non-empty. post publishes a received frame on the EventBus, tagged with a device id.
 */
package com.meizu.router.lib.request2;

import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.message.ByteMessage;
import com.meizu.router.lib.net.EventBus;

public class BtCommandTask extends ResponseCallbacks {
    private RouterDevice target;
    private byte[] data;

    public BtCommandTask(RouterDevice target, String request, byte[] data,
                         ResponseListener callback) {
        super(request, null, callback);
        this.target = target;
        this.data = data;
    }

    public static void post(String address, byte[] value)
    {
        EventBus.post(new ByteMessage(address, value));
    }

    public RouterDevice getTarget() {
        return target;
    }

    public byte[] getData() {
        return data;
    }
}
