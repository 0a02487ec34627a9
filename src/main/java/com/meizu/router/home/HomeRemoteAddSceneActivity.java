/*
 * Creates HomeRemoteAddSceneFragment for scene 0 of the current remote info, disabling that scene
 * before handing it over, and turns a back press into an EmptyRouterEvent instead of the default
 * handling.
 */
package com.meizu.router.home;

import android.content.Intent;
import android.view.KeyEvent;

import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.base.BaseFragmentActivity;
import com.meizu.router.lib.device.RemoteInfo;
import com.meizu.router.lib.device.Scene;
import com.meizu.router.lib.event.EmptyRouterEvent;
import com.meizu.router.lib.net.EventBus;

public class HomeRemoteAddSceneActivity extends BaseFragmentActivity {
    public Scene scene;

    @Override
    protected BaseFragment createFragment(Intent intent) {
        scene = ((RemoteInfo) DeviceManager.getInstance().getRemoteInfo()).getOrCreateScene(0);
        scene.setEnabled(false);
        return HomeRemoteAddSceneFragment.newInstance(scene);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Only the initial back press, not auto-repeats, is consumed and broadcast; other keys go
        // to the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            EventBus.post(new EmptyRouterEvent());
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
