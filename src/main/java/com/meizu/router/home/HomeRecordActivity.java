/*
 * Hosts a HomeRecordFragment built from the "device_list" parcelable list in the launching intent,
 * and turns off home-as-up navigation once the base activity has been created.
 */
package com.meizu.router.home;

import android.content.Intent;
import android.os.Bundle;

import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.base.BaseFragmentActivity;

public class HomeRecordActivity extends BaseFragmentActivity {
    @Override
    protected BaseFragment createFragment(Intent intent) {
        return HomeRecordFragment.newInstance(intent.getParcelableArrayListExtra("device_list"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHomeAsUp(false);
    }
}
