/*
 * Reacts only to connectivity broadcasts: it logs when logging is on, then posts the current
 * network type and an EmptyCtrlEvent2 on the event bus. Any other action is ignored.
 */
package com.meizu.router.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.meizu.router.lib.event.EmptyCtrlEvent2;
import com.meizu.router.lib.event.NetworkTypeCtrlEvent;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;

public class SystemBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent.getAction())) {
            if (Log.enabled) {
                Log.printer.print("SystemBroadcastReceiver", "网络连接状态发生改变");
            }
            // The type is read from the context when the broadcast is received. EmptyCtrlEvent2 is
            // the same event MainActivity posts after the network password changes.
            EventBus.post(new NetworkTypeCtrlEvent(NetworkTypeCtrlEvent.typeOf(context)));
            EventBus.post(new EmptyCtrlEvent2());
        }
    }
}
