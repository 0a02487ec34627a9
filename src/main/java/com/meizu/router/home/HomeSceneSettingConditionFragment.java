package com.meizu.router.home;

import android.os.Bundle;

import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.Scene;

/**
 * Sensor scene step that sets the lower and higher thresholds and what each switches. So far it
 * holds only what SceneSettingFragment and HomeSceneSensorFragment call.
 */
public class HomeSceneSettingConditionFragment extends BaseFragment {

    /**
     * The scene is edited in place, so the page that opened this one sees the changes on return.
     */
    public static HomeSceneSettingConditionFragment newInstance(Scene scene) {
        HomeSceneSettingConditionFragment fragment = new HomeSceneSettingConditionFragment();
        Bundle args = new Bundle();
        args.putParcelable("scene", scene);
        fragment.b(args);
        return fragment;
    }
}
