/*
 * Connects the air-conditioner remote fragment to its inflated layout. bind looks up each view by
 * id in the source, casts it to the type of the matching fragment field and stores it there. For
 * the eleven buttons it also sets a debouncing click listener that calls the fragment's handler.
 * unbind sets all 31 fields back to null. The fragment's @Bind fields stay null until bind has
 * run, so no fragment code may read them before that.
 */
package com.meizu.router.home;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.meijia.R;
import com.meizu.router.widget.DownToUpSlidingDrawer;
import com.meizu.router.widget.IrregularButton;

public class HomeRemoteAirCtrlFragment$$ViewBinder<T extends HomeRemoteAirCtrlFragment> implements ButterKnife.ViewBinder<T> {
	/**
	 * Looks up each id with findRequiredView, which raises an error instead of returning null when
	 * the id is absent from the layout. The quoted description names the field and the handler, so
	 * that error says which binding failed. castView then converts the view to the field's
	 * declared type, which also fails loudly on a mismatch.
	 */
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		// One local is reused for every button so that each listener goes on exactly the view that
		// was just cast into the field.
		View view;
		view = (View) finder.findRequiredView(source, R.id.btn_air_power, "field 'btnAirPower' and method 'sendCodePower'");
		target.btnAirPower = finder.castView(view, R.id.btn_air_power, "field 'btnAirPower'");
		// The debouncing listener drops a click that arrives before the previous one has been
		// handled, so a double tap sends one IR code, not two.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				// target is declared final because every anonymous listener captures it and calls
				// back into the fragment when clicked.
				target.sendCodePower();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.btn_air_auto, "field 'btnAirModeAuto' and method 'sendCodeAutoMode'");
		target.btnAirModeAuto = finder.castView(view, R.id.btn_air_auto, "field 'btnAirModeAuto'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.sendCodeAutoMode();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.btn_air_cold, "field 'btnAirModeCold' and method 'sendCodeColdMode'");
		target.btnAirModeCold = finder.castView(view, R.id.btn_air_cold, "field 'btnAirModeCold'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.sendCodeColdMode();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.btn_air_wet, "field 'btnAirModeWet' and method 'sendCodeWetMode'");
		target.btnAirModeWet = finder.castView(view, R.id.btn_air_wet, "field 'btnAirModeWet'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.sendCodeWetMode();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.btn_air_hot, "field 'btnAirModeHot' and method 'sendCodeHotMode'");
		target.btnAirModeHot = finder.castView(view, R.id.btn_air_hot, "field 'btnAirModeHot'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.sendCodeHotMode();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.btn_air_wind, "field 'btnAirModeWind' and method 'sendCodeWindMode'");
		target.btnAirModeWind = finder.castView(view, R.id.btn_air_wind, "field 'btnAirModeWind'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.sendCodeWindMode();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.btn_air_wind_amount, "field 'btnAirWindAmount' and method 'sendCodeWindAmount'");
		target.btnAirWindAmount = finder.castView(view, R.id.btn_air_wind_amount, "field 'btnAirWindAmount'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.sendCodeWindAmount();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.btn_air_wind_direction, "field 'btnAirWindDirection' and method 'sendCodeWindDirection'");
		target.btnAirWindDirection = finder.castView(view, R.id.btn_air_wind_direction, "field 'btnAirWindDirection'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.sendCodeWindDirection();
			}
		});
		// Unlike the other buttons, this handler sends no IR code; it opens the fragment's dialog
		// of extra keys.
		view = (View) finder.findRequiredView(source, R.id.btn_air_more, "field 'btnAirMore' and method 'openMoreKey'");
		target.btnAirMore = finder.castView(view, R.id.btn_air_more, "field 'btnAirMore'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.openMoreKey();
			}
		});
		// Only single taps are wired here; the repeating long-press on the temperature buttons
		// comes from listeners the fragment attaches itself after binding.
		view = (View) finder.findRequiredView(source, R.id.btn_air_temp_up, "field 'btnAirTempUp' and method 'sendCodeTempUp'");
		target.btnAirTempUp = finder.castView(view, R.id.btn_air_temp_up, "field 'btnAirTempUp'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.sendCodeTempUp();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.btn_air_temp_down, "field 'btnAirTempDown' and method 'sendCodeTempDown'");
		target.btnAirTempDown = finder.castView(view, R.id.btn_air_temp_down, "field 'btnAirTempDown'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.sendCodeTempDown();
			}
		});
		// From here on the views only display state, so each lookup and cast happen in one
		// expression and no listener is set.
		target.tvAirAuto = finder.castView((View) finder.findRequiredView(source, R.id.text_air_auto, "field 'tvAirAuto'"), R.id.text_air_auto,
				"field 'tvAirAuto'");
		target.tvAirCold = finder.castView((View) finder.findRequiredView(source, R.id.text_air_cold, "field 'tvAirCold'"), R.id.text_air_cold,
				"field 'tvAirCold'");
		target.tvAirWet = finder.castView((View) finder.findRequiredView(source, R.id.text_air_wet, "field 'tvAirWet'"), R.id.text_air_wet,
				"field 'tvAirWet'");
		target.tvAirHot = finder.castView((View) finder.findRequiredView(source, R.id.text_air_hot, "field 'tvAirHot'"), R.id.text_air_hot,
				"field 'tvAirHot'");
		target.tvAirWind = finder.castView((View) finder.findRequiredView(source, R.id.text_air_wind, "field 'tvAirWind'"), R.id.text_air_wind,
				"field 'tvAirWind'");
		target.igAirAuto = finder.castView((View) finder.findRequiredView(source, R.id.mark_air_auto, "field 'igAirAuto'"), R.id.mark_air_auto,
				"field 'igAirAuto'");
		target.igAirCold = finder.castView((View) finder.findRequiredView(source, R.id.mark_air_cold, "field 'igAirCold'"), R.id.mark_air_cold,
				"field 'igAirCold'");
		target.igAirWet = finder.castView((View) finder.findRequiredView(source, R.id.mark_air_wet, "field 'igAirWet'"), R.id.mark_air_wet,
				"field 'igAirWet'");
		target.igAirHot = finder.castView((View) finder.findRequiredView(source, R.id.mark_air_hot, "field 'igAirHot'"), R.id.mark_air_hot,
				"field 'igAirHot'");
		target.igAirWind = finder.castView((View) finder.findRequiredView(source, R.id.mark_air_wind, "field 'igAirWind'"), R.id.mark_air_wind,
				"field 'igAirWind'");
		// This view is the send indicator: the fragment lights it when a code goes out and dims it
		// when the send is reported as successful.
		target.mSendKeyAck = finder.castView((View) finder.findRequiredView(source, R.id.remote_send_key_ack, "field 'mSendKeyAck'"),
				R.id.remote_send_key_ack, "field 'mSendKeyAck'");
		target.tvAirTemp = finder.castView((View) finder.findRequiredView(source, R.id.homeRemoteAirTemp, "field 'tvAirTemp'"), R.id.homeRemoteAirTemp,
				"field 'tvAirTemp'");
		target.tvAirWindDescription = finder.castView((View) finder.findRequiredView(source, R.id.homeRemoteAirDescription,
				"field 'tvAirWindDescription'"), R.id.homeRemoteAirDescription, "field 'tvAirWindDescription'");
		target.igWindPower = finder.castView((View) finder.findRequiredView(source, R.id.homeRemoteAirWindAmount, "field 'igWindPower'"),
				R.id.homeRemoteAirWindAmount, "field 'igWindPower'");
		target.tvBleWarn = finder.castView((View) finder.findRequiredView(source, R.id.tv_warn_ble_disconnect, "field 'tvBleWarn'"),
				R.id.tv_warn_ble_disconnect, "field 'tvBleWarn'");
		target.llResultDisplay = finder.castView((View) finder.findRequiredView(source, R.id.homeRemoteResultDisplay, "field 'llResultDisplay'"),
				R.id.homeRemoteResultDisplay, "field 'llResultDisplay'");
		target.llSceneDisplay = finder.castView((View) finder.findRequiredView(source, R.id.homeRemoteSceneDisplay, "field 'llSceneDisplay'"),
				R.id.homeRemoteSceneDisplay, "field 'llSceneDisplay'");
		// The drawer is cast to the custom sliding drawer type; the fragment registers itself as
		// the drawer's open and close listener only later, in onActivityCreated.
		target.mAirDrawer = finder.castView((View) finder.findRequiredView(source, R.id.air_slidingDrawerLayout, "field 'mAirDrawer'"),
				R.id.air_slidingDrawerLayout, "field 'mAirDrawer'");
		target.mAirDrawerHandle = finder.castView((View) finder.findRequiredView(source, R.id.air_handle_icon, "field 'mAirDrawerHandle'"),
				R.id.air_handle_icon, "field 'mAirDrawerHandle'");
		target.mAirDrawerChoiceLayout = finder.castView((View) finder.findRequiredView(source, R.id.air_drawerRemoteChoice,
				"field 'mAirDrawerChoiceLayout'"), R.id.air_drawerRemoteChoice, "field 'mAirDrawerChoiceLayout'");
	}

	/**
	 * Clears every field that bind set, in the same order, so the fragment stops holding on to the
	 * views. Listeners set in bind are not removed here. The drawer callbacks in the fragment cope
	 * with a null handle field by looking the view up again.
	 */
	@Override
	public void unbind(T target) {
		target.btnAirPower = null;
		target.btnAirModeAuto = null;
		target.btnAirModeCold = null;
		target.btnAirModeWet = null;
		target.btnAirModeHot = null;
		target.btnAirModeWind = null;
		target.btnAirWindAmount = null;
		target.btnAirWindDirection = null;
		target.btnAirMore = null;
		target.btnAirTempUp = null;
		target.btnAirTempDown = null;
		target.tvAirAuto = null;
		target.tvAirCold = null;
		target.tvAirWet = null;
		target.tvAirHot = null;
		target.tvAirWind = null;
		target.igAirAuto = null;
		target.igAirCold = null;
		target.igAirWet = null;
		target.igAirHot = null;
		target.igAirWind = null;
		target.mSendKeyAck = null;
		target.tvAirTemp = null;
		target.tvAirWindDescription = null;
		target.igWindPower = null;
		target.tvBleWarn = null;
		target.llResultDisplay = null;
		target.llSceneDisplay = null;
		target.mAirDrawer = null;
		target.mAirDrawerHandle = null;
		target.mAirDrawerChoiceLayout = null;
	}
}
