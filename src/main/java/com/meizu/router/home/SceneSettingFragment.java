/*
 * Shows and edits one scene of a home device: a sensor mode plus a higher threshold (kept in
 * brightness) and a lower threshold (kept in saturation), where 0xffff marks a threshold as unset.
 * Arguments from newInstance supply the scene, device address, type and door-sensor snapshots.
 * onViewCreated draws the scene and, once per instance, posts a read request; the
 * HomeSceneCtrlEvent reply replaces the scene and redraws it. Tapping the sensor or condition area
 * opens a sub-page on the back stack, and coming back rebuilds the view and restyles it through
 * onResume and refreshViews. The save button posts HomeSetSceneCtrlEvent, and one loading dialog
 * with a 12-second timeout covers both the read and the save.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.Scene;
import com.meizu.router.lib.event.BleHomeGetScenceCheckCtrlEvent;
import com.meizu.router.lib.event.HomeErrorEvent;
import com.meizu.router.lib.event.HomeSceneCtrlEvent;
import com.meizu.router.lib.event.HomeSetSceneCtrlEvent;
import com.meizu.router.lib.ble.BleMeshDevice;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.HexUtil;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.lib.widget.ToggleButton;
import com.meizu.router.lib.wifi.ble.WifiBleManager;

import java.util.ArrayList;
import java.util.List;

public class SceneSettingFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private LinearLayout sensorLayout;
    private LinearLayout conditionLayout;
    private TextView sensorTitleView;
    private TextView conditionTitleView;
    private TextView sensorValueView;
    private TextView conditionLowerView;
    private TextView sensorTipsView;
    private TextView conditionTipsView;
    private TextView conditionHigherView;
    private View conditionDividerView;
    /**
     * Set when the user opens the sensor or condition sub-page, or when refreshScene finds a mode;
     * refreshViews lights a section that has data only after its flag is set.
     */
    private boolean sensorChecked = false;
    private boolean conditionChecked = false;
    /**
     * Frame animation on conditionImageView that prompts for a threshold; kept so stopAnimation
     * can stop it before the next redraw.
     */
    private AnimationDrawable loadingAnimation;
    private ImageView conditionImageView;
    private Scene scene;
    private String address;
    private Drawable whiteTriangle;
    private Drawable greyTriangle;
    /**
     * The one dialog shared by the read and the save; each showLoadingDialog call replaces this
     * reference.
     */
    private Dialog loadingDialog = null;
    private ArrayList<HomeDevice.DeviceSnapshot> doorSensorList;
    private List<HomeDevice> homeDeviceList = new ArrayList<HomeDevice>();
    private int type;
    private ToggleButton sceneSwitchButton;
    /**
     * Lives on the fragment instance rather than the view, so it keeps its value while the view is
     * rebuilt after a sub-page.
     */
    private boolean sceneRequested = false;

    /**
     * Runs 12 seconds after showLoadingDialog schedules it, closing the dialog if no reply has
     * cancelled it first.
     */
    private Runnable dialogTimeoutTask = new Runnable() {
        @Override
        public void run() {
            loadingDialog.dismiss();
            if (dialogTimeoutTask != null)
                getHandler().removeCallbacks(dialogTimeoutTask);
        }
    };
    /**
     * Save handler for the title bar's end button; it sends the scene only when a mode and at
     * least one threshold are set.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog and its timeout start before validation, so the failure branch below must
            // cancel both.
            showLoadingDialog(R.string.home_device_scene_set);
            boolean isConditionSaved = false;
            // A negative scene id is sent as 0.
            if (scene.getSceneId() < 0) {
                scene.setSceneId(0x0);
            }
            // Either threshold differing from 0xffff counts as a saved condition; for example
            // brightness 30 with saturation 0xffff passes.
            if (scene.getBrightness() != 0xffff || scene.getSaturation() != 0xffff)
                isConditionSaved = true;

            /* 在场景设置界面必须保存 一个联动任务.*/
            if (scene.getMode() < 0 || !isConditionSaved) {
                getHandler().removeCallbacks(dialogTimeoutTask);
                DialogUtil.dismissDialog(loadingDialog);
                ToastUtil.showToast(getActivity(), getString(R.string.home_device_scene_save_failure));
            } else {
                // The dialog then stays up until a HomeErrorEvent arrives or the timeout fires.
                EventBus.post(new HomeSetSceneCtrlEvent(address, scene));
            }
        }
    };

    /**
     * Stops the animation only while it runs, and clears the reference only in that case; the next
     * refreshViews that starts one overwrites it.
     */
    private void stopAnimation() {
        if (loadingAnimation != null) {
            if (loadingAnimation.isRunning()) {
                loadingAnimation.stop();
                loadingAnimation = null;
            }
        }
    }

    /**
     * Restyles both sections from the scene and the two checked flags. A section with data is lit
     * only once its flag is set. A section without data is greyed whatever its flag. A section
     * with data but no flag keeps the colours it had, as set by refreshScene or setEnabledState.
     */
    private void refreshViews() {
        stopAnimation();
        boolean isConditionSaved = false;
        if (scene.getSaturation() != 0xffff || scene.getBrightness() != 0xffff) {
            isConditionSaved = true;
        }
        if (scene.getMode() >= 0 && sensorChecked) {
            sensorValueView.setText(getString(getTypeTitleRes(scene.getMode())));
            sensorTitleView.setTextColor(getResources().getColor(R.color.white));
            sensorValueView.setTextColor(getResources().getColor(R.color.white));
            sensorTipsView.setTextColor(getResources().getColor(R.color.white));
            sensorLayout.setBackgroundResource(R.drawable.btn_on_blue);
            sensorValueView.setCompoundDrawables(null, null, whiteTriangle, null);
        } else if (scene.getMode() < 0) {
            sensorValueView.setText(getString(R.string.home_device_scene_sensor));
            sensorTitleView.setTextColor(getResources().getColor(R.color.home_text_light_gray));
            sensorValueView.setTextColor(getResources().getColor(R.color.home_text_light_gray));
            sensorTipsView.setTextColor(getResources().getColor(R.color.home_text_lower_gray));
            sensorLayout.setBackgroundResource(R.drawable.btn_off_white);
            sensorValueView.setCompoundDrawables(null, null, greyTriangle, null);
        }
        // Condition section with at least one threshold: the higher line uses brightness and the
        // lower line saturation, each hidden when its value is 0xffff.
        if (isConditionSaved && conditionChecked) {
            if (scene.getBrightness() != 0xffff) {
                conditionHigherView.setVisibility(View.VISIBLE);
                conditionTipsView.setVisibility(View.GONE);
                String checkTip = scene.isHigherOpen() ? getString(R.string.home_device_open) : getString(R.string.home_device_close);
                String high = formatValueWithUnit(scene.getBrightness());
                conditionHigherView.setText(HexUtil.formatString(getActivity(), R.string.home_scene_setting_higher, high, checkTip));
            } else {
                conditionHigherView.setVisibility(View.GONE);
            }
            if (scene.getSaturation() != 0xffff) {
                conditionLowerView.setVisibility(View.VISIBLE);
                conditionTipsView.setVisibility(View.GONE);
                String checkTip = scene.isLowerOpen() ? getString(R.string.home_device_open) : getString(R.string.home_device_close);
                String low = formatValueWithUnit(scene.getSaturation());
                conditionLowerView.setText(HexUtil.formatString(getActivity(), R.string.home_scene_setting_lower, low, checkTip));
            } else {
                conditionLowerView.setVisibility(View.GONE);
            }

            conditionTitleView.setTextColor(getResources().getColor(R.color.white));
            conditionLowerView.setTextColor(getResources().getColor(R.color.white));
            conditionTipsView.setTextColor(getResources().getColor(R.color.white));
            conditionLayout.setBackgroundResource(R.drawable.btn_on_green);
            conditionLowerView.setCompoundDrawables(null, null, whiteTriangle, null);
            conditionHigherView.setTextColor(getResources().getColor(R.color.white));
            conditionHigherView.setCompoundDrawables(null, null, whiteTriangle, null);
        } else if (!isConditionSaved) {
            conditionHigherView.setVisibility(View.GONE);
            conditionTipsView.setVisibility(View.VISIBLE);
            conditionLowerView.setVisibility(View.VISIBLE);
            conditionLowerView.setText(getString(R.string.home_device_scene_task));
            conditionTitleView.setTextColor(getResources().getColor(R.color.home_text_lower_gray));
            conditionLowerView.setTextColor(getResources().getColor(R.color.home_text_lower_gray));
            conditionTipsView.setTextColor(getResources().getColor(R.color.home_text_lower_gray));
            conditionHigherView.setTextColor(getResources().getColor(R.color.home_text_lower_gray));
            conditionLayout.setBackgroundResource(R.drawable.btn_off_white);
            conditionLowerView.setCompoundDrawables(null, null, greyTriangle, null);
            conditionHigherView.setCompoundDrawables(null, null, greyTriangle, null);
            conditionTipsView.setText(getString(R.string.home_device_scene_third));
            conditionLowerView.setText(getString(R.string.home_device_scene_condition));
        }
        // Mode chosen but no threshold yet: the condition section keeps its prompt and starts the
        // frame animation to point at the next step.
        if (scene.getMode() >= 0 && !isConditionSaved) {
            conditionHigherView.setVisibility(View.GONE);
            conditionTipsView.setVisibility(View.VISIBLE);
            conditionLowerView.setVisibility(View.VISIBLE);
            // The drawable is set first and then read back as an AnimationDrawable, so the
            // animation resource must be a frame animation or the cast fails.
            conditionImageView.setImageResource(R.anim.home_device_scene_setting_anim);
            loadingAnimation = (AnimationDrawable) conditionImageView.getDrawable();
            loadingAnimation.start();
            conditionTitleView.setTextColor(getResources().getColor(R.color.home_text_light_gray));
            conditionLowerView.setTextColor(getResources().getColor(R.color.home_text_light_gray));
            conditionLayout.setEnabled(true);
            conditionTipsView.setText(getString(R.string.home_device_scene_third));
            conditionLowerView.setText(getString(R.string.home_device_scene_condition));
        }
        // Save is offered only when both a mode and a threshold exist, the same test
        // saveClickListener applies.
        if (scene.getMode() >= 0 && isConditionSaved) {
            getTitleBar().setTitleEndButtonVisibility(View.VISIBLE);
        } else {
            getTitleBar().setTitleEndButtonVisibility(View.GONE);
        }
    }

    /**
     * Fills the texts straight from the scene without looking at the checked flags. When a mode
     * exists it sets both flags, so later refreshViews calls keep the sections lit.
     */
    private void refreshScene() {
        if (scene.getMode() >= 0) {
            sensorValueView.setText(getString(getTypeTitleRes(scene.getMode())));
            if (scene.getBrightness() != 0xffff) {
                conditionHigherView.setVisibility(View.VISIBLE);
                conditionTipsView.setVisibility(View.GONE);
                String checkTip = scene.isHigherOpen() ? getString(R.string.home_device_open) : getString(R.string.home_device_close);
                String high = formatValueWithUnit(scene.getBrightness());
                conditionHigherView.setText(HexUtil.formatString(getActivity(), R.string.home_scene_setting_higher, high, checkTip));
            } else {
                conditionHigherView.setVisibility(View.GONE);
            }
            if (scene.getSaturation() != 0xffff) {
                conditionLowerView.setVisibility(View.VISIBLE);
                conditionTipsView.setVisibility(View.GONE);
                String checkTip = scene.isLowerOpen() ? getString(R.string.home_device_open) : getString(R.string.home_device_close);
                String low = formatValueWithUnit(scene.getSaturation());
                conditionLowerView.setText(HexUtil.formatString(getActivity(), R.string.home_scene_setting_lower, low, checkTip));
            } else {
                conditionLowerView.setVisibility(View.GONE);
            }
            // The divider sits between the two threshold lines, so it shows only when both are
            // set: brightness 30 with saturation 10 shows it, brightness 30 alone hides it.
            if (scene.getSaturation() != 0xffff &&
                    scene.getBrightness() != 0xffff) {
                conditionDividerView.setVisibility(View.VISIBLE);
            } else {
                conditionDividerView.setVisibility(View.GONE);
            }
            sensorChecked = true;
            conditionChecked = true;
            setEnabledState(true);
            sensorLayout.setEnabled(true);
            conditionLayout.setEnabled(true);
            getTitleBar().setTitleEndButtonVisibility(View.VISIBLE);
        } else {
            // Without a mode everything is greyed, the condition area is disabled and save is
            // hidden.
            setEnabledState(false);
            getTitleBar().setTitleEndButtonVisibility(View.GONE);
        }
    }

    /**
     * The bundle keys here must match those read back in onCreate.
     */
    public static SceneSettingFragment newInstance(Scene scene, String address,
                                                   ArrayList<HomeDevice.DeviceSnapshot> doorSensorList, int type) {

        SceneSettingFragment sceneSettingFragment = new SceneSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("scene", scene);
        bundle.putString("address", address);
        bundle.putInt("type", type);
        bundle.putParcelableArrayList("door_sensor", doorSensorList);
        sceneSettingFragment.setArguments(bundle);
        return sceneSettingFragment;
    }

    /**
     * Maps a scene mode to its title string resource: modes 2, 3, 4 and 6 each have one, and any
     * other mode gives 0. formatValueWithUnit covers only 2, 3 and 4, so mode 6 values have no
     * unit.
     */
    public final int getTypeTitleRes(int type) {
        int res = 0;
        switch (type) {
            case 2:
                res = R.string.home_device_scene_light;
                break;
            case 4:
                res = R.string.home_device_scene_temperature;
                break;
            case 3:
                res = R.string.home_device_scene_humidity;
                break;
            case 6:
                res = R.string.home_device_scene_door_sensor;
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * Switches every text, arrow and background between the active white style and the grey style
     * in one pass.
     */
    private void setEnabledState(boolean state) {
        if (state) {
            sensorValueView.setTextColor(getResources().getColor(R.color.white));
            conditionTitleView.setTextColor(getResources().getColor(R.color.white));
            sensorTitleView.setTextColor(getResources().getColor(R.color.white));
            conditionHigherView.setTextColor(getResources().getColor(R.color.white));
            sensorTipsView.setTextColor(getResources().getColor(R.color.white));
            conditionTipsView.setTextColor(getResources().getColor(R.color.white));
            conditionLowerView.setTextColor(getResources().getColor(R.color.white));
            sensorValueView.setCompoundDrawables(null, null, whiteTriangle, null);
            conditionHigherView.setCompoundDrawables(null, null, whiteTriangle, null);
            conditionLowerView.setCompoundDrawables(null, null, whiteTriangle, null);
            sensorLayout.setBackgroundResource(R.drawable.btn_on_blue);
            conditionLayout.setBackgroundResource(R.drawable.btn_on_green);
        } else {
            sensorTitleView.setTextColor(getResources().getColor(R.color.home_text_lower_gray));
            conditionTitleView.setTextColor(getResources().getColor(R.color.home_text_lower_gray));
            sensorValueView.setTextColor(getResources().getColor(R.color.home_text_lower_gray));
            conditionHigherView.setTextColor(getResources().getColor(R.color.home_text_lower_gray));
            sensorTipsView.setTextColor(getResources().getColor(R.color.home_text_lower_gray));
            conditionTipsView.setTextColor(getResources().getColor(R.color.home_text_lower_gray));
            conditionLowerView.setTextColor(getResources().getColor(R.color.home_text_lower_gray));
            sensorValueView.setCompoundDrawables(null, null, greyTriangle, null);
            conditionHigherView.setCompoundDrawables(null, null, greyTriangle, null);
            conditionLowerView.setCompoundDrawables(null, null, greyTriangle, null);
            sensorLayout.setBackgroundResource(R.drawable.btn_off_white);
            conditionLayout.setBackgroundResource(R.drawable.btn_off_white);
            // Only the condition area is disabled here; callers that also need the sensor area
            // disabled do that themselves, as onCheckedChanged does.
            conditionLayout.setEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_scene_setting, container, false);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        sensorLayout = (LinearLayout) view.findViewById(R.id.sensorLayout);
        sensorLayout.setOnClickListener(this);
        conditionLayout = (LinearLayout) view.findViewById(R.id.conditionLayout);
        conditionLayout.setOnClickListener(this);
        // Bounds are set because setCompoundDrawables draws with the drawable's own bounds, and a
        // drawable with empty bounds would not appear next to the text.
        whiteTriangle = getResources().getDrawable(R.drawable.icon_white_triangle);
        whiteTriangle.setBounds(0, 0, whiteTriangle.getMinimumWidth(), whiteTriangle.getMinimumHeight());
        greyTriangle = getResources().getDrawable(R.drawable.home_device_triangle);
        greyTriangle.setBounds(0, 0, greyTriangle.getMinimumWidth(), greyTriangle.getMinimumHeight());
        sensorTitleView = (TextView) view.findViewById(R.id.sensorTitleTextView);
        conditionTitleView = (TextView) view.findViewById(R.id.conditionTitleTextView);
        sensorValueView = (TextView) view.findViewById(R.id.sensorTextView);
        conditionHigherView = (TextView) view.findViewById(R.id.conditionHigherTextView);
        conditionLowerView = (TextView) view.findViewById(R.id.conditionLowerTextView);
        sensorTipsView = (TextView) view.findViewById(R.id.sensorTipsTextView);
        conditionTipsView = (TextView) view.findViewById(R.id.conditionTipsTextView);
        conditionImageView = (ImageView) view.findViewById(R.id.conditionImageView);
        sceneSwitchButton = (ToggleButton) view.findViewById(R.id.sceneSwitchButton);
        conditionDividerView = view.findViewById(R.id.conditionView);

        boolean isConditionSaved = false;
        if (scene.getBrightness() != 0xffff ||
                scene.getSaturation() != 0xffff) {
            isConditionSaved = true;
        }
        // The switch starts on when the scene is enabled, or when no threshold exists yet. For
        // example a disabled scene with both values at 0xffff still starts on.
        if (scene.isEnabled() || !isConditionSaved) {
            sceneSwitchButton.setChecked(true);
        } else {
            sceneSwitchButton.setChecked(false);
        }
        // The listener is attached only after the first setChecked, so the initial state is not
        // written back through onCheckedChanged into scene.setEnabled.
        sceneSwitchButton.setOnCheckedChangeListener(this);
        // Draws the scene from the arguments right away, before the node's reply arrives.
        refreshScene();
        // The node's scene is read once per page. Coming back from the sensor or condition step
        // makes this view again, and a new read would overwrite the unsaved edits in the device's
        // scene with the node's values.
        if (sceneRequested) {
            return;
        }
        sceneRequested = true;
        showLoadingDialog(R.string.device_detail_loading);
        EventBus.post(new BleHomeGetScenceCheckCtrlEvent(address));
    }

    /**
     * Restarts the 12-second timeout (1000 * 12 ms), then shows a new dialog. The timeout task and
     * each reply handler dismiss whatever loadingDialog holds, which is the latest dialog.
     */
    public void showLoadingDialog(int resId) {
        if (dialogTimeoutTask != null) {
            getHandler().removeCallbacks(dialogTimeoutTask);
            getHandler().postDelayed(dialogTimeoutTask, 1000 * 12);
        }
        loadingDialog = DialogUtil.showDialog(getActivity(),
                getString(resId), false, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Reads back the values stored by newInstance; a fragment built without those arguments
        // fails here.
        address = getArguments().getString("address");
        scene = getArguments().getParcelable("scene");
        type = getArguments().getInt("type");
        doorSensorList = getArguments().getParcelableArrayList("door_sensor");

        // Each door-sensor snapshot is turned into a HomeDevice; a null or empty list leaves
        // homeDeviceList empty.
        if (doorSensorList != null && !doorSensorList.isEmpty()) {
            for (HomeDevice.DeviceSnapshot doorSensor : doorSensorList) {
                homeDeviceList.add(HomeDevice.fromSnapshot(doorSensor));
            }
        }
        if (Log.DEBUG) {
            Log.LOGGER.debug("HomeSceneSettingFragment", "mHomeDeviceList.size()" + homeDeviceList.size());
        }
    }

    /**
     * Appends the unit string for the scene's mode, not the type field. For example mode 4 with
     * value 25 gives "25" followed by the temperature unit string, while mode 6 gives just "25".
     */
    public final String formatValueWithUnit(int value) {
        String unit = "";
        switch (scene.getMode()) {
            case 2:
                unit = getString(R.string.home_detail_socket_light_unit);
                break;
            case 4:
                unit = getString(R.string.home_detail_socket_temperature_unit);
                break;
            case 3:
                unit = getString(R.string.home_detail_socket_humidity_unit);
                break;
        }
        return value + unit;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Log.DEBUG) {
            Log.LOGGER.debug("HomeSceneSettingFragment", "mHomeScene.isAction()" + scene.isActive() + "mHomeScene.getGol()" + scene.getLevel()
                    + "mHomeScene.getType()" + scene.getMode() + "mHomeScene.isAction()" + scene.isEnabled() + "mHomeScene.getValue()" + scene.getBrightness());
        }
        // Title, save text, icon and listener are set on every resume, so the title bar matches
        // this page each time it returns to the front.
        TitleBarLayout titleBarLayout = getTitleBar();
        titleBarLayout.setVisibility(View.VISIBLE);
        titleBarLayout.setTitleBackground(0xC0);
        titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBarLayout.setTitleText(getString(R.string.home_device_scene));
        titleBarLayout.setTitleEndButtonText(getString(R.string.util_save));
        titleBarLayout.setTitleEndButtonTextColor(getResources().getColor(R.color.window_background_color_dark_blue));

        titleBarLayout.setTitleEndButtonDrawable(getResources().getDrawable(R.drawable.icon_save));
        titleBarLayout.setTitleEndButtonOnClickListener(saveClickListener);

        // Redraws after a sub-page returns, so edits made there and the newly set checked flags
        // show up.
        refreshViews();
        getTitleBar().setTitleText(getString(R.string.home_device_scene));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Writes the switch state into the scene before restyling. Turning it on re-enables both areas
     * and lets refreshViews pick the colours. Turning it off greys everything and disables both
     * areas.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        scene.setEnabled(isChecked);
        if (isChecked) {
            sensorLayout.setEnabled(true);
            conditionLayout.setEnabled(true);
            refreshViews();
        } else {
            setEnabledState(isChecked);
            sensorLayout.setEnabled(false);
            conditionLayout.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sensorLayout:
                sensorChecked = true;
                HomeSceneSensorFragment homeSceneSensorFragment = HomeSceneSensorFragment.newInstance(scene, doorSensorList, type);
                if (homeSceneSensorFragment != null) {
                    // Replacing the container and adding to the back stack means Back returns
                    // here, which runs onViewCreated and onResume again on this same instance.
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, homeSceneSensorFragment,
                                    "HomeSceneSettingSensorFragment")
                            .addToBackStack("HomeSceneSettingSensorFragment")
                            .commit();
                }
                break;
            case R.id.conditionLayout:
                conditionChecked = true;
                HomeSceneSettingConditionFragment conditionFragment = HomeSceneSettingConditionFragment.newInstance(scene);
                if (conditionFragment != null) {
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, conditionFragment,
                                    "HomeSceneSettingConditionFragment")
                            .addToBackStack("HomeSceneSettingConditionFragment")
                            .commit();
                }
                break;
        }
    }

    /**
     * Any error event closes the dialog, but the timeout is not cancelled here. The first code
     * shows the save-success toast and the second the save-failure toast; other codes show
     * nothing.
     */
    public void onEventMainThread(HomeErrorEvent event) {
        if (Log.DEBUG) {
            Log.LOGGER.debug("HomeSceneSettingFragment", "HomeSceneSettingFragment" + event.toString());
        }
        DialogUtil.dismissDialog(loadingDialog);
        switch (event.code) {
            case 352658704:
                ToastUtil.showToast(getActivity(), R.string.util_save_success);
                break;
            case 352658705:
                ToastUtil.showToast(getActivity(), R.string.util_save_failure);
                break;
        }
    }

    /**
     * Reply to the read posted in onViewCreated; it cancels the timeout, closes the dialog and
     * takes the scene from the event.
     */
    public void onEventMainThread(HomeSceneCtrlEvent event) {
        if (Log.DEBUG) {
            Log.LOGGER.debug("HomeSceneSettingFragment", "HomeGetSceneCheckModelEvent" + event.toString());
        }
        if (dialogTimeoutTask != null)
            getHandler().removeCallbacks(dialogTimeoutTask);
        DialogUtil.dismissDialog(loadingDialog);
        scene = event.scene;
        HomeDevice deviceSnapshot = null;
        // In mesh mode the device is looked up in the mesh registry; otherwise in the manager that
        // reaches it through the router (as the timer page does).
        if (Preferences.getInstance().isMeshMode()) {
            deviceSnapshot = BleMeshDevice.forAddress(address);
        } else {
            deviceSnapshot = WifiBleManager.getInstance().findMeshDevice(address);
        }

        // When the device is found, the scene returned by its getOrCreateScene(0) replaces the
        // event's scene.
        if (deviceSnapshot != null)
            scene = deviceSnapshot.getOrCreateScene(0);
        if (scene != null) {
            refreshScene();
            // The switch follows the scene's enabled flag, but only when a mode exists. The
            // listener is already attached, so a state change here can pass through
            // onCheckedChanged and write scene.setEnabled.
            if (scene.isEnabled() && scene.getMode() >= 0) {
                sceneSwitchButton.setChecked(true);
                setEnabledState(true);
            } else {
                sceneSwitchButton.setChecked(false);
                setEnabledState(false);
            }
            boolean isConditionSaved = false;
            if (scene.getBrightness() != 0xffff ||
                    scene.getSaturation() != 0xffff) {
                isConditionSaved = true;
            }
            // With no threshold the switch is forced on, matching the rule in onViewCreated.
            if (!isConditionSaved) {
                sceneSwitchButton.setChecked(true);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
