package com.meizu.router.home;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.event.EmptyRouterEvent;
import com.meizu.router.lib.event.HomeErrorEvent;
import com.meizu.router.lib.event.HomeGetDeviceListCtrlEvent;
import com.meizu.router.lib.event.HomeGetDeviceListModelEvent;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.widget.TitleBarLayout;

public abstract class HomeDetailAbsFragment extends BaseFragment {
    /**
     * Maps a device type code to the detail fragment that shows it. Types missing from the table
     * get no fragment.
     */
    private static final SparseArray<Class<? extends HomeDetailAbsFragment>> FRAGMENT_TYPES = new SparseArray<>();

    static {
        FRAGMENT_TYPES.put(512, HomeDetailOutletFragment.class);
        FRAGMENT_TYPES.put(768, HomeDetailBulbFragment.class);
        FRAGMENT_TYPES.put(1024, HomeDetailRemoteFragment.class);
        FRAGMENT_TYPES.put(1280, HomeSceneMainFragment.class);
    }

    private HomeDevice device;
    private String deviceId;

    /**
     * Returns null for an unknown type or a failed instantiation. Class.newInstance needs a public
     * no-argument constructor in each subclass. The id travels as the "device_id" argument that
     * onCreate reads.
     */
    public static HomeDetailAbsFragment createForType(String paramString, int type) {
        Class localClass = FRAGMENT_TYPES.get(type);
        if (localClass == null) {
            Log.AppLog.error( "HomeDetailAbsFragment", "newInstance: No class for type=" + Integer.toHexString(type));
            return null;
        }
        try {
            HomeDetailAbsFragment localFragment = (HomeDetailAbsFragment) localClass.newInstance();
            Bundle localBundle = new Bundle();
            localBundle.putString("device_id", paramString);
            localFragment.setArguments(localBundle);
            return localFragment;
        } catch (Exception localException) {
            Log.AppLog.error( "HomeDetailAbsFragment", "newInstance: error=" + localException.toString());
        }
        return null;
    }

    public HomeDevice getDevice() {
        return this.device;
    }

    /**
     * A null device is ignored. The first device is stored as HomeDevice.copyOf's result rather
     * than the passed object. Later ones are merged with applyFrom, which reports whether
     * anything changed.
     */
    public void updateDevice(HomeDevice newDevice) {
        if (newDevice == null) {
            return;
        }
        HomeDevice oldDevice = this.device;
        boolean hasDataChanged;
        if (oldDevice == null) {
            oldDevice = HomeDevice.copyOf(newDevice);
            hasDataChanged = true;
        } else {
            hasDataChanged = oldDevice.applyFrom(newDevice);
        }
        if (hasDataChanged) {
            // onDeviceChanged runs before this.device is assigned, so getDevice() inside it still
            // returns the previous value (null on the first call).
            onDeviceChanged(oldDevice);
        }
        this.device = oldDevice;
    }

    protected void onDeviceChanged(HomeDevice paramHomeDevice) {

        if (Log.DEBUG) {
            Log.DeviceLog.debug( "HomeDetailAbsFragment", "onDeviceChanged: " + paramHomeDevice);
        }
        TitleBarLayout tbl = getTitleBar();
        if ((tbl != null) && (paramHomeDevice != null)) {
            tbl.setTitleText(paramHomeDevice.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        deviceId = getArguments().getString("device_id");
        HomeDevice localHomeDevice = DeviceManager.getInstance().getDevice(deviceId);
        if (localHomeDevice != null) {
            updateDevice(localHomeDevice);
            DeviceManager.getInstance().setCurrentDevice(deviceId);
            DeviceRecord localDeviceRecord = new DeviceRecord(localHomeDevice.getDeviceId(), localHomeDevice.getName(),
                    localHomeDevice.getFirstAddress(), localHomeDevice.getType(), System.currentTimeMillis());
            HistoryRecorder.record( localDeviceRecord, this.getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with setInDetail(false) in onPause.
        Preferences.getInstance().setInDetail(true);
        // The list posted while this page was hidden (pages listen only while started).
        HomeGetDeviceListModelEvent last = EventBus.getSticky(HomeGetDeviceListModelEvent.class);
        if (last != null) DeviceManager.getInstance().updateDevices(last.devices);
        HomeDevice localHomeDevice1 = DeviceManager.getInstance().getDevice(deviceId);
        // Type 1280 devices are not refreshed through the device list request. The request is
        // sticky: LocalManagerService repeats the last requested address every 5 s, which keeps
        // the device connected while its page is open.
        if ((localHomeDevice1 != null) && (localHomeDevice1.getType() != 1280)) {
            EventBus.postSticky(new HomeGetDeviceListCtrlEvent(deviceId));
        }
        TitleBarLayout localTitleBarLayout = getTitleBar();
        localTitleBarLayout.setTitleBackground( 192);
        localTitleBarLayout.setTitleGravity( 8192);
        localTitleBarLayout.setTitleEndButtonDrawable(this.getResources().getDrawable(R.drawable.btn_menu));
        localTitleBarLayout.setTitleEndButtonText(getString(R.string.home_device_menu));
        localTitleBarLayout.setTitleEndButtonVisibility(View.VISIBLE);
        if (this.device != null) {
            localTitleBarLayout.setTitleText(this.device.getName());
        }
        if (localHomeDevice1 != null) {
            updateDevice(localHomeDevice1);
            DeviceManager.getInstance().setCurrentDevice(deviceId);
            DeviceRecord localDeviceRecord = new DeviceRecord(localHomeDevice1.getDeviceId(), localHomeDevice1.getName(),
                    localHomeDevice1.getFirstAddress(), localHomeDevice1.getType(), System.currentTimeMillis());
            HistoryRecorder.record( localDeviceRecord, this.getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Preferences.getInstance().setInDetail(false);
    }

    public void onEventMainThread(HomeErrorEvent paramHomeErrorEvent) {
        if (Log.DEBUG) {
            Log.EventLog.debug( "HomeDetailAbsFragment", "onEvent: " + paramHomeErrorEvent);
        }
    }

    public void onEventMainThread(HomeGetDeviceListModelEvent paramHomeGetDeviceListModelEvent) {
        if (Log.DEBUG) {
            Log.EventLog.debug( "HomeDetailAbsFragment", "onEvent: " + paramHomeGetDeviceListModelEvent);
        }
        // The fragment updates only when the manager reports that its devices changed.
        if ((this.deviceId != null) && (DeviceManager.getInstance().updateDevices(paramHomeGetDeviceListModelEvent.devices))) {
            updateDevice(DeviceManager.getInstance().getDevice(this.deviceId));
        }
    }

    /**
     * With no router left, the detail screen has nothing to show, so it navigates back.
     */
    public void onEventMainThread(EmptyRouterEvent paramEmptyRouterEvent) {
        getNavigator().goBack();
    }

}
