/*
 * Wires the CloneMACFragment layout views into the fragment's fields and sends taps on the reset
 * and OK buttons to resetMAC and setMAC. bind runs on the inflated view; unbind clears the same
 * three fields so the fragment keeps no view references after it.
 */
package com.meizu.router.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.meijia.R;

/**
 * Generated class from Butter Knife.
 */
public class CloneMACFragment$$ViewBinder<T extends CloneMACFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at bind time if the layout lacks this id, so the id and the fragment
    // field must stay in step.
    view = finder.findRequiredView(source, R.id.editMac, "field 'mEditMAC'");
    target.mEditMAC = finder.castView(view, R.id.editMac, "field 'mEditMAC'");
    view = finder.findRequiredView(source, R.id.reset, "field 'mButtonReset' and method 'resetMAC'");
    target.mButtonReset = finder.castView(view, R.id.reset, "field 'mButtonReset'");
    // ButterKnife's debouncing listener drops a second tap posted in the same frame, so a double
    // tap does not open two confirm dialogs.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.resetMAC();
        }
      });
    view = finder.findRequiredView(source, R.id.okBtn, "field 'mButtonOK' and method 'setMAC'");
    target.mButtonOK = finder.castView(view, R.id.okBtn, "field 'mButtonOK'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.setMAC();
        }
      });
  }

  @Override public void unbind(T target) {
    target.mEditMAC = null;
    target.mButtonReset = null;
    target.mButtonOK = null;
  }
}
