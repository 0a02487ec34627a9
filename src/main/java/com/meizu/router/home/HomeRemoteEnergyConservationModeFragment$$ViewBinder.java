/*
 * Connects a HomeRemoteEnergyConservationModeFragment to its inflated layout for ButterKnife. bind
 * looks up each view by id in source through the Finder, casts it to the field's type and stores
 * it on the target. For four of the views it also installs a debounced click listener that calls a
 * handler method on the target. unbind nulls the nine stored view fields, so bind must run once
 * the layout exists, and unbind once the views are no longer used.
 */
package com.meizu.router.home;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.meijia.R;
import com.meizu.router.lib.widget.ToggleButton;

/**
 * The type parameter lets one binder serve the fragment or any subclass of it, with target typed
 * as that class.
 */
public class HomeRemoteEnergyConservationModeFragment$$ViewBinder<T extends HomeRemoteEnergyConservationModeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, quoting the description string, when the id is not in the layout,
    // so a layout lacking any of these ids cannot be bound.
    view = finder.findRequiredView(source, R.id.saveModeSignalText, "field 'signalCtrlText'");
    target.signalCtrlText = (TextView) finder.castView(view, R.id.saveModeSignalText, "field 'signalCtrlText'");
    view = finder.findRequiredView(source, R.id.saveModeToggleButton, "field 'saveModeToggleBtn'");
    target.saveModeToggleBtn = (ToggleButton) finder.castView(view, R.id.saveModeToggleButton, "field 'saveModeToggleBtn'");
    view = finder.findRequiredView(source, R.id.saveModeSetLayout, "field 'saveModeSetLayout'");
    target.saveModeSetLayout = (LinearLayout) finder.castView(view, R.id.saveModeSetLayout, "field 'saveModeSetLayout'");
    view = finder.findRequiredView(source, R.id.saveModeSignalDisplay, "field 'signalDisplayImage'");
    target.signalDisplayImage = (ImageView) finder.castView(view, R.id.saveModeSignalDisplay, "field 'signalDisplayImage'");
    // This view has two uses: it is cast and stored as checkSignalBtn, and it gets a click
    // listener. The description names both, so a missing view reports both.
    view = finder.findRequiredView(source, R.id.saveModeCheckBtn, "field 'checkSignalBtn' and method 'onSaveModeBtn'");
    target.checkSignalBtn = (Button) finder.castView(view, R.id.saveModeCheckBtn, "field 'checkSignalBtn'");
    // DebouncingOnClickListener drops clicks that arrive right after another handled click, so a
    // quick double tap calls onSaveModeBtn once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSaveModeBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.saveModeResetBtn, "field 'signalResetBtn' and method 'onSignalReset'");
    target.signalResetBtn = (Button) finder.castView(view, R.id.saveModeResetBtn, "field 'signalResetBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSignalReset();
      }
    });
    view = finder.findRequiredView(source, R.id.signalResponseSet, "field 'signalResponseSet'");
    target.signalResponseSet = (LinearLayout) finder.castView(view, R.id.signalResponseSet, "field 'signalResponseSet'");
    view = finder.findRequiredView(source, R.id.saveModeFinishView, "field 'saveModeFinishView'");
    target.saveModeFinishView = (LinearLayout) finder.castView(view, R.id.saveModeFinishView, "field 'saveModeFinishView'");
    view = finder.findRequiredView(source, R.id.saveModeCheckErrorView, "field 'saveModeCheckErrorView'");
    target.saveModeCheckErrorView = (LinearLayout) finder.castView(view, R.id.saveModeCheckErrorView, "field 'saveModeCheckErrorView'");
    // The two response views are only wired to handlers and never stored as fields, which is why
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.saveModeWithoutResponse, "method 'onSignalWithoutResponse'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSignalWithoutResponse();
      }
    });
    view = finder.findRequiredView(source, R.id.saveModeWithResponse, "method 'onSignalWithResponse'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSignalWithResponse();
      }
    });
  }

  /**
   * Only the fields are cleared here; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.signalCtrlText = null;
    target.saveModeToggleBtn = null;
    target.saveModeSetLayout = null;
    target.signalDisplayImage = null;
    target.checkSignalBtn = null;
    target.signalResetBtn = null;
    target.signalResponseSet = null;
    target.saveModeFinishView = null;
    target.saveModeCheckErrorView = null;
  }
}
