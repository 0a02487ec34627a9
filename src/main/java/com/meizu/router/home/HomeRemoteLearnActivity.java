/*
 * Hosts the remote-learning flow: createFragment picks the learning screen from the remote_type
 * extra, and the back key becomes an event that the fragments handle.
 */
package com.meizu.router.home;

import android.content.Intent;
import android.view.KeyEvent;

import com.meizu.meijia.irc.DeviceType;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.base.BaseFragmentActivity;
import com.meizu.router.lib.event.EmptyRouterEvent;
import com.meizu.router.lib.net.EventBus;

public class HomeRemoteLearnActivity extends BaseFragmentActivity {

  @Override protected BaseFragment createFragment(Intent i) {
    Intent intent = getIntent();
    final int remoteType = intent.getIntExtra("remote_type", 0);
    // The type is read from getIntent(), not from the parameter. Air and fan codes get their own
    // screens, and any other value falls through to the TV screen.
    if (DeviceType.AIR.code == remoteType) {
      return HomeRemoteAirLearnFragment.newInstance(remoteType);
    } else if (DeviceType.FAN.code == remoteType) {
      return HomeRemoteFanLearnFragment.newInstance(remoteType);
    } else {
      return HomeRemoteTVLearnFragment.newInstance(remoteType);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the first back press is consumed and posted as EmptyRouterEvent; repeats while the key
    // is held, and all other keys, go to the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      EventBus.post(new EmptyRouterEvent());
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
