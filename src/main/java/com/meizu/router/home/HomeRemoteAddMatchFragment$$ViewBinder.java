/*
 * Binds the views and click handlers of HomeRemoteAddMatchFragment from its inflated layout,
 * following ButterKnife's ViewBinder contract. bind looks up each id in the source and stores the
 * view in the fragment's package-visible field. For the four clickable views it also installs a
 * listener that forwards to the fragment's handler, while unbind only nulls the fields.
 */
package com.meizu.router.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.meijia.R;

public class HomeRemoteAddMatchFragment$$ViewBinder<T extends HomeRemoteAddMatchFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, so a layout missing any of these ids makes binding fail
   * with the quoted description instead of leaving a null field; target is final because the
   * anonymous listeners capture it.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.homeRemoteCtrlHint, "field 'mCtrlHintText'");
    target.mCtrlHintText = finder.castView(view, R.id.homeRemoteCtrlHint, "field 'mCtrlHintText'");
    view = (View) finder.findRequiredView(source, R.id.homeRemoteAirCheckIndicatorTextView, "field 'mIndicatorTextView'");
    target.mIndicatorTextView = finder.castView(view, R.id.homeRemoteAirCheckIndicatorTextView, "field 'mIndicatorTextView'");
    view = (View) finder.findRequiredView(source, R.id.homeRemoteCheckKeyImageView, "field 'mKeyImageView' and method 'onKeyClick'");
    target.mKeyImageView = finder.castView(view, R.id.homeRemoteCheckKeyImageView, "field 'mKeyImageView'");
    // DebouncingOnClickListener ignores a repeat click that arrives before the first one has been
    // handled, so a fast double tap calls onKeyClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onKeyClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.homeRemoteCheckKeyTextView, "field 'mKeyTextView'");
    target.mKeyTextView = finder.castView(view, R.id.homeRemoteCheckKeyTextView, "field 'mKeyTextView'");
    view = (View) finder.findRequiredView(source, R.id.homeRemoteSendMark, "field 'mSendKeyMark'");
    target.mSendKeyMark = finder.castView(view, R.id.homeRemoteSendMark, "field 'mSendKeyMark'");
    view = (View) finder.findRequiredView(source, R.id.tv_check_warn_ble_disconnect, "field 'tvBleWarn'");
    target.tvBleWarn = finder.castView(view, R.id.tv_check_warn_ble_disconnect, "field 'tvBleWarn'");
    view = (View) finder.findRequiredView(source, R.id.homeRemotePower, "field 'mKeyPower' and method 'onPowerKey'");
    target.mKeyPower = finder.castView(view, R.id.homeRemotePower, "field 'mKeyPower'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPowerKey();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tv_match_warn_net_disconnect, "field 'mDisconnectToNetHint'");
    target.mDisconnectToNetHint = finder.castView(view, R.id.tv_match_warn_net_disconnect, "field 'mDisconnectToNetHint'");
    view = (View) finder.findRequiredView(source, R.id.homeRemoteResponseButton, "field 'mResponseButtonSet'");
    target.mResponseButtonSet = finder.castView(view, R.id.homeRemoteResponseButton, "field 'mResponseButtonSet'");
    // This view has no field; it is looked up only to attach the click that forwards to
    // onWithResponse, and the same holds for the without-response view below.
    view = (View) finder.findRequiredView(source, R.id.homeRemoteCheckWithResponseTextView, "method 'onWithResponse'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWithResponse();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.homeRemoteCheckWithoutResponseTextView, "method 'onWithoutResponse'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWithoutResponse();
      }
    });
  }

  /**
   * Only the field references are cleared; listeners set in bind stay on the views, and the two
   * handler-only views have no field to clear.
   */
  @Override
  public void unbind(T target) {
    target.mCtrlHintText = null;
    target.mIndicatorTextView = null;
    target.mKeyImageView = null;
    target.mKeyTextView = null;
    target.mSendKeyMark = null;
    target.tvBleWarn = null;
    target.mKeyPower = null;
    target.mDisconnectToNetHint = null;
    target.mResponseButtonSet = null;
  }
}
