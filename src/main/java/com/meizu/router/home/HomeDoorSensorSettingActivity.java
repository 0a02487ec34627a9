/*
 * Hosts HomeDoorSensorSettingFragment, built from the intent's "scene" parcelable, its "address"
 * string and its "command" flag (true when absent). The shared preference flag is set to false
 * first, and the scene stays in a public field.
 */
package com.meizu.router.home;

import android.content.Intent;

import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.base.BaseFragmentActivity;
import com.meizu.router.lib.device.Scene;
import com.meizu.router.lib.net.Preferences;

public class HomeDoorSensorSettingActivity extends BaseFragmentActivity{
    public Scene scene;
    @Override
    protected BaseFragment createFragment(Intent intent) {
        scene = intent.getParcelableExtra("scene");
        String id = intent.getStringExtra("address");
        boolean type = intent.getBooleanExtra("command",true);
        Preferences.getInstance().setFlag(false);
        return HomeDoorSensorSettingFragment.newInstance(id,scene,type);
    }
}
