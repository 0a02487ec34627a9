/*
 * Connects the fragment's pager and send-lamp fields to their views. bind finds each required view
 * by id in the source, casts it and stores it on the target. The quoted text names the field in
 * ButterKnife's error when that view is absent.
 */
package com.meizu.router.home;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.meizu.meijia.R;

public class HomeRemoteTVLeftCtrlFragment$$ViewBinder<T extends com.meizu.router.home
        .HomeRemoteTVLeftCtrlFragment>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_remote_key_viewpager, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.tv_remote_key_viewpager, "field " +
                "'mViewPager'");
        view = finder.findRequiredView(source, R.id.remote_send_key_ack, "field 'mSendKeyAck'");
        target.mSendKeyAck = finder.castView(view, R.id.remote_send_key_ack, "field " +
                "'mSendKeyAck'");
    }

    @Override
    public void unbind(T target) {
        // Clears both fields so the target no longer holds the views once it is unbound.
        target.mViewPager = null;
        target.mSendKeyAck = null;
    }
}
