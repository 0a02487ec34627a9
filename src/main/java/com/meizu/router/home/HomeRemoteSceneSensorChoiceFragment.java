/*
 * Lets the user choose whether a remote scene uses the temperature sensor or the humidity sensor.
 * newInstance stores the Scene in the fragment arguments and onCreate reads it back. onViewCreated
 * then checks the radio button for the scene's current mode, and onCheckedChanged rewrites the
 * scene and asks the host callback to refresh.
 */
package com.meizu.router.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;

import com.meizu.meijia.R;
import com.meizu.router.lib.device.Scene;
import com.meizu.router.lib.widget.TitleBarLayout;

public class HomeRemoteSceneSensorChoiceFragment extends HomeRemoteStatusFragment implements RadioGroup.OnCheckedChangeListener {

    @Bind(R.id.remoteSceneSensorRadioGroup)
    RadioGroup mChooseSensor;
    @Bind(R.id.remoteSceneTempSensor)
    RadioButton mChooseTempSensor;
    @Bind(R.id.remoteSceneHumiditySensor)
    RadioButton mChooseHumiditySensor;

    private Scene remoteScene;

    /**
     * The scene is stored under the remote_scene key, which onCreate reads back, so both places
     * must use the same key.
     */
    public static HomeRemoteSceneSensorChoiceFragment newInstance(Scene remoteScene) {
        HomeRemoteSceneSensorChoiceFragment fragment = new HomeRemoteSceneSensorChoiceFragment();
        Bundle args = new Bundle();
        args.putParcelable("remote_scene", remoteScene);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDeviceReady() {
        super.onDeviceReady();
        getCallback().refresh();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_remote_sensor_choice_layout, container, false);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // Mode 4 checks the temperature button and mode 3 the humidity button; any other mode
        // leaves neither checked. The listener is attached afterwards, so this initial check does
        // not change the scene.
        int mode = remoteScene.getMode();
        if (4 == mode) {
            mChooseTempSensor.setChecked(true);
        } else if (3 == mode) {
            mChooseHumiditySensor.setChecked(true);
        }
        mChooseSensor.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remoteScene = getArguments().getParcelable("remote_scene");
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleBarLayout titleBarLayout = getTitleBar();
        titleBarLayout.setTitleBackground(0xc0);
        titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBarLayout.setTitleText(getString(R.string.home_remote_scene_sensor_choice_title));
        titleBarLayout.applyTitleStyle();
        titleBarLayout.setTitleEndButtonVisibility(View.GONE);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any selection marks the scene active. The temperature button sets mode 4 and any other
        // checked id sets mode 3, matching the mapping in onViewCreated.
        remoteScene.setActive(true);
        if (mChooseTempSensor.getId() == checkedId) {
            remoteScene.setMode(4);
        } else {
            remoteScene.setMode(3);
        }
        // reset the remaining scene fields
        remoteScene.setLevel(65535);
        remoteScene.setBrightness(65535);
        remoteScene.setName(null);
        remoteScene.setSaturation(-1);
        remoteScene.setNote(null);
        remoteScene.setDelay(-1);
        // The scene object is changed in place, and the host is asked to refresh only after every
        // field has been set.
        getCallback().refresh();
    }
}
