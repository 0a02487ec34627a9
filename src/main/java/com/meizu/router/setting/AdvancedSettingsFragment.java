package com.meizu.router.setting;

import android.os.Bundle;
import android.util.SparseArray;

import com.meizu.meijia.R;
import com.meizu.router.lib.device.HomeDevice;

/**
 * The settings menu's ADVANCED entry: the same list and click handling as SettingsFragment, over
 * the advanced children (channel, bandwidth, repeater, common settings).
 */
public class AdvancedSettingsFragment extends SettingsFragment {

    /**
     * The "device" key is the one SettingsFragment.onCreate reads.
     */
    public static AdvancedSettingsFragment newInstance(HomeDevice.DeviceSnapshot snapshot) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("device", snapshot);

        AdvancedSettingsFragment fragment = new AdvancedSettingsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    SparseArray<SparseArray<SettingItem>> getGroups() {
        return advancedGroups;
    }

    @Override
    public void onStart() {
        super.onStart();
        getTitleBar().setTitleText(getString(R.string.settings_advanced_settings));
    }
}
