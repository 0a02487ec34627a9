/*
 * Hosts a HomeAddDeviceFragment built from the device snapshot in the launching intent's "device"
 * extra.
 */
package com.meizu.router.home;

import android.content.Intent;

import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.base.BaseFragmentActivity;
import com.meizu.router.lib.device.HomeDevice;

public class HomeAddDeviceActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return HomeAddDeviceFragment.newInstance((HomeDevice.DeviceSnapshot) intent.getParcelableExtra("device"));
    }

}
