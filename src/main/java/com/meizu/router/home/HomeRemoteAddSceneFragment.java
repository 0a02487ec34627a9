/*
 * Lets the user build an infrared-remote scene driven by a sensor: choose a sensor type, then an
 * action for a higher threshold and/or a lower threshold, and save it. One Scene arrives as a
 * fragment argument in onCreate and is the state shared by every method. onResume and updateViews
 * render it, the two panel clicks pass it to other fragments, and the save listener sends it.
 * Saving first updates cached air-conditioner states and sends each set threshold through IRUtils.
 * The outcome comes back as a HomeErrorEvent, which closes the progress dialog and either reports
 * an error or records the scene and leaves.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.common.collect.ImmutableMap;
import com.meizu.meijia.R;
import com.meizu.meijia.irc.AirRemoteStates;
import com.meizu.meijia.irc.DeviceType;
import com.meizu.meijia.irc.IRUtils;
import com.meizu.meijia.irc.RemoteDevice;
import com.meizu.router.lib.device.Scene;
import com.meizu.router.lib.event.HomeErrorEvent;
import com.meizu.router.lib.event.IRSceneSetSyncCtrlEvent;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.remote.RemoteResources;
import com.tiqiaa.remote.entity.AirMode;
import com.tiqiaa.remote.entity.AirPower;
import com.tiqiaa.remote.entity.AirRemoteState;
import com.tiqiaa.remote.entity.AirTemp;

import java.util.Map;

public class HomeRemoteAddSceneFragment extends HomeRemoteStatusFragment {


    /**
     * Holds the progress dialog opened by showLoading so that onEventMainThread can dismiss it. It
     * stays null until the first save.
     */
    private Dialog loadingDialog = null;
    /**
     * Maps a scene mode to the label shown on the sensor panel. Only modes 4 and 3 have entries.
     * updateViews looks up any non-negative mode here.
     */
    private static final Map<Integer, Integer> sensorTypeNames = ImmutableMap.<Integer, Integer>builder()
            .put(Integer.valueOf(4), Integer.valueOf(R.string.home_device_scene_temperature))
            .put(Integer.valueOf(3), Integer.valueOf(R.string.home_device_scene_humidity))
            .build();
    @Bind(R.id.remoteSensorChoice)
    LinearLayout mRemoteSensorChoice;
    @Bind(R.id.sensorTitleTextView)
    TextView mSensorTitle;
    @Bind(R.id.sensorTipsTextView)
    TextView mSensorTip;
    @Bind(R.id.sensorChoiceTextView)
    TextView mSensorChoiceText;
    @Bind(R.id.operationHint)
    ImageView mOperationHintImage;
    @Bind(R.id.remoteConditionLayout)
    LinearLayout mRemoteConditionChoice;
    @Bind(R.id.conditionTitleTextView)
    TextView mConditionTitle;
    @Bind(R.id.conditionTipsTextView)
    TextView mConditionTip;
    @Bind(R.id.setConditionTextView)
    TextView mSetConditionTask;
    @Bind(R.id.setConditionLayout)
    LinearLayout mSetConditionLayout;
    @Bind(R.id.setConditionHigherTextView)
    TextView mSetConditionHigherTask;
    @Bind(R.id.setConditionHigherContent)
    TextView mConditionHigherContent;
    @Bind(R.id.setConditionLowerTextView)
    TextView mSetConditionLowerTask;
    @Bind(R.id.setConditionLowerContent)
    TextView mConditionLowerContent;
    /**
     * Both icons get their bounds in onViewCreated, because setCompoundDrawables draws a drawable
     * using its existing bounds.
     */
    private Drawable whiteTriangleIcon;
    private Drawable blueTriangleIcon;
    /**
     * Set while a sensor is chosen, and stopped at the start of every updateViews call.
     */
    private AnimationDrawable operationAnimation;
    /**
     * The scene being edited. It is read from the arguments in onCreate and is the single source
     * for drawing the screen and for saving.
     */
    private Scene remoteScene;

    // Remote index 1 is the "higher than" remote, 0 the "lower than" remote; 65535 marks an unset threshold.
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a current hub the click does nothing: no dialog is shown and nothing is sent.
            if (getCurrentDevice() != null) {
                // The dialog stays up until onEventMainThread receives a result event.
                showLoading(R.string.util_saving);
                getCurrentDevice().setScene(remoteScene);
                // The higher half is handled only when its threshold is set.
                if (remoteScene.getBrightness() != 65535) {
                    if ((getRemoteOfDevice(remoteScene, 1) != null) && (getRemoteOfDevice(remoteScene, 1).getDeviceType() == DeviceType.AIR)) {
                        // The higher half keeps its air-conditioner settings in reserveV (power),
                        // reserveU (temperature) and extra (mode), and its cached state is keyed
                        // by the scene description. If reserveV equals POWER_OFF.value(), only the
                        // power is set, to POWER_ON; otherwise power, temperature and mode are all
                        // copied into the state.
                        AirRemoteState state = AirRemoteStates.getInstance().getState(remoteScene.getDescription());
                        if (remoteScene.getReserveV() == AirPower.POWER_OFF.value()) {
                            state.setPower(AirPower.POWER_ON);
                        } else {
                            state.setPower(AirPower.getPowerState(remoteScene.getReserveV()));
                            state.setTemp(AirTemp.getAirTemp(remoteScene.getReserveU()));
                            state.setMode(AirMode.getMode(remoteScene.getExtra()));
                        }
                        Log.infoLogger.log("HomeRemoteAddSceneFragment", "higherState: " + state.toString());
                    }
                    // The scene is marked enabled before each send. The last argument is true for
                    // the higher half and false for the lower half.
                    remoteScene.setEnabled(true);
                    IRUtils.sendScene(DeviceManager.getInstance().getDeviceId(), remoteScene, true);
                }
                if (remoteScene.getSaturation() != 65535) {
                    // The lower half mirrors the higher one. Its state is keyed by the note, with
                    // weekMask as power, endHour as temperature and endMinute as mode. The state
                    // is fetched before the remote type is checked, but it is only changed for an
                    // AIR remote.
                    RemoteDevice lowerRemote = getRemoteOfDevice(remoteScene, 0);
                    AirRemoteState state = AirRemoteStates.getInstance().getState(remoteScene.getNote());
                    if ((lowerRemote != null) && (lowerRemote.getDeviceType() == DeviceType.AIR)) {
                        if (remoteScene.getWeekMask() == AirPower.POWER_OFF.value()) {
                            state.setPower(AirPower.POWER_ON);
                        } else {
                            state.setPower(AirPower.getPowerState(remoteScene.getWeekMask()));
                            state.setTemp(AirTemp.getAirTemp(remoteScene.getEndHour()));
                            state.setMode(AirMode.getMode(remoteScene.getEndMinute()));
                        }
                    }
                    remoteScene.setEnabled(true);
                    IRUtils.sendScene(DeviceManager.getInstance().getDeviceId(), remoteScene, false);
                }
                // Stored only after both halves have updated their cached states. This also runs
                // when neither threshold is set.
                AirRemoteStates.getInstance().flush();
            }
        }
    };

    /**
     * Redraws both panels from remoteScene. The sensor panel turns blue with an animated hint once
     * a mode is chosen. The condition panel shows the lines for whichever thresholds are set.
     */
    private void updateViews() {
        // The previous animation is stopped first, because each call made with a chosen sensor
        // loads and starts a new one.
        stopOperationAnimation();
        if (remoteScene.getMode() >= 0) {
            mRemoteSensorChoice.setBackgroundResource(R.drawable.btn_on_blue);
            mSensorTitle.setTextColor(getResources().getColor(R.color.white));
            mSensorTip.setTextColor(getResources().getColor(R.color.white));
            // A non-negative mode is looked up in sensorTypeNames, which only has entries for 4
            // and 3.
            mSensorChoiceText.setText(getString(sensorTypeNames.get(Integer.valueOf(remoteScene.getMode()))));
            mSensorChoiceText.setTextColor(getResources().getColor(R.color.white));
            mSensorChoiceText.setCompoundDrawables(null, null, whiteTriangleIcon, null);
            mSensorChoiceText.setCompoundDrawablePadding(5);
            // The cast requires this drawable resource to be an animation drawable.
            mOperationHintImage.setImageResource(R.drawable.home_remote_scene_task_anim);
            operationAnimation = (AnimationDrawable) mOperationHintImage.getDrawable();
            operationAnimation.start();

        } else {
            mRemoteSensorChoice.setBackgroundResource(R.drawable.btn_off_white);
            mSensorTitle.setTextColor(getResources().getColor(R.color.home_text_light_gray));
            mSensorTip.setTextColor(getResources().getColor(R.color.home_text_lower_gray));
            mSensorChoiceText.setText(getString(R.string.home_device_scene_sensor));
            mSensorChoiceText.setTextColor(getResources().getColor(R.color.home_text_lower_gray));
            mSensorChoiceText.setCompoundDrawables(null, null, blueTriangleIcon, null);
            mSensorChoiceText.setCompoundDrawablePadding(5);
        }
        // Four cases: both thresholds set, only the higher, only the lower, or neither.
        if ((remoteScene.getBrightness() != 65535) && (remoteScene.getSaturation() != 65535)) {
            mSetConditionLayout.setVisibility(View.VISIBLE);
            mRemoteConditionChoice.setBackgroundResource(R.drawable.btn_on_green);
            mConditionTitle.setTextColor(getResources().getColor(R.color.white));
            mConditionTip.setVisibility(View.GONE);
            mSetConditionTask.setVisibility(View.GONE);
            mSetConditionLowerTask.setVisibility(View.VISIBLE);
            mConditionLowerContent.setVisibility(View.VISIBLE);
            mSetConditionHigherTask.setVisibility(View.VISIBLE);
            mConditionHigherContent.setVisibility(View.VISIBLE);
            // Example: higher value 30 with mode 4 gives the "higher" text, then 30, the
            // temperature unit, a space and the "execute" text. Any mode other than 4 uses the
            // humidity unit instead.
            mSetConditionHigherTask.setText(getString(R.string.home_remote_scene_higher)
                    + remoteScene.getBrightness()
                    + (remoteScene.getMode() == 4 ? getString(R.string.home_detail_socket_temperature_unit)
                    : getString(R.string.home_detail_socket_humidity_unit))
                    + " " + getString(R.string.home_Remote_scene_execute));
            mSetConditionHigherTask.setCompoundDrawables(null, null, whiteTriangleIcon, null);
            mSetConditionHigherTask.setCompoundDrawablePadding(5);
            mSetConditionHigherTask.setTextColor(getResources().getColor(R.color.white));
            mSetConditionLowerTask.setText(getString(R.string.home_remote_scene_lower)
                    + remoteScene.getSaturation()
                    + (remoteScene.getMode() == 4 ? getString(R.string.home_detail_socket_temperature_unit)
                    : getString(R.string.home_detail_socket_humidity_unit))
                    + " " + getString(R.string.home_Remote_scene_execute));
            mSetConditionLowerTask.setCompoundDrawables(null, null, whiteTriangleIcon, null);
            mSetConditionLowerTask.setCompoundDrawablePadding(5);
            mSetConditionLowerTask.setTextColor(getResources().getColor(R.color.white));
            RemoteDevice higherRemote = getRemoteOfDevice(remoteScene, 1);
            // A missing remote or a non-AIR remote is shown as the remote name, the fan text and
            // the key name.
            if ((higherRemote == null) || (higherRemote.getDeviceType() != DeviceType.AIR)) {
                mConditionHigherContent.setText(getRemoteName(remoteScene, 1)
                        + getString(R.string.home_remote_scene_fan) + " | "
                        + getRemoteKeyName(remoteScene, 1));
            } else {
                // For an AIR remote that is powered off, the line reads "close switch". Otherwise,
                // if the mode in extra is not -1, the line shows the temperature and the mode
                // label. If the mode is -1, the text is left as it was.
                if (remoteScene.getReserveV() == AirPower.POWER_OFF.value()) {
                    mConditionHigherContent.setText(getRemoteName(remoteScene, 1)
                            + getString(R.string.home_remote_scene_air_condition) + " | "
                            + getString(R.string.home_remote_scene_close_switch));
                } else if (remoteScene.getExtra() != -1) {

                    mConditionHigherContent.setText(getRemoteName(remoteScene, 1)
                            + getString(R.string.home_remote_scene_air_condition) + " | "
                            + remoteScene.getReserveU() + getString(R.string.home_detail_socket_temperature_unit)
                            + " " + getString(RemoteResources.modeValueTexts.get(Integer.valueOf(remoteScene.getExtra()))));
                }
            }
            mConditionHigherContent.setTextColor(getResources().getColor(R.color.white));

            RemoteDevice lowerRemote = getRemoteOfDevice(remoteScene, 0);

            if ((lowerRemote == null) || (lowerRemote.getDeviceType() != DeviceType.AIR)) {
                mConditionLowerContent.setText(getRemoteName(remoteScene, 0)
                        + getString(R.string.home_remote_scene_fan) + " | "
                        + getRemoteKeyName(remoteScene, 0));
            } else {
                if (remoteScene.getWeekMask() == AirPower.POWER_OFF.value()) {
                    mConditionLowerContent.setText(getRemoteName(remoteScene, 0)
                            + getString(R.string.home_remote_scene_air_condition) + " | "
                            + getString(R.string.home_remote_scene_close_switch));
                } else if (remoteScene.getEndMinute() != -1) {

                    mConditionLowerContent.setText(getRemoteName(remoteScene, 0)
                            + getString(R.string.home_remote_scene_air_condition) + " | "
                            + remoteScene.getEndHour() + getString(R.string.home_detail_socket_temperature_unit)
                            + " " + getString(RemoteResources.modeValueTexts.get(Integer.valueOf(remoteScene.getEndMinute()))));
                }
            }
            mConditionLowerContent.setTextColor(getResources().getColor(R.color.white));
        } else if (remoteScene.getBrightness() != 65535) {
            mSetConditionLayout.setVisibility(View.VISIBLE);
            mConditionTip.setVisibility(View.GONE);
            mSetConditionTask.setVisibility(View.GONE);
            mSetConditionLowerTask.setVisibility(View.GONE);
            mConditionLowerContent.setVisibility(View.GONE);
            mRemoteConditionChoice.setBackgroundResource(R.drawable.btn_on_green);
            mConditionTitle.setTextColor(getResources().getColor(R.color.white));
            mSetConditionHigherTask.setText(getString(R.string.home_remote_scene_higher)
                    + remoteScene.getBrightness()
                    + (remoteScene.getMode() == 4 ? getString(R.string.home_detail_socket_temperature_unit)
                    : getString(R.string.home_detail_socket_humidity_unit))
                    + " " + getString(R.string.home_Remote_scene_execute));
            mSetConditionHigherTask.setCompoundDrawables(null, null, whiteTriangleIcon, null);
            mSetConditionHigherTask.setCompoundDrawablePadding(5);
            mSetConditionHigherTask.setTextColor(getResources().getColor(R.color.white));
            RemoteDevice higherRemote = getRemoteOfDevice(remoteScene, 1);
            if ((higherRemote == null) || (higherRemote.getDeviceType() != DeviceType.AIR)) {
                mConditionHigherContent.setText(getRemoteName(remoteScene, 1) +
                        getString(R.string.home_remote_scene_fan) + " | " + getRemoteKeyName(remoteScene, 1));

            } else {
                if (remoteScene.getReserveV() == AirPower.POWER_OFF.value()) {
                    mConditionHigherContent.setText(getRemoteName(remoteScene, 1)
                            + getString(R.string.home_remote_scene_air_condition) + " | "
                            + getString(R.string.home_remote_scene_close_switch));
                } else if (remoteScene.getExtra() != -1) {

                    mConditionHigherContent.setText(getRemoteName(remoteScene, 1)
                            + getString(R.string.home_remote_scene_air_condition) + " | "
                            + remoteScene.getReserveU() + getString(R.string.home_detail_socket_temperature_unit)
                            + " " + getString(RemoteResources.modeValueTexts.get(Integer.valueOf(remoteScene.getExtra()))));
                }
            }

            mConditionHigherContent.setTextColor(getResources().getColor(R.color.white));
        } else if (remoteScene.getSaturation() != 65535) {
            mSetConditionLayout.setVisibility(View.VISIBLE);
            mConditionTip.setVisibility(View.GONE);
            mSetConditionTask.setVisibility(View.GONE);
            mSetConditionHigherTask.setVisibility(View.GONE);
            mConditionHigherContent.setVisibility(View.GONE);
            mRemoteConditionChoice.setBackgroundResource(R.drawable.btn_on_green);
            mConditionTitle.setTextColor(getResources().getColor(R.color.white));
            mSetConditionLowerTask.setText(getString(R.string.home_remote_scene_lower)
                    + remoteScene.getSaturation()
                    + (remoteScene.getMode() == 4 ? getString(R.string.home_detail_socket_temperature_unit)
                    : getString(R.string.home_detail_socket_humidity_unit))
                    + " " + getString(R.string.home_Remote_scene_execute));
            mSetConditionLowerTask.setTextColor(getResources().getColor(R.color.white));
            mSetConditionLowerTask.setCompoundDrawables(null, null, whiteTriangleIcon, null);
            mSetConditionLowerTask.setCompoundDrawablePadding(5);
            RemoteDevice lowerRemote = getRemoteOfDevice(remoteScene, 0);
            if ((lowerRemote == null) || (lowerRemote.getDeviceType() != DeviceType.AIR)) {
                mConditionLowerContent.setText(getRemoteName(remoteScene, 0)
                        + getString(R.string.home_remote_scene_fan) + " | "
                        + getRemoteKeyName(remoteScene, 0));
            } else {
                if (remoteScene.getWeekMask() == AirPower.POWER_OFF.value()) {
                    mConditionLowerContent.setText(getRemoteName(remoteScene, 0)
                            + getString(R.string.home_remote_scene_air_condition) + " | "
                            + getString(R.string.home_remote_scene_close_switch));
                } else if (remoteScene.getEndMinute() != -1) {

                    mConditionLowerContent.setText(getRemoteName(remoteScene, 0)
                            + getString(R.string.home_remote_scene_air_condition) + " | "
                            + remoteScene.getEndHour() + getString(R.string.home_detail_socket_temperature_unit)
                            + " " + getString(RemoteResources.modeValueTexts.get(Integer.valueOf(remoteScene.getEndMinute()))));
                }
            }
            mConditionLowerContent.setTextColor(getResources().getColor(R.color.white));
        } else {
            mSetConditionLayout.setVisibility(View.GONE);
            mConditionTitle.setTextColor(getResources().getColor(R.color.home_text_lower_gray));
            mRemoteConditionChoice.setBackgroundResource(R.drawable.btn_off_white);
            mConditionTip.setVisibility(View.VISIBLE);
            mSetConditionTask.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The reference is cleared only when the animation is running. A stopped animation keeps its
     * reference until updateViews replaces it.
     */
    private void stopOperationAnimation() {
        if ((operationAnimation != null) && (operationAnimation.isRunning())) {
            operationAnimation.stop();
            operationAnimation = null;
        }
    }

    /**
     * The key used here must match the one onCreate reads. A fragment built any other way has no
     * arguments to read.
     */
    public static HomeRemoteAddSceneFragment newInstance(Scene scene) {
        HomeRemoteAddSceneFragment fragment = new HomeRemoteAddSceneFragment();
        Bundle args = new Bundle();
        args.putParcelable("remote_scene", scene);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDeviceReady() {
        super.onDeviceReady();
        if (remoteScene.isActive()) {
            DialogUtil.showConfirm(getContext(), getString(R.string.home_remote_user_ctrl_hint_title),
                    getString(R.string.home_remote_scene_is_exit), new DialogUtil.DialogListener() {
                        @Override
                        public void onConfirm(View v) {
                            HomeRemoteAddSceneFragment.this.getBaseActivity().back();
                        }
                    });
        } else {
            getBaseActivity().back();
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Passing false for attachToRoot returns the inflated layout unattached to the container.
        return inflater.inflate(R.layout.frgament_home_remote_scene_add_layout, container, false);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // Each icon is sized to its minimum width and height so that the compound drawables set in
        // updateViews are drawn.
        whiteTriangleIcon = getResources().getDrawable(R.drawable.icon_white_triangle);
        whiteTriangleIcon.setBounds(0, 0, whiteTriangleIcon.getMinimumWidth(), whiteTriangleIcon.getMinimumHeight());
        blueTriangleIcon = getResources().getDrawable(R.drawable.home_device_triangle);
        blueTriangleIcon.setBounds(0, 0, blueTriangleIcon.getMinimumWidth(), blueTriangleIcon.getMinimumHeight());
    }

    public void showLoading(int msg) {
        // Each call replaces the stored dialog reference.
        loadingDialog = DialogUtil.showProgress(getContext(), getString(msg), false, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance; without them getArguments returns null and
        // this line fails.
        remoteScene = ((Scene) getArguments().getParcelable("remote_scene"));
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleBarLayout mRemoteSceneSettingTitle;
        mRemoteSceneSettingTitle = getTitleBar();
        mRemoteSceneSettingTitle.setTitleBackground(192);
        mRemoteSceneSettingTitle.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        mRemoteSceneSettingTitle.setTitleText(getString(R.string.home_remote_add_scene));
        // The title bar is reset before the end button is configured, so the button settings below
        // are applied after the reset.
        mRemoteSceneSettingTitle.reset();
        mRemoteSceneSettingTitle.setTitleEndButtonVisibility(8);
        // The save button is offered only when at least one threshold is set.
        if ((remoteScene.getBrightness() == 65535)
                && (remoteScene.getSaturation() == 65535)) {
            mRemoteSceneSettingTitle.setTitleEndButtonVisibility(8);
        } else {
            mRemoteSceneSettingTitle.setTitleEndButtonVisibility(0);
            mRemoteSceneSettingTitle.setTitleEndButtonText(getString(R.string.home_remote_scene_save));
            mRemoteSceneSettingTitle.setTitleEndButtonTextColor(getResources().getColor(R.color.window_background_color_dark_blue));
            mRemoteSceneSettingTitle.setTitleEndButtonDrawable(getResources().getDrawable(R.drawable.icon_save));
            // The save click is handled by saveClickListener.
            mRemoteSceneSettingTitle.setTitleEndButtonOnClickListener(this.saveClickListener);
        }

        // Runs on every resume, so the panels show remoteScene's current values after returning
        // from the choice screens.
        updateViews();
    }

    @OnClick({R.id.remoteSensorChoice})
    void onChooseSensor() {
        // The choice screen receives the same scene object.
        startFragment(HomeRemoteSceneSensorChoiceFragment.newInstance(remoteScene));
    }

    /**
     * Result handler for the save started by saveClickListener.
     */
    public void onEventMainThread(HomeErrorEvent event) {
        if (Log.enabled) {
            Log.debugLogger.log("HomeRemoteAddSceneFragment", "HomeSceneSettingFragment" + event.toString());
        }
        // The progress dialog is dismissed for every event, including codes that no case handles.
        DialogUtil.dismiss(loadingDialog);
        switch (event.code) {
            // In this case the scene is recorded under the current device id, a sync event
            // carrying the scene is posted, a success toast is shown and the screen closes. In the
            // other two cases only a toast is shown.
            case 352658704:
                String deviceUid = DeviceManager.getInstance().getDeviceId();
                SceneRecordDao.saveRecord(deviceUid, remoteScene, getContext());
                EventBus.post(new com.meizu.router.lib.event.IRSceneSetSyncCtrlEvent(deviceUid, remoteScene));
                ToastUtil.show(getContext(), R.string.util_save_success);
                getBaseActivity().back();
                break;
            case 352658730:
                ToastUtil.show(getContext(), R.string.util_save_timeout);
                break;
            case 352658705:
                ToastUtil.show(getContext(), R.string.util_save_failure);
                break;

        }
    }


    @OnClick({R.id.remoteConditionLayout})
    void onSetSceneCondition() {
        if (remoteScene.getMode() >= 0) {
            startFragment(HomeRemoteSceneTaskChoiceFragment.newInstance(remoteScene));
        }
    }
}
