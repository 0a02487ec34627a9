/*
 * Binds the fan control fragment's views to its fields and click handlers. bind looks up each
 * required view in source by id, casts it into the matching field of target, and gives five
 * buttons a debouncing listener that calls the fragment's handler. unbind nulls the same thirteen
 * fields, so no view is reached through the fragment afterwards. bind must run before any handler
 * or lifecycle code in the fragment reads these fields.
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

public class HomeRemoteFanCtrlFragment$$ViewBinder<T extends HomeRemoteFanCtrlFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a description naming the field, and the method where one is bound;
   * findRequiredView throws when the id is absent, so a layout missing any of these ids fails here
   * rather than at first use.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each listener is set on the view just found, before
    // the local is reassigned to the next one.
    View view;
    view = finder.findRequiredView(source, R.id.iv_home_remote_fan_wind_power, "field 'windAmountBlade'");
    target.windAmountBlade = finder.castView(view, R.id.iv_home_remote_fan_wind_power, "field 'windAmountBlade'");
    view = finder.findRequiredView(source, R.id.btn_fan_power, "field 'btnFanPower' and method 'sendFanPower'");
    target.btnFanPower = finder.castView(view, R.id.btn_fan_power, "field 'btnFanPower'");
    // The debouncing listener ignores further clicks until the main thread has handled the one
    // already taken, so a quick double tap sends one key rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      // The clicked view is dropped because the fragment handlers take no arguments.
      @Override public void doClick(View p0) {
        target.sendFanPower();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_home_remote_fan_swing, "field 'btnFanSwing' and method 'sendFanSwing'");
    target.btnFanSwing = finder.castView(view, R.id.btn_home_remote_fan_swing, "field 'btnFanSwing'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendFanSwing();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_home_remote_fan_wind_power, "field 'btnFanWindAmount' and method 'sendFanWindPower'");
    target.btnFanWindAmount = finder.castView(view, R.id.btn_home_remote_fan_wind_power, "field 'btnFanWindAmount'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendFanWindPower();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_home_remote_fan_more, "field 'btnFanMore' and method 'openFanMoreButton'");
    target.btnFanMore = finder.castView(view, R.id.btn_home_remote_fan_more, "field 'btnFanMore'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openFanMoreButton();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_home_remote_fan_time, "field 'btnFanTime' and method 'sendFanTime'");
    target.btnFanTime = finder.castView(view, R.id.btn_home_remote_fan_time, "field 'btnFanTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendFanTime();
      }
    });
    // The rest are plain fields with no click handler; the drawer and its grid get their listeners
    // from the fragment itself, in onResume and setupViews.
    view = finder.findRequiredView(source, R.id.home_remote_fan_more_layout, "field 'fanMoreLayout'");
    target.fanMoreLayout = finder.castView(view, R.id.home_remote_fan_more_layout, "field 'fanMoreLayout'");
    view = finder.findRequiredView(source, R.id.home_remote_fan_time_layout, "field 'fanTimeLayout'");
    target.fanTimeLayout = finder.castView(view, R.id.home_remote_fan_time_layout, "field 'fanTimeLayout'");
    view = finder.findRequiredView(source, R.id.tv_warn_ble_disconnect, "field 'tvWarn'");
    target.tvWarn = finder.castView(view, R.id.tv_warn_ble_disconnect, "field 'tvWarn'");
    view = finder.findRequiredView(source, R.id.fanSlidingDrawerLayout, "field 'mFanDrawer'");
    target.mFanDrawer = finder.castView(view, R.id.fanSlidingDrawerLayout, "field 'mFanDrawer'");
    view = finder.findRequiredView(source, R.id.fanHandleIcon, "field 'mFanDrawerHandle'");
    target.mFanDrawerHandle = finder.castView(view, R.id.fanHandleIcon, "field 'mFanDrawerHandle'");
    view = finder.findRequiredView(source, R.id.fanDrawerRemoteChoice, "field 'mFanDrawerChoiceLayout'");
    target.mFanDrawerChoiceLayout = finder.castView(view, R.id.fanDrawerRemoteChoice, "field 'mFanDrawerChoiceLayout'");
    view = finder.findRequiredView(source, R.id.remote_send_key_ack, "field 'mSendKeyAck'");
    target.mSendKeyAck = finder.castView(view, R.id.remote_send_key_ack, "field 'mSendKeyAck'");
  }

  /**
   * Clears exactly the fields bind set, and in the same order; afterwards the fragment's drawer
   * callbacks find the handle null and look it up again.
   */
  @Override public void unbind(T target) {
    target.windAmountBlade = null;
    target.btnFanPower = null;
    target.btnFanSwing = null;
    target.btnFanWindAmount = null;
    target.btnFanMore = null;
    target.btnFanTime = null;
    target.fanMoreLayout = null;
    target.fanTimeLayout = null;
    target.tvWarn = null;
    target.mFanDrawer = null;
    target.mFanDrawerHandle = null;
    target.mFanDrawerChoiceLayout = null;
    target.mSendKeyAck = null;
  }
}
