/*
 * Binds the key-learning hint screen: it fills the hint text field and the confirm button from the
 * inflated layout and routes debounced clicks on the button to onKeyConfirm. unbind clears both
 * fields.
 */
package com.meizu.router.home;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.meijia.R;

public class HomeRemoteKeyLearnHintFragment$$ViewBinder<T extends com.meizu.router.home.HomeRemoteKeyLearnHintFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_key_hint, "field 'mKeyLearnHint'");
    target.mKeyLearnHint = finder.castView(view, R.id.tv_key_hint, "field 'mKeyLearnHint'");
    // Both ids are required lookups, so a layout that lacks either one fails during bind and
    // reports this description.
    view = finder.findRequiredView(source, R.id.remoteConfirmKey, "field 'mConfirmKey' and method 'onKeyConfirm'");
    target.mConfirmKey = finder.castView(view, R.id.remoteConfirmKey, "field 'mConfirmKey'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onKeyConfirm();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mKeyLearnHint = null;
    target.mConfirmKey = null;
  }
}
