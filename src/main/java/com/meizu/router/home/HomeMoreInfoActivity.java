/*
 * Hosts HomeMoreInfoFragment for the device named by the "device_id" extra, passing -1 as the type
 * when "device_type" is absent; the backdoor is turned off after creation.
 */
package com.meizu.router.home;

import android.content.Intent;
import android.os.Bundle;

import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.base.BaseFragmentActivity;

public class HomeMoreInfoActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return HomeMoreInfoFragment.newInstance(intent.getStringExtra("device_id"), intent.getIntExtra("device_type", -1));
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setBackdoorEnabled(false);
    }
}
