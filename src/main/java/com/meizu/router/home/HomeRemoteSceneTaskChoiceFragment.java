/*
 * Shows the two conditions of a remote scene, an upper and a lower one, and lets the user open the
 * setting page for either. The `Scene` arrives in the argument bundle built by `newInstance`, is
 * read back in `onCreate` and kept in `remoteScene`, which every later method shares. Each
 * `onResume` sets up the title bar and calls `refreshConditionViews`. That method picks a
 * temperature or humidity layout from the scene's mode and fills each row's threshold and task
 * text from scene fields. The two click handlers record the chosen condition in the scene's level
 * before starting `HomeRemoteSceneTaskSettingFragment` with the same scene.
 */
package com.meizu.router.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.meizu.meijia.R;
import com.meizu.meijia.irc.DeviceType;
import com.meizu.meijia.irc.IrDataModel;
import com.meizu.meijia.irc.RemoteDevice;
import com.meizu.router.lib.device.Scene;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.remote.RemoteResources;
import com.tiqiaa.remote.entity.AirPower;

public class HomeRemoteSceneTaskChoiceFragment extends HomeRemoteStatusFragment {

    /**
     * The two bar layouts are alternatives: each refresh makes one visible and the other `GONE`,
     * chosen by the scene's mode.
     */
    @Bind(R.id.sceneTemperatureBarLayout)
    LinearLayout mTempBarLayout;
    @Bind(R.id.sceneHumidityBarLayout)
    LinearLayout mHumidityBarLayout;

    /**
     * Upper condition row: hint label, task text and threshold value, filled from `brightness`,
     * from `description` with `startHour`, and for air conditioners from `reserveV`, `reserveU`
     * and `extra`.
     */
    @Bind(R.id.conditionHigherHint)
    TextView mConditionHigherHint;
    @Bind(R.id.setConditionHigherContent)
    TextView mConditionHigherContent;
    @Bind(R.id.conditionHigherData)
    TextView mConditionHigherData;

    /**
     * Lower condition row, the mirror of the upper one, fed by `saturation`, by `note` with
     * `endHour`, and for air conditioners by `weekMask`, `endHour` and `endMinute`.
     */
    @Bind(R.id.conditionHLowerHint)
    TextView mConditionLowerHint;
    @Bind(R.id.setConditionLowerContent)
    TextView mConditionLowerContent;
    @Bind(R.id.conditionLowerData)
    TextView mConditionLowerData;

    /**
     * Set once in `onCreate` from the arguments and read by `refreshConditionViews` and both click
     * handlers; it is null until `onCreate` runs.
     */
    private Scene remoteScene;

    /**
     * The scene is stored under the key `remote_scene`, which `onCreate` must read with exactly
     * the same key.
     */
    public static HomeRemoteSceneTaskChoiceFragment newInstance(Scene scene) {
        HomeRemoteSceneTaskChoiceFragment f = new HomeRemoteSceneTaskChoiceFragment();
        Bundle b = new Bundle();
        b.putParcelable("remote_scene", scene);
        f.setArgs(b);
        return f;
    }

    /**
     * Back was pressed: the page below shows again. The condition views are filled from
     * remoteScene in onResume, not here.
     */
    @Override
    public void onDeviceReady() {
        super.onDeviceReady();
        getCallback().refresh();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // `attachToRoot` is false, so the inflated view is returned for the caller to attach
        // rather than being added to `container` here.
        return inflater.inflate(R.layout.fragment_home_remote_scene_task_choice_layout, container,
                false);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created through `newInstance`. Without the `remote_scene` argument
        // this yields null, and `refreshConditionViews` dereferences it on the first `onResume`.
        remoteScene = getArgs().getParcelable("remote_scene");
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleBarLayout titleBarLayout = getTitleBar();
        titleBarLayout.setTitleBackground(0xC0);
        titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBarLayout.setTitleText(getStringRes(R.string.home_Remote_scene_condition));
        titleBarLayout.refresh();
        titleBarLayout.setTitleEndButtonVisibility(View.GONE);
        titleBarLayout.setTitleRightButtonVisibility(View.GONE);
        // Refreshing here rather than once after view creation redraws both rows each time the
        // page comes to the front, so they reflect `remoteScene` as it stands at that resume.
        refreshConditionViews();
    }

    /**
     * Both branches follow the same steps. They set the hint texts, show the upper threshold from
     * `brightness` and the lower from `saturation`, build each row's task text, then show the
     * matching bar. Only the hint strings, the threshold unit strings and the visible bar differ
     * between mode 4 and the other modes.
     */
    private void refreshConditionViews()
    {
        // Mode 4 selects the temperature layout; every other mode value takes the humidity branch.
        if(remoteScene.getMode() == 4)
        {
            //设置温度显示内容
            mConditionHigherHint.setText(getStringRes(R.string.home_remote_scene_temp_higher));
            mConditionLowerHint.setText(getStringRes(R.string.home_remote_scene_temp_lower));

            // A threshold equal to 65535 is shown as empty, with the close colour on hint and
            // data. Any other value, e.g. 28, is shown as 28 followed by the temperature unit
            // string, in the top list colour.
            if(remoteScene.getBrightness()!= 65535)
            {

                mConditionHigherData.setText(remoteScene.getBrightness()+getStringRes(R
                        .string
                        .home_detail_socket_temperature_unit));
                mConditionHigherHint.setTextColor(getRes().getColor(R.color
                        .list_item_text_color_top));
                mConditionHigherData.setTextColor(getRes().getColor(R.color
                        .list_item_text_color_top));
            }else
            {
                // Passing null empties the field, so text from an earlier refresh does not linger.
                mConditionHigherData.setText(null);
                mConditionHigherHint.setTextColor(getRes().getColor(R.color
                        .home_remote_scene_close_text_color));
                mConditionHigherData.setTextColor(getRes().getColor(R.color
                        .home_remote_scene_close_text_color));
            }

            // Same rule for the lower threshold, read from `saturation`.
            if(remoteScene.getSaturation() != 65535)
            {
                mConditionLowerData.setText(remoteScene.getSaturation() +getStringRes(R
                        .string
                        .home_detail_socket_temperature_unit));
                mConditionLowerHint.setTextColor(getRes().getColor(R.color
                        .list_item_text_color_top));
                mConditionLowerData.setTextColor(getRes().getColor(R.color
                        .list_item_text_color_top));
            }else
            {
                mConditionLowerData.setText(null);
                mConditionLowerHint.setTextColor(getRes().getColor(R.color
                        .home_remote_scene_close_text_color));
                mConditionLowerData.setTextColor(getRes().getColor(R.color
                        .home_remote_scene_close_text_color));
            }

            // The upper task counts as unset only when the description is empty and `startHour` is
            // -1 together; either one alone sends the row to the else branch.
            if(TextUtils.isEmpty(remoteScene.getDescription())&&remoteScene.getStartHour() == -1)
            {//未设置开关
                mConditionHigherContent.setText(getStringRes(R.string.home_remote_scene_task_without_setting));
                mConditionHigherContent.setTextColor(getRes().getColor(R.color
                        .home_remote_scene_close_text_color));
            }else
            {
                // With an empty description, `remote` stays null, so a row where only `startHour`
                // is set takes the non-AIR text below. The same happens when `getOrLoadRemote`
                // returns null.
                RemoteDevice remote = null;
                if(!TextUtils.isEmpty(remoteScene.getDescription()))
                {
                    remote = IrDataModel.getInstance().getOrLoadRemote(remoteScene
                            .getDescription());
                }
                // For an air conditioner, the upper power state is in reserveV and the mode index
                // is in extra. When power is on and extra is -1, neither branch runs: the row
                // keeps its previous text, while the colour below still changes.
                if(remote!=null&&remote.getDeviceType() == DeviceType.AIR)
                {
                    // A `reserveV` equal to the `POWER_OFF` value gives the closed text, and the
                    // temperature and mode fields are then not read.
                    if(remoteScene.getReserveV() == AirPower.POWER_OFF.value())
                    {//关状态
                        mConditionHigherContent.setText(getRemoteName(remoteScene, 1) +
                                getStringRes(R.string
                                        .home_remote_scene_air_condition) + " | " +
                                getStringRes(R.string
                                        .home_remote_scene_close_switch));
                    }else if(remoteScene.getExtra() !=-1)
                    {//开状态 设备与模式都设置了
                        // Example: `reserveU` 26 and `extra` 2 give the remote name, the
                        // air-condition string, " | 26", the temperature unit, a space, the text
                        // for mode entry 2 of `RemoteResources.modeValueTexts`, then the open
                        // string.
                        mConditionHigherContent.setText(getRemoteName(remoteScene, 1) +
                                getStringRes(R.string
                                        .home_remote_scene_air_condition) + " | " +
                                remoteScene.getReserveU() + getStringRes(R.string
                                .home_detail_socket_temperature_unit) + " " + getStringRes
                                (RemoteResources.modeValueTexts.get(remoteScene.getExtra())) +
                                getStringRes(R.string.home_remote_scene_open));
                    }
                }else
                {
                    // Every remote that is not AIR, and a null remote, gets the fan-style text,
                    // with `getRemoteKeyName` called with index 1 for the upper row.
                    mConditionHigherContent.setText(getRemoteName(remoteScene, 1) +
                            getStringRes(R.string
                                    .home_remote_scene_fan) + " | " + getRemoteKeyName
                            (remoteScene, 1));
                }
                mConditionHigherContent.setTextColor(getRes().getColor(R.color
                        .list_item_text_color_bottom));

            }

            // The lower row uses `note` and `endHour` as its unset pair, in the same way
            // `description` and `startHour` serve the upper row.
            if(TextUtils.isEmpty(remoteScene.getNote()) && remoteScene.getEndHour() == -1)
            {//未设置开关
                mConditionLowerContent.setText(getStringRes(R.string.home_remote_scene_task_without_setting));
                mConditionLowerContent.setTextColor(getRes().getColor(R.color
                        .home_remote_scene_close_text_color));
            }else
            {
                RemoteDevice remote = null;
                if(!TextUtils.isEmpty(remoteScene.getNote()))
                {
                    remote = IrDataModel.getInstance().getOrLoadRemote(remoteScene
                            .getNote());
                }
                if(remote!=null&&remote.getDeviceType() == DeviceType.AIR)
                {
                    // weekMask carries the lower power state and is compared with the same
                    // POWER_OFF value as reserveV above.
                    if(remoteScene.getWeekMask() == AirPower.POWER_OFF.value())
                    {//关状态
                        mConditionLowerContent.setText(getRemoteName(remoteScene, 0)
                                + getStringRes(R.string
                                .home_remote_scene_air_condition) + " | " +
                                getStringRes(R.string
                                        .home_remote_scene_close_switch));
                    }else if(remoteScene.getEndMinute() !=-1)
                    {//开状态 设备与模式都设置了
                        // `endHour`, which also takes part in the unset check above, supplies the
                        // shown temperature here, and `endMinute` supplies the mode index.
                        mConditionLowerContent.setText(getRemoteName(remoteScene, 0)
                                + getStringRes(R.string
                                .home_remote_scene_air_condition) + " | " +
                                remoteScene.getEndHour() + getStringRes(R.string
                                .home_detail_socket_temperature_unit) + " " + getStringRes
                                (RemoteResources.modeValueTexts.get(remoteScene.getEndMinute())) +
                                getStringRes(R.string.home_remote_scene_open));
                    }
                }else
                {
                    // `getRemoteName` and `getRemoteKeyName` take 0 for the lower row, matching
                    // the level that `onSetLowerTask` sets.
                    mConditionLowerContent.setText(getRemoteName(remoteScene, 0)
                            + getStringRes(R.string
                            .home_remote_scene_fan) + " | " + getRemoteKeyName
                            (remoteScene,0));
                }
                mConditionLowerContent.setTextColor(getRes().getColor(R.color
                        .list_item_text_color_bottom));

             }

            // Visibility is set on every refresh, so the two bars always follow the current mode
            // of `remoteScene`.
            mTempBarLayout.setVisibility(View.VISIBLE);
            mHumidityBarLayout.setVisibility(View.GONE);
        }else
        {
            // Humidity branch: the same steps as the mode 4 branch, but with humidity hint strings
            // and the humidity unit on the thresholds.
            mConditionHigherHint.setText(getStringRes(R.string.home_remote_scene_humidity_higher));
            mConditionLowerHint.setText(getStringRes(R.string.home_remote_scene_humidity_lower));

            // Example: a `brightness` of 60 shows 60 followed by the humidity unit string; 65535
            // clears the text as in the temperature branch.
            if(remoteScene.getBrightness() != 65535)
            {

                mConditionHigherData.setText(remoteScene.getBrightness()+getStringRes(R.string
                        .home_detail_socket_humidity_unit));
                mConditionHigherHint.setTextColor(getRes().getColor(R.color
                        .list_item_text_color_top));
                mConditionHigherData.setTextColor(getRes().getColor(R.color
                        .list_item_text_color_top));
            }else
            {
                mConditionHigherData.setText(null);
                mConditionHigherHint.setTextColor(getRes().getColor(R.color
                        .home_remote_scene_close_text_color));
                mConditionHigherData.setTextColor(getRes().getColor(R.color
                        .home_remote_scene_close_text_color));
            }

            if(remoteScene.getSaturation()!=65535)
            {
                mConditionLowerData.setText(remoteScene.getSaturation()+getStringRes(R.string
                        .home_detail_socket_humidity_unit));
                mConditionLowerHint.setTextColor(getRes().getColor(R.color
                        .list_item_text_color_top));
                mConditionLowerData.setTextColor(getRes().getColor(R.color
                        .list_item_text_color_top));
            }else
            {
                mConditionLowerData.setText(null);
                mConditionLowerHint.setTextColor(getRes().getColor(R.color
                        .home_remote_scene_close_text_color));
                mConditionLowerData.setTextColor(getRes().getColor(R.color
                        .home_remote_scene_close_text_color));
            }
            // The same unset test as the temperature branch: an empty description and a
            // `startHour` of -1 together.
            if((TextUtils.isEmpty(remoteScene.getDescription()))&&remoteScene.getStartHour() == -1)
            {//未设置开关
                mConditionHigherContent.setText(getStringRes(R.string.home_remote_scene_task_without_setting));
                mConditionHigherContent.setTextColor(getRes().getColor(R.color
                        .home_remote_scene_close_text_color));
            }else
            {
                // The same lookup as the temperature branch, written as one conditional
                // expression: no lookup is made when the description is empty.
                RemoteDevice remote = TextUtils.isEmpty(remoteScene.getDescription()) ? null
                        : IrDataModel.getInstance().getOrLoadRemote(remoteScene.getDescription());
                if(remote!=null&&remote.getDeviceType() == DeviceType.AIR)
                {
                    if(remoteScene.getReserveV() == AirPower.POWER_OFF.value())
                    {//关状态
                        mConditionHigherContent.setText(getRemoteName(remoteScene, 1) +
                                getStringRes(R.string
                                        .home_remote_scene_air_condition) + " | " +
                                getStringRes(R.string
                                        .home_remote_scene_close_switch));
                    }else if(remoteScene.getExtra() !=-1)
                    {//开状态 设备与模式都设置了
                        mConditionHigherContent.setText(getRemoteName(remoteScene, 1) +
                                getStringRes(R.string
                                        .home_remote_scene_air_condition) + " | " +
                                remoteScene.getReserveU() + getStringRes(R.string
                                .home_detail_socket_temperature_unit) + " " + getStringRes
                                (RemoteResources.modeValueTexts.get(remoteScene.getExtra())) +
                                getStringRes(R.string.home_remote_scene_open));
                    }
                }else
                {
                    mConditionHigherContent.setText(getRemoteName(remoteScene, 1) +
                            getStringRes(R.string
                                    .home_remote_scene_fan) + " | " + getRemoteKeyName
                            (remoteScene, 1));
                }
                mConditionHigherContent.setTextColor(getRes().getColor(R.color
                        .list_item_text_color_bottom));
            }
            if(TextUtils.isEmpty(remoteScene.getNote()) && remoteScene.getEndHour() == -1)
            {//未设置开关
                mConditionLowerContent.setText(getStringRes(R.string.home_remote_scene_task_without_setting));
                mConditionLowerContent.setTextColor(getRes().getColor(R.color
                        .home_remote_scene_close_text_color));
            }else
            {
                RemoteDevice remote = TextUtils.isEmpty(remoteScene.getNote()) ? null
                        : IrDataModel.getInstance().getOrLoadRemote(remoteScene.getNote());
                if(remote!=null&&remote.getDeviceType() == DeviceType.AIR)
                {
                    if(remoteScene.getWeekMask() == AirPower.POWER_OFF.value())
                    {//关状态
                        mConditionLowerContent.setText(getRemoteName(remoteScene, 0)
                                + getStringRes(R.string
                                .home_remote_scene_air_condition) + " | " +
                                getStringRes(R.string
                                        .home_remote_scene_close_switch));
                    }else if(remoteScene.getEndMinute() !=-1)
                    {//开状态 设备与模式都设置了
                        // The lower AIR text reads the same fields as in the temperature branch:
                        // `weekMask` for power, `endHour` for temperature and `endMinute` for the
                        // mode index.
                        mConditionLowerContent.setText(getRemoteName(remoteScene, 0)
                                + getStringRes(R.string
                                .home_remote_scene_air_condition) + " | " +
                                remoteScene.getEndHour() + getStringRes(R.string
                                .home_detail_socket_temperature_unit) + " " + getStringRes
                                (RemoteResources.modeValueTexts.get(remoteScene.getEndMinute())) +
                                getStringRes(R.string.home_remote_scene_open));
                    }
                }else
                {
                    mConditionLowerContent.setText(getRemoteName(remoteScene, 0)
                            + getStringRes(R.string
                            .home_remote_scene_fan) + " | " + getRemoteKeyName
                            (remoteScene,0));
                }
                mConditionLowerContent.setTextColor(getRes().getColor(R.color
                        .list_item_text_color_bottom));
            }

            // The humidity bar replaces the temperature bar for every mode other than 4.
            mTempBarLayout.setVisibility(View.GONE);
            mHumidityBarLayout.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.remoteSceneTempHigherChoice)
    void onSetHigherTask() {
        // Level 1 marks the upper condition, the same index passed to `getRemoteName` for the
        // upper row. It is set on `remoteScene` before the scene is handed to the setting page.
        remoteScene.setLevel(1);
        startFragment(HomeRemoteSceneTaskSettingFragment.newInstance(remoteScene));
    }

    @OnClick(R.id.remoteSceneTempLowerChoice)
    void onSetLowerTask() {
        // Level 0 marks the lower condition, matching index 0 used for the lower row.
        remoteScene.setLevel(0);
        startFragment(HomeRemoteSceneTaskSettingFragment.newInstance(remoteScene));
    }
}
