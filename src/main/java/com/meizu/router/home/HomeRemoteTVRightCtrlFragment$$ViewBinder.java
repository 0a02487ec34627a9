/*
 * Binds the fragment's two @Bind fields, the key pager and the send-acknowledge lamp image, to
 * views found in the given source, and sets both fields back to null on unbind.
 */
package com.meizu.router.home;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.meijia.R;

// Generated code from Butter Knife. Do not modify!
public class HomeRemoteTVRightCtrlFragment$$ViewBinder<T extends com.meizu.router.home.HomeRemoteTVRightCtrlFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found by id and then cast to the field's type. The quoted field name is only used
   * in the error raised when the view is missing.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_remote_key_viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.tv_remote_key_viewpager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.remote_send_key_ack, "field 'mSendKeyAck'");
    target.mSendKeyAck = finder.castView(view, R.id.remote_send_key_ack, "field 'mSendKeyAck'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mSendKeyAck = null;
  }
}
