/*
 * Shows the remote-control scene of the current home device. On each resume it posts a read
 * request over the event bus and at once fills the screen from locally stored records, showing
 * either a hint with an add button or a one-group expandable list. The group row's toggle switches
 * the scene on or off and sends it to the device through IRUtils. A later HomeErrorEvent then
 * either saves and syncs the scene or flips it back. currentScene is shared by the adapter, the
 * toggle callback and the event handlers, so each acts on the scene last bound or loaded.
 */
package com.meizu.router.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.meizu.meijia.R;
import com.meizu.meijia.irc.AirRemoteStates;
import com.meizu.meijia.irc.DeviceType;
import com.meizu.meijia.irc.IRUtils;
import com.meizu.meijia.irc.IrDataModel;
import com.meizu.meijia.irc.RemoteDevice;
import com.meizu.router.lib.device.Scene;
import com.meizu.router.lib.event.EmptyStartEvent;
import com.meizu.router.lib.event.HomeErrorEvent;
import com.meizu.router.lib.event.IRSceneAddCtrlEvent;
import com.meizu.router.lib.event.IRSceneReadCtrlEvent;
import com.meizu.router.lib.event.IRSceneSetSyncCtrlEvent;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.ToggleButton;
import com.meizu.router.remote.RemoteResources;
import com.tiqiaa.remote.entity.AirMode;
import com.tiqiaa.remote.entity.AirPower;
import com.tiqiaa.remote.entity.AirRemoteState;
import com.tiqiaa.remote.entity.AirTemp;

import java.util.ArrayList;
import java.util.List;

public class HomeDetailRemoteSceneFragment extends HomeRemoteStatusFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    /**
     * Scenes for the current device address, replaced as a whole by loadScenes and by an add
     * event; only index 0 is ever displayed.
     */
    private List<Scene> scenes = new ArrayList<Scene>();
    /**
     * Scene the rows were last bound to, and the one the toggle, revert and save paths act on;
     * null until a non-empty list is loaded or a scene is added.
     */
    private Scene currentScene;
    @Bind(R.id.remoteSceneAddView)
    ImageView mAddSceneView;
    @Bind(R.id.withoutSetScene)
    LinearLayout mHintLayout;
    @Bind(R.id.remoteSceneList)
    ExpandableListView mSceneListView;

    /**
     * Created anew by each showSceneList call; stays null while only the hint has been shown,
     * which revertCurrentScene checks before touching the list.
     */
    private SceneAdapter sceneAdapter;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_remote_scene_layout, container, false);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reloads on every resume so the screen reflects the stored records each time the fragment
     * returns to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadScenes();
    }

    /**
     * Posts a read request for the current device address, then, without waiting for it, reads the
     * stored records for that address. A null or empty result shows the hint; otherwise the first
     * scene becomes currentScene and is handed to the device before the list is built.
     */
    private void loadScenes() {
        String deviceAddress = DeviceManager.getInstance().getCurrentId();
        IRSceneReadCtrlEvent readCtrlEvent = new IRSceneReadCtrlEvent(deviceAddress);
        EventBus.post(readCtrlEvent);

        List<Scene> loadScenes = SceneRecordDao.queryRecords(deviceAddress, getActivity());
        if (loadScenes == null || loadScenes.size() <= 0) {
            showSceneHint();
        } else {
            scenes = loadScenes;
            currentScene = scenes.get(0);
            if (getCurrentDevice() != null) {
                getCurrentDevice().setScene(currentScene);
            }
            showSceneList();
        }
    }

    /**
     * Swaps the hint for the list and attaches a fresh adapter; currentScene must be non-null
     * here, as it decides whether the single group starts expanded.
     */
    private void showSceneList() {
        mHintLayout.setVisibility(View.GONE);
        mSceneListView.setVisibility(View.VISIBLE);
        sceneAdapter = new SceneAdapter(getActivity());
        mSceneListView.setAdapter(sceneAdapter);
        // Removing the default indicator fits a list whose expansion follows the toggle, not group
        // clicks.
        mSceneListView.setGroupIndicator(null);
        mSceneListView.setOnGroupClickListener(this);
        mSceneListView.setOnChildClickListener(this);

        if (currentScene.isVisible()) {
            mSceneListView.expandGroup(0);
        }
    }

    /**
     * Presents exactly one group with one child, both backed by scenes.get(0): the group row
     * carries the on/off toggle and the child row describes what the scene's higher and lower
     * sides do.
     */
    private class SceneAdapter extends BaseExpandableListAdapter {

        private LayoutInflater inflater;

        private SceneAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        // 获取某个场景
        public Scene getScene(int position) {
            return scenes.get(position);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Each group has a single child, so the child object is simply the group's own scene.
            return scenes.get(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                holder = new ChildViewHolder();
                // The layout is picked only on first inflation: brightness and saturation both not
                // 65535 gives the two-row layout, anything else the single-row layout, and only
                // the matching holder fields are filled.
                if (currentScene.getBrightness()!=65535&&currentScene.getSaturation()!=65535){
                    convertView = inflater.inflate(R.layout.fragment_remote_scene_child_list_item, parent, false);
                    holder.higherTitle = (TextView) convertView.findViewById(R.id.sceneHigherChildTitle);
                    holder.higherContent = (TextView) convertView.findViewById(R.id.sceneHigherChildContent);
                    holder.lowerTitle = (TextView) convertView.findViewById(R.id.sceneLowerChildTitle);
                    holder.lowerContent = (TextView) convertView.findViewById(R.id.sceneLowerChildContent);
                }else {
                    convertView = inflater.inflate(R.layout.fragment_remote_scene_child_list_single_item,parent,false);
                    holder.singleTitle=(TextView)convertView.findViewById(R.id.sceneHigherChildSingleTitle);
                    holder.singleContent=(TextView)convertView.findViewById(R.id.sceneHigherChildSingleContent);
                }
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            // Rebinding currentScene here makes this row's scene the one later toggle callbacks
            // and result events act on.
            currentScene = scenes.get(groupPosition);
            if (currentScene.getBrightness()!=65535&&currentScene.getSaturation()!=65535){
                // A scene that is switched off greys all four texts with the close colour; a
                // visible scene uses the normal top and bottom list colours.
                if (currentScene.isVisible()) {
                    holder.higherTitle.setTextColor(getResources().getColor(R.color.list_item_text_color_top));
                    holder.higherContent.setTextColor(getResources().getColor(R.color.list_item_text_color_bottom));
                    holder.lowerTitle.setTextColor(getResources().getColor(R.color.list_item_text_color_top));
                    holder.lowerContent.setTextColor(getResources().getColor(R.color.list_item_text_color_bottom));
                } else {
                    holder.higherTitle.setTextColor(getResources().getColor(R.color.home_remote_scene_close_text_color));
                    holder.higherContent.setTextColor(getResources().getColor(R.color.home_remote_scene_close_text_color));
                    holder.lowerTitle.setTextColor(getResources().getColor(R.color.home_remote_scene_close_text_color));
                    holder.lowerContent.setTextColor(getResources().getColor(R.color.home_remote_scene_close_text_color));
                }
                // Mode 4 words both thresholds as temperatures, and any other mode as humidity;
                // for example brightness 30 fills the higher-temperature string with "30".
                if (currentScene.getMode() == 4) {
                    holder.higherTitle.setText(getString(R.string.home_remote_scene_task_temp_higher, String
                            .valueOf(currentScene.getBrightness())));
                    holder.lowerTitle.setText(getString(R.string.home_remote_scene_task_temp_lower,
                            (String.valueOf(currentScene.getSaturation()))));
                } else {
                    holder.higherTitle.setText(getString(R.string.home_remote_scene_task_humidity_higher, (String
                            .valueOf(currentScene.getBrightness()))));
                    holder.lowerTitle.setText(getString(R.string.home_remote_scene_task_humidity_lower, (String.valueOf
                            (currentScene.getSaturation()))));
                }
                // Index 1 fetches the higher side's remote and 0 the lower's; while no remote is
                // returned the content shows the loading text instead of an action.
                RemoteDevice higherRemoteDevice = getRemoteOfDevice(currentScene, 1);
                if (higherRemoteDevice != null) {
                    if (higherRemoteDevice.getDeviceType() == DeviceType.AIR) {
                        // A stored power-off value reads as name, air-conditioner label and the
                        // close text. Otherwise temperature and mode are appended only when the
                        // mode index is not -1, e.g. reserveU 26 and extra 1 give name, label, "|
                        // 26", the unit, then the modeValueTexts text for 1. With -1 the view
                        // keeps whatever text it had.
                        if (currentScene.getReserveV() == AirPower.POWER_OFF.value()) {
                            holder.higherContent.setText(getRemoteName(currentScene, 1) + getString(R.string.home_remote_scene_air_condition) + " | " + getString(R
                                    .string.home_remote_scene_close_switch));
                        } else {
                            if (currentScene.getExtra() != -1) {
                                holder.higherContent.setText(getRemoteName(currentScene, 1) + getString(R.string.home_remote_scene_air_condition) + " | " +
                                        currentScene.getReserveU() + getString(R.string.home_detail_socket_temperature_unit) + " " + getString(RemoteResources.modeValueTexts.get
                                        (currentScene.getExtra())));
                            }
                        }
                    } else {
                        // Any non-air remote is described as a fan with the name of the key it
                        // sends.
                        holder.higherContent.setText(getRemoteName(currentScene, 1) + getString(R.string.home_remote_scene_fan) + " | " +
                                getRemoteKeyName(currentScene, 1));
                    }
                } else {
                    holder.higherContent.setText(getString(R.string.home_remote_scene_loading));
                }

                RemoteDevice lowerRemoteDevice = getRemoteOfDevice(currentScene, 0);
                if (lowerRemoteDevice != null) {
                    if (lowerRemoteDevice.getDeviceType() == DeviceType.AIR) {
                        // Same wording as the higher side, but power comes from weekMask,
                        // temperature from endHour and mode from endMinute.
                        if (currentScene.getWeekMask() == AirPower.POWER_OFF.value()) {
                            holder.lowerContent.setText(getRemoteName(currentScene, 0) + getString(R.string.home_remote_scene_air_condition) + " | " + getString(R
                                    .string.home_remote_scene_close_switch));
                        } else {
                            if (currentScene.getEndMinute() != -1) {
                                holder.lowerContent.setText(getRemoteName(currentScene, 0) + getString(R.string.home_remote_scene_air_condition) + " | " +
                                        currentScene.getEndHour() + getString(R.string.home_detail_socket_temperature_unit) + " " + getString(RemoteResources.modeValueTexts
                                        .get(currentScene.getEndMinute())));
                            }
                        }
                    } else {
                        holder.lowerContent.setText(getRemoteName(currentScene, 0) + getString(R.string.home_remote_scene_fan) + " | " + getRemoteKeyName
                                (currentScene, 0));
                    }
                } else {
                    holder.lowerContent.setText(getString(R.string.home_remote_scene_loading));
                }
            }else if (currentScene.getBrightness()!=65535){
                if (currentScene.isVisible()) {
                    holder.singleTitle.setTextColor(getResources().getColor(R.color.list_item_text_color_top));
                    holder.singleContent.setTextColor(getResources().getColor(R.color.list_item_text_color_bottom));
                } else {
                    holder.singleTitle.setTextColor(getResources().getColor(R.color.home_remote_scene_close_text_color));
                    holder.singleContent.setTextColor(getResources().getColor(R.color.home_remote_scene_close_text_color));
                }
                // Modes other than 4 and 3 leave the single title text and the content visibility
                // unchanged.
                if (currentScene.getMode() == 4) {
                    holder.singleTitle.setText(getString(R.string.home_remote_scene_task_temp_higher, String
                            .valueOf(currentScene.getBrightness())));
                    holder.singleContent.setVisibility(View.VISIBLE);
                } else if (currentScene.getMode() == 3){
                    holder.singleTitle.setText(getString(R.string.home_remote_scene_task_humidity_higher, (String
                            .valueOf(currentScene.getBrightness()))));
                    holder.singleContent.setVisibility(View.VISIBLE);
                }
                RemoteDevice higherRemoteDevice = getRemoteOfDevice(currentScene, 1);
                // Unlike the two-row branch, a remote that is not found falls through to the fan
                // wording rather than the loading text.
                if (higherRemoteDevice != null && higherRemoteDevice.getDeviceType() == DeviceType.AIR) {
                    if (currentScene.getReserveV() == AirPower.POWER_OFF.value()) {
                        holder.singleContent.setText(getRemoteName(currentScene, 1) + getString(R.string.home_remote_scene_air_condition) + " | " + getString(R
                                .string.home_remote_scene_close_switch));
                    } else {
                        if (currentScene.getExtra() != -1) {
                            holder.singleContent.setText(getRemoteName(currentScene, 1) + getString(R.string.home_remote_scene_air_condition) + " | " +
                                    currentScene.getReserveU() + getString(R.string.home_detail_socket_temperature_unit) + " " + getString(RemoteResources.modeValueTexts.get
                                    (currentScene.getExtra())));
                        }
                    }
                } else {
                    holder.singleContent.setText(getRemoteName(currentScene, 1) + getString(R.string.home_remote_scene_fan) + " | " +
                            getRemoteKeyName(currentScene, 1));
                }
            }else if (currentScene.getSaturation()!=65535){
                if (currentScene.isVisible()) {
                    holder.singleTitle.setTextColor(getResources().getColor(R.color.list_item_text_color_top));
                    holder.singleContent.setTextColor(getResources().getColor(R.color.list_item_text_color_bottom));
                } else {
                    holder.singleTitle.setTextColor(getResources().getColor(R.color.home_remote_scene_close_text_color));
                    holder.singleContent.setTextColor(getResources().getColor(R.color.home_remote_scene_close_text_color));
                }
                if (currentScene.getMode() == 4) {
                    holder.singleTitle.setText(getString(R.string.home_remote_scene_task_temp_lower,
                            (String.valueOf(currentScene.getSaturation()))));
                    holder.singleContent.setVisibility(View.VISIBLE);
                } else if (currentScene.getMode() == 3){
                    holder.singleTitle.setText(getString(R.string.home_remote_scene_task_humidity_lower,
                            (String.valueOf(currentScene.getSaturation()))));
                    holder.singleContent.setVisibility(View.VISIBLE);
                }
                RemoteDevice lowerRemoteDevice = getRemoteOfDevice(currentScene, 0);
                if (lowerRemoteDevice != null && lowerRemoteDevice.getDeviceType() == DeviceType.AIR) {
                    if (currentScene.getWeekMask() == AirPower.POWER_OFF.value()) {
                        holder.singleContent.setText(getRemoteName(currentScene, 0) + getString(R.string.home_remote_scene_air_condition) + " | " + getString(R
                                .string.home_remote_scene_close_switch));
                    } else {
                        if (currentScene.getEndMinute() != -1) {
                            holder.singleContent.setText(getRemoteName(currentScene, 0) + getString(R.string.home_remote_scene_air_condition) + " | " +
                                    currentScene.getEndHour() + getString(R.string.home_detail_socket_temperature_unit) + " " + getString(RemoteResources.modeValueTexts
                                    .get(currentScene.getEndMinute())));
                        }
                    }
                } else {
                    holder.singleContent.setText(getRemoteName(currentScene, 0) + getString(R.string.home_remote_scene_fan) + " | " + getRemoteKeyName
                            (currentScene, 0));
                }
            }


            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // One child per group, so expanding shows a single description row.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getScene(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // Only the first scene is shown, whatever the size of scenes; both paths that attach
            // the adapter first make sure scenes is non-empty.
            return 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = inflater.inflate(R.layout.fragment_remote_scene_list_item, parent, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.remoteSceneIcon);
                holder.title = (TextView) convertView.findViewById(R.id.remoteSceneTitle);
                holder.content = (TextView) convertView.findViewById(R.id.remoteSceneContent);
                holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.remoteSceneToggleButton);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            // The title is fixed text and the content line is hidden; the toggle mirrors isVisible
            // without going through a click.
            currentScene = scenes.get(groupPosition);
            holder.title.setText(getString(R.string.home_remote_scene));
            holder.content.setVisibility(View.GONE);
            if (currentScene.isVisible()) {
                holder.toggleButton.setCheckedImmediately(true);
            } else {
                holder.toggleButton.setCheckedImmediately(false);
            }
            // The toggle is only enabled, and given a listener here, while a current device exists
            // and reports good signal.
            if (getCurrentDevice() != null && getCurrentDevice().isSignalGood()) {
                holder.toggleButton.setEnabled(true);
                holder.toggleButton.setOnPerformClickListener(new ToggleButton.OnPerformClickListener() {
                    @Override
                    public void onPerformClick(boolean checked) {
                        // The scene is flipped locally before anything is sent; a timeout or
                        // failure result later flips it back through revertCurrentScene.
                        currentScene.setVisible(checked);
                        if (getCurrentDevice() != null) {
                            getCurrentDevice().setScene(currentScene);
                            // Each side whose threshold is not 65535 is sent separately: the
                            // higher side with true, the lower with false.
                            if (currentScene.getBrightness()!=65535) {
                                RemoteDevice higherRemoteDevice = getRemoteOfDevice(currentScene, 1);
                                if (higherRemoteDevice != null && higherRemoteDevice.getDeviceType()==DeviceType.AIR) {
                                    // Each air state is keyed by its side's remote id: the higher
                                    // one by description, the lower one below by note.
                                    AirRemoteState higherState = AirRemoteStates.getInstance().getState(currentScene.getDescription());
                                    // A stored power-off value sets the shared air state to power
                                    // on; any other value copies power, temperature and mode from
                                    // reserveV, reserveU and extra.
                                    if (currentScene.getReserveV() == AirPower.POWER_OFF.value()) {
                                        higherState.setPower(AirPower.POWER_ON);
                                    } else {
                                        higherState.setPower(AirPower.getPowerState(currentScene.getReserveV()));
                                        higherState.setTemp(AirTemp.getAirTemp(currentScene.getReserveU()));
                                        higherState.setMode(AirMode.getMode(currentScene.getExtra()));
                                    }
                                    Log.logger.info("HomeDetailRemoteSceneFragment", "higherState: " + higherState.toString());
                                }
                                IRUtils.sendRemoteScene(DeviceManager.getInstance().getCurrentId(), currentScene, true);
                            }
                            if (currentScene.getSaturation() != 65535) {
                                RemoteDevice lowerRemoteDevice = getRemoteOfDevice(currentScene, 0);
                                // The lower air state is looked up before the remote type is
                                // checked, so it is fetched even when that remote is a fan.
                                AirRemoteState lowState = AirRemoteStates.getInstance().getState(currentScene.getNote());
                                if (lowerRemoteDevice != null && lowerRemoteDevice.getDeviceType()==DeviceType.AIR) {
                                    if (currentScene.getWeekMask() == AirPower.POWER_OFF.value()) {
                                        lowState.setPower(AirPower.POWER_ON);
                                    } else {
                                        lowState.setPower(AirPower.getPowerState(currentScene.getWeekMask()));
                                        lowState.setTemp(AirTemp.getAirTemp(currentScene.getEndHour()));
                                        lowState.setMode(AirMode.getMode(currentScene.getEndMinute()));
                                    }
                                }
                                IRUtils.sendRemoteScene(DeviceManager.getInstance().getCurrentId(), currentScene, false);
                            }
                            // Expansion follows the new checked state, and notifyDataSetChanged
                            // redraws the child row with the matching colours.
                            if (checked) {
                                mSceneListView.expandGroup(0);
                            } else {
                                mSceneListView.collapseGroup(0);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
            } else {
                holder.toggleButton.setEnabled(false);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are bare positions, so they are not declared stable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private class GroupViewHolder {
            ImageView icon;
            TextView title;
            TextView content;
            ToggleButton toggleButton;
        }

        private class ChildViewHolder {
            TextView higherTitle;
            TextView higherContent;
            TextView lowerTitle;
            TextView lowerContent;
            TextView singleTitle;
            TextView singleContent;
        }
    }

    /**
     * Used by the add button. Without a current device or with poor signal it only shows a waiting
     * toast. With an air or fan remote it opens the add-scene screen; otherwise it shows a hint
     * dialog whose listener does nothing.
     */
    private final View.OnClickListener addSceneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getCurrentDevice() == null || !getCurrentDevice().isSignalGood()) {
                ToastUtil.showText(getActivity(), getString(R.string.home_remote_connect_waiting),
                        Toast.LENGTH_SHORT);
            } else {
                if (hasAirOrFanRemote()) {
                    startActivity(new Intent(getActivity(), HomeRemoteAddSceneActivity.class));
                } else {
                    DialogUtil.showHintDialog(getActivity(), getString(R.string.home_remote_scene_enter_hint), new DialogUtil.DialogListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                }
            }
        }
    };

    // 消费分组点击，分组不随点击展开或收起
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Expansion therefore changes only through the toggle and revertCurrentScene.
        return true;
    }

    // 点击子项进入添加场景
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Runs the same checks and actions as the add button; returning false leaves the click
        // unconsumed by this listener.
        if (getCurrentDevice() == null || !getCurrentDevice().isSignalGood()) {
            ToastUtil.showText(getActivity(), getString(R.string.home_remote_connect_waiting),
                    Toast.LENGTH_SHORT);
        } else {
            if (hasAirOrFanRemote()) {
                startActivity(new Intent(getActivity(), HomeRemoteAddSceneActivity.class));
            } else {
                DialogUtil.showHintDialog(getActivity(), getString(R.string.home_remote_scene_enter_hint), new DialogUtil.DialogListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        }
        return false;
    }

    /**
     * The add button is given its click listener only here, so it has none if the list has been
     * shown from the start.
     */
    private void showSceneHint() {
        mHintLayout.setVisibility(View.VISIBLE);
        mSceneListView.setVisibility(View.GONE);
        mAddSceneView.setVisibility(View.VISIBLE);
        mAddSceneView.setOnClickListener(addSceneClickListener);
    }

    /**
     * Each EmptyStartEvent reruns loadScenes, which posts another read request and rereads the
     * stored records.
     */
    public void onEventMainThread(EmptyStartEvent event) {
        if (Log.enabled) {
            Log.logger.info("HomeDetailRemoteSceneFragment", "onEvent:" + event);
        }
        loadScenes();
    }

    public void onEventMainThread(HomeErrorEvent event) {
        // Two codes undo the local toggle and show the timeout or failure text; the third saves
        // the toggled scene for the current address and posts a sync event; any other code is
        // ignored.
        switch (event.code) {
            case 352658730:
                revertCurrentScene();
                ToastUtil.showTextRes(getActivity(), R.string.util_set_timeout);
                break;
            case 352658705:
                revertCurrentScene();
                ToastUtil.showTextRes(getActivity(), R.string.util_set_failure);
                break;
            case 352658704: {
                String deviceAddress = DeviceManager.getInstance().getCurrentId();
                // The saved record is taken from currentScene, so it must still be the scene that
                // was toggled when this result arrives.
                SceneRecordDao.saveRecord(deviceAddress, currentScene, getActivity());
                IRSceneSetSyncCtrlEvent syncCtrlEvent = new IRSceneSetSyncCtrlEvent(deviceAddress, currentScene);
                EventBus.post(syncCtrlEvent);
            }
            break;
        }
    }

    /**
     * Flips visibility back and pushes the restored scene to the device; the list's expansion and
     * redraw are only touched once an adapter exists.
     */
    private void revertCurrentScene() {
        if (currentScene != null) {
            currentScene.setVisible(!currentScene.isVisible());
            if (getCurrentDevice() != null) {
                getCurrentDevice().setScene(currentScene);
            }
            if (sceneAdapter != null) {
                if (currentScene.isVisible()) {
                    mSceneListView.expandGroup(0);
                } else {
                    mSceneListView.collapseGroup(0);
                }
                sceneAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stores an added scene for its address. When it belongs to the current device, the list is
     * replaced by that one scene and rebuilt; a scene for another device is only saved.
     */
    public void onEventMainThread(IRSceneAddCtrlEvent event) {
        if (event.scene != null) {
            SceneRecordDao.saveRecord(event.address, event.scene, getActivity());
            if (TextUtils.equals(DeviceManager.getInstance().getCurrentId(), event.address) && scenes != null) {
                scenes.clear();
                scenes.add(event.scene);
                currentScene = scenes.get(0);
                if (getCurrentDevice() != null) {
                    getCurrentDevice().setScene(currentScene);
                }
                showSceneList();
            }
        }
    }

    /**
     * Expects a non-null current device, which both callers check first. Returns true at the first
     * remote that loads, is not a custom remote and is an air conditioner or fan. An empty id
     * list, or no such remote, gives false.
     */
    private boolean hasAirOrFanRemote() {
        List<String> idList = getCurrentDevice().getRemoteIds();
        for (String remoteId : idList) {
            RemoteDevice remote = IrDataModel.getInstance().getOrLoadRemote(remoteId);
            if (remote != null && !IRUtils.isCustomRemoteId(remote.getId())) {
                if (remote.getDeviceType() == DeviceType.AIR || remote.getDeviceType() == DeviceType.FAN) {
                    return true;
                }
            }
        }
        return false;
    }
}
