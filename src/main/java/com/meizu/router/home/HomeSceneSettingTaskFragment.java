package com.meizu.router.home;

import android.os.Bundle;

import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.Scene;

/**
 * Door-sensor scene step that picks the devices the scene switches (the scene's switch map). So
 * far it holds only what HomeDoorSensorSettingFragment calls.
 */
public class HomeSceneSettingTaskFragment extends BaseFragment {

    /**
     * The scene is edited in place, so the page that opened this one sees the changes on return.
     */
    public static HomeSceneSettingTaskFragment newInstance(Scene scene) {
        HomeSceneSettingTaskFragment fragment = new HomeSceneSettingTaskFragment();
        Bundle args = new Bundle();
        args.putParcelable("scene", scene);
        fragment.b(args);
        return fragment;
    }
}
