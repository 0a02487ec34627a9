/*
 * Shows one sensor device's scenes as a list sorted by scene id, where the user can open, toggle,
 * select and delete them, plus a rename/feedback/more-info menu. onCreate resolves the device,
 * onContentViewCreated copies and sorts its scenes into the list the inner adapter reads, and
 * onResume asks for device info over the event bus. Results come back through the
 * onEventMainThread handlers: a device event rebuilds the list and drops any selection, and an
 * error event closes the progress dialog and completes a delete or rename. Selection lives in two
 * structures, selectedSensors and checkedStates keyed by scene id, which the selection methods
 * update together.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.HomeTimer;
import com.meizu.router.lib.device.Scene;
import com.meizu.router.lib.device.SensorDevice;
import com.meizu.router.lib.event.DeviceInfoRequestEvent;
import com.meizu.router.lib.event.HomeDelSceneDoorSensorCtrlEvent;
import com.meizu.router.lib.event.HomeDeviceCtrlEvent;
import com.meizu.router.lib.event.HomeErrorEvent;
import com.meizu.router.lib.event.HomeSetCurrentTimerCtrlEvent;
import com.meizu.router.lib.event.TripleTextCtrlEvent;
import com.meizu.router.lib.event.HomeSetDoorSensorCtrlEvent;
import com.meizu.router.lib.event.HomeStringPairCtrlEvent;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.lib.net.DateUtil;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.HexUtil;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.BottomBarView;
import com.meizu.router.lib.widget.ToggleButton;
import com.meizu.router.user.FeedBackActivity;
import com.meizu.router.widget.MenuDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeSceneMyFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Taken from the arguments; it is the target of the control events and the extra handed to the
	 * settings and info screens.
	 */
	private String address;
	/**
	 * Not null once onCreate has run, because both onCreate and the device event handler build a
	 * placeholder SensorDevice from the address when no device is available.
	 */
	private SensorDevice device;
	private LinearLayout sceneLayout;
	private LinearLayout tipsLayout;
	private ListView sensorListView;
	private DoorSensorAdapter adapter;
	/**
	 * The adapter's rows: a copy of the device's scenes sorted by ascending scene id, replaced as
	 * a whole on each device event.
	 */
	private List<Scene> sensors = new ArrayList<Scene>();
	private Dialog loadingDialog;
	private MenuDialog menuDialog;
	private Dialog renameDialog;
	/**
	 * Held from sending the rename request until the error event with the "name" attribute, which
	 * applies it to the title and device on success.
	 */
	private String newName;
	
	/**
	 * Scenes picked in edit mode; while this is non-empty, tapping a row toggles its selection
	 * instead of opening the scene.
	 */
	private List<Scene> selectedSensors;
	/**
	 * Scene id to checked flag, shared by reference with the adapter; getView shows check boxes on
	 * every row as soon as any value is true.
	 */
	private HashMap<Integer, Boolean> checkedStates;


	/**
	 * The device event handler removes any pending post of this before it closes the dialog
	 * itself.
	 */
	private Runnable dismissRunnable = new Runnable() {
		public void run() {
			loadingDialog.dismiss();
			if (dismissRunnable != null) {
				getUiHandler().removeCallbacks(dismissRunnable);
			}
		}
	};

	View.OnClickListener addSceneListener = new View.OnClickListener() {
		public void onClick(View view) {
			// In remote mode off the local network only a tips dialog appears and no settings
			// screen opens.
			if (!DensityUtil.isLocalNetwork(getActivity()) && Preferences.getInstance().isRemoteMode()) {
				DialogUtil.showTipsDialog(getActivity(), getString(R.string.home_scene_set_tips), null);
			} else {
				Intent intent = new Intent(getActivity(),
						HomeDoorSensorSettingActivity.class);
				// A new Scene numbered with the current scene count and command true; row clicks
				// pass an existing scene with command false.
				intent.putExtra("scene", new Scene(device.getSceneCount()));
				intent.putExtra("address", address);
				intent.putExtra("command", true);
				// Snapshots of the devices the manager lists for type 1280 go to the settings
				// screen as the "door_sensor" extra.
				ArrayList<HomeDevice.DeviceSnapshot> pairSensors = new ArrayList<HomeDevice.DeviceSnapshot>(
						HomeDevice.toImmutableList(DeviceManager.getInstance().getDevicesByType(
								1280)));
				intent.putParcelableArrayListExtra(
						"door_sensor",
						pairSensors);
				getActivity().startActivity(intent);
			}

		}
	};

	View.OnClickListener deleteListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Nothing is removed here; the error-event handler calls finishSelection(true) when
			// the matching result code arrives.
			showProgress(R.string.util_deleting);
			EventBus.post(new HomeDelSceneDoorSensorCtrlEvent(address, selectedSensors));
		}
	};

	View.OnClickListener selectAllListener = new View.OnClickListener() {
		public void onClick(View view) {

			// If some rows are unchecked, this checks the rest; if all are already selected, the
			// same button clears the selection and leaves edit mode.
			if (selectedSensors.size() < sensors.size()) {
				for (int i = 0; i < sensors.size(); i++) {
					Scene sensor = sensors.get(i);
					if (!selectedSensors.contains(sensor)) {
						checkedStates.put(sensor.getSceneId(), true);
						selectedSensors.add(sensor);
					}
				}
				getTitleBar().setTitleEndButtonText(
						getResources().getString(R.string.router_select_all));
			} else {
				finishSelection(false);
			}

			// notifyDataSetChanged makes every visible row rebind its check box from the map.
			adapter.setCheckedStates(checkedStates);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_home_scene_my, container,
				false);
	}

	@Override
	public void onContentViewCreated(View view) {
		super.onContentViewCreated(view);
		// Mode 0 puts the single new-scene action in the bottom bar.
		updateBottomBar(0);
		tipsLayout = (LinearLayout) view.findViewById(R.id.tipsLayout);
		sceneLayout = (LinearLayout) view.findViewById(R.id.sceneLayout);

		ImageView tipsImage = (ImageView) view.findViewById(R.id.tipsImageView);
		tipsImage.setImageResource(R.drawable.icon_use_record);
		TextView tipsText = (TextView) view.findViewById(R.id.tipsTextView);
		tipsText.setText(getString(R.string.home_scene_null));
		
		checkedStates = new HashMap<Integer, Boolean>();
		selectedSensors = new ArrayList<Scene>();
		
		// A copy: the manager adds scenes to the device on its own thread, and the rows may change
		// only where the adapter is told.
		this.sensors = new ArrayList<Scene>(device.getScenes());
		Collections.sort(sensors,new DoorSensorComparator());

		this.sensorListView = (ListView) view.findViewById(R.id.list);
		this.adapter = new DoorSensorAdapter(getActivity());
		this.sensorListView.setAdapter(adapter);
		
		// A device with no scenes shows the placeholder layout instead of the list.
		if (device != null && device.getSceneCount() >0) {
			sceneLayout.setVisibility(View.GONE);
			sensorListView.setVisibility(View.VISIBLE);

		} else {
			sceneLayout.setVisibility(View.VISIBLE);
			sensorListView.setVisibility(View.GONE);
		}	
		// Every scene id starts as false, so getView draws switches rather than check boxes until
		// something is selected.
		resetCheckedStates();
		sensorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				if (Log.DEBUG) {
					Log.logger.debug("HomeSceneMyFragment", "position" + position);
				}
				// A tap toggles the row while in selection mode and otherwise opens the settings
				// screen; a position past the end of the copied list is ignored.
				if (selectedSensors.size() > 0) {
					CheckBox itemCheck = (CheckBox) view
							.findViewById(R.id.listItemEndCheckbox);
					ToggleButton toggleButton = (ToggleButton) view
							.findViewById(R.id.listItemEndSwitchButton);
					// The tapped row's widgets are swapped directly so it changes at once; the
					// rebind in toggleItemSelection then applies the same rule to every row.
					toggleButton.setVisibility(View.GONE);
					itemCheck.setVisibility(View.VISIBLE);
					toggleItemSelection(itemCheck, position);
				}
				else {
					if (position < sensors.size()) {
						Scene scene = sensors.get(position);
						Intent intent = new Intent(getActivity(),
								HomeDoorSensorSettingActivity.class);
						intent.putExtra("scene", scene);
						intent.putExtra("address",
								address);
						intent.putExtra("command", false);
						getActivity().startActivity(intent);
					}
				}
			}
		});
		sensorListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				//进入编辑状态
				updateBottomBar(1);
				CheckBox itemCheck = (CheckBox) view
						.findViewById(R.id.listItemEndCheckbox);
				ToggleButton toggleButton = (ToggleButton) view
						.findViewById(R.id.listItemEndSwitchButton);
				toggleButton.setVisibility(View.GONE);
				itemCheck.setVisibility(View.VISIBLE);
				// A long press on a row that is already selected unselects it, which leaves edit
				// mode again if it was the last one.
				toggleItemSelection(itemCheck, position);
				return true;
			}
		});
		// The title's end button starts as the menu opener; toggleItemSelection reuses it as a
		// counter and select-all button.
		showMenuButton();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		address = getArguments().getString("address");
		if (Log.DEBUG) {
			Log.logger.debug("HomeSceneMyFragment", "mAddress" + address);
		}
		// The device of the detail page this tab sits on (the address is its first address); the
		// cast assumes it is a SensorDevice.
		this.device = (SensorDevice) DeviceManager.getInstance().getCurrentDevice();

		// The placeholder is built from the address alone, so later calls on device still have an
		// object.
		if (device == null) {
			device = new SensorDevice(address);
		}
	}
	
    @Override
    public void onStart() {
        super.onStart();
        // Sends an empty string as the current timer id each time the fragment starts.
        EventBus.post(new HomeSetCurrentTimerCtrlEvent(""));
    }
	
    /**
     * Rebuilds the map with false for each scene in the current list, so ids of scenes that are
     * gone are dropped. The adapter check covers calls made before the adapter exists.
     */
    private void resetCheckedStates(){
		checkedStates.clear();
    	for (int i=0;i<this.sensors.size();i++){

    		Scene scene = sensors.get(i);
    		if(!checkedStates.containsKey(scene.getSceneId())){
    			checkedStates.put(scene.getSceneId(), false);
    		}
    	}
    	if(adapter!=null){
    	   adapter.setCheckedStates(this.checkedStates);
    	}
    }
	
    @Override
    public void onResume() {
        super.onResume();
        // Requests info for this device on every resume, identified by address, name and mesh
        // router id.
        EventBus.post(new DeviceInfoRequestEvent(address,device.getName(),device.getMeshRouterId()));
    }
    
    private void showMenuButton() {
		getTitleBar().setTitleEndButtonDrawable(getResources().getDrawable(R.drawable.btn_menu));
		getTitleBar().setTitleEndButtonText(getString(R.string.home_device_menu));
		getTitleBar().setTitleEndButtonOnClickListener(menuListener);
		getTitleBar().setTitleEndButtonVisibility(0);
	}

	/**
	 * Empty input or input with illegal characters only shows a toast and keeps the dialog open.
	 * Valid input is stored in newName and sent as a "name" update, and the dialog stays up until
	 * the error event reports success.
	 */
	private void showRenameDialog() {
		if (device != null) {
			String oldName = device.getName();
			this.renameDialog = DialogUtil.showEditDialog(getActivity(), getString(R.string.util_rename),
					oldName, getString(R.string.util_hint),
					new DialogUtil.OnInputListener() {
						public void onInput(CharSequence charSequence) {
							if (TextUtils.isEmpty(charSequence)) {
								ToastUtil
										.showShort(getActivity(),
												R.string.util_rename_null_error);
							} else {
								if (DensityUtil.hasIllegalChars(charSequence.toString())) {
									ToastUtil.show(getActivity(), getResources().getString(
											R.string.util_filter));
								} else {
									if (device != null) {
										showProgress(R.string.home_device_renaming);
										newName = charSequence.toString();
										EventBus.post(new TripleTextCtrlEvent(device.getDeviceId(), "name",
												charSequence.toString()));
									} else {
										ToastUtil
												.showShort(getActivity(),
														R.string.util_rename_null_error);
										DialogUtil.dismissDialog(renameDialog);
									}
								}
							}
						}
					});
		}
	}
	
	/**
	 * Builds a new MenuDialog on each call; its rows are routed to this fragment's onClick, and
	 * the release-bound row is hidden.
	 */
	private void showMenuDialog() {
		this.menuDialog = new MenuDialog();
		this.menuDialog.show(getActivity(), R.layout.dialog_menu_layout);
		View menuView = this.menuDialog.getContentView();
		((TextView)menuView.findViewById(R.id.modifyNameTextView)).setOnClickListener(this);
		TextView textView = (TextView)menuView.findViewById(R.id.releaseBoundTextView);
		textView.setOnClickListener(this);
		textView.setVisibility(View.GONE);
		((TextView)menuView.findViewById(R.id.feedbackTextView)).setOnClickListener(this);
		((TextView)menuView.findViewById(R.id.moreInfoTextView)).setOnClickListener(this);
		((TextView)menuView.findViewById(R.id.cancelTextView)).setOnClickListener(this);
	}

	View.OnClickListener menuListener = new View.OnClickListener() {
		public void onClick(View view) {
			showMenuDialog();
		}
	};

	/**
	 * onCreate reads the address from these arguments, so the fragment must be created through
	 * this factory or given the same bundle.
	 */
	public static HomeSceneMyFragment newInstance(final String address) {
		final HomeSceneMyFragment fragment = new HomeSceneMyFragment();
		final Bundle args = new Bundle();
		args.putString("address", address);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Adds or removes the scene at position in both selection structures. While any scene is
	 * selected, the title button shows the count, or the select-all text once every row is picked,
	 * and tapping it runs selectAllListener. For example, with 3 scenes, picking one shows "1" and
	 * picking all three shows the select-all text. Unselecting the last scene restores the normal
	 * bar and menu button.
	 */
	private void toggleItemSelection(CheckBox checkBox, final int position) {
		if (position < sensors.size()) {
			Scene sensor = sensors.get(position);
			if (!selectedSensors.contains(sensor)) {
				checkBox.setChecked(true);
				checkedStates.put(sensor.getSceneId(), true);
				adapter.setCheckedStates(checkedStates);

				selectedSensors.add(sensor);
				getTitleBar().setTitleEndButtonText(String.valueOf(selectedSensors.size()));
				getTitleBar().setTitleEndButtonDrawable(
								getResources().getDrawable(R.drawable.icon_round_white));
				getTitleBar().setTitleEndButtonTextColor(
								getResources().getColor(
										R.color.window_background_color_dark_blue));

				getTitleBar().setTitleEndButtonOnClickListener(selectAllListener);
				getTitleBar().setTitleEndButtonVisibility(0);

				if (selectedSensors.size() == sensors.size()) {
					getTitleBar().setTitleEndButtonText(
									getResources().getString(R.string.router_select_all));
				} else {
					getTitleBar().setTitleEndButtonText(String.valueOf(selectedSensors.size()));
				}
			} else {
				checkBox.setChecked(false);
				checkedStates.put(sensor.getSceneId(), false);
				adapter.setCheckedStates(checkedStates);
				
				selectedSensors.remove(sensor);
				getTitleBar().setTitleEndButtonText(String.valueOf(selectedSensors.size()));
				
				if(selectedSensors.size()==0){
					updateBottomBar(0);
					showMenuButton();	
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Mode 0 shows the new-scene action and mode 1 the delete action; any other value leaves the
	 * bar as it is.
	 */
	private void updateBottomBar(int mode) {
		BottomBarView bottomBarView = getBottomBar();
		if (mode == 0) {
			bottomBarView.edit().addItem(R.string.home_scene_new,
					R.drawable.btn_new, addSceneListener).commit();
			// 0 is the value of View.VISIBLE.
			bottomBarView.setVisibility(0);
		} else if (mode == 1) {
			bottomBarView.edit().addItem(R.string.util_delete,
					R.drawable.btn_del, deleteListener).commit();
			bottomBarView.setVisibility(0);
		}
	}

	/**
	 * The dialog is stored in loadingDialog so the event handlers can close it.
	 */
	private void showProgress(int id) {
		loadingDialog = DialogUtil
				.showProgressDialog(getActivity(), getString(id), false, true);
	}

	/**
	 * With true, the selected scenes are removed from both the list copy and the device's own
	 * scene list, and all flags are reset. With false, they are only unchecked and the rows stay.
	 * Either way the bar and the title button return to normal.
	 */
	private void finishSelection(boolean isAll) {
		if (isAll) {
			sensors.removeAll(selectedSensors);
			device.getScenes().removeAll(selectedSensors);
			selectedSensors.clear();
			resetCheckedStates();
		} else {
			for (int i = 0; i < sensors.size(); i++) {
				Scene sensor = sensors.get(i);
				if (selectedSensors.contains(sensor)) {
					checkedStates.put(sensor.getSceneId(), false);
					// This removes from selectedSensors, not from the list being indexed, so the
					// loop index stays valid.
					selectedSensors.remove(sensor);
				}
			}
		}
		adapter.notifyDataSetChanged();
		updateBottomBar(0);
		showMenuButton();

	}

	/**
	 * The loading dialog is closed for every error event. The first switch then handles delete
	 * results by code, and the second handles rename results by attribute.
	 */
	public void onEventMainThread(HomeErrorEvent event) {
		if (Log.DEBUG) {
			Log.logger.debug("HomeSceneMyFragment", "HomeSceneMyFragment" + event.toString());
		}
		
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
		}
		
		switch (event.code) {
		// This code completes a delete: the selected scenes are removed locally and device info is
		// requested again.
		case 352658723:
			updateBottomBar(0);
			finishSelection(true);
			EventBus.post(new DeviceInfoRequestEvent(address,device.getName(),device.getMeshRouterId()));
			break;
		case 352658724:
			ToastUtil.show(getActivity(), R.string.file_delete_failure);
			break;
		}

		String name = event.attribute;
		int i = -1;
		// The hash test is followed by equals, so only the exact attribute "name" sets i to 0; any
		// other attribute leaves i at -1 and nothing more happens.
		switch (name.hashCode()) {
		case 3373707:
			if (name.equals("name")) {
				i = 0;
			}
			break;
		}

		switch (i) {
		case 0:
			// Only this code counts as a successful rename. The dialog closes, the title and
			// device take newName, a history record is written, and the new name is posted with
			// the address.
			if (event.code == 352658700) {
				DialogUtil.dismissDialog(renameDialog);
				getTitleBar().setTitleText(newName);
				device.setName(newName);
				HistoryRecorder.record(new DeviceRecord(device.getDeviceId(), device.getName(),
						device.getFirstAddress(), device.getType(), System.currentTimeMillis()),
						getActivity());
				EventBus.post(new HomeStringPairCtrlEvent(address,
						device.getName()));
			} else {
				ToastUtil.show(getActivity(),
						R.string.home_device_modify_name_failure);
			}
			break;
		}
	}

	public void onEventMainThread(HomeDeviceCtrlEvent event) {
		if (Log.DEBUG) {
			Log.logger.debug("HomeSceneMyFragment", "HomeGetDoorSensorModelEvent" + event.toString());
		}
		
    	// Any delayed dismiss is cancelled because the dialog is closed directly below.
    	if (this.dismissRunnable != null){
            getUiHandler().removeCallbacks(dismissRunnable);
    	}
    	
		DialogUtil.dismissDialog(loadingDialog);
		
		// The event's device replaces the cached one, and the list is rebuilt as a sorted copy of
		// its scenes. Any selection is dropped together with edit mode.
		this.device = event.device;

		if (this.device == null) {
			this.device = new SensorDevice(address);
		}
		this.sensors = new ArrayList<Scene>(device.getScenes());
		Collections.sort(sensors,new DoorSensorComparator());
		if (!selectedSensors.isEmpty()) {
			selectedSensors.clear();
			updateBottomBar(0);
			showMenuButton();
		}
		resetCheckedStates();
		
		if (Log.DEBUG) {
			Log.logger.debug("HomeSceneMyFragment", "mDoorSensorList" + device.getSceneCount());
		}
		
		if (device.getSceneCount() > 0) {
			sceneLayout.setVisibility(View.GONE);
			sensorListView.setVisibility(View.VISIBLE);
			if (this.adapter != null) {
				this.adapter.notifyDataSetChanged();
			}

		} else {
			sceneLayout.setVisibility(View.VISIBLE);
			sensorListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles the menu dialog's rows, and each row closes the dialog first. More info passes the
	 * address, or an empty string when there is none, as "device_id".
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.feedbackTextView:
			menuDialog.dismiss();
			Intent intent = new Intent(getActivity(), FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.moreInfoTextView:
			menuDialog.dismiss();
			if (TextUtils.isEmpty(address)) {
				address = "";
			}
			Intent intent2 = new Intent(getActivity(), HomeMoreInfoActivity.class);
			intent2.putExtra("device_id", address);
            intent2.putExtra("device_type", 1280);
			getActivity().startActivity(intent2);
			break;
		case R.id.modifyNameTextView:
			this.menuDialog.dismiss();
			showRenameDialog();
			break;
		case R.id.cancelTextView:
			this.menuDialog.dismiss();
			break;
		}
	}
	
	/**
	 * Reads the fragment's sensors field directly, so a replaced list shows on the next
	 * notifyDataSetChanged; checkedStates is the fragment's map, shared by reference.
	 */
	private class DoorSensorAdapter extends BaseAdapter {

		private final LayoutInflater inflater;
		private Context context;
		private HashMap<Integer, Boolean> checkedStates;

		public DoorSensorAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		class ViewHolder {
			TextView startTextView;
			TextView endTextView;
			ImageView startImageView;
			ToggleButton switchButton;
			CheckBox checkBox;
		}

		public void setCheckedStates(HashMap<Integer, Boolean> map) {
			this.checkedStates = map;
		}

		public int getCount() {
			return sensors.size();
		}

		public Object getItem(int position) {
			return sensors.get(position);
		}

		public long getItemId(int position) {
			// Ids are row positions, not scene ids.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			
			// Recycled rows reuse the ViewHolder stored in their tag, which avoids repeating the
			// lookups.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.list_item_home_door_sensor_line, parent,
						false);
				viewHolder = new ViewHolder();
				viewHolder.startTextView = (TextView) convertView
						.findViewById(R.id.listItemStartTextView);
				viewHolder.startImageView = (ImageView) convertView
						.findViewById(R.id.listItemStartImageView);
				viewHolder.endTextView = (TextView) convertView
						.findViewById(R.id.listItemEndTextView);
				viewHolder.switchButton = (ToggleButton) convertView
						.findViewById(R.id.listItemEndSwitchButton);
				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.listItemEndCheckbox);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final Scene scene = sensors.get(position);
			String address = "";
			String deviceState = "";
			// Only the last entry of the scene's bool map counts: its key becomes the address and
			// its value the open/closed text. An empty map leaves the address empty, so the row is
			// drawn as offline.
			for (final Map.Entry<String, Boolean> e : scene.getBoolMap()
					.entrySet()) {
				address = e.getKey();
				if (e.getValue()) {
					deviceState = getString(R.string.util_common_open);
				} else {
					deviceState = getString(R.string.util_common_close);
				}
			}

			String enableState = "";
			if (scene.isActive()) {
				enableState = getString(R.string.util_common_open);
			} else {
				enableState = getString(R.string.util_common_close);
			}

			HomeTimer timer = scene.getTimer();
			long start = timer.getStartTime();
			long stop = timer.getEndTime();
			String time = "";
			float textSize = getActivity().getResources().getDimension(R.dimen.font_smaller);
			// 255 marks a timer that is not set
            if(start!=255L && stop!=255L){
            	time = getString(R.string.home_door_sensor_main_work_timer, new Object[]{DateUtil.formatDateTime(getActivity(),start).toString(),DateUtil.formatDateTime(getActivity(),stop).toString()});
            }else if(start!=255L){
            	time = getString(R.string.home_door_sensor_main_work_timer_start, new Object[]{DateUtil.formatDateTime(getActivity(),start).toString()});
            }else if(stop!=255L){
            	time = getString(R.string.home_door_sensor_main_work_timer_stop, new Object[]{DateUtil.formatDateTime(getActivity(),stop).toString()});
            }
			// The row text combines the scene's enabled state with the timer text, which stays
			// empty when neither time is set.
			viewHolder.startTextView.setText(HexUtil.getStyledText(getActivity(),R.string.home_door_sensor_state, enableState,time,
					textSize));
			
			String doorStateString = "";
			// The manager's device for that address supplies the display name; without a device or
			// a name, the raw address is shown.
			HomeDevice device = DeviceManager.getInstance().getDevice(address);
			if (TextUtils.isEmpty(address)){
				viewHolder.startTextView.setVisibility(View.GONE);
				doorStateString = getString(R.string.home_door_sensor_device_offline);
				viewHolder.endTextView.setText(doorStateString);
				viewHolder.switchButton.setEnabled(false);
			}else{
				viewHolder.startTextView.setVisibility(View.VISIBLE);
				if (device != null && !TextUtils.isEmpty(device.getName())) {
					doorStateString = getString(R.string.home_home_device_state, new Object[] {
									device.getName(), deviceState });
					viewHolder.endTextView.setText(doorStateString);
					viewHolder.switchButton.setEnabled(true);
				}
				else{
					doorStateString = getString(R.string.home_home_device_state, new Object[] {
									address, deviceState });
					viewHolder.endTextView.setText(doorStateString);
					viewHolder.switchButton.setEnabled(true);
				}
			}
			
			viewHolder.switchButton.setChecked(scene.isActive());
			
			// One checked flag anywhere puts every row into check-box mode; with none, rows show
			// their switch and hide the check box as INVISIBLE.
			if (checkedStates.containsValue(true)) {
				viewHolder.switchButton.setVisibility(View.GONE);
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				if (checkedStates != null
						&& checkedStates.get(scene.getSceneId())) {
					viewHolder.checkBox.setChecked(true);
				} else {
					viewHolder.checkBox.setChecked(false);
				}

			} else {
				viewHolder.switchButton.setVisibility(View.VISIBLE);
				viewHolder.checkBox.setVisibility(View.INVISIBLE);
			}

			// The listener is set again on each bind, so it refers to the scene of the row's
			// current position.
			viewHolder.switchButton.setOnPerformClickListener(new ToggleButton.OnPerformClickListener() {
				@Override
				public void onPerformClick(boolean checked) {
					showProgress(R.string.util_set_setting);
					// The scene object changes before the request is sent, and the rebind shows the
					// new state in the row's text right away. The outer address is named explicitly
					// because the local variable hides it.
					scene.setActive(checked);
					notifyDataSetChanged();
					EventBus.post(new HomeSetDoorSensorCtrlEvent(HomeSceneMyFragment.this.address,scene,1280,false));
				}
			});
			return convertView;
		}
	}

	/**
	 * Orders scenes by ascending scene id, for the sorted copies of the device's scenes.
	 */
	class DoorSensorComparator implements Comparator<Object> {
		public int compare(Object lhs, Object rhs) {
			return ((Scene) lhs)
					.getSceneId() > ((Scene) rhs)
					.getSceneId() ? 1
					: -1;
		}
	}

}
