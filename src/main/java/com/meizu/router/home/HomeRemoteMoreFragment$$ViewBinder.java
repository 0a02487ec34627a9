/*
 * Connects HomeRemoteMoreFragment to its inflated layout. bind looks up each required view by id,
 * casts it into the matching fragment field, and attaches debounced click listeners that call the
 * fragment's rename, firmware-update and unbind handlers. unbind sets the view fields back to null
 * so the fragment stops holding views after teardown, while the click listeners stay on the views
 * themselves.
 */
package com.meizu.router.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.meijia.R;

public class HomeRemoteMoreFragment$$ViewBinder<T extends HomeRemoteMoreFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the description string if the id is absent from the layout, so
    // every id used here must exist in the layout the fragment inflates. castView then converts
    // the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.vibrateSwitchButton, "field 'mBtnVibrate'");
    target.mBtnVibrate = finder.castView(view, R.id.vibrateSwitchButton, "field 'mBtnVibrate'");
    view = finder.findRequiredView(source, R.id.homeRemoteRenameHint, "field 'mTextTRename'");
    target.mTextTRename = finder.castView(view, R.id.homeRemoteRenameHint, "field 'mTextTRename'");
    view = finder.findRequiredView(source, R.id.homeRemoteMacAddressHint, "field 'mTextMacAddress'");
    target.mTextMacAddress = finder.castView(view, R.id.homeRemoteMacAddressHint, "field 'mTextMacAddress'");
    view = finder.findRequiredView(source, R.id.homeRemoteFirmwareUpdateHint, "field 'mTextUpdate'");
    target.mTextUpdate = finder.castView(view, R.id.homeRemoteFirmwareUpdateHint, "field 'mTextUpdate'");
    view = finder.findRequiredView(source, R.id.homeRemoteBatteryHint, "field 'mTextBattery'");
    target.mTextBattery = finder.castView(view, R.id.homeRemoteBatteryHint, "field 'mTextBattery'");
    view = finder.findRequiredView(source, R.id.homeRemoteTemperatureHint, "field 'mTextTemperature'");
    target.mTextTemperature = finder.castView(view, R.id.homeRemoteTemperatureHint, "field 'mTextTemperature'");
    view = finder.findRequiredView(source, R.id.homeRemoteHumidityHint, "field 'mTextHumidity'");
    target.mTextHumidity = finder.castView(view, R.id.homeRemoteHumidityHint, "field 'mTextHumidity'");
    view = finder.findRequiredView(source, R.id.homeRemoteUpdateMark, "field 'mUpdateMark'");
    target.mUpdateMark = finder.castView(view, R.id.homeRemoteUpdateMark, "field 'mUpdateMark'");
    view = finder.findRequiredView(source, R.id.homeRemoteRename, "method 'renameRemoteName'");
    // DebouncingOnClickListener ignores further clicks until the main thread re-enables it, so a
    // fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.renameRemoteName();
      }
    });
    view = finder.findRequiredView(source, R.id.homeRemoteFirmwareUpdate, "method 'updateFirmware'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.updateFirmware();
      }
    });
    view = finder.findRequiredView(source, R.id.remoteUnbindBtn, "method 'unbindWithRemote'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.unbindWithRemote();
      }
    });
  }

  /**
   * Clears exactly the eight view fields set in bind. The three clickable views keep their
   * listeners, which still reference target.
   */
  @Override public void unbind(T target) {
    target.mBtnVibrate = null;
    target.mTextTRename = null;
    target.mTextMacAddress = null;
    target.mTextUpdate = null;
    target.mTextBattery = null;
    target.mTextTemperature = null;
    target.mTextHumidity = null;
    target.mUpdateMark = null;
  }
}
