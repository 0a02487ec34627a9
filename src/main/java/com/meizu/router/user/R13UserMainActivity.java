/*
 * Hosts UserMainFragment built from the "device" parcelable extra, or from null when the extra is
 * absent.
 */
package com.meizu.router.user;

import android.content.Intent;

import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.base.BaseFragmentActivity;
import com.meizu.router.lib.device.HomeDevice.DeviceSnapshot;

public class R13UserMainActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        DeviceSnapshot device = intent.getParcelableExtra("device");
        // The cast on null picks the DeviceSnapshot overload of newInstance.
        return device ==null?UserMainFragment.newInstance((DeviceSnapshot)null):UserMainFragment.newInstance(device);
    }

}
