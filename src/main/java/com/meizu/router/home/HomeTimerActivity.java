/*
 * Hosts the timer screen for one device: createFragment passes the intent's "device_data" snapshot
 * to HomeTimerFragment, and onCreate hides the title bar and clears the need-refresh preference
 * after the base setup.
 */
package com.meizu.router.home;

import android.content.Intent;
import android.os.Bundle;

import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.base.BaseFragmentActivity;
import com.meizu.router.lib.device.HomeDevice.DeviceSnapshot;
import com.meizu.router.lib.net.Preferences;

public class HomeTimerActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        DeviceSnapshot deviceSnapshot = intent.getParcelableExtra("device_data");
        return HomeTimerFragment.newInstance(deviceSnapshot);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(false);
        Preferences.getInstance().setNeedRefresh(false);
    }
}
