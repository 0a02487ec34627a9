/*
 * Connects a HomeRemoteTVCtrlFragment to its inflated layout. bind() looks up six required views
 * by resource id in the source and stores them in the fragment's package-visible fields. It also
 * wires the left and right buttons to the fragment's pad-switching methods. unbind() clears the
 * same six fields. Each description string names the field, or the field and method, that a lookup
 * serves, so a missing view can be reported by name.
 */
package com.meizu.router.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.meijia.R;

public class HomeRemoteTVCtrlFragment$$ViewBinder<T extends HomeRemoteTVCtrlFragment> implements
        ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // The view is fetched and cast to the field's type in one step, and the id and description
        // are repeated for the cast's error message.
        target.tvWarn = finder.castView((View) finder.findRequiredView(source,
                R.id.tv_warn_ble_disconnect, "field 'tvWarn'"),
                R.id.tv_warn_ble_disconnect, "field 'tvWarn'");
        // The left button's view is fetched once and serves both the field and the click listener,
        // so its description names both.
        View view = (View) finder.findRequiredView(source,
                R.id.btn_left_ctrl, "field 'btnLeftCtrl' and method 'turnToLeftCtrl'");
        target.btnLeftCtrl = finder.castView(view,
                R.id.btn_left_ctrl, "field 'btnLeftCtrl'");
        // DebouncingOnClickListener ignores a click that arrives before the previous one has been
        // reset, so a quick double tap switches pads only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.turnToLeftCtrl();
            }
        });
        view = (View) finder.findRequiredView(source,
                R.id.btn_right_ctrl, "field 'btnRightCtrl' and method 'turnToRightCtrl'");
        target.btnRightCtrl = finder.castView(view,
                R.id.btn_right_ctrl, "field 'btnRightCtrl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.turnToRightCtrl();
            }
        });
        target.mTvDrawer = finder.castView((View) finder.findRequiredView(source,
                R.id.tv_slidingDrawerLayout, "field 'mTvDrawer'"),
                R.id.tv_slidingDrawerLayout, "field 'mTvDrawer'");
        target.mTvDrawerHandle = finder.castView((View) finder.findRequiredView(source,
                R.id.tv_handle_icon, "field 'mTvDrawerHandle'"),
                R.id.tv_handle_icon, "field 'mTvDrawerHandle'");
        target.mTvDrawerChoiceLayout = finder.castView((View) finder.findRequiredView(source,
                R.id.tv_drawerRemoteChoice, "field 'mTvDrawerChoiceLayout'"),
                R.id.tv_drawerRemoteChoice, "field 'mTvDrawerChoiceLayout'");
    }

    @Override
    public void unbind(T target) {
        // Dropping the references keeps the fragment from holding views after they are gone; the
        // click listeners stay attached to the views themselves.
        target.tvWarn = null;
        target.btnLeftCtrl = null;
        target.btnRightCtrl = null;
        target.mTvDrawer = null;
        target.mTvDrawerHandle = null;
        target.mTvDrawerChoiceLayout = null;
    }
}
