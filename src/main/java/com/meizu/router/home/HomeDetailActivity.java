/*
 * Picks the fragment for a home device's detail screen from the intent's device type and, for
 * remotes, from the remote id. The first press of the back key posts an EmptyRouterEvent on the
 * event bus in place of the usual back handling.
 */
package com.meizu.router.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.meizu.meijia.irc.DeviceType;
import com.meizu.meijia.irc.IRUtils;
import com.meizu.meijia.irc.IrDataModel;
import com.meizu.meijia.irc.RemoteDevice;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.base.BaseFragmentActivity;
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.event.EmptyRouterEvent;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.wifi.RouterClient;

public class HomeDetailActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        if (Log.enabled) {
            Log.general.debug("HomeDetailActivity", "onCreateFragment: " + intent);
        }

        final String deviceId = intent.getStringExtra("device_id");
        final int type = intent.getIntExtra("device_type", 0);

        BaseFragment fragment = null;
        // Type 256 is shown as a router, looked up by its id through RouterClient.
        if (256 == type) {
            final RouterDevice router = RouterClient.getInstance().getRouter(deviceId);
            fragment = RouterDetailFragment.newInstance(router);
        } else if (1024 == type) {
            final String remoteId = intent.getStringExtra("remote_id");
            // With no remote id, type 1024 falls back to the same generic fragment used for other
            // types.
            if (TextUtils.isEmpty(remoteId)) {
                fragment = HomeDetailAbsFragment.createForType(deviceId, type);
            } else {
                RemoteDevice remote = IrDataModel.getInstance().getOrLoadRemote(remoteId);

                // Only a custom remote whose loaded data has the AIR type gets the learning
                // control screen. All others, including remotes that fail to load, get the control
                // fragment for the type in the intent's remote_type extra.
                if (remote != null && IRUtils.isCustomRemoteId(remoteId)
                        && remote.getDeviceType() == DeviceType.AIR) {
                    fragment = HomeRemoteAirLearnCtrlFragment.newInstance(deviceId, remoteId, true);

                } else {
                    fragment = HomeRemoteCtrlAbsFragment.createControlFragment(
                            deviceId, remoteId,
                            DeviceType.fromCode(intent.getIntExtra("remote_type", 0)),
                            -1, true);
                }
            }


        } else {
            fragment = HomeDetailAbsFragment.createForType(deviceId, type);
        }
        return fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default back handling is skipped; repeats from a
        // held key go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            EventBus.post(new EmptyRouterEvent());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
