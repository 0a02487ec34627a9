/*
 * Connects HomeRemoteAirLearnCtrlFragment to its inflated layout. bind looks up each required view
 * by resource id, casts it to the type of its field and stores it on the target. It then gives the
 * power view a debounced click listener that calls sendAirPower. unbind clears the same ten fields
 * so the fragment stops holding those views, but it leaves the power listener on its view.
 */
package com.meizu.router.home;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.meijia.R;
import com.meizu.router.widget.DownToUpSlidingDrawer;

public class HomeRemoteAirLearnCtrlFragment$$ViewBinder<T extends HomeRemoteAirLearnCtrlFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // castView checks the found view against the field's type and reports a mismatch with the
        // same description, so a layout that uses a different widget class also fails at bind
        // time.
        target.lvAirKeyCtrl = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.lv_air_learn_key_ctrl, "field 'lvAirKeyCtrl'"), R.id.lv_air_learn_key_ctrl, "field 'lvAirKeyCtrl'");
        target.tvBleWarn = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.air_learn_warn_ble_disconnect, "field 'tvBleWarn'"), R.id.air_learn_warn_ble_disconnect, "field 'tvBleWarn'");
        target.igAirLearnWindAmount = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.home_remote_learn_air_windAmount_display, "field 'igAirLearnWindAmount'"), R.id.home_remote_learn_air_windAmount_display, "field 'igAirLearnWindAmount'");
        target.tvAirLearnTemp = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.home_remote_learn_airTemp_display, "field 'tvAirLearnTemp'"), R.id.home_remote_learn_airTemp_display, "field 'tvAirLearnTemp'");
        target.tvAirDisplay = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.home_remote_air_learn_display, "field 'tvAirDisplay'"), R.id.home_remote_air_learn_display, "field 'tvAirDisplay'");
        target.llAirLearnResult = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.home_remote_air_learn_result, "field 'llAirLearnResult'"), R.id.home_remote_air_learn_result, "field 'llAirLearnResult'");
        target.mSendKeyAck = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.remote_send_key_ack, "field 'mSendKeyAck'"), R.id.remote_send_key_ack, "field 'mSendKeyAck'");
        target.mAirLearnDrawer = (DownToUpSlidingDrawer) finder.castView((View) finder.findRequiredView(source, R.id.air_learn_slidingDrawerLayout, "field 'mAirLearnDrawer'"), R.id.air_learn_slidingDrawerLayout, "field 'mAirLearnDrawer'");
        target.mAirLearnDrawerHandle = (ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.air_learn_handle_icon, "field 'mAirLearnDrawerHandle'"), R.id.air_learn_handle_icon, "field 'mAirLearnDrawerHandle'");
        target.mAirLearnDrawerChoiceLayout = (GridView) finder.castView((View) finder.findRequiredView(source, R.id.air_learn_drawerRemoteChoice, "field 'mAirLearnDrawerChoiceLayout'"), R.id.air_learn_drawerRemoteChoice, "field 'mAirLearnDrawerChoiceLayout'");
        // The power view is kept only in this local variable because the fragment needs its click
        // callback, not a field.
        view = (View)finder.findRequiredView(source, R.id.home_remote_learn_air_power, "method 'sendAirPower'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.sendAirPower();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.lvAirKeyCtrl = null;
        target.tvBleWarn = null;
        target.igAirLearnWindAmount = null;
        target.tvAirLearnTemp = null;
        target.tvAirDisplay = null;
        target.llAirLearnResult = null;
        target.mSendKeyAck = null;
        target.mAirLearnDrawer = null;
        target.mAirLearnDrawerHandle = null;
        target.mAirLearnDrawerChoiceLayout = null;
    }
}
