package com.meizu.router.device;

import android.content.Intent;

import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.base.BaseFragmentActivity;
import com.meizu.router.lib.device.HomeDevice;

/**
 * Hosts the connected device list of the router passed in the "router" extra, or, with a "mac"
 * extra (a row of that list), the page of that one device.
 */
public class ConnectedDeviceActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        HomeDevice.DeviceSnapshot router = intent.getParcelableExtra("router");
        if (intent.hasExtra("mac")) {
            return ConnectedDeviceFragment.newInstance(router, intent.getStringExtra("mac"), intent.getStringExtra("name"));
        }
        return ConnectedDeviceListFragment.newInstance(router);
    }
}
