package com.meizu.router.home;

import android.os.Bundle;

import com.meizu.router.lib.device.HomeDevice;

/**
 * Base of the pages about the current IR hub itself (its settings, fan learning). It keeps the hub
 * that DeviceManager holds as current and binds it again each time the hub changes.
 */
public abstract class HomeRemoteBaseFragment extends RouterBaseFragment {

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

    @Override
    protected void onDeviceChanged(HomeDevice device) {
        super.onDeviceChanged(device);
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
}
