/*
 * Intercepts the first, non-repeated Back key press and posts an EmptyRouterEvent on the EventBus
 * instead of letting the activity handle it, so screens subscribed to that event decide what Back
 * does. Every other key, and the repeats of a held-down Back key, go to the default handling.
 */
package com.meizu.router.home;

import android.content.Intent;
import android.view.KeyEvent;

import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.base.BaseFragmentActivity;
import com.meizu.router.lib.event.EmptyRouterEvent;
import com.meizu.router.lib.net.EventBus;

public class HomeRemoteMoreActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        String filePath = intent.getStringExtra("file_path");
        String description = intent.getStringExtra("description");
        String version = intent.getStringExtra("version");
        long size = intent.getLongExtra("size",0);
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            EventBus.post(new EmptyRouterEvent());
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
