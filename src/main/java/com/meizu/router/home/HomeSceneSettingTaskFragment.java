package com.meizu.router.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.Scene;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.lib.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Door-sensor scene step that picks the devices the scene switches: the outlets and bulbs, each
 * with the state the scene sets. The choice goes into the scene's switch map (device id to on),
 * the map the setup command is built from.
 */
public class HomeSceneSettingTaskFragment extends BaseFragment {

    private Scene scene;
    private List<HomeDevice> deviceList = new ArrayList<HomeDevice>();
    private TaskAdapter adapter;

    /**
     * The scene is edited in place, so the page that opened this one sees the changes on return.
     */
    public static HomeSceneSettingTaskFragment newInstance(Scene scene) {
        HomeSceneSettingTaskFragment fragment = new HomeSceneSettingTaskFragment();
        Bundle args = new Bundle();
        args.putParcelable("scene", scene);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        scene = getArguments().getParcelable("scene");
        // 512 outlets and 768 bulbs are what a door-sensor scene can switch.
        deviceList.addAll(DeviceManager.getInstance().getDevicesByType(512));
        deviceList.addAll(DeviceManager.getInstance().getDevicesByType(768));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_scene_setting_task, container, false);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        ListView listView = (ListView) view.findViewById(R.id.list);
        adapter = new TaskAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap adds the device, switched on, or takes it out of the scene.
                String deviceId = deviceList.get(position).getDeviceId();
                if (scene.getBoolMap().containsKey(deviceId)) {
                    scene.getBoolMap().remove(deviceId);
                } else {
                    scene.getBoolMap().put(deviceId, true);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleBarLayout titleBar = getTitleBar();
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setTitleBackground(192);
        titleBar.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBar.setTitleText(getString(R.string.home_device_scene_condition));
        titleBar.setTitleEndButtonText(getString(R.string.util_confirm));
        titleBar.setTitleEndButtonOnClickListener(onConfirmClickListener);
        titleBar.setTitleEndButtonVisibility(View.VISIBLE);
    }

    /**
     * Back to the scene page, which reads the switch map again on resume.
     */
    View.OnClickListener onConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getFragmentManager().popBackStack();
        }
    };

    private class TaskAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return deviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return deviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_home_scene_setting_task, parent, false);
                holder = new ViewHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.listItemStartCheckbox);
                holder.nameText = (TextView) convertView.findViewById(R.id.listItemStartTextView);
                holder.switchButton = (ToggleButton) convertView.findViewById(R.id.listItemEndSwitchButton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final HomeDevice device = deviceList.get(position);
            Boolean on = scene.getBoolMap().get(device.getDeviceId());
            holder.nameText.setText(device.getName());
            // Both are set on every bind, because a recycled row keeps its last state. The switch
            // only works for a chosen device.
            holder.checkBox.setChecked(on != null);
            holder.switchButton.setChecked(on != null && on);
            holder.switchButton.setEnabled(on != null);
            holder.switchButton.setOnPerformClickListener(new ToggleButton.OnPerformClickListener() {
                @Override
                public void onPerformClick(boolean checked) {
                    scene.getBoolMap().put(device.getDeviceId(), checked);
                }
            });
            return convertView;
        }
    }

    static class ViewHolder {
        CheckBox checkBox;
        TextView nameText;
        ToggleButton switchButton;
    }
}
