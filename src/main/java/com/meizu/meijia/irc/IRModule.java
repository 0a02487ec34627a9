/*
 * Turns each transport message into an activity launch that opens the home detail screen for the
 * device id carried in the message.
 */
package com.meizu.meijia.irc;

import android.content.Context;
import android.content.Intent;

import com.meizu.router.lib.transport.MessageCallback;

public class IRModule implements MessageCallback{
    private final Context context;

    public IRModule(Context context) {
        this.context = context;
    }

    @Override
    public void onMessage(String deviceId) {

        Intent intent = new Intent();
        intent.setClassName("com.meizu.meijia", "com.meizu.router.home.HomeDetailActivity");
        intent.putExtra("device_id", deviceId);
        intent.putExtra("device_type", 1024);
        // NEW_TASK lets startActivity run from a context that is not an activity. The device type
        // extra is always 1024.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

}
