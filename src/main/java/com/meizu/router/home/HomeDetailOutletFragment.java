/*
 * Shows and controls one plug device: its on/off switch, four sensor gauges (temperature,
 * humidity, light, power) for devices of type 512, and a menu to rename, unbind, open more info or
 * send feedback. Requests go out as events on EventBus. Results come back through onDeviceChanged,
 * which brings new device readings, and onEventMainThread, which brings per-attribute results and
 * errors. The switch drawn on screen follows cachedState rather than the live device value, while
 * pendingState, canToggle and retryCount track one outstanding toggle between a tap and its
 * confirmation. Rename and unbind turn the shared auto-refresh preference off while their dialogs
 * are open and back on when they end.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.lib.ble.BleMeshDevice;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.PlugData;
import com.meizu.router.lib.event.HomeErrorEvent;
import com.meizu.router.lib.event.HomeRemoveDeviceCtrlEvent;
import com.meizu.router.lib.event.HomeSceneCtrlEvent;
import com.meizu.router.lib.event.TripleTextCtrlEvent;
import com.meizu.router.lib.event.HomeSetCurrentTimerCtrlEvent;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.HexUtil;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.RoundValueBar;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.user.FeedBackActivity;
import com.meizu.router.widget.MenuDialog;

import java.util.ArrayList;

/**
 * Every clickable view, including the menu items wired in showMenu, reports to the single onClick
 * below, which dispatches by view id.
 */
public class HomeDetailOutletFragment extends HomeDetailAbsFragment implements View.OnClickListener {

	private static final String TAG = "HomeDetailOutletFragment";

	private ImageView switchImage;
	private RoundValueBar temperatureBar;
	private RoundValueBar humidityBar;
	/**
	 * The current device as a PlugData, replaced on each onDeviceChanged call and read by the
	 * click, event and refresh handlers.
	 */
	private PlugData device4;
	/**
	 * The switch state the page draws, as "true" or "false". When it is null or empty, the next
	 * reader seeds it from device4.isSwitchOn(). onResume clears it so the following device update
	 * seeds it again. A switch result with code 352658700 replaces it with pendingState.
	 */
	private String cachedState;
	private RelativeLayout operationLayout;
	private LinearLayout discoveredLayout;
	/**
	 * Counts device updates whose switch value differed from pendingState during the current wait.
	 * Reset to 0 when the wait ends and on every HomeErrorEvent.
	 */
	private int retryCount = 0;
	private ImageView loadingImage;
	/**
	 * The switch value requested by the last tap: the opposite of cachedState at that moment. Null
	 * until the first tap.
	 */
	private String pendingState;

	/**
	 * Cleared when a switch request is sent, so further taps are ignored. Set again by a switch
	 * result event or when onDeviceChanged ends the wait.
	 */
	private boolean canToggle = true;
	private RoundValueBar lightBar;
	private ImageView lightIcon;
	private ImageView tempIcon;
	private RoundValueBar powerBar;
	private ImageView powerIcon;
	private ImageView humidityIcon;
	private TextView temperatureText;
	private TextView humidityText;
	private TextView powerText;
	private TextView lightText;

	private RelativeLayout powerLayout;
	private RelativeLayout temperatureLayout;
	private RelativeLayout lightLayout;
	private RelativeLayout humidityLayout;
	private ImageView tempFlower;
	private ImageView lightFlower;
	private ImageView humidityFlower;
	private TextView tempTitle;
	private TextView powerTitle;
	private TextView lightTitle;
	private TextView humidityTitle;
	/**
	 * Kept so the input listener can dismiss the dialog once a name is accepted.
	 */
	private Dialog renameDialog;
	/**
	 * The dialog from the latest showProgress call. It is dismissed when onDeviceChanged ends a
	 * wait and on every HomeErrorEvent. While it is showing, resumeRefresh leaves refresh off.
	 */
	private Dialog progressDialog;
	/**
	 * Turns refresh back on when the rename or unbind dialog closes with no request waiting, as
	 * when it is cancelled.
	 */
	private final DialogInterface.OnDismissListener resumeRefresh = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			if (progressDialog == null || !progressDialog.isShowing()) {
				Preferences.getInstance().setRefreshEnabled(true);
			}
		}
	};
	/**
	 * Kept so onClick can dismiss the menu when one of its items is chosen.
	 */
	private MenuDialog menuDialog;
	/**
	 * The name sent with the last rename request. It is applied to the title, the device and the
	 * history record only when the name result carries code 352658700.
	 */
	private String pendingName;
	private ImageView powerFlower;

	/**
	 * Any exception, including a failed cast to PlugData, is printed and the rest of this update
	 * is skipped. Before the views are bound (from onCreate) only the device is kept.
	 */
	@Override
	protected void onDeviceChanged(HomeDevice device) {
		super.onDeviceChanged(device);
		try {
			device4 = (PlugData) device;
			if (Log.DEBUG) {
				Log.LOGGER.debug(TAG, "onDeviceChanged" + device4.isSwitchOn());
			}
			// From onCreate, before the views: onViewCreated shows it.
			if (discoveredLayout == null) {
				return;
			}
			discoveredLayout.setVisibility(View.GONE);
			operationLayout.setVisibility(View.VISIBLE);
			// Only type 512 devices get their sensor panel redrawn: white text when the switch is
			// on, the offline color when it is off.
			if (device4.getType() == 512) {
				if (device4.isSwitchOn())
					refreshSensors(R.color.home_text_color_white, true);
				else
					refreshSensors(R.color.home_text_color_offline, false);
			}
			// Seeds cachedState from the device on the first reading after the page opens or after
			// onResume cleared it.
			if (TextUtils.isEmpty(cachedState)) {
				cachedState = String.valueOf(device4.isSwitchOn());
				refreshSwitchState();
			}
			String state = String.valueOf(device4.isSwitchOn());
			// Keep waiting for the requested state for up to ten updates before refreshing anyway
			if (!TextUtils.equals(pendingState, state) && retryCount <= 10) {
				// Example: starting from 0, each mismatching update raises the count 1, 2, … 11,
				// and the twelfth takes the else branch. With pendingState still null before any
				// tap, every update mismatches, so this cycle repeats on its own.
				retryCount += 1;
			} else {
				if (Log.DEBUG) {
					Log.LOGGER.debug(TAG, "mNewState" + pendingState);
				}
				// Ending the wait re-enables the switch and redraws it from cachedState, which
				// this method never overwrites once set. It also closes any progress dialog,
				// including one opened by a rename or unbind.
				canToggle = true;
				retryCount = 0;
				refreshSwitchState();
				DialogUtil.dismiss(progressDialog);
			}
			// With no name set, the title shows the device's first address instead.
			if (TextUtils.isEmpty(device4.getName()))
				getTitleBar().setTitleText(device4.getFirstAddress());
			else
				getTitleBar().setTitleText(device4.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh MenuDialog on every call and routes each item's click to this fragment's
	 * onClick.
	 */
	private void showMenu() {
		menuDialog = new MenuDialog();
		menuDialog.show(getActivity(), R.layout.dialog_menu_layout);
		View itemView = menuDialog.getContentView();
		((TextView) itemView.findViewById(R.id.modifyNameTextView)).setOnClickListener(this);
		((TextView) itemView.findViewById(R.id.releaseBoundTextView)).setOnClickListener(this);
		((TextView) itemView.findViewById(R.id.moreInfoTextView)).setOnClickListener(this);
		((TextView) itemView.findViewById(R.id.feedbackTextView)).setOnClickListener(this);
		((TextView) itemView.findViewById(R.id.cancelTextView)).setOnClickListener(this);
	}

	/**
	 * Auto-refresh was turned off when the menu item was chosen. It is turned back on when the
	 * input is accepted, the device is gone or the dialog is cancelled, so empty or rejected input
	 * keeps the dialog open with refresh still off.
	 */
	private void showRenameDialog() {
		if (device4 != null) {
			String current_name = device4.getName();
			renameDialog = DialogUtil.showInputDialog(getActivity(), getString(R.string.util_rename), current_name,
					getString(R.string.util_hint), new DialogUtil.InputListener() {

						@Override
						public void onInput(CharSequence mInput) {
							if (TextUtils.isEmpty(mInput)) {
								ToastUtil.showLong(getActivity(), R.string.util_rename_null_error);
							} else if (DensityUtil.containsIllegalChars((CharSequence) mInput.toString())) {
								ToastUtil.show(getActivity(), getResources().getString(R.string.util_filter));
							} else {
								// pendingName is stored before the request is posted so the name
								// branch of onEventMainThread can apply it on success.
								if (device4 != null) {
									showProgress(R.string.home_device_renaming);
									pendingName = mInput.toString();
									EventBus.post(new TripleTextCtrlEvent(device4
											.getDeviceId(), "name", mInput
											.toString()));
									// showProgress has just put a progress dialog on screen, so
									// resumeRefresh would leave refresh off when this dialog
									// closes. Refresh is therefore turned back on here directly.
									Preferences.getInstance().setRefreshEnabled(true);
									DialogUtil.dismiss(renameDialog);
								} else {
									ToastUtil.showLong(getActivity(), R.string.util_rename_null_error);
									Preferences.getInstance().setRefreshEnabled(true);
									DialogUtil.dismiss(renameDialog);
								}
							}

						}
					});
			// Covers a cancelled dialog, which none of the branches above see.
			renameDialog.setOnDismissListener(resumeRefresh);
		}
	}

	/**
	 * The spinner runs while a switch request is pending; refreshSwitchState hides it. The null
	 * check covers calls made before the views are bound.
	 */
	private void showLoading() {
		if (loadingImage != null) {
			loadingImage.setVisibility(View.VISIBLE);
			loadingImage.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_animation));
		}
	}

	private void hideLoading() {
		if (loadingImage != null) {
			loadingImage.clearAnimation();
			loadingImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores the new dialog in progressDialog, where resumeRefresh, onDeviceChanged and
	 * onEventMainThread find it.
	 */
	private void showProgress(int pRes) {
		progressDialog = DialogUtil.showProgressDialog(getActivity(), getString(pRes), false, true);
	}

	/**
	 * Hides the spinner first, so any path that ends a switch request clears it. Then it seeds
	 * cachedState from the device if it is empty and picks the switch image and title background
	 * from it. For type 512 it also recolors the sensors, and refreshSensors sets the same title
	 * background again. It needs switchImage bound, since that view is used without a check.
	 */
	public void refreshSwitchState() {
		hideLoading();
		if (device4 != null) {
			if (TextUtils.isEmpty(cachedState)) {
				cachedState = String.valueOf(device4.isSwitchOn());
			}
			if (Boolean.valueOf(cachedState)) {
				if (device4.getType() == 512)
					refreshSensors(R.color.home_text_color_white, true);
				switchImage.setImageResource(R.drawable.home_device_switch_off);
				getTitleBar().setTitleBackground(192);
			} else {
				if (device4.getType() == 512)
					refreshSensors(R.color.home_text_color_offline, false);
				switchImage.setImageResource(R.drawable.home_device_switch_on);
				getTitleBar().setTitleBackground(384);
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_home_socket_detail, container, false);
	}

	/**
	 * The title bar's end button opens the device menu.
	 */
	View.OnClickListener titleEndClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			showMenu();
		}
	};

	/**
	 * Toggles whether this device is followed in HomeFollowDb and swaps the star drawable to
	 * match. A new follow record stores id, name, first address, type, the current time and the
	 * switch state.
	 */
	View.OnClickListener favoriteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			TitleBarLayout title = getTitleBar();
			if (HomeFollowDb.isFollowed(device4.getDeviceId(), getActivity())) {
				HomeFollowDb.removeFollow(device4.getDeviceId(), getActivity());
				title.setTitleRightButtonDrawable(getResources().getDrawable(
						R.drawable.btn_star_disable));
			} else {
				HomeFollowDb.saveFollow(new DeviceRecord(device4.getDeviceId(), device4.getName(),
						device4.getFirstAddress(), device4.getType(), System.currentTimeMillis(),
						device4.isSwitchOn()), getActivity());
				title.setTitleRightButtonDrawable(getResources().getDrawable(
						R.drawable.btn_star));
			}
		}
	};

	/**
	 * Sets up the title bar's follow button, binds every view field and click target, then replays
	 * the current device into the views.
	 */
	@Override
	public void onViewCreated(View view) {
		super.onViewCreated(view);
		TitleBarLayout title = getTitleBar();
		title.setTitleRightButtonVisibility(View.VISIBLE);
		title.setTitleRightButtonText(getString(R.string.home_device_follow));
		title.setTitleEndButtonOnClickListener(titleEndClickListener);
		title.setTitleRightButtonOnClickListener(favoriteClickListener);

		// The star shows the stored follow state as the page opens.
		if (HomeFollowDb.isFollowed(device4.getDeviceId(), getActivity())) {
			title.setTitleRightButtonDrawable(getResources().getDrawable(
					R.drawable.btn_star));
		} else {
			title.setTitleRightButtonDrawable(getResources().getDrawable(
					R.drawable.btn_star_disable));

		}
		switchImage = (ImageView) view.findViewById(R.id.switchImageView);
		switchImage.setOnClickListener(this);
		((LinearLayout) view.findViewById(R.id.sceneLayout)).setOnClickListener(this);
		((LinearLayout) view.findViewById(R.id.timerLayout)).setOnClickListener(this);
		((LinearLayout) view.findViewById(R.id.countdownLayout)).setOnClickListener(this);

		powerLayout = (RelativeLayout) view.findViewById(R.id.powerLayout);
		powerLayout.setOnClickListener(this);
		temperatureLayout = (RelativeLayout) view.findViewById(R.id.temperatureLayout);
		temperatureLayout.setOnClickListener(this);
		lightLayout = (RelativeLayout) view.findViewById(R.id.lightLayout);
		lightLayout.setOnClickListener(this);
		humidityLayout = (RelativeLayout) view.findViewById(R.id.humidityLayout);
		humidityLayout.setOnClickListener(this);
		tempFlower = (ImageView) view.findViewById(R.id.tempFlowerImageView);
		powerFlower = (ImageView) view.findViewById(R.id.powerFlowerImageView);
		lightFlower = (ImageView) view.findViewById(R.id.lightFlowerImageView);
		humidityFlower = (ImageView) view.findViewById(R.id.humidityFlowerImageView);

		temperatureBar = (RoundValueBar) view.findViewById(R.id.temperatureImageView);
		tempIcon = (ImageView) view.findViewById(R.id.tempIconImageView);
		lightBar = (RoundValueBar) view.findViewById(R.id.lightImageView);
		lightIcon = (ImageView) view.findViewById(R.id.lightIconImageView);
		humidityBar = (RoundValueBar) view.findViewById(R.id.humidityImageView);
		humidityIcon = (ImageView) view.findViewById(R.id.humidityIconImageView);

		tempTitle = (TextView) view.findViewById(R.id.tempTitleTextView);
		powerTitle = (TextView) view.findViewById(R.id.powerTitleTextView);
		lightTitle = (TextView) view.findViewById(R.id.lightTitleTextView);
		humidityTitle = (TextView) view.findViewById(R.id.humidityTitleTextView);

		loadingImage = (ImageView) view.findViewById(R.id.loadingImageView);

		powerBar = (RoundValueBar) view.findViewById(R.id.powerImageView);
		powerIcon = (ImageView) view.findViewById(R.id.powerIconImageView);

		operationLayout = (RelativeLayout) view.findViewById(R.id.operationLayout);
		discoveredLayout = (LinearLayout) view.findViewById(R.id.discoveredLayout);

		temperatureText = (TextView) view.findViewById(R.id.temperatureTextView);
		humidityText = (TextView) view.findViewById(R.id.humidityTextView);
		powerText = (TextView) view.findViewById(R.id.powerTextView);
		lightText = (TextView) view.findViewById(R.id.lightTextView);
		// Runs last, after every view onDeviceChanged touches has been bound.
		onDeviceChanged(device4);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws from the old cachedState first, then clears it so the next device update seeds
		// it from a fresh reading. Also posts a timer event for this device id.
		if (device4 != null) {
			refreshSwitchState();
			cachedState = null;
			EventBus.post(new HomeSetCurrentTimerCtrlEvent(device4.getDeviceId()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.switchImageView:
				// Example: with cachedState "true", pendingState becomes "false" and that string
				// is sent as the switch value. canToggle drops before posting, so a second tap
				// during the request does nothing.
				if (device4 != null && canToggle) {
					showLoading();
					if (TextUtils.isEmpty(cachedState)) {
						cachedState = String.valueOf(device4.isSwitchOn());
					}
					canToggle = false;
					pendingState = String.valueOf(!Boolean.valueOf(cachedState));
					EventBus.post(new TripleTextCtrlEvent(device4.getDeviceId(), "switch",
							pendingState));
				}
				break;
			// The scene editor receives scene 0 of the device (created if absent), its id, its
			// type, and the devices of type 1280 as a parcelable list under "door_sensor".
			case R.id.sceneLayout:
				Intent mSceneIntent = new Intent(getActivity(), HomeSceneSettingActivity.class);
				mSceneIntent.putExtra("scene", device4.getOrCreateScene(0));
				mSceneIntent.putExtra("address", device4.getDeviceId());
				mSceneIntent.putExtra("type", device4.getType());
				mSceneIntent.putParcelableArrayListExtra("door_sensor",
						new ArrayList<>(HomeDevice.toImmutableList(DeviceManager.getInstance()
								.getDevicesByType(1280))));
				getActivity().startActivity(mSceneIntent);
				break;
			// Timer and countdown pages each get a snapshot of the device, not device4 itself.
			case R.id.timerLayout:
				Intent intent = new Intent(getActivity(), HomeTimerActivity.class);
				intent.putExtra("device_data", device4.getSnapshot());
				getActivity().startActivity(intent);
				break;
			case R.id.countdownLayout:
				Intent intentCount = new Intent(getActivity(), HomeCountdownActivity.class);
				intentCount.putExtra("device_data", device4.getSnapshot());
				getActivity().startActivity(intentCount);
				break;
			// Each sensor card opens the chart page with the same type code sceneText uses: 4 for
			// temperature, 5 for power, 2 for light, 3 for humidity.
			case R.id.temperatureLayout:
				Intent intentTemperature = new Intent(getActivity(), HomeSensorChartActivity.class);
				intentTemperature.putExtra("type", 4);
				intentTemperature.putExtra("device_data", device4.getSnapshot());
				getActivity().startActivity(intentTemperature);
				break;
			case R.id.powerLayout:
				Intent intentPower = new Intent(getActivity(), HomeSensorChartActivity.class);
				intentPower.putExtra("type", 5);
				intentPower.putExtra("device_data", device4.getSnapshot());
				getActivity().startActivity(intentPower);
				break;
			case R.id.lightLayout:
				Intent intentLight = new Intent(getActivity(), HomeSensorChartActivity.class);
				intentLight.putExtra("type", 2);
				intentLight.putExtra("device_data", device4.getSnapshot());
				getActivity().startActivity(intentLight);
				break;
			case R.id.humidityLayout:
				Intent intentHumidity = new Intent(getActivity(), HomeSensorChartActivity.class);
				intentHumidity.putExtra("type", 3);
				intentHumidity.putExtra("device_data", device4.getSnapshot());
				getActivity().startActivity(intentHumidity);
				break;
			// Refresh is turned off before the rename dialog opens; every exit path of
			// showRenameDialog turns it back on.
			case R.id.modifyNameTextView:
				Preferences.getInstance().setRefreshEnabled(false);
				menuDialog.dismiss();
				showRenameDialog();
				break;
			case R.id.releaseBoundTextView:
				// Refresh is turned back on by the unbind result event, which also closes the page
				// whichever of the two codes arrives, or by resumeRefresh when nothing is sent.
				Preferences.getInstance().setRefreshEnabled(false);
				menuDialog.dismiss();
				DialogUtil.showConfirmDialog(
						getActivity(),
						getString(R.string.util_prompt_title),
						getString(R.string.home_device_release_bound_confirm),
						new DialogUtil.DialogListener() {
							@Override
							public void onConfirm(View v) {
								if (device4 != null) {
									showProgress(R.string.home_manager_unbinding);
									EventBus.post(new HomeRemoveDeviceCtrlEvent(device4
											.getDeviceId()));
								} else {
									ToastUtil.show(getActivity(), R.string.home_manager_unbind_failure);
								}
							}
						}).setOnDismissListener(resumeRefresh);
				break;
			// More info and feedback leave the refresh preference as it is.
			case R.id.moreInfoTextView:
				menuDialog.dismiss();
				Intent intentMoreInfo = new Intent(getActivity(), HomeMoreInfoActivity.class);
				intentMoreInfo.putExtra("device_id", device4.getDeviceId());
				intentMoreInfo.putExtra("device_type", device4.getType());
				getActivity().startActivity(intentMoreInfo);
				break;
			case R.id.feedbackTextView:
				menuDialog.dismiss();
				Intent intentFeed = new Intent(getActivity(), FeedBackActivity.class);
				startActivity(intentFeed);
				break;
			case R.id.cancelTextView:
				menuDialog.dismiss();
				break;
			default:
				break;
		}
	}

	/**
	 * Every result first resets retryCount and closes the progress dialog. It is then handled once
	 * by code and again by attribute, so one event can take a branch in both switches.
	 */
	@Override
	public void onEventMainThread(HomeErrorEvent event) {
		if (Log.DEBUG) {
			Log.LOGGER.debug(TAG, "HomeSetDeviceAttributeErrorEvent" + event.toString());
		}
		super.onEventMainThread(event);
		retryCount = 0;
		DialogUtil.dismiss(progressDialog);
		switch (event.code) {
			// Both unbind codes turn refresh back on and close the page; only the toast differs.
			case 352658691:
				Preferences.getInstance().setRefreshEnabled(true);
				ToastUtil.show(getActivity(), R.string.home_manager_unbind_success);
				getPageHost().closePage();
				break;
			case 352658692:
				Preferences.getInstance().setRefreshEnabled(true);
				ToastUtil.show(getActivity(), R.string.home_manager_unbind_failure);
				getPageHost().closePage();
				break;
			// Only code 352658700 on the switch attribute adopts the requested state. Any other
			// code leaves cachedState as it was, so the redraw below shows the previous state.
			case 352658700:
				if (TextUtils.equals(event.attribute, "switch"))
					cachedState = pendingState;
				break;
			case 352658701:
				if (TextUtils.equals(event.attribute, "brightness")) {
					ToastUtil.show(getActivity(), R.string.home_device_operation_failure);
				}
				break;
			default:
				break;
		}
		// A switch result of any code ends the pending toggle and redraws the switch. A name
		// result of any code turns refresh back on.
		switch (event.attribute) {
			case "switch":
				canToggle = true;
				refreshSwitchState();
				break;
			case "name":
				Preferences.getInstance().setRefreshEnabled(true);
				// On success the new name goes to the title and the device, and a history record
				// with the current time is written.
				if (event.code == 352658700) {
					getTitleBar().setTitleText(pendingName);
					device4.setName(pendingName);
					HistoryRecorder.record(new DeviceRecord(device4.getDeviceId(), device4.getName(),
							device4.getFirstAddress(), device4.getType(), System.currentTimeMillis()), getActivity());
				} else {
					ToastUtil.show(getActivity(), R.string.home_device_modify_name_failure);
				}
				break;
		}
	}

	// Moves the gauge of the given sensor type to a position for the reading and returns its description
	public final String sceneText(int type, int value) {
		// An unlisted type moves no gauge and returns the empty string. Each gauge formula uses
		// integer arithmetic, so fractions are dropped.
		String text = "";
		switch (type) {
			case 2:
				// Light bands, for example: 10 stays 10; 18 gives 4*3+20=32; 30 gives
				// 2*10/3+40=46; 100 gives 50/5+60=70; 200 gives 3*50/2+80=155.
				if (value <= 15) {
					lightBar.setValue(value);
					text = getString(R.string.home_device_scene_light_dusky);
				} else if (15 < value && value <= 20) {
					lightBar.setValue(4 * (value - 15) + 20);
					text = getString(R.string.home_device_scene_light_dark);
				} else if (20 < value && value <= 50) {
					int p = 2 * (value - 20) / 3 + 40;
					lightBar.setValue(p);
					text = getString(R.string.home_device_scene_light_common);
				} else if (50 < value && value <= 150) {
					int p = (value - 50) / 5 + 60;
					lightBar.setValue(p);
					text = getString(R.string.home_device_scene_light_light);
				} else {
					int p = 3 * (value - 150) / 2 + 80;
					lightBar.setValue(p);
					text = getString(R.string.home_device_scene_light_bright);
				}
				break;
			case 3:
				// Humidity goes to the gauge unchanged. Up to 40 is dry, 41 to 60 comfortable, and
				// above 60 damp.
				humidityBar.setValue(value);
				if (value <= 40)
					text = getString(R.string.home_device_scene_humidity_dry);
				else if (40 < value && value <= 60)
					text = getString(R.string.home_device_scene_humidity_comfortable);
				else
					text = getString(R.string.home_device_scene_humidity_damp);
				break;
			case 4:
				// Temperature bands, for example: 5 gives 10; 14 gives 5*6/3+20=30; 23 gives
				// 10*3/3+40=50; 30 gives 2*4+60=68; 40 gives 2*4+80=88. A negative reading stays
				// in the first band and gives a negative value.
				if (value <= 8) {
					temperatureBar.setValue(2 * value);
					text = getString(R.string.home_device_scene_temperature_extreme_cold);
				} else if (8 < value && value <= 20) {
					int p = 5 * (value - 8) / 3 + 20;
					temperatureBar.setValue(p);
					text = getString(R.string.home_device_scene_temperature_cold);
				} else if (20 < value && value <= 26) {
					int p = 10 * (value - 20) / 3 + 40;
					temperatureBar.setValue(p);
					text = getString(R.string.home_device_scene_temperature_comfortable);
				} else if (26 < value && value <= 36) {
					int p = 2 * (value - 26) + 60;
					temperatureBar.setValue(p);
					text = getString(R.string.home_device_scene_temperature_hot);
				} else {
					int p = 2 * (value - 36) + 80;
					temperatureBar.setValue(p);
					text = getString(R.string.home_device_scene_temperature_extreme_hot);
				}
				break;
			case 5:
				// Power is scaled against 2200. For example, 1100 gives (int)(78*0.5)=39 and 2200
				// gives 78. Above 2200, 3300 gives (int)(75+30*0.5)=90.
				if (value <= 2200) {
					int progress1 = (int) (78 * (value * 1.0f / 2200));
					powerBar.setValue(progress1);
					text = getString(R.string.home_device_scene_power_safety);
				} else {
					int progress2 = (int) (75 + 30 * ((value * 1.0f / 2200) - 1));
					powerBar.setValue(progress2);
					text = getString(R.string.home_device_scene_power_overload);
				}
				break;
		}
		return text;
	}

	/**
	 * layout is a color resource passed to buildSensorText for the text; isOnline chooses the on
	 * or off drawables and title colors. It reads device4 and every sensor view, so it needs
	 * onViewCreated to have run.
	 */
	public void refreshSensors(int layout, boolean isOnline) {
		String temperatureValue = String.valueOf(device4
				.getTemperature());
		String temperature = String.valueOf(device4
				.getTemperature());
		// Temperature is formatted twice: the formatDecimal(..., true) result is parsed to an int
		// for the gauge, while the formatDecimal(..., false) result is what the text shows.
		int temp = DensityUtil.toInt(HexUtil.formatDecimal(temperature, true));
		String hum = String.valueOf(device4.getHumidity());
		String humidity = HexUtil.formatPercent(hum, true);
		String lig = String.valueOf(device4.getLight());
		String light = HexUtil.formatInteger(lig, true);
		String pow = String.valueOf(device4.getPower());
		String power = HexUtil.formatInteger(pow, false);
		// Each sceneText call moves its gauge as a side effect while supplying the description for
		// the text.
		temperatureText.setText(HexUtil
				.buildSensorText(getActivity(), R.string.home_detail_socket_temperature_text, layout,
						HexUtil.formatDecimal(temperatureValue, false),
						sceneText(4, temp),
						getResources().getDimension(R.dimen.font_normal),
						getResources().getDimension(R.dimen.font_tinyer)));
		// For humidity and light, one formatted string is both shown and parsed for the gauge.
		humidityText.setText(HexUtil
				.buildSensorText(getActivity(), R.string.home_detail_socket_humidity_text, layout,
						humidity, sceneText(3, DensityUtil.toInt(humidity)),
						getResources().getDimension(R.dimen.font_normal),
						getResources().getDimension(R.dimen.font_tinyer)));
		lightText
				.setText(HexUtil.buildSensorText(getActivity(), R.string.home_detail_socket_light_text, layout,
						light, sceneText(2, DensityUtil.toInt(light)),
						getResources().getDimension(R.dimen.font_normal),
						getResources().getDimension(R.dimen.font_tinyer)));
		// Power is likewise parsed from formatDecimal(..., true) for the gauge, while the text
		// shows formatInteger(..., false).
		String powerValue = String.valueOf(device4.getPower());
		int progress = DensityUtil.toInt(HexUtil.formatDecimal(powerValue, true));
		// The power text uses the larger font dimensions; the other three share smaller ones.
		powerText.setText(HexUtil
				.buildSensorText(getActivity(), R.string.home_detail_socket_power_text, layout, power, sceneText(5, progress),
						getResources().getDimension(R.dimen.font_large),
						getResources().getDimension(R.dimen.font_smaller)));
		// The title background is set as in refreshSwitchState: 192 when online, 384 when offline.
		if (isOnline) {
			getTitleBar().setTitleBackground(192);
			powerLayout.setBackgroundResource(R.drawable.bg_power_on);
			temperatureLayout.setBackgroundResource(R.drawable.bg_temperature_on);
			lightLayout.setBackgroundResource(R.drawable.bg_brightness_on);
			humidityLayout.setBackgroundResource(R.drawable.bg_humidity_on);
			tempFlower.setImageResource(R.drawable.bg_small_flower_on_01);
			powerFlower.setImageResource(R.drawable.bg_big_flower_on);
			lightFlower.setImageResource(R.drawable.bg_small_flower_on_02);
			humidityFlower.setImageResource(R.drawable.bg_small_flower_on_03);
			temperatureBar.setImageResource(R.drawable.btn_small_on);
			tempIcon.setImageResource(R.drawable.icon_thermograph_on);
			lightBar.setImageResource(R.drawable.btn_small_on);
			lightIcon.setImageResource(R.drawable.icon_sunlight_on);
			humidityBar.setImageResource(R.drawable.btn_small_on);
			humidityIcon.setImageResource(R.drawable.icon_water_on);
			powerBar.setImageResource(R.drawable.btn_small_on);
			powerIcon.setImageResource(R.drawable.icon_shandian_on);
			tempTitle.setTextColor(getResources().getColor(R.color.window_background_color_dark_blue));
			powerTitle.setTextColor(getResources().getColor(R.color.window_background_color_dark_blue));
			lightTitle.setTextColor(getResources().getColor(R.color.window_background_color_dark_blue));
			humidityTitle.setTextColor(getResources().getColor(R.color.window_background_color_dark_blue));
		} else {
			getTitleBar().setTitleBackground(384);
			powerLayout.setBackgroundResource(R.drawable.bg_power_off);
			temperatureLayout.setBackgroundResource(R.drawable.bg_temperature_off);
			lightLayout.setBackgroundResource(R.drawable.bg_brightness_off);
			humidityLayout.setBackgroundResource(R.drawable.bg_humidity_off);
			tempFlower.setImageResource(R.drawable.bg_small_flower_off_01);
			powerFlower.setImageResource(R.drawable.bg_big_flower_off);
			lightFlower.setImageResource(R.drawable.bg_small_flower_off_02);
			humidityFlower.setImageResource(R.drawable.bg_small_flower_off_03);
			temperatureBar.setImageResource(R.drawable.btn_small_off);
			tempIcon.setImageResource(R.drawable.icon_thermograph_off);
			lightBar.setImageResource(R.drawable.btn_small_off);
			lightIcon.setImageResource(R.drawable.icon_sunlight_off);
			humidityBar.setImageResource(R.drawable.btn_small_off);
			humidityIcon.setImageResource(R.drawable.icon_water_off);
			powerBar.setImageResource(R.drawable.btn_small_off);
			powerIcon.setImageResource(R.drawable.icon_shandian_off);
			tempTitle.setTextColor(getResources().getColor(R.color.home_text_color_offline));
			powerTitle.setTextColor(getResources().getColor(R.color.home_text_color_offline));
			lightTitle.setTextColor(getResources().getColor(R.color.home_text_color_offline));
			humidityTitle.setTextColor(getResources().getColor(R.color.home_text_color_offline));
		}
	}

	/**
	 * On any scene event, replaces device4's scene with scene 0 of the BleMeshDevice for the same
	 * id. The event's own fields are not read.
	 */
	public void onEventMainThread(HomeSceneCtrlEvent event) {
		HomeDevice bleDevice = BleMeshDevice.forAddress(device4.getDeviceId());
		device4.setScene(bleDevice.getOrCreateScene(0));
	}

}
