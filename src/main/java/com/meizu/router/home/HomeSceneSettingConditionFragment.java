package com.meizu.router.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.Scene;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.NumberSelector;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.lib.widget.ToggleButton;

/**
 * Sensor scene step that sets the lower and higher thresholds and what each switches. Brightness
 * holds the higher threshold and saturation the lower one, 0xffff meaning unset, as
 * SceneSettingFragment reads them; isHigherOpen/isLowerOpen tell whether crossing one opens or
 * closes the device. The values are written only when the title's confirm button is pressed, and
 * back leaves the scene as it was.
 */
public class HomeSceneSettingConditionFragment extends BaseFragment {

    private static final int UNSET = 0xffff;

    private Scene scene;
    private ToggleButton higherSwitchButton;
    private ToggleButton lowerSwitchButton;
    private View higherLayout;
    private View lowerLayout;
    private NumberSelector higherValueSelector;
    private NumberSelector lowerValueSelector;
    private RadioButton higherOpenRadioButton;
    private RadioButton lowerOpenRadioButton;

    /**
     * The scene is edited in place, so the page that opened this one sees the changes on return.
     */
    public static HomeSceneSettingConditionFragment newInstance(Scene scene) {
        HomeSceneSettingConditionFragment fragment = new HomeSceneSettingConditionFragment();
        Bundle args = new Bundle();
        args.putParcelable("scene", scene);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes both rows into the scene and goes back. When both thresholds are set the lower one
     * must stay below the higher one, or both would hold at once.
     */
    private final View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int higher = higherSwitchButton.isChecked() ? higherValueSelector.getValue() : UNSET;
            int lower = lowerSwitchButton.isChecked() ? lowerValueSelector.getValue() : UNSET;
            if (higher != UNSET && lower != UNSET && lower >= higher) {
                ToastUtil.showToast(getActivity(), R.string.home_scene_condition_range_error);
                return;
            }
            scene.setBrightness(higher);
            scene.setHigherOpen(higher != UNSET && higherOpenRadioButton.isChecked());
            scene.setSaturation(lower);
            scene.setLowerOpen(lower != UNSET && lowerOpenRadioButton.isChecked());
            if (Log.enabled) {
                Log.logger.log("HomeSceneSettingConditionFragment", "mode=" + scene.getMode()
                        + " higher=" + higher + " open=" + scene.isHigherOpen()
                        + " lower=" + lower + " open=" + scene.isLowerOpen());
            }
            getFragmentManager().popBackStack();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scene = getArguments().getParcelable("scene");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_scene_condition, container, false);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        higherSwitchButton = (ToggleButton) view.findViewById(R.id.higherSwitchButton);
        lowerSwitchButton = (ToggleButton) view.findViewById(R.id.lowerSwitchButton);
        higherLayout = view.findViewById(R.id.higherLayout);
        lowerLayout = view.findViewById(R.id.lowerLayout);
        higherValueSelector = (NumberSelector) view.findViewById(R.id.higherValueSelector);
        lowerValueSelector = (NumberSelector) view.findViewById(R.id.lowerValueSelector);
        higherOpenRadioButton = (RadioButton) view.findViewById(R.id.higherOpenRadioButton);
        lowerOpenRadioButton = (RadioButton) view.findViewById(R.id.lowerOpenRadioButton);

        ((TextView) view.findViewById(R.id.sceneConditionTipsTextView)).setText(
                getString(R.string.home_scene_condition_tips, getString(getTypeTitleRes())));
        String unit = getUnit();
        ((TextView) view.findViewById(R.id.higherUnitTextView)).setText(unit);
        ((TextView) view.findViewById(R.id.lowerUnitTextView)).setText(unit);

        setupRow(higherSwitchButton, higherLayout, higherValueSelector, higherOpenRadioButton,
                (RadioButton) view.findViewById(R.id.higherCloseRadioButton), scene.getBrightness(), scene.isHigherOpen());
        setupRow(lowerSwitchButton, lowerLayout, lowerValueSelector, lowerOpenRadioButton,
                (RadioButton) view.findViewById(R.id.lowerCloseRadioButton), scene.getSaturation(), scene.isLowerOpen());
    }

    /**
     * Shows one threshold: the switch is on when the value is set, and the value row shows only
     * while it is on. An unset value starts the selector in the middle of its range.
     */
    private void setupRow(ToggleButton switchButton, final View layout, NumberSelector selector,
                          RadioButton openButton, RadioButton closeButton, int value, boolean open) {
        int max = getMaxValue();
        selector.setMinValue(0);
        selector.setMaxValue(max);
        selector.setValue(value != UNSET ? value : max / 2);
        openButton.setChecked(open);
        closeButton.setChecked(!open);
        switchButton.setChecked(value != UNSET);
        layout.setVisibility(value != UNSET ? View.VISIBLE : View.GONE);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                layout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * The highest threshold the scene frame can carry for the mode: the value is sent in two bytes,
     * x100 for temperature (4) and humidity (3), x10 for light (2).
     */
    private int getMaxValue() {
        switch (scene.getMode()) {
            case 4:
                return 60;
            case 2:
                return 6000;
            default:
                return 100;
        }
    }

    private String getUnit() {
        switch (scene.getMode()) {
            case 2:
                return getString(R.string.home_detail_socket_light_unit);
            case 4:
                return getString(R.string.home_detail_socket_temperature_unit);
            case 3:
                return getString(R.string.home_detail_socket_humidity_unit);
            default:
                return "";
        }
    }

    private int getTypeTitleRes() {
        switch (scene.getMode()) {
            case 2:
                return R.string.home_device_scene_light;
            case 3:
                return R.string.home_device_scene_humidity;
            case 6:
                return R.string.home_device_scene_door_sensor;
            default:
                return R.string.home_device_scene_temperature;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleBarLayout titleBar = getTitleBar();
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setTitleBackground(192);
        titleBar.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBar.setTitleText(getString(R.string.home_scene_condition_title));
        titleBar.setTitleEndButtonText(getString(R.string.util_confirm));
        titleBar.setTitleEndButtonDrawable(null);
        titleBar.setTitleEndButtonOnClickListener(confirmClickListener);
        titleBar.setTitleEndButtonVisibility(View.VISIBLE);
    }
}
