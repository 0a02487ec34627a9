/*
 * Edits one Scene's sensor threshold and the IR remote action it triggers, writing every choice
 * straight into the Scene passed in through newInstance. Mode 4 selects temperature wording and
 * range, and other modes use humidity wording. Level 1 works on brightness, description,
 * startHour, reserveV, extra and reserveU; otherwise the matching fields are saturation, note,
 * startMinute, weekMask, endMinute and endHour. onCreate reads the scene and builds the power,
 * mode and temperature lists, onViewCreated sets up the threshold selector and device list, and
 * onResume draws both summary rows. Tapping a remote opens a dialog whose pickers write the scene
 * as they move, and its confirm button redraws the summaries.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.collect.ImmutableList;
import com.meizu.meijia.R;
import com.meizu.meijia.irc.DeviceType;
import com.meizu.meijia.irc.IRUtils;
import com.meizu.meijia.irc.IrDataModel;
import com.meizu.meijia.irc.RemoteDevice;
import com.meizu.meijia.irc.RemoteKey;
import com.meizu.router.lib.device.RemoteInfo;
import com.meizu.router.lib.device.Scene;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.HexUtil;
import com.meizu.router.lib.widget.NumberSelector;
import com.meizu.router.lib.widget.PickerView;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.remote.RemoteKeyLabels;
import com.meizu.router.remote.RemoteResources;
import com.tiqiaa.remote.entity.AirMode;
import com.tiqiaa.remote.entity.AirPower;
import com.tiqiaa.remote.entity.AirTemp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Also acts as the device list's item click listener. getTitleBar, getCurrentDevice, getCallback,
 * getRemoteOfDevice, getRemoteName and getRemoteKeyName are inherited from the superclass chain.
 */
public class HomeRemoteSceneTaskSettingFragment extends HomeRemoteStatusFragment implements AdapterView.OnItemClickListener {
    /**
     * Picker rows after the power row are turned into entries of this array by index, so
     * reordering or resizing it changes which mode is saved and can push an index out of range.
     * Picker position 1 reads element 0.
     */
    private static AirMode[] AIR_MODE_VALUES = {AirMode.AUTO, AirMode.COOL, AirMode.DRY, AirMode.HOT, AirMode.WIND};
    /**
     * These fields are filled by the companion $$ViewBinder class and nulled by its unbind. They
     * are package-private because that class assigns them directly.
     */
    @Bind(R.id.remoteSceneTaskRadioGroup)
    RadioGroup mRemoteSceneTaskRadioGroup;
    @Bind(R.id.remoteSceneConditionChoice)
    RadioButton mRemoteSceneConditionChoice;
    @Bind(R.id.remoteConditionClearMark)
    TextView mRemoteConditionItemClear;
    @Bind(R.id.remoteConditionArrowMark)
    ImageView mRemoteConditionItemArrow;
    @Bind(R.id.remoteConditionChoiceView)
    NumberSelector mRemoteConditionChoiceView;
    @Bind(R.id.remoteConditionUnit)
    TextView mRemoteConditionUnit;
    @Bind(R.id.remoteSceneDeviceChoice)
    RadioButton mRemoteSceneDeviceChoice;
    @Bind(R.id.remoteKeyChoiceClearMark)
    TextView mRemoteDeviceItemClear;
    @Bind(R.id.remoteDeviceArrowMark)
    ImageView mRemoteDeviceItemArrow;
    @Bind(R.id.remoteDeviceChoiceListView)
    ListView mRemoteDeviceChoiceListView;
    @Bind(R.id.remoteConditionChoiceLayout)
    LinearLayout mRemoteConditionChoiceLayout;
    @Bind(R.id.remoteSensorChoiceLayout)
    LinearLayout mRemoteSensorChoiceLayout;
    /**
     * Created in onViewCreated. Click and dialog handlers call it, so they assume the view has
     * been created.
     */
    private RemoteDeviceAdapter deviceAdapter;
    /**
     * Zero-padded labels filled by setupNumberSelector. Elsewhere only its size is read, halved to
     * give the default selector value: 30 for temperature, 50 for humidity.
     */
    private List<String> numberTexts = new ArrayList<String>();
    /**
     * Built from defaultPowers in onCreate, so the air picker has exactly one power row,
     * POWER_OFF, ahead of the mode rows.
     */
    private List<AirPower> airPowers;
    private AirPower[] defaultPowers = {AirPower.POWER_OFF,};
    private List<AirMode> airModes;
    /**
     * All AirTemp constants in declaration order. The first and last bound the dialog's
     * temperature selector, and its listener matches new values against them.
     */
    private List<AirTemp> airTemps;
    /**
     * Both this list and modeTexts are rebuilt together by setupPickerData. The picker shows
     * powerTexts but picks are looked up in modeTexts, so the two must keep the same order.
     */
    private List<String> powerTexts = new ArrayList<String>();
    private List<String> modeTexts = new ArrayList<String>();
    /**
     * Holds the most recent key choice dialog. It is replaced on each device tap and dismissed by
     * that dialog's confirm button.
     */
    private Dialog dialog;
    /**
     * Read from the arguments in onCreate and edited in place by every handler. It must be
     * non-null, since nearly every method reads it directly.
     */
    private Scene remoteScene;
    /**
     * A scratch picker index. Each onSelect call sets it and then resets it to -1, so it is -1
     * whenever a dialog is being built.
     */
    private int pendingIndex = -1;
    /**
     * Holds the condition value only while conditionValueListener runs, and is null otherwise.
     */
    private String pendingValue = null;
    private String selectedPickerText;
    /**
     * The temperature text is cleared at the end of each temperature change, so outside that
     * listener it is null.
     */
    private String selectedTempText;
    /**
     * Runs when the threshold selector moves. It marks the scene active, rewrites the condition
     * summary with the new number and its unit, and stores the parsed number in brightness for
     * level 1 or saturation otherwise. For example, mode 4 at level 1 moved to 28 shows the
     * higher-temperature label with 28 and the temperature unit, and stores the value parsed from
     * "28" in brightness.
     */
    private NumberSelector.OnValueChangeListener conditionValueListener = new NumberSelector.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberSelector picker, int oldVal, int newVal) {
            remoteScene.setActive(true);
            pendingValue = String.valueOf(newVal);
            if (remoteScene.getMode() == 4) {
                mRemoteSceneConditionChoice.setText(HexUtil.styledText(getContext(), R.string.home_device_timer_setting, R.color.list_item_text_color_top, R.color.list_item_text_color_bottom, remoteScene.getLevel() == 1 ? getString(R.string.home_remote_scene_temp_higher) : getString(R.string.home_remote_scene_temp_lower), String.valueOf(newVal) + getString(R.string.home_detail_socket_temperature_unit), getResources().getDimension(R.dimen.font_normal), getResources().getDimension(R.dimen.font_small)));
                if (remoteScene.getLevel() == 1) {
                    remoteScene.setBrightness(DensityUtil.parseValue(pendingValue));
                } else {
                    remoteScene.setSaturation(DensityUtil.parseValue(pendingValue));
                }
            } else {
                mRemoteSceneConditionChoice.setText(HexUtil.styledText(getContext(), R.string.home_device_timer_setting, R.color.list_item_text_color_top, R.color.list_item_text_color_bottom, remoteScene.getLevel() == 1 ? getString(R.string.home_remote_scene_humidity_higher) : getString(R.string.home_remote_scene_humidity_lower), String.valueOf(newVal) + getString(R.string.home_detail_socket_humidity_unit), getResources().getDimension(R.dimen.font_normal), getResources().getDimension(R.dimen.font_small)));
                if (remoteScene.getLevel() == 1) {
                    remoteScene.setBrightness(DensityUtil.parseValue(pendingValue));
                } else {
                    remoteScene.setSaturation(DensityUtil.parseValue(pendingValue));
                }
            }
            // Once a value is stored, the clear mark replaces the arrow so the user can unset the
            // threshold again.
            updateTitleBar();
            mRemoteConditionItemArrow.setVisibility(View.GONE);
            mRemoteConditionItemClear.setVisibility(View.VISIBLE);
            pendingValue = null;
        }
    };

    /**
     * Sets a centred condition title with the end button hidden. It is called on resume and again
     * on every threshold change.
     */
    private void updateTitleBar() {
        TitleBarLayout titleBar = getTitleBar();
        titleBar.setTitleBackground(192);
        titleBar.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBar.setTitleText(getString(R.string.home_Remote_scene_condition));
        titleBar.refreshTitle();
        titleBar.setTitleEndButtonVisibility(View.GONE);
    }

    /**
     * Redraws both summary rows from the scene's current fields. A stored threshold is shown,
     * loaded into the selector and given the clear mark. An unset one shows the not-set text,
     * resets the selector to numberTexts.size() / 2 and opens the condition panel.
     * setupNumberSelector must have run first, or that default would be 0. Modes other than 4 and
     * 3 leave the condition row unchanged.
     */
    private void refreshConditionViews() {
        // 65535 marks a threshold that has not been set
        if (remoteScene.getMode() == 4) {
            if (remoteScene.getLevel() == 1) {
                if (remoteScene.getBrightness() != 65535) {
                    mRemoteSceneConditionChoice.setText(HexUtil.styledText(getContext(), R.string.home_device_timer_setting, R.color.list_item_text_color_top, R.color.list_item_text_color_bottom, getString(R.string.home_remote_scene_temp_higher), String.valueOf(remoteScene.getBrightness() + getString(R.string.home_detail_socket_temperature_unit)), getResources().getDimension(R.dimen.font_normal), getResources().getDimension(R.dimen.font_small)));
                    mRemoteConditionChoiceView.setValue(remoteScene.getBrightness());
                    mRemoteConditionItemClear.setVisibility(View.VISIBLE);
                    mRemoteConditionItemArrow.setVisibility(View.GONE);
                } else {
                    mRemoteSceneConditionChoice.setText(HexUtil.styledText(getContext(), R.string.home_device_timer_setting, R.color.list_item_text_color_top, R.color.list_item_text_color_bottom, getString(R.string.home_remote_scene_temp_higher), getString(R.string.home_device_not_setting), getResources().getDimension(R.dimen.font_normal), getResources().getDimension(R.dimen.font_small)));
                    // With 60 entries for temperature, the midpoint default here is 30.
                    mRemoteConditionChoiceView.setValue(numberTexts.size() / 2);
                    mRemoteConditionItemClear.setVisibility(View.GONE);
                    mRemoteConditionItemArrow.setVisibility(View.VISIBLE);
                    mRemoteConditionChoiceLayout.setVisibility(View.VISIBLE);
                    mRemoteConditionUnit.setText(getString(R.string.home_detail_socket_temperature_unit));
                }
            } else {
                if (remoteScene.getSaturation() != 65535) {
                    mRemoteSceneConditionChoice.setText(HexUtil.styledText(getContext(), R.string.home_device_timer_setting, R.color.list_item_text_color_top, R.color.list_item_text_color_bottom, getString(R.string.home_remote_scene_temp_lower), String.valueOf(remoteScene.getSaturation() + getString(R.string.home_detail_socket_temperature_unit)), getResources().getDimension(R.dimen.font_normal), getResources().getDimension(R.dimen.font_small)));
                    mRemoteConditionChoiceView.setValue(remoteScene.getSaturation());
                    mRemoteConditionItemClear.setVisibility(View.VISIBLE);
                    mRemoteConditionItemArrow.setVisibility(View.GONE);
                } else {
                    mRemoteSceneConditionChoice.setText(HexUtil.styledText(getContext(), R.string.home_device_timer_setting, R.color.list_item_text_color_top, R.color.list_item_text_color_bottom, getString(R.string.home_remote_scene_temp_lower), getString(R.string.home_device_not_setting), getResources().getDimension(R.dimen.font_normal), getResources().getDimension(R.dimen.font_small)));
                    mRemoteConditionChoiceView.setValue(numberTexts.size() / 2);
                    mRemoteConditionItemClear.setVisibility(View.GONE);
                    mRemoteConditionItemArrow.setVisibility(View.VISIBLE);
                    mRemoteConditionChoiceLayout.setVisibility(View.VISIBLE);
                    mRemoteConditionUnit.setText(getString(R.string.home_detail_socket_temperature_unit));
                }
            }
        } else if (remoteScene.getMode() == 3) {
            // Same structure as the temperature branch, with humidity labels and unit. The unset
            // default is 50, because humidity has 100 entries.
            if (remoteScene.getLevel() == 1) {
                if (remoteScene.getBrightness() != 65535) {
                    mRemoteSceneConditionChoice.setText(HexUtil.styledText(getContext(), R.string.home_device_timer_setting, R.color.list_item_text_color_top, R.color.list_item_text_color_bottom, getString(R.string.home_remote_scene_humidity_higher), String.valueOf(remoteScene.getBrightness() + getString(R.string.home_detail_socket_humidity_unit)), getResources().getDimension(R.dimen.font_normal), getResources().getDimension(R.dimen.font_small)));
                    mRemoteConditionChoiceView.setValue(remoteScene.getBrightness());
                    mRemoteConditionItemClear.setVisibility(View.VISIBLE);
                    mRemoteConditionItemArrow.setVisibility(View.GONE);
                } else {
                    mRemoteSceneConditionChoice.setText(HexUtil.styledText(getContext(), R.string.home_device_timer_setting, R.color.list_item_text_color_top, R.color.list_item_text_color_bottom, getString(R.string.home_remote_scene_humidity_higher), getString(R.string.home_device_not_setting), getResources().getDimension(R.dimen.font_normal), getResources().getDimension(R.dimen.font_small)));
                    mRemoteConditionChoiceView.setValue(numberTexts.size() / 2);
                    mRemoteConditionItemClear.setVisibility(View.GONE);
                    mRemoteConditionItemArrow.setVisibility(View.VISIBLE);
                    mRemoteConditionChoiceLayout.setVisibility(View.VISIBLE);
                    mRemoteConditionUnit.setText(getString(R.string.home_detail_socket_humidity_unit));
                }
            } else {
                if (remoteScene.getSaturation() != 65535) {
                    mRemoteSceneConditionChoice.setText(HexUtil.styledText(getContext(), R.string.home_device_timer_setting, R.color.list_item_text_color_top, R.color.list_item_text_color_bottom, getString(R.string.home_remote_scene_humidity_lower), String.valueOf(remoteScene.getSaturation() + getString(R.string.home_detail_socket_humidity_unit)), getResources().getDimension(R.dimen.font_normal), getResources().getDimension(R.dimen.font_small)));
                    mRemoteConditionChoiceView.setValue(remoteScene.getSaturation());
                    mRemoteConditionItemClear.setVisibility(View.VISIBLE);
                    mRemoteConditionItemArrow.setVisibility(View.GONE);
                } else {
                    mRemoteSceneConditionChoice.setText(HexUtil.styledText(getContext(), R.string.home_device_timer_setting, R.color.list_item_text_color_top, R.color.list_item_text_color_bottom, getString(R.string.home_remote_scene_humidity_lower), getString(R.string.home_device_not_setting), getResources().getDimension(R.dimen.font_normal), getResources().getDimension(R.dimen.font_small)));
                    mRemoteConditionChoiceView.setValue(numberTexts.size() / 2);
                    mRemoteConditionItemClear.setVisibility(View.GONE);
                    mRemoteConditionItemArrow.setVisibility(View.VISIBLE);
                    mRemoteConditionChoiceLayout.setVisibility(View.VISIBLE);
                    mRemoteConditionUnit.setText(getString(R.string.home_detail_socket_humidity_unit));
                }
            }
        }
        // Device row. Level 1 reads description and startHour, level 0 reads note and startMinute,
        // and any other level leaves the row as it is.
        if (remoteScene.getLevel() == 1) {
            // The row counts as not set only when both the key index and the remote id are
            // cleared, which is exactly the pair onClearKeyData resets.
            if (remoteScene.getStartHour() == -1 && remoteScene.getDescription() == null) {
                mRemoteSceneDeviceChoice.setText(HexUtil.styledText(getContext(), R.string.home_device_timer_setting, R.color.list_item_text_color_top, R.color.list_item_text_color_bottom, getString(R.string.home_remote_scene_remote_choice), getString(R.string.home_device_not_setting), getResources().getDimension(R.dimen.font_normal), getResources().getDimension(R.dimen.font_small)));
                mRemoteDeviceItemClear.setVisibility(View.GONE);
                mRemoteDeviceItemArrow.setVisibility(View.VISIBLE);
            } else {
                // An air conditioner shows either power off or temperature and mode. Any other
                // remote, including one that cannot be found, shows its name with the fan suffix
                // and its key name.
                RemoteDevice remoteDevice = getRemoteOfDevice(remoteScene, 1);
                if (remoteDevice != null && remoteDevice.getDeviceType() == DeviceType.AIR) {
                    // reserveV holds the power value the dialog stored, so equality with
                    // POWER_OFF's value means power off.
                    if (remoteScene.getReserveV() == AirPower.POWER_OFF.value()) {
                        mRemoteSceneDeviceChoice.setText(HexUtil.styledText(getContext(), R.string.home_device_timer_setting, R.color.list_item_text_color_top, R.color.list_item_text_color_bottom, getRemoteName(remoteScene, 1) + getString(R.string.home_remote_scene_air_condition), getString(R.string.home_remote_scene_close_switch), getResources().getDimension(R.dimen.font_normal), getResources().getDimension(R.dimen.font_small)));
                    } else {
                        // extra stays -1 until a mode row is picked, and in that case the row
                        // keeps its previous text. Otherwise it shows reserveU, the unit, a bar,
                        // then the label RemoteResources.modeValueTexts gives for the stored extra
                        // value; for example, a reserveU of 26 shows 26 and the unit before the
                        // mode label.
                        if (remoteScene.getExtra() != -1) {
                            mRemoteSceneDeviceChoice.setText(HexUtil.styledText(getContext(), R.string.home_device_timer_setting, R.color.list_item_text_color_top, R.color.list_item_text_color_bottom, getRemoteName(remoteScene, 1) + getString(R.string.home_remote_scene_air_condition), remoteScene.getReserveU() + getString(R.string.home_detail_socket_temperature_unit) + " | " + getString(RemoteResources.modeValueTexts.get(remoteScene.getExtra())), getResources().getDimension(R.dimen.font_normal), getResources().getDimension(R.dimen.font_small)));
                        }
                    }
                } else {
                    mRemoteSceneDeviceChoice.setText(HexUtil.styledText(getContext(), R.string.home_device_timer_setting, R.color.list_item_text_color_top, R.color.list_item_text_color_bottom, getRemoteName(remoteScene, 1) + getString(R.string.home_remote_scene_fan), getRemoteKeyName(remoteScene, 1), getResources().getDimension(R.dimen.font_normal), getResources().getDimension(R.dimen.font_small)));
                }
                mRemoteDeviceItemClear.setVisibility(View.VISIBLE);
                mRemoteDeviceItemArrow.setVisibility(View.GONE);
            }
        } else if (remoteScene.getLevel() == 0) {
            // Mirror of the level 1 branch on the level 0 fields: weekMask for power, endMinute
            // for mode and endHour for temperature.
            if (remoteScene.getStartMinute() == -1 && remoteScene.getNote() == null) {
                mRemoteSceneDeviceChoice.setText(HexUtil.styledText(getContext(), R.string.home_device_timer_setting, R.color.list_item_text_color_top, R.color.list_item_text_color_bottom, getString(R.string.home_remote_scene_remote_choice), getString(R.string.home_device_not_setting), getResources().getDimension(R.dimen.font_normal), getResources().getDimension(R.dimen.font_small)));
                mRemoteDeviceItemClear.setVisibility(View.GONE);
                mRemoteDeviceItemArrow.setVisibility(View.VISIBLE);
            } else {
                RemoteDevice remoteDevice = getRemoteOfDevice(remoteScene, 0);
                if (remoteDevice != null && remoteDevice.getDeviceType() == DeviceType.AIR) {
                    if (remoteScene.getWeekMask() == AirPower.POWER_OFF.value()) {
                        mRemoteSceneDeviceChoice.setText(HexUtil.styledText(getContext(), R.string.home_device_timer_setting, R.color.list_item_text_color_top, R.color.list_item_text_color_bottom, getRemoteName(remoteScene, 0) + getString(R.string.home_remote_scene_air_condition), getString(R.string.home_remote_scene_close_switch), getResources().getDimension(R.dimen.font_normal), getResources().getDimension(R.dimen.font_small)));
                    } else {
                        if (remoteScene.getEndMinute() != -1) {
                            mRemoteSceneDeviceChoice.setText(HexUtil.styledText(getContext(), R.string.home_device_timer_setting, R.color.list_item_text_color_top, R.color.list_item_text_color_bottom, getRemoteName(remoteScene, 0) + getString(R.string.home_remote_scene_air_condition), remoteScene.getEndHour() + getString(R.string.home_detail_socket_temperature_unit) + " | " + getString(RemoteResources.modeValueTexts.get(remoteScene.getEndMinute())), getResources().getDimension(R.dimen.font_normal), getResources().getDimension(R.dimen.font_small)));
                        }
                    }
                } else {
                    mRemoteSceneDeviceChoice.setText(HexUtil.styledText(getContext(), R.string.home_device_timer_setting, R.color.list_item_text_color_top, R.color.list_item_text_color_bottom, getRemoteName(remoteScene, 0) + getString(R.string.home_remote_scene_fan), getRemoteKeyName(remoteScene, 0), getResources().getDimension(R.dimen.font_normal), getResources().getDimension(R.dimen.font_small)));
                }
                mRemoteDeviceItemClear.setVisibility(View.VISIBLE);
                mRemoteDeviceItemArrow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Linear scan that keeps overwriting the index, so with duplicate labels the last match wins.
     * It returns -1 for an empty list or no match, and a null text never matches.
     */
    private int indexOfText(List<String> texts, String text) {
        int index = -1;
        for (int i = 0; i < texts.size(); i++) {
            String keyText = texts.get(i);
            if (keyText.equals(text)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Stores the scene under "remote_scene", the key onCreate reads it back from. Create the
     * fragment this way so the scene is present in onCreate.
     */
    public static HomeRemoteSceneTaskSettingFragment newInstance(Scene remoteScene) {
        HomeRemoteSceneTaskSettingFragment fragment = new HomeRemoteSceneTaskSettingFragment();
        Bundle args = new Bundle();
        args.putParcelable("remote_scene", remoteScene);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds and shows a fresh dialog for the tapped remote. When air is true it shows a
     * power/mode picker and a temperature selector. Otherwise it shows a picker of the remote's
     * key labels, which needs a non-null remoteKeys. Every listener writes straight into
     * remoteScene, so values change as the user scrolls, before confirm is pressed.
     */
    private void showKeyChoiceDialog(final Context context, boolean air, String deviceName, List<RemoteKey> remoteKeys) {
        dialog = new Dialog(context, R.style.mDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View remoteKeyLayout = inflater.inflate(R.layout.home_remote_key_choice_layout, null, false);
        LinearLayout keyLayout = ButterKnife.findById(remoteKeyLayout, R.id.remoteKeyLayout);
        LinearLayout airTempLayout = ButterKnife.findById(remoteKeyLayout, R.id.remoteAirTempLayout);
        TextView remoteKeyChoiceUnit = ButterKnife.findById(remoteKeyLayout, R.id.remoteKeyChoiceUnit);
        TextView remoteSceneKeyTitle = ButterKnife.findById(remoteKeyLayout, R.id.remoteSceneKeyTitle);
        PickerView remoteKeyChoice = ButterKnife.findById(remoteKeyLayout, R.id.remoteKeyChoice);
        NumberSelector remoteAirTempChoice = ButterKnife.findById(remoteKeyLayout, R.id.remoteAirTempChoiceView);

        Button remoteKeyConfirmBtn = ButterKnife.findById(remoteKeyLayout, R.id.remoteKeyConfirmBtn);

        if (air) {
            // Picker rows: row 0 is the single power-off label, and rows 1 to 5 are the modes in
            // AIR_MODE_VALUES order.
            setupPickerData(remoteKeyChoice);
            remoteKeyChoice.setSelected(0);
            // Row 0 stores power off. Any later row stores power on plus the mode airModes.get(row
            // - 1). For example, row 3 at level 1 sets reserveV to POWER_ON's value and extra to
            // DRY's value. Level 0 writes weekMask and endMinute instead.
            remoteKeyChoice.setOnSelectListener(new PickerView.OnSelectListener() {
                @Override
                public void onSelect(String text) {
                    selectedPickerText = text;
                    // The picked label is looked up in modeTexts, which lists the same labels in
                    // the same order as the rows shown.
                    pendingIndex = indexOfText(modeTexts, selectedPickerText);
                    if (remoteScene.getLevel() == 1) {
                        if (pendingIndex == 0) {
                            remoteScene.setReserveV(AirPower.POWER_OFF.value());
                        } else {
                            remoteScene.setReserveV(AirPower.POWER_ON.value());
                            if (pendingIndex == 1) {
                                remoteScene.setExtra(airModes.get(0).value());
                            } else {
                                remoteScene.setExtra(airModes.get(pendingIndex - 1).value());
                            }
                        }
                    } else {
                        if (pendingIndex == 0) {
                            remoteScene.setWeekMask(AirPower.POWER_OFF.value());
                        } else {
                            if (pendingIndex == 1) {
                                remoteScene.setEndMinute(airModes.get(0).value());
                            } else {
                                remoteScene.setEndMinute(airModes.get(pendingIndex - 1).value());
                            }
                            remoteScene.setWeekMask(AirPower.POWER_ON.value());
                        }
                    }
                    pendingIndex = -1;
                }
            });

            // pendingIndex is -1 here every time, so each opening resets the power to off until a
            // row is picked. This matches the picker's row 0.
            if (pendingIndex == -1) {
                if (remoteScene.getLevel() == 1) {
                    remoteScene.setReserveV(AirPower.POWER_OFF.value());
                } else {
                    remoteScene.setWeekMask(AirPower.POWER_OFF.value());
                }
            }

            // The bounds are set before a stored value is applied.
            setupTemperatureRange(remoteAirTempChoice);

            // Loads the temperature stored for the active level, where -1 means none; with none
            // stored, 0 is passed.
            if (remoteScene.getLevel() == 1 && remoteScene.getReserveU() != -1) {
                remoteAirTempChoice.setValue(remoteScene.getReserveU());
            } else if (remoteScene.getLevel() == 0 && remoteScene.getEndHour() != -1) {
                remoteAirTempChoice.setValue(remoteScene.getEndHour());
            } else {
                remoteAirTempChoice.setValue(0);
            }

            // Stores the new value only if it equals some AirTemp constant's value. A value with
            // no matching constant changes nothing.
            remoteAirTempChoice.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberSelector picker, int oldVal, int newVal) {
                    selectedTempText = String.valueOf(newVal);
                    for (AirTemp airTemp : airTemps) {
                        if (airTemp.value() == DensityUtil.parseValue(selectedTempText)) {
                            if (remoteScene.getLevel() == 1) {
                                remoteScene.setReserveU(airTemp.value());
                            } else {
                                remoteScene.setEndHour(airTemp.value());
                            }
                        }
                    }
                    selectedTempText = null;
                }
            });

            // selectedTempText is null again after every change, so this runs each time the
            // dialog opens and stores 16 only when the active side has no stored temperature.
            if (selectedTempText == null) {
                if (remoteScene.getLevel() == 1) {
                    if (remoteScene.getReserveU() == -1) {
                        remoteScene.setReserveU(16);
                    }
                } else if (remoteScene.getEndHour() == -1) {
                    remoteScene.setEndHour(16);
                }
            }
            remoteSceneKeyTitle.setText(getString(R.string.home_remote_scene_air_setting));
            keyLayout.setVisibility(View.VISIBLE);
            airTempLayout.setVisibility(View.VISIBLE);
            remoteKeyChoiceUnit.setText(getString(R.string.home_remote_scene_mode_unit));
        } else {
            // Both lists hold the same key labels in the remote's key order. fanList is final so
            // the listener can read it, and a picked label's index is the key position stored in
            // the scene.
            List<String> textList = new ArrayList<String>();
            final List<String> fanList = new ArrayList<String>();
            for (RemoteKey remoteKey : remoteKeys) {
                // Labels come from RemoteKeyLabels keyed by each key's code.
                textList.add(getString(RemoteKeyLabels.keyLabelIds.get(remoteKey.getKeyCode())));
                fanList.add(getString(RemoteKeyLabels.keyLabelIds.get(remoteKey.getKeyCode())));
            }
            remoteKeyChoice.setData(textList);
            remoteKeyChoice.setSelected(0);
            remoteKeyChoice.setOnSelectListener(new PickerView.OnSelectListener() {
                @Override
                public void onSelect(String text) {
                    selectedPickerText = text;
                    pendingIndex = indexOfText(fanList, selectedPickerText);
                    if (remoteScene.getLevel() == 1) {
                        remoteScene.setStartHour(pendingIndex);
                    } else {
                        remoteScene.setStartMinute(pendingIndex);
                    }
                    pendingIndex = -1;
                }
            });

            // Resets the key index to 0, the first key, each time the dialog opens. This matches
            // setSelected(0).
            if (pendingIndex == -1) {
                if (remoteScene.getLevel() == 1) {
                    remoteScene.setStartHour(0);
                } else {
                    remoteScene.setStartMinute(0);
                }
            }

            remoteSceneKeyTitle.setText(getString(R.string.home_remote_scene_fan_setting));
            airTempLayout.setVisibility(View.GONE);
            remoteKeyChoiceUnit.setVisibility(View.GONE);
        }

        // Only closes the dialog and redraws, since the scene already holds the picked values.
        // Back or outside taps also close the dialog, but without this redraw.
        remoteKeyConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                refreshConditionViews();
                mRemoteDeviceItemClear.setVisibility(View.VISIBLE);
                mRemoteDeviceItemArrow.setVisibility(View.GONE);
                // Redraws the list so the tapped remote shows as selected.
                deviceAdapter.notifyDataSetChanged();
            }
        });

        dialog.setContentView(remoteKeyLayout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        DisplayMetrics d = new DisplayMetrics(); // 获取屏幕宽、高用
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(d);
        // Width is the screen width minus 60dp and height a fixed 300dp. For example, on a
        // 1080px-wide screen where 60dp converts to 180px, the dialog is 900px wide.
        layoutParams.width = d.widthPixels - DensityUtil.dp2px(context, 60.0F);// 宽度
        layoutParams.height = DensityUtil.dp2px(context, 300.0F);//高度
        window.setAttributes(layoutParams);
        dialog.show();
    }

    /**
     * Prepares the threshold selector for the scene's mode. Mode 4 gets 0 to 60 and other modes 0
     * to 100, both in steps of 1 with two-digit labels, starting at 30 or 50 (numberTexts.size() /
     * 2). numberTexts is cleared first so repeat calls do not grow it.
     */
    private void setupNumberSelector(NumberSelector numberSelector) {
        numberTexts.clear();
        String text = String.valueOf(0);
        if (remoteScene.getMode() == 4) {
            for (int i = 0; i < 60; i++) {
                // Single digits get a leading "0", so 7 becomes "07".
                numberTexts.add(i < 10 ? text + i : String.valueOf(i));
            }
            numberSelector.setMinValue(0);
            numberSelector.setMaxValue(60);
            numberSelector.setValue(numberTexts.size() / 2);
            numberSelector.setFormatter(NumberSelector.getTwoDigitFormatter());
            numberSelector.setStep(1);
        } else {
            for (int i = 0; i < 100; i++) {
                numberTexts.add(i < 10 ? text + i : String.valueOf(i));
            }
            numberSelector.setMinValue(0);
            numberSelector.setMaxValue(100);
            numberSelector.setValue(numberTexts.size() / 2);
            numberSelector.setFormatter(NumberSelector.getTwoDigitFormatter());
            numberSelector.setStep(1);
        }
    }

    /**
     * Both lists come from the same call, so indexes in modeTexts line up with picker rows.
     */
    private void setupPickerData(PickerView pickerView) {
        powerTexts = buildPowerAndModeTexts(airPowers, airModes);
        modeTexts = buildPowerAndModeTexts(airPowers, airModes);
        pickerView.setData(powerTexts);
    }

    /**
     * Relies on AirTemp's declaration order, since its first and last constants' values become the
     * minimum and maximum. get(0) throws if AirTemp has no constants.
     */
    private void setupTemperatureRange(NumberSelector numberSelector) {
        numberSelector.setMinValue(airTemps.get(0).value());
        numberSelector.setMaxValue(airTemps.get(airTemps.size() - 1).value());
        numberSelector.setFormatter(NumberSelector.getTwoDigitFormatter());
        numberSelector.setStep(1);
    }

    /**
     * After the superclass handles device readiness, asks the host callback to refresh.
     */
    @Override
    public void onDeviceReady() {
        super.onDeviceReady();
        getCallback().refresh();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_remote_scene_task_setting_layout, container, false);
    }

    /**
     * Power labels come first, then mode labels, each looked up in RemoteResources maps. This
     * order fixes which picker row means which setting. With one power and five modes the result
     * has six entries.
     */
    public List<String> buildPowerAndModeTexts(List<AirPower> airPowers, List<AirMode> airModes) {
        List<String> airList = new ArrayList<String>();
        for (AirPower airPower : airPowers) {
            airList.add(getString(RemoteResources.airPowerTexts.get(airPower)));
        }
        for (AirMode airMode : airModes) {
            airList.add(getString(RemoteResources.acModeTexts.get(airMode)));
        }
        return airList;
    }

    /**
     * Runs once the views are bound. The selector is set up before its listener is attached, so
     * the default value is applied while no listener is registered. The list shows the current
     * device's air and fan remotes.
     */
    @Override
    protected void onViewCreated(View contentView) {
        super.onViewCreated(contentView);
        setupNumberSelector(mRemoteConditionChoiceView);
        mRemoteConditionChoiceView.setOnValueChangedListener(conditionValueListener);
        deviceAdapter = new RemoteDeviceAdapter(getContext());
        deviceAdapter.setData(getCurrentDevice());
        mRemoteDeviceChoiceListView.setAdapter(deviceAdapter);
        mRemoteDeviceChoiceListView.setOnItemClickListener(this);
    }


    /**
     * Reads the scene and builds the lists before any view exists. setupPickerData,
     * setupTemperatureRange and the temperature listener read the power, mode and temperature
     * lists built here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments from newInstance, getArguments() returns null and this line throws.
        remoteScene = getArguments().getParcelable("remote_scene");
        // Arrays.asList gives fixed-size lists backed by the arrays.
        airModes = Arrays.asList(AIR_MODE_VALUES);
        airTemps = Arrays.asList(AirTemp.values());
        airPowers = Arrays.asList(defaultPowers);
    }

    /**
     * Redraws on every resume, so changes to the scene show when the user returns to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateTitleBar();
        refreshConditionViews();
    }

    /**
     * Marks the active threshold unset by writing 65535 to brightness for level 1 or saturation
     * otherwise. It shows the not-set label for the mode and level and swaps the clear mark for
     * the arrow. The selector position and the active flag are left as they are.
     */
    @OnClick(R.id.remoteConditionClearMark)
    void onClearConditionData() {
        if (remoteScene.getMode() == 4) {
            if (remoteScene.getLevel() == 1) {
                remoteScene.setBrightness(65535);
                mRemoteSceneConditionChoice.setText(HexUtil.styledText(getContext(), R.string.home_device_timer_setting, R.color.list_item_text_color_top, R.color.list_item_text_color_bottom, getString(R.string.home_remote_scene_temp_higher), getString(R.string.home_device_not_setting), getResources().getDimension(R.dimen.font_normal), getResources().getDimension(R.dimen.font_small)));
            } else {
                remoteScene.setSaturation(65535);
                mRemoteSceneConditionChoice.setText(HexUtil.styledText(getContext(), R.string.home_device_timer_setting, R.color.list_item_text_color_top, R.color.list_item_text_color_bottom, getString(R.string.home_remote_scene_temp_lower), getString(R.string.home_device_not_setting), getResources().getDimension(R.dimen.font_normal), getResources().getDimension(R.dimen.font_small)));
            }
        } else {
            if (remoteScene.getLevel() == 1) {
                remoteScene.setBrightness(65535);
                mRemoteSceneConditionChoice.setText(HexUtil.styledText(getContext(), R.string.home_device_timer_setting, R.color.list_item_text_color_top, R.color.list_item_text_color_bottom, getString(R.string.home_remote_scene_humidity_higher), getString(R.string.home_device_not_setting), getResources().getDimension(R.dimen.font_normal), getResources().getDimension(R.dimen.font_small)));
            } else {
                remoteScene.setSaturation(65535);
                mRemoteSceneConditionChoice.setText(HexUtil.styledText(getContext(), R.string.home_device_timer_setting, R.color.list_item_text_color_top, R.color.list_item_text_color_bottom, getString(R.string.home_remote_scene_humidity_lower), getString(R.string.home_device_not_setting), getResources().getDimension(R.dimen.font_normal), getResources().getDimension(R.dimen.font_small)));
            }
        }
        mRemoteConditionItemArrow.setVisibility(View.VISIBLE);
        mRemoteConditionItemClear.setVisibility(View.GONE);
    }

    /**
     * Clears the remote id and sets the key index to -1, the exact pair refreshConditionViews
     * treats as not set. Then it deselects every list row. The air power, mode and temperature
     * fields are not touched.
     */
    @OnClick(R.id.remoteKeyChoiceClearMark)
    void onClearKeyData() {
        mRemoteSceneDeviceChoice.setText(HexUtil.styledText(getContext(), R.string.home_device_timer_setting, R.color.list_item_text_color_top, R.color.list_item_text_color_bottom, getString(R.string.home_remote_scene_remote_choice), getString(R.string.home_device_not_setting), getResources().getDimension(R.dimen.font_normal), getResources().getDimension(R.dimen.font_small)));
        mRemoteDeviceItemArrow.setVisibility(View.VISIBLE);
        mRemoteDeviceItemClear.setVisibility(View.GONE);
        if (remoteScene.getLevel() == 1) {
            remoteScene.setDescription((String)null);
            remoteScene.setStartHour(-1);
        } else {
            remoteScene.setNote((String)null);
            remoteScene.setStartMinute(-1);
        }
        // getView also highlights a row whose id matches the scene's stored id. Because that id
        // was cleared above, resetting the position leaves no row highlighted.
        deviceAdapter.setSelectedPosition(-1);
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles the condition panel. Opening it also collapses the device panel and points that
     * arrow down, so at most one panel is open. isShown is false when any ancestor is hidden too.
     */
    @OnClick(R.id.remoteSceneConditionChoice)
    void onClickConditionChoice() {
        if (mRemoteConditionChoiceLayout.isShown()) {
            mRemoteConditionChoiceLayout.setVisibility(View.GONE);
            mRemoteConditionItemArrow.setImageResource(R.drawable.ic_arrow_down);
        } else {
            mRemoteDeviceItemArrow.setImageResource(R.drawable.ic_arrow_down);
            mRemoteConditionItemArrow.setImageResource(R.drawable.ic_arrow_up);
            mRemoteConditionChoiceLayout.setVisibility(View.VISIBLE);
            if (remoteScene.getMode() == 4) {
                mRemoteConditionUnit.setText(getString(R.string.home_detail_socket_temperature_unit));
            } else {
                mRemoteConditionUnit.setText(getString(R.string.home_detail_socket_humidity_unit));
            }
            mRemoteSensorChoiceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same accordion toggle for the device panel, collapsing the condition panel when this one
     * opens.
     */
    @OnClick(R.id.remoteSceneDeviceChoice)
    void onClickDeviceChoice() {
        if (mRemoteSensorChoiceLayout.isShown()) {
            mRemoteSensorChoiceLayout.setVisibility(View.GONE);
            mRemoteDeviceItemArrow.setImageResource(R.drawable.ic_arrow_down);
        } else {
            mRemoteDeviceItemArrow.setImageResource(R.drawable.ic_arrow_up);
            mRemoteConditionItemArrow.setImageResource(R.drawable.ic_arrow_down);
            mRemoteSensorChoiceLayout.setVisibility(View.VISIBLE);
            mRemoteConditionChoiceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the tapped remote's id for the active level, marks the scene active and opens the key
     * dialog. Air conditioners get the power, mode and temperature dialog, and every other remote
     * gets its key list. The selected position is set after the dialog is shown, and the list is
     * redrawn when its confirm button is pressed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        remoteScene.setActive(true);
        RemoteDevice remoteDevice = deviceAdapter.getRemoteAt(position);
        if (remoteScene.getLevel() == 1) {
            remoteScene.setDescription(remoteDevice.getId());
        } else {
            remoteScene.setNote(remoteDevice.getId());
        }
        String deviceName = remoteDevice.getName();
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = remoteDevice.getBrand().getDisplayName();
        }
        if (remoteDevice.getDeviceType() == DeviceType.AIR) {
            showKeyChoiceDialog(getContext(), true, deviceName, null);
        } else {
            List<RemoteKey> remoteKeyList = Arrays.asList(remoteDevice.getKeys());
            showKeyChoiceDialog(getContext(), false, deviceName, remoteKeyList);
        }
        deviceAdapter.setSelectedPosition(position);
    }


    /**
     * Lists the current device's remotes and highlights the chosen one. The backing list is
     * immutable and is replaced wholesale by setData.
     */
    private class RemoteDeviceAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<RemoteDevice> remoteList;
        /**
         * -1 means no row was tapped. Rows can still show as selected when their id matches the
         * scene.
         */
        private int selectedPosition = -1;

        private int getSelectedPosition() {
            return selectedPosition;
        }

        private void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        public RemoteDevice getRemoteAt(int position) {
            return remoteList.get(position);
        }

        /**
         * Keeps only remotes that load, do not have a custom id, and are air conditioners or fans,
         * in remote-id order. A null remoteInfo leaves the current list, which starts empty.
         */
        public void setData(RemoteInfo remoteInfo) {
            if (remoteInfo != null) {
                ImmutableList.Builder<RemoteDevice> remoteDevices = ImmutableList.builder();
                for (String remoteId : remoteInfo.getRemoteIds()) {
                    // Ids that resolve to null are skipped by the check below.
                    RemoteDevice remoteDevice = IrDataModel.getInstance().getOrLoadRemote(remoteId);
                    if (remoteDevice != null && !IRUtils.isCustomRemoteId(remoteDevice.getId())) {
                        if (remoteDevice.getDeviceType() == DeviceType.AIR || remoteDevice.getDeviceType() == DeviceType.FAN) {
                            remoteDevices.add(remoteDevice);
                        }
                    }
                }
                remoteList = remoteDevices.build();
                notifyDataSetChanged();
            }
        }

        /**
         * Starts with an empty list, so getCount is 0 before setData.
         */
        private RemoteDeviceAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            remoteList = ImmutableList.of();
        }

        @Override
        public int getCount() {
            return remoteList.size();
        }

        @Override
        public Object getItem(int position) {
            return getRemoteAt(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        /**
         * Reuses convertView through its ViewHolder when possible. A row gets the tick when it is
         * the selected position or when its remote id equals the id stored for the scene's level.
         * A previously saved remote therefore shows as selected on first load.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_remote_scene_group_folder, parent, false);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.sceneRemoteIcon);
                viewHolder.label = (TextView) convertView.findViewById(R.id.sceneRemoteText);
                viewHolder.groupMark = (ImageView) convertView.findViewById(R.id.sceneRemoteGroupKeyMark);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            RemoteDevice remoteDevice = remoteList.get(position);
            DeviceType deviceType = remoteDevice.getDeviceType();
            // Types without an icon style fall back to TV
            if (!RemoteResources.addBrandStyles.containsKey(deviceType)) {
                deviceType = DeviceType.TV;
                // setType writes the fallback onto the RemoteDevice object itself, not just onto
                // this row.
                remoteDevice.setType(deviceType.code);
            }
            RemoteResources.BrandEntry brandEntry = RemoteResources.addBrandStyles.get(deviceType);
            viewHolder.icon.setImageResource(brandEntry.iconRes);
            String deviceName = remoteDevice.getName();
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = remoteDevice.getBrand().getDisplayName();
            }
            viewHolder.label.setText(deviceName);
            String remoteId = remoteScene.getLevel() == 1 ? remoteScene.getDescription() : remoteScene.getNote();
            if (getSelectedPosition() != position && !remoteDevice.getId().equals(remoteId)) {
                viewHolder.label.setTextColor(getResources().getColor(R.color.list_item_text_color_end));
                viewHolder.groupMark.setVisibility(View.GONE);
            } else {
                viewHolder.label.setTextColor(getResources().getColor(R.color.window_background_color_dark_blue));
                viewHolder.groupMark.setVisibility(View.VISIBLE);
                viewHolder.groupMark.setImageResource(R.drawable.btn_tick_selected);
            }
            return convertView;
        }

        /**
         * Caches the row's three child views on its tag so recycled rows skip findViewById.
         */
        private class ViewHolder {
            ImageView icon;
            TextView label;
            ImageView groupMark;
        }
    }
}
