package com.meizu.router.home;

import android.view.View;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.event.HomeGetDeviceListModelEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Page 1 of the home tab: the followed (starred) devices from HomeFollowDb, grouped and switched
 * like the all-devices page.
 */
public class CommonDevicesFragment extends HomeFragment2 {
    private final Set<String> followedIds = new HashSet<>();

    @Override
    public void onContentViewCreated(View rootView) {
        super.onContentViewCreated(rootView);
        ((TextView) rootView.findViewById(R.id.tipsTextView)).setText(getString(R.string.home_device_without_follow));
    }

    @Override
    public void onResume() {
        // Stars are set on the detail screens, so the follows are read again on every return.
        followedIds.clear();
        for (DeviceRecord record : HomeFollowDb.loadFollows(getActivity())) {
            followedIds.add(record.getDeviceId());
        }
        super.onResume();
    }

    @Override
    protected List<HomeDevice> getDevices(int typeId) {
        List<HomeDevice> devices = new ArrayList<>();
        for (HomeDevice device : super.getDevices(typeId)) {
            if (followedIds.contains(device.getDeviceId())) {
                devices.add(device);
            }
        }
        return devices;
    }

    @Override
    public void onEventMainThread(HomeGetDeviceListModelEvent event) {
        super.onEventMainThread(event);
        // The all-devices page may have applied this list first, so the groups are rebuilt anyway.
        adapter.refreshGroups();
    }
}
