/*
 * Wires the about page's two clickable views to AboutFragment's attentionWeibo and
 * disclaimerOnclick. It uses ButterKnife's debouncing listener, which drops a click that follows
 * another too closely.
 */
package com.meizu.router.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.meijia.R;

public class AboutFragment$$ViewBinder<T extends AboutFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the view is missing from the layout, and its message names the
    // method being bound.
    view = finder.findRequiredView(source, R.id.attentionWeibo, "method 'attentionWeibo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View v
      ) {
        target.attentionWeibo();
      }
    });
    view = finder.findRequiredView(source, R.id.disclaimer, "method 'disclaimerOnclick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View v
      ) {
        target.disclaimerOnclick();
      }
    });
  }

  /**
   * Nothing to release: only listeners were set, and no fields of the target were assigned.
   */
  @Override
  public void unbind(T target) {
  }
}
