/*
 * Binds FeedBackFragment's views by id: each view is looked up from the source, cast and stored in
 * the matching field, and the send button also gets a click listener that calls target.send().
 * unbind clears all four fields so the fragment no longer holds the views.
 */
package com.meizu.router.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.meijia.R;

public class FeedBackFragment$$ViewBinder<T extends FeedBackFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails using the given description if the id is not in the layout, so each
    // of these views must exist.
    view = finder.findRequiredView(source, R.id.phoneEditText, "field 'mPhoneNumberEditText'");
    target.mPhoneNumberEditText = finder.castView(view, R.id.phoneEditText, "field 'mPhoneNumberEditText'");
    view = finder.findRequiredView(source, R.id.suggestContentEditText, "field 'mContentEditText'");
    target.mContentEditText = finder.castView(view, R.id.suggestContentEditText, "field 'mContentEditText'");
    view = finder.findRequiredView(source, R.id.typeSpinner, "field 'mSpinner'");
    target.mSpinner = finder.castView(view, R.id.typeSpinner, "field 'mSpinner'");
    view = finder.findRequiredView(source, R.id.sendBtn, "field 'mSendButton' and method 'send'");
    target.mSendButton = finder.castView(view, R.id.sendBtn, "field 'mSendButton'");
    // ButterKnife's debouncing listener drops rapid repeat clicks before they reach send().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.send();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mPhoneNumberEditText = null;
    target.mContentEditText = null;
    target.mSpinner = null;
    target.mSendButton = null;
  }
}
