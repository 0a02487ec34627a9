/*
 * Generated binder that copies views from a layout source into the fragment's fields and wires two
 * buttons to its methods. bind looks up each view by resource id through the finder and casts it
 * to the field's type. The text naming each field or method is used in the finder's error message
 * when a view is absent or has the wrong type. unbind clears only the view fields.
 */
package com.meizu.router.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.meijia.R;

public class HomeRemoteAirLearnMainFragment$$ViewBinder<T extends HomeRemoteAirLearnMainFragment>
  implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source)
  {
    // findRequiredView fails instead of returning null when the id is absent, so every field here
    // is non-null after bind returns.
    target.mLvLearnResult = ((ListView)finder.castView((View)finder.findRequiredView(source, R.id.lv_air_learn_result, "field 'mLvLearnResult'"), R.id.lv_air_learn_result, "field 'mLvLearnResult'"));
    target.mTvBleWarn = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_air_learn_warn_ble_disconnect, "field 'mTvBleWarn'"), R.id.tv_air_learn_warn_ble_disconnect, "field 'mTvBleWarn'"));
    target.mTvAirTemp = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.home_remote_learn_airTemp_display, "field 'mTvAirTemp'"), R.id.home_remote_learn_airTemp_display, "field 'mTvAirTemp'"));
    target.mTvDescription = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.home_remote_air_learn_description, "field 'mTvDescription'"), R.id.home_remote_air_learn_description, "field 'mTvDescription'"));
    target.mllDisplay = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.air_learn_display, "field 'mllDisplay'"), R.id.air_learn_display, "field 'mllDisplay'"));
    target.mAirWindAmountResult = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.home_remote_learn_air_windAmount_display, "field 'mAirWindAmountResult'"), R.id.home_remote_learn_air_windAmount_display, "field 'mAirWindAmountResult'"));
    target.mAirSendKeyAck = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.remote_learn_send_key_ack, "field 'mAirSendKeyAck'"), R.id.remote_learn_send_key_ack, "field 'mAirSendKeyAck'"));
    ((View)finder.findRequiredView(source, R.id.btn_air_learn_add, "method 'addAirMode'")).setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View view)
      {
        target.addAirMode();
      }
    });
    ((View)finder.findRequiredView(source, R.id.btn_air_learn_powerOff, "method 'airLearnPowerOff'")).setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View view)
      {
        target.airLearnPowerOff();
      }
    });
  }

  @Override
  public void unbind( T target)
  {
    // The click listeners set in bind stay attached to their views; only the field references are
    // dropped here.
    target.mLvLearnResult = null;
    target.mTvBleWarn = null;
    target.mTvAirTemp = null;
    target.mTvDescription = null;
    target.mllDisplay = null;
    target.mAirWindAmountResult = null;
    target.mAirSendKeyAck = null;
  }
}
