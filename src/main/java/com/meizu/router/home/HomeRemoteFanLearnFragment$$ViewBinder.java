/*
 * Wires the fan-learning fragment to its inflated layout. bind looks up each required view by
 * resource id, casts it to the type of the matching field on the target and stores it there. For
 * four of the buttons it also attaches a debounced click listener that calls the fragment's learn
 * method for that key. The layout must contain every listed id, because each lookup is a required
 * one. unbind clears the same nine fields, so the fragment holds no views once its layout is gone.
 */
package com.meizu.router.home;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.meijia.R;
import com.meizu.router.widget.DownToUpSlidingDrawer;

public class HomeRemoteFanLearnFragment$$ViewBinder<T extends com.meizu.router.home.HomeRemoteFanLearnFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is what a failed required lookup reports: it names the field and the
    // click method that depend on this id.
    view = finder.findRequiredView(source, R.id.btn_fan_power, "field 'btnFanLearnPower' and method 'learnFanPower'");
    target.btnFanLearnPower = finder.castView(view, R.id.btn_fan_power, "field 'btnFanLearnPower'");
    // DebouncingOnClickListener drops a click that follows another before the debounce resets,
    // which keeps a quick double tap from pushing two learn screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.learnFanPower();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_home_remote_fan_swing, "field 'btnFanLearnSwing' and method 'learnFanSwing'");
    target.btnFanLearnSwing = finder.castView(view, R.id.btn_home_remote_fan_swing, "field 'btnFanLearnSwing'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.learnFanSwing();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_home_remote_fan_wind_power, "field 'btnFanLearnWindAmount' and method 'learnFanWindPower'");
    target.btnFanLearnWindAmount = finder.castView(view, R.id.btn_home_remote_fan_wind_power, "field 'btnFanLearnWindAmount'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.learnFanWindPower();
      }
    });
    // The more button is bound only as a field and gets no click handler; the fragment also hides
    // its layout when the view is created.
    view = finder.findRequiredView(source, R.id.btn_home_remote_fan_more, "field 'btnFanLearnMore'");
    target.btnFanLearnMore = finder.castView(view, R.id.btn_home_remote_fan_more, "field 'btnFanLearnMore'");
    view = finder.findRequiredView(source, R.id.btn_home_remote_fan_time, "field 'btnFanLearnTime' and method 'learnFanTime'");
    target.btnFanLearnTime = finder.castView(view, R.id.btn_home_remote_fan_time, "field 'btnFanLearnTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.learnFanTime();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_warn_ble_disconnect, "field 'tvWarn'");
    target.tvWarn = finder.castView(view, R.id.tv_warn_ble_disconnect, "field 'tvWarn'");
    view = finder.findRequiredView(source, R.id.home_remote_fan_more_layout, "field 'fanMoreLayout'");
    target.fanMoreLayout = finder.castView(view, R.id.home_remote_fan_more_layout, "field 'fanMoreLayout'");
    view = finder.findRequiredView(source, R.id.home_remote_fan_time_layout, "field 'fanTimeLayout'");
    target.fanTimeLayout = finder.castView(view, R.id.home_remote_fan_time_layout, "field 'fanTimeLayout'");
    view = finder.findRequiredView(source, R.id.fanSlidingDrawerLayout, "field 'mSlidingDrawer'");
    target.mSlidingDrawer = finder.castView(view, R.id.fanSlidingDrawerLayout, "field 'mSlidingDrawer'");
  }

  @Override
  public void unbind(T target) {
    target.btnFanLearnPower = null;
    target.btnFanLearnSwing = null;
    target.btnFanLearnWindAmount = null;
    target.btnFanLearnMore = null;
    target.btnFanLearnTime = null;
    target.tvWarn = null;
    target.fanMoreLayout = null;
    target.fanTimeLayout = null;
    target.mSlidingDrawer = null;
  }
}
