/*
 * Lets the user pick which sensor triggers a scene: temperature, light, humidity or a door sensor.
 * The choice is written as the mode of the shared Scene, and for a door sensor the chosen device
 * address is also stored as the scene name. onCreate unpacks the scene, the door sensor snapshots
 * and the device type that newInstance stored, and onViewCreated relies on all three already being
 * set. A device-list event replaces deviceList and recomputes selectedPosition, and
 * updateDoorSensorState then enables or greys out the door option. The Next button passes the same
 * Scene to HomeSceneSettingConditionFragment.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.Scene;
import com.meizu.router.lib.event.HomeGetDeviceListCtrlEvent;
import com.meizu.router.lib.event.HomeGetDeviceListModelEvent;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.lib.widget.TitleBarLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeSceneSensorFragment extends BaseFragment{
    private RadioButton temperatureRadioButton ;
    private RadioButton lightRadioButton ;
    private RadioButton humidityRadioButton ;
    private RadioButton doorSensorRadioButton ;
    /**
     * Door sensors offered in the picker dialog. This list is filled from the "door_sensor"
     * argument in onCreate and replaced whole by onEventMainThread. SensorAdapter reads this field
     * on every call, so a replaced list shows on the next redraw.
     */
    private List<HomeDevice> deviceList = new ArrayList<HomeDevice>();
    /**
     * Index in deviceList of the device whose address equals the scene name, or -1 when none
     * matches; SensorAdapter checks only that row.
     */
    private int selectedPosition = -1;
    private View temperatureView;
    private View lightView;
    private View humidityView;
    /**
     * Scene being edited; the mode and name written into it are what onNextClickListener hands on.
     */
    public Scene scene;
    /**
     * Device type from the "type" argument; 768 hides every option except the door sensor.
     */
    private int sensorType;
    /**
     * Scene mode at creation, kept as a string so it can be compared with the string tag of the
     * checked radio button.
     */
    private String initialSceneType;
    private TextView sensorTipsText;

    /**
     * Stores the scene, the door sensor snapshots and the type under the keys onCreate reads back.
     * onCreate calls scene.getMode() without a null check, so scene must not be null.
     */
    public static HomeSceneSensorFragment newInstance(Scene scene,ArrayList<HomeDevice.DeviceSnapshot> doorList,int type) {
        HomeSceneSensorFragment homeSceneSettingSensorFragment = new HomeSceneSensorFragment();
        Bundle dataSet = new Bundle();
        dataSet.putParcelable("scene", scene);
        dataSet.putInt("type",type);
        dataSet.putParcelableArrayList("door_sensor",doorList);
        homeSceneSettingSensorFragment.setArguments(dataSet);
        return homeSceneSettingSensorFragment;
    }

    /**
     * Shows the door sensors and applies a tap at once: the tapped address becomes the scene name
     * and the radio button label. The confirm button therefore only closes the dialog. A new
     * SensorAdapter is built on each call, so it reads the current deviceList.
     */
    private Dialog showDoorSensorDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.mDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_home_door_sensor_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        final SensorAdapter adapter = new SensorAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                String deviceAddress = deviceList.get(position).getFirstAddress();
                doorSensorRadioButton.setText(getString(R.string.home_device_scene_door_sensor_value,deviceAddress));
                // In door mode the scene name carries the sensor address; onViewCreated and
                // onEventMainThread match it against getFirstAddress to restore selectedPosition.
                scene.setName(deviceAddress);

                if (Log.enabled) {
                    Log.logger.log("HomeSceneSettingSensorFragment", "mPosition" + selectedPosition);
                }
                // Redraw so only the newly chosen row is checked, since getView derives every
                // check from selectedPosition.
                adapter.notifyDataSetChanged();
            }
        });


        Button button = (Button) view.findViewById(R.id.confirmButton);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(true);
        // The back key closes the dialog but a touch outside does not; in both cases the last tap
        // is already stored in the scene.
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(d);

        // Width is the screen width minus dp2px of 90, and height is the screen height minus dp2px
        // of 360. For example, a 1080 by 1920 screen with dp2px returning 270 and 1080 gives an
        // 810 by 840 dialog.
        lp.width = d.widthPixels - DensityUtil.dp2px(getActivity(), 90.0F);
        lp.height = d.heightPixels - DensityUtil.dp2px(getActivity(), 360.0F);

        dialogWindow.setAttributes(lp);
        dialog.show();
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_scene_sensor, container , false);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        temperatureRadioButton = (RadioButton)view.findViewById(R.id.temperatureRadioButton);
        lightRadioButton = (RadioButton)view.findViewById(R.id.lightRadioButton);
        humidityRadioButton = (RadioButton)view.findViewById(R.id.humidityRadioButton);
        doorSensorRadioButton = (RadioButton)view.findViewById(R.id.doorSensorRadioButton);
        temperatureView = view.findViewById(R.id.temperatureView);
        lightView = view.findViewById(R.id.lightView);
        humidityView = view.findViewById(R.id.humidityView);
        sensorTipsText = (TextView)view.findViewById(R.id.sceneSensorTipsTexView);

        // scene modes: 4 temperature, 2 light, 3 humidity, 6 door sensor
        int sceneType = scene.getMode();
        if (4 == sceneType){
            temperatureRadioButton.setChecked(true);
        }else if(2 == sceneType){
            lightRadioButton.setChecked(true);
        }else if(3 == sceneType){
            humidityRadioButton.setChecked(true);
        } else if(6 == sceneType){
            doorSensorRadioButton.setChecked(true);
            doorSensorRadioButton.setText(getString(R.string.home_device_scene_door_sensor_value,scene.getName()));
            for (int i = 0; i < deviceList.size(); i ++){
                if (TextUtils.equals(deviceList.get(i).getFirstAddress(),scene.getName())){
                    selectedPosition = i;
                }
            }
        }


        // Every click on the door option opens the picker, even when that option is already
        // checked.
        doorSensorRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDoorSensorDialog();
            }
        });


        RadioGroup senorRadioGroup = (RadioGroup)view.findViewById(R.id.sensorRadioGroup);
        senorRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int checkId = group.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton)getActivity().findViewById(checkId);
                // The checked button's string tag is parsed as the new scene mode.
                String criterion = (String)radioButton.getTag();


                scene.setMode(DensityUtil.toInt(criterion));
                // Leaving the scene's original mode turns off both threshold switches and sets
                // duration, saturation and brightness to 65535. Checking the original button again
                // only sets the mode back and leaves those fields as they now are.
                if (!TextUtils.equals(initialSceneType,criterion)){
                    scene.setLowerOpen(false);
                    scene.setHigherOpen(false);
                    scene.setDuration(65535);
                    scene.setSaturation(65535);
                    scene.setBrightness(65535);
                }

            }
        });
        // this device type only offers the door sensor
        if (sensorType == 768) {
            temperatureView.setVisibility(View.GONE);
            lightView.setVisibility(View.GONE);
            humidityView.setVisibility(View.GONE);
            temperatureRadioButton.setVisibility(View.GONE);
            lightRadioButton.setVisibility(View.GONE);
            humidityRadioButton.setVisibility(View.GONE);
            sensorTipsText.setVisibility(View.GONE);
        }

        // This runs last, so the door option's enabled state matches the deviceList taken from the
        // arguments.
        updateDoorSensorState();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        // Arguments are read here because onViewCreated's setup needs scene, deviceList and
        // sensorType to be set already.
        scene = getArguments().getParcelable("scene");
        initialSceneType = String.valueOf(scene.getMode());
        List<HomeDevice.DeviceSnapshot> doorSensor = getArguments().getParcelableArrayList("door_sensor");
        // A null or empty snapshot list leaves deviceList empty, which disables the door option in
        // updateDoorSensorState.
        if (doorSensor != null && !doorSensor.isEmpty()) {
            for (HomeDevice.DeviceSnapshot snapshot : doorSensor) {
                deviceList.add(HomeDevice.fromSnapshot(snapshot));
            }
        }
        sensorType = getArguments().getInt("type");

        if (Log.enabled) {
            Log.logger.log("HomeSceneSettingSensorFragment", "mHomeDeviceList.size()" + deviceList.size());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleBarLayout titleBar = getTitleBar();
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setTitleBackground(192);
        titleBar.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBar.setTitleText(getString(R.string.home_device_scene_sensor));
        titleBar.setTitleEndButtonText(getString(R.string.router_setting_next));
        titleBar.setTitleEndButtonOnClickListener(onNextClickListener);
        titleBar.setTitleEndButtonVisibility(View.VISIBLE);

        // Asks for the device list on every resume; onEventMainThread(HomeGetDeviceListModelEvent)
        // is the handler here that applies device lists from the bus.
        EventBus.post(new HomeGetDeviceListCtrlEvent(null));
    }

    View.OnClickListener onNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back stack's top entry is popped before the condition step is added with its own
            // entry, and the same scene object goes with it.
            getFragmentManager().popBackStack();
            HomeSceneSettingConditionFragment settingConditionFragment = HomeSceneSettingConditionFragment.newInstance(scene);
            if (null != settingConditionFragment){
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, settingConditionFragment, "HomeSceneSettingConditionFragment")
                        .addToBackStack("HomeSceneSettingConditionFragment").commit();
            }
        }
    };


    /**
     * Rows of the picker dialog. getItem and getItemId both return the position, and a row's radio
     * button is checked only when its position equals selectedPosition.
     */
    private class SensorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return deviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows reuse the holder kept in the view tag, so findViewById runs once per
            // row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.home_door_sensor_layout, null);
                holder = new ViewHolder();
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            HomeDevice device = deviceList.get(position);

            String sensorDeviceName = device.getFirstAddress();
            holder.radioButton.setText(sensorDeviceName);

            if (selectedPosition == position) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }

            return convertView;
        }

    }

    static class ViewHolder {
        RadioButton radioButton;
    }

    /**
     * Applies a device list from the bus: it stores the list in DeviceManager and keeps only the
     * door sensors. It resets selectedPosition and searches by scene name only in door mode, so in
     * other modes no row is checked.
     */
    public void onEventMainThread(HomeGetDeviceListModelEvent ev) {
        if (Log.enabled) {
            Log.logger.log("HomeSceneSettingSensorFragment", "onEvent: " + ev);
        }
        DeviceManager.getInstance().setDevices(ev.devices);
        // 1280: door sensor device type
        deviceList = DeviceManager.getInstance().getDevicesByType(1280);
        selectedPosition = -1;
        if (6 == scene.getMode()) {
            for (int i = 0; i < deviceList.size(); i ++){
                if (TextUtils.equals(deviceList.get(i).getFirstAddress(),scene.getName())){
                    selectedPosition = i;
                }
            }
        }
        updateDoorSensorState();
    }
    /**
     * Greys out the door option when no door sensor is known or mesh mode is on; it is enabled
     * only with at least one device outside mesh mode. A checked option stays checked.
     */
    public void updateDoorSensorState(){
        if (0 == deviceList.size() ||Preferences.getInstance().isMeshMode()){
            doorSensorRadioButton.setEnabled(false);
            doorSensorRadioButton.setButtonDrawable(R.drawable.icon_door_sensor_off);
            doorSensorRadioButton.setTextColor(getResources().getColor(R.color.home_text_lower_gray));
        }else {
            doorSensorRadioButton.setEnabled(true);
            doorSensorRadioButton.setButtonDrawable(R.drawable.icon_door_sensor_on);
            doorSensorRadioButton.setTextColor(getResources().getColor(R.color.black));
        }
    }

}
