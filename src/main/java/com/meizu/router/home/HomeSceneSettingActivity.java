/*
 * Opens the scene setting screen from its launching intent. It reads the scene, the string under
 * "address", the "type" value (0 when absent) and the "door_sensor" list from the extras, clears
 * the need-refresh preference, and hands all four values to SceneSettingFragment.
 */
package com.meizu.router.home;

import android.content.Intent;

import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.base.BaseFragmentActivity;
import com.meizu.router.lib.device.Scene;
import com.meizu.router.lib.net.Preferences;

import java.util.ArrayList;

public class HomeSceneSettingActivity extends BaseFragmentActivity {
    public Scene scene;

    @Override
    protected BaseFragment createFragment(Intent intent) {
        scene = intent.getParcelableExtra("scene");
        String endExecuteTime = intent.getStringExtra("address");
        int isModify = intent.getIntExtra("type", 0);
        ArrayList deviceDataList = intent.getParcelableArrayListExtra("door_sensor");
        Preferences.getInstance().setNeedRefresh(false);
        return SceneSettingFragment.newInstance(scene, endExecuteTime, deviceDataList, isModify);
    }
}
