/*
 * Hosts the add-remote flow, with HomeRemoteAddBrandFragment as its first screen. onCreate copies
 * the "type" extra (TV's code when absent) and the id from the "device" snapshot into the
 * DeviceManager singleton, which the fragments read. Back presses are turned into an
 * EmptyRouterEvent instead of the default handling.
 */
package com.meizu.router.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.meizu.meijia.irc.DeviceType;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.base.BaseFragmentActivity;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.event.EmptyRouterEvent;
import com.meizu.router.lib.net.EventBus;

public class HomeRemoteAddDeviceActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyIntentExtras(getIntent());
    }

    @Override
    protected BaseFragment createFragment( Intent intent) {
        return new HomeRemoteAddBrandFragment();
    }

    private void applyIntentExtras( Intent intent) {
        int type = intent.getIntExtra("type", DeviceType.TV.code);
        HomeDevice.DeviceSnapshot deviceSnapshot = (HomeDevice.DeviceSnapshot) intent.getParcelableExtra("device");
        DeviceManager.getInstance().setDeviceId(deviceSnapshot.deviceId);
        DeviceManager.getInstance().setDeviceType(DeviceType.fromCode(type));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Only the first press of key code 4 (repeat count 0) posts the event, and subscribers
        // decide whether to exit or pop; repeats and other keys fall through to the default
        // handling.
        if ((keyCode == 4) && (event.getRepeatCount() == 0)) {
            EventBus.post(new EmptyRouterEvent());
            handled = true;
        } else
            handled = super.onKeyDown(keyCode, event);
        return handled;
    }
}
