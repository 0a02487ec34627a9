/*
 * Shows a sensor chart screen: createFragment builds a SceneChartFragment from the intent's "type"
 * (0 when absent) and "device_data" snapshot, and onCreate hides the title bar after the base
 * setup.
 */
package com.meizu.router.home;

import android.content.Intent;
import android.os.Bundle;

import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.base.BaseFragmentActivity;
import com.meizu.router.lib.device.HomeDevice;

public class HomeSensorChartActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        int type = intent.getIntExtra("type", 0);
        HomeDevice.DeviceSnapshot deviceSnapshot = intent.getParcelableExtra("device_data");
        return SceneChartFragment.newInstance(type, deviceSnapshot);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(false);
    }
}
