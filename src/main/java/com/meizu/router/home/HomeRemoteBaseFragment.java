package com.meizu.router.home;

import android.os.Bundle;

import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.event.HomeGetDeviceListModelEvent;
import com.meizu.router.lib.net.Log;

/**
 * Base of the pages about the current IR hub (its settings, fan learning). It keeps the hub that
 * DeviceManager holds as current and rebinds it when the device list changes.
 */
public abstract class HomeRemoteBaseFragment extends BaseFragment {

    /** Told by the page when it is done; a host that does not implement it is simply left. */
    public interface Callback {
        void refresh();
    }

    protected HomeDevice device;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = DeviceManager.getInstance().getCurrentDevice();
    }

    protected void bindRemoteInfo(HomeDevice device) {
        if (device != null) {
            this.device = device;
        }
    }

    protected void onDeviceChanged(HomeDevice device) {
        bindRemoteInfo(device);
    }

    public Callback getCallback() {
        if (getActivity() instanceof Callback) {
            return (Callback) getActivity();
        }
        return new Callback() {
            @Override
            public void refresh() {
                getBaseActivity().goBack();
            }
        };
    }

    public void onEventMainThread(HomeGetDeviceListModelEvent event) {
        if (Log.DEBUG) {
            Log.EventLog.debug("HomeRemoteBaseFragment", "onEvent: " + event);
        }
        if (device != null && DeviceManager.getInstance().updateDevices(event.devices)) {
            HomeDevice newDevice = DeviceManager.getInstance().getDevice(device.getDeviceId());
            if (newDevice != null) {
                onDeviceChanged(newDevice);
            }
        }
    }
}
