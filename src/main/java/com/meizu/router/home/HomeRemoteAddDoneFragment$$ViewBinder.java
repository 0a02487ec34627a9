/*
 * Connects HomeRemoteAddDoneFragment to its layout. bind stores the required name field in
 * mEditText and makes the done button call finishAddRemote through a debouncing listener that
 * drops rapid repeat taps. unbind clears mEditText but leaves the click listener on the button.
 */
package com.meizu.router.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.meijia.R;

public class HomeRemoteAddDoneFragment$$ViewBinder<T extends HomeRemoteAddDoneFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.homeRemoteDoneEditText, "field 'mEditText'");
    target.mEditText = finder.castView(view, R.id.homeRemoteDoneEditText, "field 'mEditText'");
    view = finder.findRequiredView(source, R.id.homeRemoteDoneButton, "method 'finishAddRemote'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.finishAddRemote();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mEditText = null;
  }
}
