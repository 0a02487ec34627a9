/*
 * Hosts a RouterLoginFragment built from the DeviceSnapshot passed in the launching intent's
 * device extra.
 */
package com.meizu.router.home;

import android.content.Intent;

import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.base.BaseFragmentActivity;
import com.meizu.router.lib.device.HomeDevice;

public class RouterLoginActivity extends BaseFragmentActivity {

	@Override
	protected BaseFragment createFragment(Intent intent) {
        // A missing extra yields null, which is passed to newInstance as is.
        HomeDevice.DeviceSnapshot device = intent.getParcelableExtra("device");
		return RouterLoginFragment.newInstance(device);
	}

}
