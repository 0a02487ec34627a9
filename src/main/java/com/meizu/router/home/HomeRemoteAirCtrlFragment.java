/*
 * Drives an air-conditioner IR remote screen. Each button ends in sendKeyCommand, which sends a
 * key through IRUtils and then calls refreshAirState to redraw the title, the mode marks, the
 * temperature, the wind description and the wind-power icon. Those values come from the shared
 * AirRemoteState kept per remoteId. Two other pieces of state are shared across calls: the
 * per-remote scene-mode flag in Preferences, and the pressedKeys list, which hasKey fills and
 * getMoreKeys reads. Calls must follow the lifecycle order: onCreate creates pressedKeys,
 * onViewCreated builds the mode map, and onActivityCreated refreshes the screen and loads
 * remoteId2.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.meizu.meijia.R;
import com.meizu.meijia.irc.AirRemoteStates;
import com.meizu.meijia.irc.IRUtils;
import com.meizu.meijia.irc.KeyCode;
import com.meizu.meijia.irc.RemoteDevice;
import com.meizu.meijia.irc.RemoteKey;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RemoteInfo;
import com.meizu.router.lib.event.EmptyResetEvent;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.lib.widget.NumberSelector;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.remote.RemoteResources;
import com.meizu.router.widget.DialogViewPager;
import com.meizu.router.widget.DownToUpSlidingDrawer;
import com.meizu.router.widget.IrregularButton;
import com.tiqiaa.remote.entity.AirMode;
import com.tiqiaa.remote.entity.AirPower;
import com.tiqiaa.remote.entity.AirRemoteState;
import com.tiqiaa.remote.entity.AirWindAmount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeRemoteAirCtrlFragment extends HomeRemoteCtrlAbsFragment implements SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerOpenListener {

	/**
	 * Holds the button, label and mark icon of one mode so that selectMode can restyle all three
	 * together.
	 */
	static class ModeViews {

		final ImageButton button;
		final TextView label;
		final ImageView icon;

		public ModeViews(final ImageButton button, final TextView label, final ImageView icon) {
			this.button = button;
			this.label = label;
			this.icon = icon;
		}

	} // end static class ModeViews

	/**
	 * Serves a fixed list of views that are already inflated. Pages are added and removed, never
	 * re-inflated, and each view object doubles as its page key.
	 */
	private class PageAdapter extends PagerAdapter {

		private List<View> views;

		public PageAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			// The same view is added and returned, so the identity check in isViewFromObject
			// matches it.
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return views.size();
		}
	}

	/**
	 * Minutes sent as the value of the timer key; the picker's change listener keeps it in step.
	 */
	private int timeMinutes;
	/**
	 * Grid position of the AIR_TIME key. It is set before switching to the time page, and the
	 * confirm button reads it back to find the key.
	 */
	private int selectedKeyIndex;

	/**
	 * Second remote id passed with every send. It stays at the int default of 0 until
	 * buildMoreMenuItems has loaded it.
	 */
	private int remoteId2;
	/**
	 * Built in onViewCreated; selectMode iterates it, so it must not run before then.
	 */
	private Map<AirMode, ModeViews> modeViewMap;
	/**
	 * Collects each code that hasKey finds on the device. Every call appends again, so the same
	 * code can appear many times. getMoreKeys depends on the list's size.
	 */
	private List<KeyCode> pressedKeys;
	private DialogViewPager moreKeyPager;
	
	private Dialog moreKeyDialog;

	private FanKeyAdapter keyAdapter;

	@Bind(R.id.btn_air_power) ImageButton btnAirPower;
	@Bind(R.id.btn_air_auto) ImageButton btnAirModeAuto;
	@Bind(R.id.btn_air_cold) ImageButton btnAirModeCold;
	@Bind(R.id.btn_air_wet) ImageButton btnAirModeWet;
	@Bind(R.id.btn_air_hot) ImageButton btnAirModeHot;
	@Bind(R.id.btn_air_wind) ImageButton btnAirModeWind;
	@Bind(R.id.btn_air_wind_amount) ImageButton btnAirWindAmount;
	@Bind(R.id.btn_air_wind_direction) ImageButton btnAirWindDirection;
	@Bind(R.id.btn_air_more) ImageButton btnAirMore;
	@Bind(R.id.btn_air_temp_up) IrregularButton btnAirTempUp;
	@Bind(R.id.btn_air_temp_down) IrregularButton btnAirTempDown;

	@Bind(R.id.text_air_auto) TextView tvAirAuto;
	@Bind(R.id.text_air_cold) TextView tvAirCold;
	@Bind(R.id.text_air_wet) TextView tvAirWet;
	@Bind(R.id.text_air_hot) TextView tvAirHot;
	@Bind(R.id.text_air_wind) TextView tvAirWind;

	@Bind(R.id.mark_air_auto) ImageView igAirAuto;
	@Bind(R.id.mark_air_cold) ImageView igAirCold;
	@Bind(R.id.mark_air_wet) ImageView igAirWet;
	@Bind(R.id.mark_air_hot) ImageView igAirHot;
	@Bind(R.id.mark_air_wind) ImageView igAirWind;

	@Bind(R.id.remote_send_key_ack) ImageView mSendKeyAck;
	
	@Bind(R.id.homeRemoteAirTemp) TextView tvAirTemp;
	@Bind(R.id.homeRemoteAirDescription) TextView tvAirWindDescription;
	@Bind(R.id.homeRemoteAirWindAmount) ImageView igWindPower;
	@Bind(R.id.tv_warn_ble_disconnect) TextView tvBleWarn;

	@Bind(R.id.homeRemoteResultDisplay) LinearLayout llResultDisplay;
	@Bind(R.id.homeRemoteSceneDisplay) LinearLayout llSceneDisplay;
	
	@Bind(R.id.air_slidingDrawerLayout) DownToUpSlidingDrawer mAirDrawer;
	@Bind(R.id.air_handle_icon) ImageButton mAirDrawerHandle;
	@Bind(R.id.air_drawerRemoteChoice) GridView mAirDrawerChoiceLayout;

	/**
	 * Each repeat of a held press sends TEMP_UP exactly like a tap, which also clears scene mode.
	 */
	private IrregularButton.LongClickRepeatListener tempUpListener = new IrregularButton.LongClickRepeatListener() {

		@Override
		public void onRepeat() {
			sendKeyWithValue(KeyCode.TEMP_UP, -1);
		}
	};

	/**
	 * Each repeat of a held press sends TEMP_DOWN exactly like a tap, which also clears scene
	 * mode.
	 */
	private IrregularButton.LongClickRepeatListener tempDownListener = new IrregularButton.LongClickRepeatListener() {

		@Override
		public void onRepeat() {
			sendKeyWithValue(KeyCode.TEMP_DOWN, -1);
		}
	};

	/**
	 * Only reloads remoteId2 for the current remoteId from Preferences; it runs in
	 * onActivityCreated and on each EmptyResetEvent.
	 */
	private void buildMoreMenuItems() {
		remoteId2 = Preferences.get().getRemoteId2(remoteId);
	}

	/**
	 * Shows nothing; it returns the shared AirRemoteState for remoteId. refreshAirState treats a
	 * null result as a reason to skip.
	 */
	private AirRemoteState showProgressDialog() {
		return AirRemoteStates.getInstance().getState(remoteId);
	}

	/**
	 * Resource 0 clears each mark icon. Backgrounds and label colours then return to normal, so no
	 * mode looks selected.
	 */
	private void resetModeStyles() {
		igAirAuto.setImageResource(0);
		igAirCold.setImageResource(0);
		igAirHot.setImageResource(0);
		igAirWet.setImageResource(0);
		igAirWind.setImageResource(0);
		
		this.btnAirModeAuto.setBackgroundResource(R.drawable.ac_auto_nor_selector);
		this.btnAirModeCold.setBackgroundResource(R.drawable.ac_cold_nor_selector);
		this.btnAirModeHot.setBackgroundResource(R.drawable.ac_hot_nor_selector);
		this.btnAirModeWet.setBackgroundResource(R.drawable.ac_wet_nor_selector);
		this.btnAirModeWind.setBackgroundResource(R.drawable.ac_wind_nor_selector);
		tvAirAuto.setTextColor(getResources().getColor(R.color.home_remote_air_btn_normal));
		tvAirCold.setTextColor(getResources().getColor(R.color.home_remote_air_btn_normal));
		tvAirHot.setTextColor(getResources().getColor(R.color.home_remote_air_btn_normal));
		tvAirWet.setTextColor(getResources().getColor(R.color.home_remote_air_btn_normal));
		tvAirWind.setTextColor(getResources().getColor(R.color.home_remote_air_btn_normal));
	}

	/**
	 * Both the title bar and the state must exist, otherwise nothing is redrawn.
	 */
	private void refreshAirState() {
		TitleBarLayout titleBarLayout = getTitleBar();
		AirRemoteState remoteState = showProgressDialog();
		if (titleBarLayout == null)
			return;
		if (remoteState == null)
			return;

		titleBarLayout.setTitleBackground(192);
		titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
		// TextUtils.isEmpty covers both null and "", and either one falls back to the brand name.
		String remoteName = getRemote().getName();
		if (TextUtils.isEmpty(remoteName)) {
			remoteName = getRemote().getBrand().getName();
		}
		titleBarLayout.setTitleText(remoteName);
		titleBarLayout.setTitleRightButtonVisibility(View.INVISIBLE);
		// In AUTO, DRY or WIND the temperature buttons are disabled. In any other mode they are
		// enabled again, but only if the remote has the matching key.
		if (remoteState.getMode() == AirMode.AUTO || remoteState.getMode() == AirMode.DRY || remoteState.getMode() == AirMode.WIND) {
			disableTempButtons();
		} else {
			updateTempButtons();
		}
		// Scene mode is set by sendKey and cleared by sendKeyWithValue and sendCodePower. While it
		// is on, the result panel is gone and every mode looks unselected.
		if (Preferences.get().isSceneMode(remoteId)) {
			llSceneDisplay.setVisibility(View.VISIBLE);
			llResultDisplay.setVisibility(View.GONE);
			resetModeStyles();
		} else {
			selectMode(remoteState.getMode());
			tvAirTemp.setText(this.getString(R.string.home_remote_air_learn_temp, remoteState.getTemp().value()));
			AirWindAmount windAmount = remoteState.getWind_amount();
			tvAirWindDescription.setText(getString(R.string.home_remote_air_wind_description,
					getString(RemoteResources.acModeStyles.get(remoteState.getMode()).textRes),
					getString(RemoteResources.windDirectionTexts.get(remoteState.getWind_direction())),
					getString(RemoteResources.windAmountTexts.get(windAmount))));
			// With power off, the result panel becomes INVISIBLE, keeping its space, and the mode
			// styles are reset. Otherwise the icon follows the wind amount: LEVEL_1 small, LEVEL_2
			// mid, and any other level big.
			if (remoteState.getPower() == AirPower.POWER_OFF) {
				igWindPower.setImageResource(R.drawable.air_power_off);
				llResultDisplay.setVisibility(View.INVISIBLE);
				resetModeStyles();
			} else if (windAmount == AirWindAmount.LEVEL_1) {
				igWindPower.setImageResource(R.drawable.air_wind_power_small);
				llResultDisplay.setVisibility(View.VISIBLE);
			} else if (windAmount == AirWindAmount.LEVEL_2) {
				igWindPower.setImageResource(R.drawable.air_wind_power_mid);
				llResultDisplay.setVisibility(View.VISIBLE);
			} else {
				igWindPower.setImageResource(R.drawable.air_wind_power_big);
				llResultDisplay.setVisibility(View.VISIBLE);
			}
			llSceneDisplay.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a new dialog on each call. It has two pages: the left one is a grid of keys and the
	 * right one a minute picker. Swiping is disabled, so only the buttons move between pages.
	 */
	private void showMoreKeyDialog(Context context, final List<RemoteKey> keys) {
		moreKeyDialog = new Dialog(context, R.style.mDialog);
		View contentView = LayoutInflater.from(context).inflate(R.layout.home_remote_air_ctrl_more_button_layout, null);
		moreKeyPager = ButterKnife.findById(contentView, R.id.remoteMoreKeyViewPager);
		ImmutableList.Builder<View> viewsBuilder = ImmutableList.builder();
		viewsBuilder.add(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_remote_air_more_left_dialog, null));
		viewsBuilder.add(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_remote_air_more_right_dialog, null));
		List<View> views = viewsBuilder.build();
		moreKeyPager.setPagingEnabled(false);
		moreKeyPager.setAdapter(new PageAdapter(views));

		// left dialog
		GridView moreKeyView = ButterKnife.findById(views.get(0), R.id.moreKeyView);
		Button backButton = ButterKnife.findById(views.get(0), R.id.backBtn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moreKeyDialog.dismiss();
			}
		});
		keyAdapter = new FanKeyAdapter(getActivity(), keys);
		moreKeyView.setAdapter(keyAdapter);
		moreKeyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An AIR_TIME key needs a duration, so its position is remembered and the time
				// page opens instead of a send. Any other key is sent at once with -1.
				if (keys.get(position).getKeyCode() == KeyCode.AIR_TIME) {
					selectedKeyIndex = position;
					moreKeyPager.setCurrentItem(1, true);
				} else {
					// The key is read from keyAdapter, which was built from the same keys list.
					RemoteKey clickedKey = (RemoteKey) keyAdapter.getItem(position);
					sendKeyWithValue(clickedKey.getKeyCode(), -1);
				}
			}
		});

		// right dialog
		View backView = ButterKnife.findById(views.get(1), R.id.timeViewBack);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moreKeyPager.setCurrentItem(0, true);
			}
		});
		// The range runs from 30 to 900 minutes in steps of 30, which gives 30 choices, starting
		// at 30.
		NumberSelector minuteTimePicker = ButterKnife.findById(views.get(1), R.id.minuteTimePickerView);
		minuteTimePicker.setMinValue(30);
		minuteTimePicker.setMaxValue(60 * 15);
		minuteTimePicker.setStep(30);
		minuteTimePicker.setValue(30);
		// The timer sends what the picker shows, also before the first scroll.
		timeMinutes = minuteTimePicker.getValue();
		minuteTimePicker.setFormatter(NumberSelector.getTwoDigitFormatter());
		minuteTimePicker.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberSelector picker, int oldVal, int newVal) {
				timeMinutes = newVal;
			}
		});
		Button setTimeBtn = ButterKnife.findById(views.get(1), R.id.confirmSetting);
		setTimeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes back to the grid and sends the remembered key with the chosen minutes; a
				// picker showing 90 sends the value 90.
				moreKeyPager.setCurrentItem(0, true);
				RemoteKey clickedKey = (RemoteKey) keyAdapter.getItem(selectedKeyIndex);
				sendKeyWithValue(clickedKey.getKeyCode(), timeMinutes);
			}
		});

		moreKeyDialog.setContentView(contentView);
		moreKeyDialog.setCancelable(true);
		moreKeyDialog.setCanceledOnTouchOutside(true);

		// The width is the screen width less 60dp and the height a fixed 400dp. On a 1080-pixel
		// screen where 60dp is 180 px, the width is 900 px.
		WindowManager.LayoutParams params = moreKeyDialog.getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		params.width = dm.widthPixels - DensityUtil.dpToPx(context, 60.0F);
		params.height = DensityUtil.dpToPx(context, 400.0F);
		moreKeyDialog.getWindow().setAttributes(params);
		moreKeyDialog.show();
	}

	/**
	 * Its only caller is onSceneModeSelected. It turns scene mode on before sending, so the
	 * refresh that follows shows the scene panel.
	 */
	private void sendKey(KeyCode keyCode) {
		Preferences.get().setSceneMode(remoteId, true);
		sendKeyWithPower(keyCode, -1, remoteId2);
	}

	/**
	 * Turns scene mode off before sending. Every caller passes -1 except the timer confirm, which
	 * passes the minutes.
	 */
	private void sendKeyWithValue(KeyCode keyCode, int value) {
		Preferences.get().setSceneMode(remoteId, false);
		sendKeyWithPower(keyCode, value, remoteId2);
	}

	/**
	 * If the state says the power is off, it is marked on before the send, so the refresh inside
	 * sendKeyCommand shows the result panel. The parameter shadows the field, and callers pass the
	 * field.
	 */
	private void sendKeyWithPower(KeyCode keyCode, int value, int remoteId2) {
		AirPower state = showProgressDialog().getPower();
		if (state == AirPower.POWER_OFF) {
			showProgressDialog().setPower(AirPower.POWER_ON);
		}
		sendKeyCommand(keyCode, value, remoteId2);
	}

	/**
	 * Writes the mode into the shared state and restyles every entry of modeViewMap. The chosen
	 * mode gets the selected background, the pressed colour and its mark icon; all others get the
	 * normal background and the flag image. For COOL, only the cold button's trio is highlighted.
	 */
	private void selectMode(AirMode selectedMode) {
		AirRemoteState remoteState = showProgressDialog();
		if (selectedMode != remoteState.getMode()) {
			remoteState.setMode(selectedMode);
		}
		for (Map.Entry<AirMode, ModeViews> entry : modeViewMap.entrySet()) {
			AirMode acMode = entry.getKey();
			ModeViews views = entry.getValue();
			RemoteResources.ModeEntry entry2 = RemoteResources.acModeStyles.get(acMode);
			if (acMode == selectedMode) {
				views.button.setBackgroundResource(entry2.selectedIconRes);
				views.label.setTextColor(getResources().getColor(R.color.home_remote_air_btn_pressed));
				views.icon.setImageResource(entry2.markIconRes);
			} else {
				views.button.setBackgroundResource(entry2.normalIconRes);
				views.label.setTextColor(getResources().getColor(R.color.home_remote_air_btn_normal));
				views.icon.setImageResource(entry2.flag);
			}
		}
	}

	/**
	 * A linear scan over the device keys. A hit also appends the code to pressedKeys, so every
	 * button refresh grows that list.
	 */
	private boolean hasKey(RemoteDevice device, KeyCode keyCode) {
		boolean result = false;
		RemoteKey[] keys = device.getKeys();
		for (RemoteKey remoteKey : keys) {
			if (keyCode == remoteKey.getKeyCode()) {
				pressedKeys.add(keyCode);
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Each temperature button is enabled with its active selector only if the remote has that key;
	 * otherwise it gets the disabled image.
	 */
	private void updateTempButtons() {
		if (hasKey(getRemote(), KeyCode.TEMP_UP)) {
			btnAirTempUp.setImageResource(R.drawable.home_remote_air_temp_up_selector);
			btnAirTempUp.setEnabled(true);
		} else {
			btnAirTempUp.setImageResource(R.drawable.temperature_up_disable);
			btnAirTempUp.setEnabled(false);
		}
		if (hasKey(getRemote(), KeyCode.TEMP_DOWN)) {
			btnAirTempDown.setImageResource(R.drawable.home_remote_air_temp_down_selector);
			btnAirTempDown.setEnabled(true);
		} else {
			btnAirTempDown.setImageResource(R.drawable.temperature_down_disable);
			btnAirTempDown.setEnabled(false);
		}
	}

	private void disableTempButtons() {
		// The non-short-circuit | makes both checks run, so both codes get recorded. If neither
		// key exists, the buttons keep their earlier state.
		if (hasKey(getRemote(), KeyCode.TEMP_UP) | hasKey(getRemote(), KeyCode.TEMP_DOWN)) {
			btnAirTempUp.setImageResource(R.drawable.temperature_up_disable);
			btnAirTempDown.setImageResource(R.drawable.temperature_down_disable);
			btnAirTempUp.setEnabled(false);
			btnAirTempDown.setEnabled(false);
		}
	}

	/**
	 * All five mode buttons depend on the single MODE key. The four hasKey calls run before
	 * getMoreKeys, so pressedKeys is filled by the time the "more" button is decided.
	 */
	private void updateButtonStates() {
		if (hasKey(getRemote(), KeyCode.POWER)) {
			btnAirPower.setImageResource(R.drawable.air_switch_selector);
			btnAirPower.setEnabled(true);
		} else {
			btnAirPower.setEnabled(false);
		}
		if (hasKey(getRemote(), KeyCode.AIR_WIND_DIRECT)) {
			btnAirWindDirection.setImageResource(R.drawable.air_wind_direction_selector);
			btnAirWindDirection.setEnabled(true);
		} else {
			btnAirWindDirection.setEnabled(false);
		}
		if (hasKey(getRemote(), KeyCode.WIND_AMOUNT)) {
			btnAirWindAmount.setImageResource(R.drawable.air_wind_amount_selector);
			btnAirWindAmount.setEnabled(true);
		} else {
			btnAirWindAmount.setEnabled(false);
		}
		if (hasKey(getRemote(), KeyCode.MODE)) {
			btnAirModeAuto.setEnabled(true);
			btnAirModeCold.setEnabled(true);
			btnAirModeHot.setEnabled(true);
			btnAirModeWet.setEnabled(true);
			btnAirModeWind.setEnabled(true);
		} else {
			btnAirModeAuto.setEnabled(false);
			btnAirModeCold.setEnabled(false);
			btnAirModeHot.setEnabled(false);
			btnAirModeWet.setEnabled(false);
			btnAirModeWind.setEnabled(false);
		}
		if (getMoreKeys(getRemote()).size() > 0) {
			btnAirMore.setImageResource(R.drawable.air_more_key_selector);
			btnAirMore.setEnabled(true);
		} else {
			btnAirMore.setEnabled(false);
		}
	}

	/**
	 * Lists the keys for the "more" dialog. A key is added when count reaches pressedKeys.size() -
	 * 1. A matching code, or a display name of a single space, jumps count to size, and it then
	 * never equals size - 1 again. Example with three recorded codes: a key that matches none
	 * counts 1, then 2, is added at the second entry, then reaches 3, so it is added once. With
	 * fewer than two recorded codes nothing is ever added. MODE and the recorded codes themselves
	 * are always left out.
	 */
	private List<RemoteKey> getMoreKeys(RemoteDevice device) {
		List<RemoteKey> moreKeyList = new ArrayList<RemoteKey>();
		RemoteKey[] keys = device.getKeys();
		for (RemoteKey remoteKey : keys) {
			int count = 0;
			for (int i = 0; i < pressedKeys.size(); i++) {
				if (remoteKey.getDisplayName().equals(" ") || remoteKey.getKeyCode() == pressedKeys.get(i)) {
					count = pressedKeys.size();
				} else {
					count++;
				}
				if (pressedKeys.size() - 1 == count && !pressedKeys.contains(remoteKey.getKeyCode()) && remoteKey.getKeyCode() != KeyCode.MODE) {
					moreKeyList.add(remoteKey);
				}
			}
		}
		return moreKeyList;
	}

	/**
	 * Sends POWER directly, skipping sendKeyWithPower, so the stored power flag is not changed
	 * here.
	 */
	@OnClick(R.id.btn_air_power)
	void sendCodePower() {
		Preferences.get().setSceneMode(remoteId, false);
		this.sendKeyCommand(KeyCode.POWER, -1, remoteId2);
	}

	/**
	 * Each mode button writes a mode into the shared state and then sends the one MODE key. The
	 * refresh inside sendKeyCommand redraws the selection from that state.
	 */
	@OnClick(R.id.btn_air_auto)
	void sendCodeAutoMode() {
		this.selectMode(AirMode.WIND);
		this.sendKeyWithValue(KeyCode.MODE, -1);
	}

	@OnClick(R.id.btn_air_cold)
	void sendCodeColdMode() {
		this.selectMode(AirMode.AUTO);
		this.sendKeyWithValue(KeyCode.MODE, -1);
	}

	@OnClick(R.id.btn_air_wet)
	void sendCodeWetMode() {
		this.selectMode(AirMode.COOL);
		this.sendKeyWithValue(KeyCode.MODE, -1);
	}

	@OnClick(R.id.btn_air_hot)
	void sendCodeHotMode() {
		this.selectMode(AirMode.DRY);
		this.sendKeyWithValue(KeyCode.MODE, -1);
	}

	@OnClick(R.id.btn_air_wind)
	void sendCodeWindMode() {
		this.selectMode(AirMode.HOT);
		this.sendKeyWithValue(KeyCode.MODE, -1);
	}

	@OnClick(R.id.btn_air_temp_up)
	void sendCodeTempUp() {
		this.sendKeyWithValue(KeyCode.TEMP_UP, -1);
	}

	@OnClick(R.id.btn_air_temp_down)
	void sendCodeTempDown() {
		this.sendKeyWithValue(KeyCode.TEMP_DOWN, -1);
	}

	@OnClick(R.id.btn_air_wind_amount)
	void sendCodeWindAmount() {
		this.sendKeyWithValue(KeyCode.WIND_AMOUNT, -1);
	}

	@OnClick(R.id.btn_air_wind_direction)
	void sendCodeWindDirection() {
		this.sendKeyWithValue(KeyCode.AIR_WIND_DIRECT, -1);
	}

	/**
	 * The key list is computed again on every open, from whatever pressedKeys holds at that
	 * moment.
	 */
	@OnClick(R.id.btn_air_more)
	void openMoreKey() {
		this.showMoreKeyDialog(this.getActivity(), this.getMoreKeys(this.getRemote()));
	}

	/**
	 * Lights the send indicator, then uses the first key on the remote whose code matches. If the
	 * code is null or UNKNOWN, or no key matches, it sends a new RemoteKey for that code. After
	 * the send it refreshes the screen and vibrates. onCodeSent(true) turns the indicator off
	 * again; a failed send leaves it lit.
	 */
	private void sendKeyCommand(KeyCode keyCode, int value, int remoteId2) {
		mSendKeyAck.setImageResource(R.drawable.icon_pilot_lamp_on_blue_background);
		RemoteKey remoteKey = null;
		if (keyCode != null && keyCode != KeyCode.UNKNOWN) {
			for (RemoteKey key : this.getRemote().getKeys()) {
				if (key != null && key.getKeyCode() == keyCode) {
					remoteKey = key;
					break;
				}
			}
		}
		if (remoteKey == null) {// key not defined on the remote
			remoteKey = new RemoteKey(keyCode);
		}
		IRUtils.sendKey(DeviceManager.getInstance().getDeviceId(), this.getRemote(), remoteKey, false, value, remoteId2);
		this.refreshAirState();
		this.vibrateIfEnabled();
	}

	/**
	 * A scene always means COOL, then the MODE key, sent through sendKey so that scene mode turns
	 * on.
	 */
	@Override
	protected void onSceneModeSelected() {
		super.onSceneModeSelected();
		AirRemoteState remoteState = showProgressDialog();
		if (AirMode.COOL != remoteState.getMode()) {
			remoteState.setMode(AirMode.COOL);
		}
		sendKey(KeyCode.MODE);
	}

	@Override
	protected View onCreateView(final LayoutInflater inflater, final ViewGroup container) {
		return inflater.inflate(R.layout.fragment_home_remote_air_ctrl, container, false);
	}

	/**
	 * The map pairs each mode with its views, and the long-press repeat listeners are attached to
	 * the temperature buttons. This needs the fields bound already.
	 */
	@Override
	protected void onViewCreated(final View v) {
		super.onViewCreated(v);
		this.modeViewMap = ImmutableMap.<AirMode, ModeViews>builder().put(AirMode.AUTO, new ModeViews(btnAirModeAuto, tvAirAuto, igAirAuto))
				.put(AirMode.COOL, new ModeViews(this.btnAirModeCold, tvAirCold, igAirCold))
				.put(AirMode.WIND, new ModeViews(this.btnAirModeWind, tvAirWind, igAirWind))
				.put(AirMode.HOT, new ModeViews(btnAirModeHot, tvAirHot, igAirHot))
				.put(AirMode.DRY, new ModeViews(btnAirModeWet, tvAirWet, igAirWet)).build();
		btnAirTempUp.setLongClickRepeatListener(tempUpListener);
		btnAirTempDown.setLongClickRepeatListener(tempDownListener);
		setupRemoteGrid(mAirDrawerChoiceLayout);
	}

	/**
	 * The connection warning is updated only for a RemoteInfo device; the state and the button
	 * enablement are redrawn for any device.
	 */
	@Override
	protected void onDeviceChanged(final HomeDevice device) {
		super.onDeviceChanged(device);
		if (device instanceof RemoteInfo) {
			updateVisibility((RemoteInfo) device, tvBleWarn);
		}
		this.refreshAirState();
		this.updateButtonStates();
	}

	@Override
	protected void onRenamed(String newName) {
		super.onRenamed(newName);
		TitleBarLayout titleBarLayout = getTitleBar();
		if (titleBarLayout == null)
			return;
		titleBarLayout.setTitleText(newName);
	}

	/**
	 * pressedKeys must exist before onActivityCreated or onDeviceChanged first calls hasKey.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pressedKeys = new ArrayList<KeyCode>();
	}

	/**
	 * Only a successful send dims the indicator that sendKeyCommand lit.
	 */
	@Override
	protected void onCodeSent(boolean succeed) {
		super.onCodeSent(succeed);
		if (succeed) {
			mSendKeyAck.setImageResource(R.drawable.icon_pilot_lamp_off_blue_background);
		}
	}

	/**
	 * The redraw and the button enablement come first, then the drawer listeners, and remoteId2 is
	 * loaded last.
	 */
	@Override
	public void onActivityCreated() {
		super.onActivityCreated();
		if (getDevice() != null) {
			updateVisibility(getDevice(), tvBleWarn);
		}
		this.refreshAirState();
		this.updateButtonStates();
		mAirDrawer.setOnDrawerOpenListener(this);
		mAirDrawer.setOnDrawerCloseListener(this);
		buildMoreMenuItems();
	}

	/**
	 * If the handle field is null, for instance after unbind cleared it, it is found again in the
	 * activity, but only while the fragment is attached.
	 */
	@Override
	public void onDrawerClosed() {
		if (mAirDrawerHandle != null) {
			mAirDrawerHandle.setImageResource(R.drawable.icon_switch);
		} else {
			if (isAttached()) {
				mAirDrawerHandle = (ImageButton) getActivity().findViewById(R.id.air_handle_icon);
				mAirDrawerHandle.setImageResource(R.drawable.icon_switch);
			}
		}
	}

	/**
	 * If the handle field is null, it is looked up again in the activity while attached, then
	 * shows the "on" icon.
	 */
	@Override
	public void onDrawerOpened() {
		if (mAirDrawerHandle != null) {
			mAirDrawerHandle.setImageResource(R.drawable.icon_switch_on);
		} else {
			if (isAttached()) {
				mAirDrawerHandle = (ImageButton) getActivity().findViewById(R.id.air_handle_icon);
				mAirDrawerHandle.setImageResource(R.drawable.icon_switch_on);
			}
		}
	}
	
	/**
	 * Reloads remoteId2 whenever an EmptyResetEvent is delivered.
	 */
	public void onEventMainThread(EmptyResetEvent event) {
		buildMoreMenuItems();
	}
}
