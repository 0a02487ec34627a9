package com.meizu.router.home;

import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;

import com.meizu.meijia.irc.IrDataModel;
import com.meizu.meijia.irc.RemoteDevice;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RemoteInfo;
import com.meizu.router.lib.event.HomeGetDeviceListModelEvent;
import com.meizu.router.lib.event.IRSendAckEvent;
import com.meizu.router.lib.event.NetworkTypeCtrlEvent;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.Preferences;

/**
 * Base of the infrared remote screens that work on the current IR hub (adding, learning and
 * sending keys). It turns the network, device-list and send-ack events into hooks; each hook's
 * default passes on to the next name, so whichever one a subclass overrides is reached.
 */
public abstract class RouterBaseFragment extends BaseFragment {

    /** Set by startSendKeyAck; the next IRSendAckEvent ends it. */
    private boolean waitingForAck;

    @Override
    public void onResume() {
        super.onResume();
        onNetworkTypeChanged(NetworkTypeCtrlEvent.typeOf(getActivity()));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibilityChanged(!hidden);
    }

    public void onEventMainThread(NetworkTypeCtrlEvent event) {
        onNetworkTypeChanged(event.getType());
    }

    /**
     * The current hub, as DeviceManager holds it after this list, goes to onDeviceChanged.
     */
    public void onEventMainThread(HomeGetDeviceListModelEvent event) {
        if (Log.DEBUG) {
            Log.EventLog.debug("RouterBaseFragment", "onEvent: " + event);
        }
        DeviceManager.getInstance().updateDevices(event.devices);
        HomeDevice device = DeviceManager.getInstance().getCurrentDevice();
        if (device != null) {
            onDeviceChanged(device);
        }
    }

    public void onEventMainThread(IRSendAckEvent event) {
        if (waitingForAck) {
            waitingForAck = false;
            onSendKeyAckChanged(true);
        }
    }

    public void onNetworkTypeChanged(NetworkTypeCtrlEvent.NetworkType networkType) { onConnectionStateChanged(networkType); }
    public void onConnectionStateChanged(NetworkTypeCtrlEvent.NetworkType networkType) {}

    /** The current hub changed (connection, signal, attributes). */
    protected void onDeviceChanged(HomeDevice device) { onStateChanged(device); }
    protected void onStateChanged(HomeDevice device) { onStatusChanged(device); }
    protected void onStatusChanged(HomeDevice device) { onBleStateChanged(device); }
    protected void onBleStateChanged(HomeDevice device) {}

    protected void onVisibilityChanged(boolean visible) {}

    protected void onSendKeyAckChanged(boolean done) {}

    /** Feedback before a key is sent: a short vibration when the user enabled it. */
    protected void onKeySent() {
        if (Preferences.getInstance().isVibrateEnabled()) {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(new long[] { 0, 100 }, -1);
        }
    }

    protected void beforeKeySend() { onKeySent(); }
    protected void beforeSendKey() { onKeySent(); }
    protected void performKeyFeedback() { onKeySent(); }

    protected void startSendKeyAck() {
        waitingForAck = true;
        onKeySent();
    }

    /** This host has no swipe-back gesture. */
    protected void setSwipeBackEnabled(boolean enabled) {}

    /**
     * Whether another remote of the same type on the current hub already shows this name (its
     * brand name when it has none). The remote being named is skipped.
     */
    protected boolean isNameUsed(String remoteId, String name) {
        RemoteInfo device = (RemoteInfo) DeviceManager.getInstance().getCurrentDevice();
        RemoteDevice remote = IrDataModel.getInstance().getOrLoadRemote(remoteId);
        if (device == null || remote == null) {
            return false;
        }
        for (String id : device.getRemoteIds()) {
            RemoteDevice other = id.equals(remoteId) ? null : IrDataModel.getInstance().getOrLoadRemote(id);
            if (other != null && other.getDeviceType() == remote.getDeviceType()) {
                String otherName = TextUtils.isEmpty(other.getName()) ? other.getBrand().getName() : other.getName();
                if (name.equals(otherName)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean findRemote(String remoteId, String name) { return isNameUsed(remoteId, name); }
    protected boolean hasSameName(String remoteId, String name) { return isNameUsed(remoteId, name); }
    protected boolean isRemoteNameUsed(String remoteId, String name) { return isNameUsed(remoteId, name); }
}
