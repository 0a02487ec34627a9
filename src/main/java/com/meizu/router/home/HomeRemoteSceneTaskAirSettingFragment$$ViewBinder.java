/*
 * Wires the air-setting fragment's layout to its fields and click handlers. bind looks up eleven
 * views by id in the given source, casts each one to its field's widget type and stores it on the
 * target. It also attaches debounced click listeners to four of those views, which call the
 * fragment's handlers. unbind sets the same eleven fields back to null, so the fragment keeps no
 * view references after it.
 */
package com.meizu.router.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.meijia.R;
import com.meizu.router.lib.widget.PickerView;

/**
 * The type parameter lets one binder serve the fragment or any subclass. It only touches
 * package-visible fields and handler methods declared on HomeRemoteSceneTaskAirSettingFragment,
 * which is why it sits in the same package.
 */
public class HomeRemoteSceneTaskAirSettingFragment$$ViewBinder<T extends HomeRemoteSceneTaskAirSettingFragment>
  implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source)
  {
    // findRequiredView fails with this description if the id is absent from the layout. The view
    // is held in a local so that the same instance gets both the field and the click listener.
    View tempChoice = (View)finder.findRequiredView(source, R.id.remoteSceneAirTempChoice, "field 'mRemoteSceneAirTempChoice' and method 'onChooseAirTemp'");
    target.mRemoteSceneAirTempChoice = ((RadioButton)finder.castView(tempChoice, R.id.remoteSceneAirTempChoice, "field 'mRemoteSceneAirTempChoice'"));
    // ButterKnife's debouncing listener collapses rapid repeated taps. A quick double tap on the
    // radio row therefore runs onChooseAirTemp once, instead of opening and closing the picker in
    // the same moment.
    tempChoice.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onChooseAirTemp();
      }
    });
    // The clear mark follows the same find, cast and listen pattern, so tapping it resets the
    // temperature through onClearAirTempData.
    View tempClearMark = (View)finder.findRequiredView(source, R.id.remoteAirTempClearMark, "field 'mRemoteAirTempClearMark' and method 'onClearAirTempData'");
    target.mRemoteAirTempClearMark = ((TextView)finder.castView(tempClearMark, R.id.remoteAirTempClearMark, "field 'mRemoteAirTempClearMark'"));
    tempClearMark.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClearAirTempData();
      }
    });
    // Views with no handler are looked up and cast in one expression. castView fails with the
    // given description if the widget in the layout is not of the field's type.
    target.mRemoteAirTempArrowMark = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.remoteAirTempArrowMark, "field 'mRemoteAirTempArrowMark'"), R.id.remoteAirTempArrowMark, "field 'mRemoteAirTempArrowMark'"));
    target.mRemoteAirTempChoiceLayout = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.remoteAirTempChoiceLayout, "field 'mRemoteAirTempChoiceLayout'"), R.id.remoteAirTempChoiceLayout, "field 'mRemoteAirTempChoiceLayout'"));
    target.mRemoteAirTempChoiceView = ((PickerView)finder.castView((View)finder.findRequiredView(source, R.id.remoteAirTempChoiceView, "field 'mRemoteAirTempChoiceView'"), R.id.remoteAirTempChoiceView, "field 'mRemoteAirTempChoiceView'"));
    target.mRemoteAirTempUnit = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.remoteAirTempUnit, "field 'mRemoteAirTempUnit'"), R.id.remoteAirTempUnit, "field 'mRemoteAirTempUnit'"));
    // The key row repeats the temperature row's wiring: a radio button plus a clear mark, each
    // with its own handler.
    View keyChoice = (View)finder.findRequiredView(source, R.id.remoteSceneAirKeyChoice, "field 'mRemoteSceneAirKeyChoice' and method 'onChooseAirKey'");
    target.mRemoteSceneAirKeyChoice = ((RadioButton)finder.castView(keyChoice, R.id.remoteSceneAirKeyChoice, "field 'mRemoteSceneAirKeyChoice'"));
    keyChoice.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onChooseAirKey();
      }
    });
    View keyClearMark = (View)finder.findRequiredView(source, R.id.remoteSceneAirKeyClearMark, "field 'mRemoteSceneAirKeyClearMark' and method 'onClearAirKeyData'");
    target.mRemoteSceneAirKeyClearMark = ((TextView)finder.castView(keyClearMark, R.id.remoteSceneAirKeyClearMark, "field 'mRemoteSceneAirKeyClearMark'"));
    keyClearMark.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClearAirKeyData();
      }
    });
    target.mRemoteSceneAirArrowMark = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.remoteSceneAirArrowMark, "field 'mRemoteSceneAirArrowMark'"), R.id.remoteSceneAirArrowMark, "field 'mRemoteSceneAirArrowMark'"));
    target.mRemoteSceneAirKeyChoiceLayout = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.remoteSceneAirKeyChoiceLayout, "field 'mRemoteSceneAirKeyChoiceLayout'"), R.id.remoteSceneAirKeyChoiceLayout, "field 'mRemoteSceneAirKeyChoiceLayout'"));
    // The key list is bound here, but its item clicks are wired by the fragment itself in
    // onViewCreated, not by this binder.
    target.mREmoteSceneAirKeyChoiceView = ((ListView)finder.castView((View)finder.findRequiredView(source, R.id.remoteSceneAirKeyChoiceView, "field 'mREmoteSceneAirKeyChoiceView'"), R.id.remoteSceneAirKeyChoiceView, "field 'mREmoteSceneAirKeyChoiceView'"));
  }
  
  /**
   * Clears exactly the fields that bind set. Listeners attached in bind are not removed; only the
   * fragment's references to the views are dropped.
   */
  @Override
  public void unbind(T target)
  {
    target.mRemoteSceneAirTempChoice = null;
    target.mRemoteAirTempClearMark = null;
    target.mRemoteAirTempArrowMark = null;
    target.mRemoteAirTempChoiceLayout = null;
    target.mRemoteAirTempChoiceView = null;
    target.mRemoteAirTempUnit = null;
    target.mRemoteSceneAirKeyChoice = null;
    target.mRemoteSceneAirKeyClearMark = null;
    target.mRemoteSceneAirArrowMark = null;
    target.mRemoteSceneAirKeyChoiceLayout = null;
    target.mREmoteSceneAirKeyChoiceView = null;
  }
}
