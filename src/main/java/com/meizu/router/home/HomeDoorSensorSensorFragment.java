package com.meizu.router.home;

import android.os.Bundle;

import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.Scene;

/**
 * Door-sensor scene step that picks the door state that triggers the scene (Scene.getSensorState)
 * and its schedule. So far it holds only what HomeDoorSensorSettingFragment calls.
 */
public class HomeDoorSensorSensorFragment extends BaseFragment {

    /**
     * The scene is edited in place, so the page that opened this one sees the changes on return.
     */
    public static HomeDoorSensorSensorFragment newInstance(Scene scene) {
        HomeDoorSensorSensorFragment fragment = new HomeDoorSensorSensorFragment();
        Bundle args = new Bundle();
        args.putParcelable("scene", scene);
        fragment.b(args);
        return fragment;
    }
}
