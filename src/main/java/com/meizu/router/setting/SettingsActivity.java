/*
 * Chooses the fragment that the settings screen hosts from the intent's int "type" extra, passing
 * along the "router" snapshot extra to the fragments that take one. The fallback -87162880 matches
 * no case, so an intent without "type", or with any unlisted value, gets SettingsFragment.
 */
package com.meizu.router.setting;

import android.content.Intent;
import android.text.TextUtils;

import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.base.BaseFragmentActivity;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.user.AboutFragment;

public class SettingsActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        HomeDevice.DeviceSnapshot router = intent.getParcelableExtra("router");
        BaseFragment f;
        int type = intent.getIntExtra("type", -87162880);
        switch (type) {
            case -87162879:
                f = WifiSettingsFragment.newInstance(router);
                break;
            case -87162876:
                f = PasswordSettingFragment.newInstance(router);
                break;
            case -87162875:
                f = LedStatusFragment.newInstance(router);
                break;
            case -87162874:
                // WanSettingsFragment takes a RouterDevice rather than the snapshot, so the device
                // is rebuilt here.
                RouterDevice r = (RouterDevice) HomeDevice.fromSnapshot(router);
                f = WanSettingsFragment.newInstance(r);
                break;
            case -87162873:
                RouterDevice rd = (RouterDevice) HomeDevice.fromSnapshot(router);
                // Model "R13S" goes straight to BandwidthFragment with "2.4G"; every other model
                // gets BandwidthListFragment.
                if (TextUtils.equals(rd.getDeviceModel(), "R13S")) {
                    f = BandwidthFragment.newInstance(router, "2.4G");
                } else {
                    f = BandwidthListFragment.newInstance(router);
                }
                break;
            case -87162878:
                // These two fragments are built without the router.
                f = new EnhanceModeFragment();
                break;
            case -87162877:
                f = new AboutFragment();
                break;
            default:
                f = SettingsFragment.newInstance(router);
        }
        return f;
    }
}
