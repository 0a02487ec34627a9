/*
 * Connects the twoItem and fiveItem rows of ChannelChoiceFragment's layout to its onClick2G and
 * onClick5G handlers.
 */
package com.meizu.router.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.meijia.R;

public class ChannelChoiceFragment$$ViewBinder<T extends ChannelChoiceFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the given method if the id is missing from the
    // inflated layout.
    view = finder.findRequiredView(source, R.id.twoItem, "method 'onClick2G'");
    // The debouncing listener ignores rapid repeat taps, so one tap opens one channel screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick2G();
      }
    });
    view = finder.findRequiredView(source, R.id.fiveItem, "method 'onClick5G'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick5G();
      }
    });
  }

  /**
   * Nothing to release, because no views are kept in fields.
   */
  @Override public void unbind(T target) {
  }
}
