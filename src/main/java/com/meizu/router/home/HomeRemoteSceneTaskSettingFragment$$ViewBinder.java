/*
 * Connects the fragment's twelve annotated view fields to views found by id in the source, and
 * attaches click handlers to four of those views. bind looks up each required view, casts it to
 * its field's type and assigns it. For the four clickable views it also attaches a debouncing
 * listener that calls the matching fragment method. unbind nulls the same twelve fields, so it
 * pairs with an earlier bind on the same target.
 */
package com.meizu.router.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.meijia.R;
import com.meizu.router.lib.widget.NumberSelector;

/**
 * Typed on T so the same binder also serves subclasses of the fragment. It assigns the fields
 * directly, so they must stay non-private and in this package.
 */
public class HomeRemoteSceneTaskSettingFragment$$ViewBinder<T extends HomeRemoteSceneTaskSettingFragment>
  implements ButterKnife.ViewBinder<T>
{
  /**
   * Each lookup fails with its description string naming the field when the id is absent from the
   * source. A layout missing any of these ids therefore stops binding at that view.
   */
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source)
  {
    target.mRemoteSceneTaskRadioGroup = ((RadioGroup)finder.castView((View)finder.findRequiredView(source, R.id.remoteSceneTaskRadioGroup, "field 'mRemoteSceneTaskRadioGroup'"), R.id.remoteSceneTaskRadioGroup, "field 'mRemoteSceneTaskRadioGroup'"));
    // A clickable view is kept in the local so the same instance receives both the field
    // assignment and the listener. Its description names both the field and the method, for the
    // failure message.
    View view = (View)finder.findRequiredView(source, R.id.remoteSceneConditionChoice, "field 'mRemoteSceneConditionChoice' and method 'onClickConditionChoice'");
    target.mRemoteSceneConditionChoice = ((RadioButton)finder.castView(view, R.id.remoteSceneConditionChoice, "field 'mRemoteSceneConditionChoice'"));
    // The debouncing listener ignores repeat clicks that arrive before it re-enables itself, so a
    // quick double tap runs onClickConditionChoice once. target is final so the anonymous listener
    // can capture it.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClickConditionChoice();
      }
    });
    view = (View)finder.findRequiredView(source, R.id.remoteConditionClearMark, "field 'mRemoteConditionItemClear' and method 'onClearConditionData'");
    target.mRemoteConditionItemClear = ((TextView)finder.castView(view, R.id.remoteConditionClearMark, "field 'mRemoteConditionItemClear'"));
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClearConditionData();
      }
    });
    // The arrow, selector, unit and the two layouts get no listener here. The fragment drives
    // their state itself.
    target.mRemoteConditionItemArrow = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.remoteConditionArrowMark, "field 'mRemoteConditionItemArrow'"), R.id.remoteConditionArrowMark, "field 'mRemoteConditionItemArrow'"));
    target.mRemoteConditionChoiceView = ((NumberSelector)finder.castView((View)finder.findRequiredView(source, R.id.remoteConditionChoiceView, "field 'mRemoteConditionChoiceView'"), R.id.remoteConditionChoiceView, "field 'mRemoteConditionChoiceView'"));
    target.mRemoteConditionUnit = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.remoteConditionUnit, "field 'mRemoteConditionUnit'"), R.id.remoteConditionUnit, "field 'mRemoteConditionUnit'"));
    view = (View)finder.findRequiredView(source, R.id.remoteSceneDeviceChoice, "field 'mRemoteSceneDeviceChoice' and method 'onClickDeviceChoice'");
    target.mRemoteSceneDeviceChoice = ((RadioButton)finder.castView(view, R.id.remoteSceneDeviceChoice, "field 'mRemoteSceneDeviceChoice'"));
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClickDeviceChoice();
      }
    });
    view = (View)finder.findRequiredView(source, R.id.remoteKeyChoiceClearMark, "field 'mRemoteDeviceItemClear' and method 'onClearKeyData'");
    target.mRemoteDeviceItemClear = ((TextView)finder.castView(view, R.id.remoteKeyChoiceClearMark, "field 'mRemoteDeviceItemClear'"));
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClearKeyData();
      }
    });
    target.mRemoteDeviceItemArrow = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.remoteDeviceArrowMark, "field 'mRemoteDeviceItemArrow'"), R.id.remoteDeviceArrowMark, "field 'mRemoteDeviceItemArrow'"));
    target.mRemoteDeviceChoiceListView = ((ListView)finder.castView((View)finder.findRequiredView(source, R.id.remoteDeviceChoiceListView, "field 'mRemoteDeviceChoiceListView'"), R.id.remoteDeviceChoiceListView, "field 'mRemoteDeviceChoiceListView'"));
    target.mRemoteConditionChoiceLayout = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.remoteConditionChoiceLayout, "field 'mRemoteConditionChoiceLayout'"), R.id.remoteConditionChoiceLayout, "field 'mRemoteConditionChoiceLayout'"));
    target.mRemoteSensorChoiceLayout = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.remoteSensorChoiceLayout, "field 'mRemoteSensorChoiceLayout'"), R.id.remoteSensorChoiceLayout, "field 'mRemoteSensorChoiceLayout'"));
  }
  
  /**
   * Only the field references are cleared. This is meant for when the fragment's views go away, so
   * the fragment holds none of them afterwards.
   */
  @Override
  public void unbind(T target)
  {
    target.mRemoteSceneTaskRadioGroup = null;
    target.mRemoteSceneConditionChoice = null;
    target.mRemoteConditionItemClear = null;
    target.mRemoteConditionItemArrow = null;
    target.mRemoteConditionChoiceView = null;
    target.mRemoteConditionUnit = null;
    target.mRemoteSceneDeviceChoice = null;
    target.mRemoteDeviceItemClear = null;
    target.mRemoteDeviceItemArrow = null;
    target.mRemoteDeviceChoiceListView = null;
    target.mRemoteConditionChoiceLayout = null;
    target.mRemoteSensorChoiceLayout = null;
  }
}
