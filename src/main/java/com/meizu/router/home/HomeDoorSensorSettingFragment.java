/*
 * Builds the door sensor scene settings screen. One panel opens the sensor-condition page, another
 * opens the task page, and a list shows each address in the scene's bool map with its open or
 * close action. onCreate unpacks the arguments set by newInstance. onContentViewCreated binds the
 * views and paints a first state with refreshState, then onResume sets up the title bar and
 * repaints through refreshViews and populateTaskList. Saving shows a progress dialog and posts a
 * HomeSetDoorSensorCtrlEvent; the dialog closes either from a delayed task after 12 seconds or
 * when a HomeErrorEvent reaches the error handler.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.Scene;
import com.meizu.router.lib.device.SensorDevice;
import com.meizu.router.lib.event.HomeErrorEvent;
import com.meizu.router.lib.event.HomeSetDoorSensorCtrlEvent;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.TitleBarLayout;

import java.util.Iterator;
import java.util.Map;

/**
 * Home设备场景 - 门磁设置 - 入口页面
 *
 */
public class HomeDoorSensorSettingFragment extends BaseFragment implements View.OnClickListener {

	private LinearLayout sensorLayout;
	private LinearLayout taskLayout;
	private LinearLayout listLayout;
	private LinearLayout taskTipsLayout;
	private Drawable whiteTriangle;
	private Drawable grayTriangle;
	private TextView sensorTitleView;
	private TextView taskTitleView;
	private TextView sensorTextView;
	private TextView taskTextView;
	private TextView sensorTipsView;
	private TextView taskTipsView;
	private ImageView taskImageView;
	/**
	 * Animation started on the task image by refreshViews; stopAnimation drops it so the next
	 * refresh can start a fresh one.
	 */
	private AnimationDrawable taskAnimation;
	/**
	 * Scene read from the arguments; every refresh reads its bool map and sensor state, and it is
	 * handed to the sensor page, the task page and the save event.
	 */
	private Scene scene;
	/**
	 * Once true, these flags make refreshViews draw a panel as active. They are set on click, when
	 * the bool map has entries, or when refreshState sees a sensor state of zero or more, and
	 * nothing in this class sets them back to false.
	 */
	private boolean sensorEnabled = false;
	private boolean taskEnabled = false;
	/**
	 * Progress dialog created by showLoading; it is null until the first save.
	 */
	private Dialog dialog = null;
	private String address;
	private SensorDevice device;
	private boolean command = false;
	/**
	 * elapsedRealtime of the last accepted save click, used to drop repeat clicks within one
	 * second.
	 */
	private long lastClickTime = 0;

	/**
	 * Posted by showLoading to close the progress dialog after 12 seconds if no error event closed
	 * it first; it also clears any other queued copy of itself.
	 */
	private Runnable dismissDialogTask = new Runnable() {

		@Override
		public void run() {
			dialog.dismiss();

			if (dismissDialogTask != null)
				getUiHandler().removeCallbacks(dismissDialogTask);
		}
	};

	/**
	 * Stops and forgets the animation only while it is running; a stopped animation stays
	 * referenced until refreshViews replaces it.
	 */
	private void stopAnimation() {
		if (taskAnimation != null) {
			if (taskAnimation.isRunning()) {
				taskAnimation.stop();

				taskAnimation = null;
			}
		}
	}

	private void refreshViews() {
		// A non-empty bool map means at least one task exists, so both panels count as configured.
		if (scene.getBoolMap().size() > 0) {
			sensorEnabled = true;
			taskEnabled = true;
		}
		stopAnimation();

		String valueStr = "";
		if (scene.isOpen()) {
			valueStr = getString(R.string.util_common_open);
		} else {
			valueStr = getString(R.string.util_common_close);
		}
		// The sensor panel turns blue when a state of zero or more exists and its flag is on, and
		// grey when the state is negative; with a state but the flag off, it keeps its previous
		// look.
		if (scene.getSensorState() >= 0 && sensorEnabled) {
			sensorTextView.setText(getString(R.string.home_door_sensor_value, valueStr));
			sensorTitleView.setTextColor(getResources().getColor(R.color.white));
			sensorTextView.setTextColor(getResources().getColor(R.color.white));
			sensorTipsView.setTextColor(getResources().getColor(R.color.white));
			sensorLayout.setBackgroundResource(R.drawable.btn_on_blue);
			sensorTextView.setCompoundDrawables(null, null, whiteTriangle, null);
		} else if (scene.getSensorState() < 0) {
			sensorTextView.setText(getString(R.string.home_device_scene_door_sensor));
			sensorTitleView.setTextColor(getResources().getColor(R.color.home_text_light_gray));
			sensorTextView.setTextColor(getResources().getColor(R.color.home_text_light_gray));
			sensorTipsView.setTextColor(getResources().getColor(R.color.home_text_lower_gray));
			sensorLayout.setBackgroundResource(R.drawable.btn_off_white);
			sensorTextView.setCompoundDrawables(null, null, grayTriangle, null);
		}

		// The task panel turns orange when enabled. It is greyed, with its default text, only when
		// no sensor state exists.
		if (taskEnabled) {
			taskTitleView.setTextColor(getResources().getColor(R.color.white));
			taskTextView.setTextColor(getResources().getColor(R.color.white));
			taskTipsView.setTextColor(getResources().getColor(R.color.white));
			taskLayout.setBackgroundResource(R.drawable.btn_on_orange);
			taskTextView.setCompoundDrawables(null, null, whiteTriangle, null);
		} else if (scene.getSensorState() < 0) {
			taskTextView.setText(getString(R.string.home_device_scene_condition));
			taskTitleView.setTextColor(getResources().getColor(R.color.home_text_lower_gray));
			taskTextView.setTextColor(getResources().getColor(R.color.home_text_lower_gray));
			taskTipsView.setTextColor(getResources().getColor(R.color.home_text_lower_gray));
			taskLayout.setBackgroundResource(R.drawable.btn_off_white);
			taskTextView.setCompoundDrawables(null, null, grayTriangle, null);
		}

		// When a sensor state exists but no task is enabled, the task image animates and the task
		// panel stays clickable.
		if (scene.getSensorState() >= 0 && !taskEnabled) {
			taskImageView.setImageResource(R.anim.home_device_scene_setting_anim);
			taskAnimation = (AnimationDrawable) taskImageView.getDrawable();
			taskAnimation.start();

			taskTitleView.setTextColor(getResources().getColor(R.color.home_text_light_gray));
			taskTextView.setTextColor(getResources().getColor(R.color.home_text_light_gray));
			taskLayout.setEnabled(true);
		}

		// Save is shown only with both a sensor state and at least one task. Example: a state of 0
		// with two map entries shows it, while a state of -1 or an empty map hides it.
		if (scene.getSensorState() >= 0 && scene.getBoolMap().size() > 0) {
			getTitleBar().setTitleEndButtonVisibility(View.VISIBLE);
		} else {
			getTitleBar().setTitleEndButtonVisibility(View.GONE);
		}

		if (scene.getBoolMap().size() > 0) {
			taskTipsLayout.setVisibility(View.GONE);
		} else {
			taskTipsLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Paints the first state once the views are bound, deciding from the sensor state alone. A
	 * state of zero or more turns both flags on, makes both panels active and shows save. onResume
	 * then runs refreshViews, which decides save from the map count as well.
	 */
	private void refreshState() {
		if (scene.getBoolMap().size() > 0) {
			taskTipsLayout.setVisibility(View.GONE);
		} else {
			taskTipsLayout.setVisibility(View.VISIBLE);
		}
		if (scene.getSensorState() >= 0) {
			String valueStr = "";
			if (scene.isOpen()) {
				valueStr = getString(R.string.util_common_open);
			} else {
				valueStr = getString(R.string.util_common_close);
			}
			sensorTextView.setText(getString(R.string.home_door_sensor_value, valueStr));

			sensorEnabled = true;
			taskEnabled = true;

			setStateColors(true);

			sensorLayout.setEnabled(true);
			taskLayout.setEnabled(true);

			getTitleBar().setTitleEndButtonVisibility(View.VISIBLE);
		} else {
			setStateColors(false);

			getTitleBar().setTitleEndButtonVisibility(View.GONE);
		}
	}

	/**
	 * Marks the task panel enabled, then swaps this page for the task page in fragment_container.
	 * The back stack entry lets back return here, where onResume repaints from the scene.
	 */
	private void openTaskFragment() {
		taskEnabled = true;

		HomeSceneSettingTaskFragment taskFragment = HomeSceneSettingTaskFragment.newInstance(scene);
		if (taskFragment != null) {
			getFragmentManager().beginTransaction().replace(R.id.fragment_container, taskFragment, "HomeSceneSettingTaskFragment").addToBackStack("HomeSceneSettingTaskFragment").commit();
		}
	}

	/**
	 * Packs the address, scene and command flag into arguments. onCreate reads them without a null
	 * check, so the fragment needs to be built through this method.
	 */
	public static HomeDoorSensorSettingFragment newInstance(String address, Scene scene, boolean command) {
		HomeDoorSensorSettingFragment fragment = new HomeDoorSensorSettingFragment();
		Bundle args = new Bundle();
		args.putParcelable("scene", scene);
		args.putString("address", address);
		args.putBoolean("command", command);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Paints both panels together. true gives white text and arrows on blue and orange
	 * backgrounds; false gives grey text and arrows on white backgrounds. Only the false branch
	 * disables the task panel.
	 */
	private void setStateColors(boolean isEnabled) {
		if (isEnabled == true) {
			sensorTitleView.setTextColor(getResources().getColor(R.color.white));
			taskTitleView.setTextColor(getResources().getColor(R.color.white));
			sensorTextView.setTextColor(getResources().getColor(R.color.white));
			taskTextView.setTextColor(getResources().getColor(R.color.white));
			sensorTipsView.setTextColor(getResources().getColor(R.color.white));
			taskTipsView.setTextColor(getResources().getColor(R.color.white));
			sensorTextView.setCompoundDrawables(null, null, whiteTriangle, null);
			taskTextView.setCompoundDrawables(null, null, whiteTriangle, null);
			sensorLayout.setBackgroundResource(R.drawable.btn_on_blue);
			taskLayout.setBackgroundResource(R.drawable.btn_on_orange);
		} else {
			sensorTitleView.setTextColor(getResources().getColor(R.color.home_text_lower_gray));
			taskTitleView.setTextColor(getResources().getColor(R.color.home_text_lower_gray));
			sensorTextView.setTextColor(getResources().getColor(R.color.home_text_lower_gray));
			taskTextView.setTextColor(getResources().getColor(R.color.home_text_lower_gray));
			sensorTipsView.setTextColor(getResources().getColor(R.color.home_text_lower_gray));
			taskTipsView.setTextColor(getResources().getColor(R.color.home_text_lower_gray));
			sensorTextView.setCompoundDrawables(null, null, grayTriangle, null);
			taskTextView.setCompoundDrawables(null, null, grayTriangle, null);
			sensorLayout.setBackgroundResource(R.drawable.btn_off_white);
			taskLayout.setBackgroundResource(R.drawable.btn_off_white);
			taskLayout.setEnabled(false);
		}
	}

	/**
	 * Rebuilds the list from scratch on each call, adding one row per bool-map entry with a
	 * non-empty address. It returns early if the views are not bound yet.
	 */
	public void populateTaskList() {
		if (listLayout == null)
			return;
		listLayout.removeAllViews();

		Iterator<Map.Entry<String, Boolean>> iterator = scene.getBoolMap().entrySet().iterator();
		while (iterator.hasNext()) {
			// Each entry has its own try, so a failing entry, such as a null value that throws
			// when unboxed, skips only its own row.
			try {
				Map.Entry<String, Boolean> entry = iterator.next();
				String address = entry.getKey();
				HomeDevice device = null;
				String event = "";
				String name = "";// Device 名称
				if (entry.getValue()) {
					event = getString(R.string.util_common_open);
				} else {
					event = getString(R.string.home_device_close);
				}
				if (!TextUtils.isEmpty(address)) {
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					View view = inflater.inflate(R.layout.list_item_home_door_sensor_task, null);
					TextView taskTextView = (TextView) view.findViewById(R.id.taskTextView);
					TextView stateTextView = (TextView) view.findViewById(R.id.stateTextView);
					device = DeviceManager.getInstance().getDevice(address);
					// The row shows the device name from DeviceManager when one exists and is
					// non-empty, otherwise the raw address.
					if (device != null && !TextUtils.isEmpty(device.getName())) {
						name = device.getName();
						taskTextView.setText(name);
					} else {
						// 设备不存在或无名称时显示地址
						taskTextView.setText(address);
					}
					stateTextView.setText(event);
					// Tapping any row opens the same task page as the task panel.
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							openTaskFragment();
						}
					});

					listLayout.addView(view);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Debounce: clicks at 5000 and 5600 ms differ by 600, so the second is dropped; a
			// click at 6100 differs by 1100 and is accepted. The time is updated only on accepted
			// clicks.
			if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
				return;
			} else {
				lastClickTime = SystemClock.elapsedRealtime();
				// DeviceManager may have had no device for this address in onCreate, so one is
				// made here before the scene is attached.
				if (device == null) {
					device = new SensorDevice(address);
				}
				// 将门磁位置保存到DoorSensor中
				device.setScene(scene);
				showLoading(R.string.home_device_scene_set);

				//保存情景设置，对门磁进行情景设置
				EventBus.post(new HomeSetDoorSensorCtrlEvent(address, scene, 1280, command));
			}
		}

	};

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_home_door_sensor_setting, container, false);
	}

	@Override
	public void onContentViewCreated(View rootView) {
		super.onContentViewCreated(rootView);

		sensorLayout = (LinearLayout) rootView.findViewById(R.id.sensorLayout);
		sensorLayout.setOnClickListener(this);
		taskLayout = (LinearLayout) rootView.findViewById(R.id.taskLayout);
		taskLayout.setOnClickListener(this);
		listLayout = (LinearLayout) rootView.findViewById(R.id.listLayout);
		taskTipsLayout = (LinearLayout) rootView.findViewById(R.id.taskTipsLayout);
		// setCompoundDrawables draws each drawable with the bounds it already has, so both arrows
		// get bounds from their minimum size here.
		whiteTriangle = getResources().getDrawable(R.drawable.icon_white_triangle);
		whiteTriangle.setBounds(0, 0, whiteTriangle.getMinimumWidth(), whiteTriangle.getMinimumHeight());
		grayTriangle = getResources().getDrawable(R.drawable.home_device_triangle);
		grayTriangle.setBounds(0, 0, grayTriangle.getMinimumWidth(), grayTriangle.getMinimumHeight());
		sensorTitleView = (TextView) rootView.findViewById(R.id.sensorTitleTextView);
		taskTitleView = (TextView) rootView.findViewById(R.id.taskTitleTextView);
		sensorTextView = (TextView) rootView.findViewById(R.id.sensorTextView);
		taskTextView = (TextView) rootView.findViewById(R.id.taskTextView);
		sensorTipsView = (TextView) rootView.findViewById(R.id.sensorTipsTextView);
		taskTipsView = (TextView) rootView.findViewById(R.id.taskTipsTextView);
		taskImageView = (ImageView) rootView.findViewById(R.id.taskImageView);

		// Runs only after every view it touches has been bound above.
		refreshState();
	}

	/**
	 * Removes any pending auto-dismiss before posting a new one, so each save restarts the
	 * 12-second countdown. It then shows a new progress dialog and keeps it for later dismissal.
	 */
	public void showLoading(int msgId) {
		if (dismissDialogTask != null) {
			getUiHandler().removeCallbacks(dismissDialogTask);
			getUiHandler().postDelayed(dismissDialogTask, 12000);
		}

		dialog = DialogUtil.showProgressDialog(getActivity(), getString(msgId), false, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		address = getArguments().getString("address");
		// The lookup may return null; the save handler creates a SensorDevice in that case.
		device = (SensorDevice) DeviceManager.getInstance().getDevice(address);
		scene = (Scene) getArguments().getParcelable("scene");
		command = getArguments().getBoolean("command");
	}

	/**
	 * Runs each time the page comes to the front, including on return from the sensor or task
	 * page. It sets the title bar's save button and listener again, then repaints from the scene.
	 */
	@Override
	public void onResume() {
		super.onResume();

		TitleBarLayout titleLayout = getTitleBar();
		titleLayout.setVisibility(View.VISIBLE);
		titleLayout.setTitleBackground(192);
		titleLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
		titleLayout.setTitleText(getString(R.string.home_device_scene));
		titleLayout.setTitleEndButtonText(getString(R.string.util_save));
		titleLayout.setTitleEndButtonTextColor(getResources().getColor(R.color.window_background_color_dark_blue));
		titleLayout.setTitleEndButtonDrawable(getResources().getDrawable(R.drawable.icon_save));
		titleLayout.setTitleEndButtonOnClickListener(saveClickListener);
		titleLayout.setTitleText(getString(R.string.home_scene_new));

		refreshViews();
		populateTaskList();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sensorLayout:
				// Setting the flag before navigating means that on return, refreshViews shows the
				// sensor value in the active style if a state was set.
				sensorEnabled = true;
				HomeDoorSensorSensorFragment sensorFragment = HomeDoorSensorSensorFragment.newInstance(scene);
				if (sensorFragment != null) {
					getFragmentManager().beginTransaction().replace(R.id.fragment_container, sensorFragment, "HomeDoorSensorSensorFragment").addToBackStack("HomeDoorSensorSensorFragment").commit();
				}
				break;
			case R.id.taskLayout:
				openTaskFragment();
				break;
		}
	}

	/**
	 * Closes the progress dialog for every error. One code finishes the host activity and three
	 * show a toast; any other code only closes the dialog.
	 */
	public void onEventMainThread(HomeErrorEvent event) {
		if (Log.DEBUG) {
			Log.LOGGER.log("HomeDoorSensorSettingFragment", "HomeSceneSettingFragment" + event.toString());
		}

		DialogUtil.dismissDialog(dialog);
		switch (event.code) {
			case 352658713:
				getHostActivity().finish();
				break;
			case 352658727:
				ToastUtil.show(getActivity(), R.string.home_door_sensor_group_error);
				break;
			case 352658728:
				ToastUtil.show(getActivity(), R.string.home_door_sensor_task_error);
				break;
			case 352658729:
				ToastUtil.show(getActivity(), R.string.home_door_sensor_task_conflict);
				break;
		}
	}

}
