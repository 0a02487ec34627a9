/*
 * Wires the fragment's eight view fields and two click rows to views found in `source`, and clears
 * those fields again. `bind` looks up each id through the ButterKnife finder, casts it to the
 * field's declared type and stores it on the target. It also gives the two row views debounced
 * click listeners that call the target's higher and lower task handlers. `unbind` nulls the same
 * eight fields, so they are valid only between the two calls.
 */
package com.meizu.router.home;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.meijia.R;

public class HomeRemoteSceneTaskChoiceFragment$$ViewBinder<T extends HomeRemoteSceneTaskChoiceFragment>
        implements ButterKnife.ViewBinder<T> {
    /**
     * `findRequiredView` fails with an error naming the quoted field or method when the id is
     * absent from `source`. `castView` fails the same way when the view is not of the field's
     * type, so each id here must exist in the inflated layout with that type.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mTempBarLayout = (LinearLayout) finder.castView(
                (View) finder.findRequiredView(source, R.id.sceneTemperatureBarLayout,
                        "field 'mTempBarLayout'"), R.id.sceneTemperatureBarLayout, "field 'mTempBarLayout'");
        target.mHumidityBarLayout = (LinearLayout) finder.castView(
                (View) finder.findRequiredView(source, R.id.sceneHumidityBarLayout,
                        "field 'mHumidityBarLayout'"), R.id.sceneHumidityBarLayout, "field 'mHumidityBarLayout'");
        target.mConditionHigherHint = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.conditionHigherHint,
                        "field 'mConditionHigherHint'"), R.id.conditionHigherHint, "field 'mConditionHigherHint'");
        target.mConditionHigherContent = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.setConditionHigherContent,
                        "field 'mConditionHigherContent'"), R.id.setConditionHigherContent,
                "field 'mConditionHigherContent'");
        target.mConditionHigherData = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.conditionHigherData,
                        "field 'mConditionHigherData'"), R.id.conditionHigherData, "field 'mConditionHigherData'");
        // `R.id.conditionHLowerHint` has to match the id in the fragment's `@Bind` and in the
        // layout.
        target.mConditionLowerHint = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.conditionHLowerHint,
                        "field 'mConditionLowerHint'"), R.id.conditionHLowerHint, "field 'mConditionLowerHint'");
        target.mConditionLowerContent = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.setConditionLowerContent,
                        "field 'mConditionLowerContent'"), R.id.setConditionLowerContent, "field 'mConditionLowerContent'");
        target.mConditionLowerData = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.conditionLowerData,
                        "field 'mConditionLowerData'"), R.id.conditionLowerData, "field 'mConditionLowerData'");
        ((View) finder.findRequiredView(source, R.id.remoteSceneTempHigherChoice, "method 'onSetHigherTask'"))
                .setOnClickListener(new DebouncingOnClickListener() {
                    // `DebouncingOnClickListener` drops rapid repeat clicks before calling
                    // `doClick`. The clicked view `p0` is ignored, and the final target captured
                    // by `bind` receives the call.
                    @Override
                    public void doClick(View p0) {
                        target.onSetHigherTask();
                    }
                });
        ((View)finder.findRequiredView(source,R.id.remoteSceneTempLowerChoice,"method 'onSetLowerTask'"))
                .setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onSetLowerTask();
                    }
                });

    }

    /**
     * Clears the eight view fields set in `bind`, in the same order; the click listeners are left
     * as they are.
     */
    @Override
    public void unbind(T target) {
        target.mTempBarLayout = null;
        target.mHumidityBarLayout = null;
        target.mConditionHigherHint = null;
        target.mConditionHigherContent = null;
        target.mConditionHigherData = null;
        target.mConditionLowerHint = null;
        target.mConditionLowerContent = null;
        target.mConditionLowerData = null;
    }
}
