/*
 * Serves as the base for device detail pages: createForType picks a subclass from a device type
 * code and passes the device id as an argument. On create and on each resume, the page looks the
 * device up in DeviceManager, keeps its own copy through updateDevice, marks the device as current
 * and adds a history record. Device list events merge fresh data into that copy. onDeviceChanged,
 * which subclasses can override, runs when the copy changes; the default version sets the title to
 * the device name.
 */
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
     * Maps device type codes to detail page classes; createForType cannot open a type that is
     * missing here.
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
     * Returns null after logging when the type is unmapped (the type is logged in hex) or when
     * reflective creation fails; newInstance needs a public no-argument constructor in the
     * subclass. onCreate reads the id back from the device_id argument.
     */
    public static HomeDetailAbsFragment createForType(String deviceId, int type) {
        Class fragmentClass = FRAGMENT_TYPES.get(type);
        if (fragmentClass == null) {
            Log.AppLog.error( "HomeDetailAbsFragment", "newInstance: No class for type=" + Integer.toHexString(type));
            return null;
        }
        try {
            HomeDetailAbsFragment fragment = (HomeDetailAbsFragment) fragmentClass.newInstance();
            Bundle args = new Bundle();
            args.putString("device_id", deviceId);
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            Log.AppLog.error( "HomeDetailAbsFragment", "newInstance: error=" + e.toString());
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
        // onDeviceChanged runs before the field is assigned, so getDevice() inside it still
        // returns the previous copy, or null on the first call.
        if (hasDataChanged) {
            onDeviceChanged(oldDevice);
        }
        this.device = oldDevice;
    }

    /**
     * Default reaction to a change, which sets the title to the device name when a title bar
     * exists; overriding subclasses keep this by calling super.
     */
    protected void onDeviceChanged(HomeDevice changedDevice) {

        if (Log.DEBUG) {
            Log.DeviceLog.debug( "HomeDetailAbsFragment", "onDeviceChanged: " + changedDevice);
        }
        TitleBarLayout tbl = getTitleBar();
        if ((tbl != null) && (changedDevice != null)) {
            tbl.setTitleText(changedDevice.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        deviceId = getArguments().getString("device_id");
        // A device that DeviceManager does not know yet is skipped here, and onResume looks it up
        // again.
        HomeDevice homeDevice = DeviceManager.getInstance().getDevice(deviceId);
        if (homeDevice != null) {
            updateDevice(homeDevice);
            DeviceManager.getInstance().setCurrentDevice(deviceId);
            // Each call adds a record stamped with the current time; onResume adds another one on
            // every resume.
            DeviceRecord record = new DeviceRecord(homeDevice.getDeviceId(), homeDevice.getName(),
                    homeDevice.getFirstAddress(), homeDevice.getType(), System.currentTimeMillis());
            HistoryRecorder.record( record, this.getActivity());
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
        HomeDevice homeDevice = DeviceManager.getInstance().getDevice(deviceId);
        // Type 1280 devices are not refreshed through the device list request. The request is
        // sticky: LocalManagerService repeats the last requested address every 5 s, which keeps
        // the device connected while its page is open.
        if ((homeDevice != null) && (homeDevice.getType() != 1280)) {
            EventBus.postSticky(new HomeGetDeviceListCtrlEvent(deviceId));
        }
        TitleBarLayout titleBar = getTitleBar();
        titleBar.setTitleBackground( 192);
        titleBar.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBar.setTitleEndButtonDrawable(this.getResources().getDrawable(R.drawable.btn_menu));
        titleBar.setTitleEndButtonText(getString(R.string.home_device_menu));
        titleBar.setTitleEndButtonVisibility(View.VISIBLE);
        // Sets the title from the stored copy first; updateDevice below sets it again only if the
        // data changed.
        if (this.device != null) {
            titleBar.setTitleText(this.device.getName());
        }
        if (homeDevice != null) {
            updateDevice(homeDevice);
            DeviceManager.getInstance().setCurrentDevice(deviceId);
            DeviceRecord record = new DeviceRecord(homeDevice.getDeviceId(), homeDevice.getName(),
                    homeDevice.getFirstAddress(), homeDevice.getType(), System.currentTimeMillis());
            HistoryRecorder.record( record, this.getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Preferences.getInstance().setInDetail(false);
    }

    public void onEventMainThread(HomeErrorEvent event) {
        if (Log.DEBUG) {
            Log.EventLog.debug( "HomeDetailAbsFragment", "onEvent: " + event);
        }
    }

    public void onEventMainThread(HomeGetDeviceListModelEvent event) {
        if (Log.DEBUG) {
            Log.EventLog.debug( "HomeDetailAbsFragment", "onEvent: " + event);
        }
        // Merges into the page's copy only when updateDevices returns true; updateDevice ignores a
        // null lookup result.
        if ((this.deviceId != null) && (DeviceManager.getInstance().updateDevices(event.devices))) {
            updateDevice(DeviceManager.getInstance().getDevice(this.deviceId));
        }
    }

    public void onEventMainThread(EmptyRouterEvent event) {
        // Leaves the detail page whenever this event arrives.
        getNavigator().goBack();
    }

}
