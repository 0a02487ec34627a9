/*
 * Binds the add-scene fragment's layout views to its fields and attaches click handlers to the
 * sensor and condition panels. bind looks up each view by id, casts it to the field's type and
 * stores it on the target, and unbind sets those same fields back to null. bind must run against
 * the inflated layout before the fragment touches any of these fields.
 */
package com.meizu.router.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.meijia.R;

/**
 * Works for the fragment or any subclass of it, because T is bounded by
 * HomeRemoteAddSceneFragment.
 */
public class HomeRemoteAddSceneFragment$$ViewBinder<T extends HomeRemoteAddSceneFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // A required lookup fails instead of returning null when the id is absent. The description
        // string names both the field and the method that depend on this view, so the error
        // message points to them.
        View view = (View) finder.findRequiredView(source, R.id.remoteSensorChoice, "field 'mRemoteSensorChoice' and method 'onChooseSensor'");
        // castView checks that the found view really is a LinearLayout and fails with a message
        // naming the field if it is not.
        target.mRemoteSensorChoice = (LinearLayout) finder.castView(view, R.id.remoteSensorChoice, "field 'mRemoteSensorChoice'");
        // Repeated taps that arrive before the first click has been handled are dropped, so one
        // burst of taps opens only one sensor-choice screen.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The listener captures the final target, so a click always calls the fragment
                // instance that was bound.
                target.onChooseSensor();
            }
        });
        // Views that only need a field, and no click handler, are found, cast and assigned in a
        // single statement.
        target.mSensorTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.sensorTitleTextView, "field 'mSensorTitle'"), R.id.sensorTitleTextView, "field 'mSensorTitle'");
        target.mSensorTip = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.sensorTipsTextView, "field 'mSensorTip'"), R.id.sensorTipsTextView, "field 'mSensorTip'");
        target.mSensorChoiceText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.sensorChoiceTextView, "field 'mSensorChoiceText'"), R.id.sensorChoiceTextView, "field 'mSensorChoiceText'");
        target.mOperationHintImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.operationHint, "field 'mOperationHintImage'"), R.id.operationHint, "field 'mOperationHintImage'");
        // The condition panel uses the same pattern as the sensor panel: one required lookup
        // serves both the field and the click handler.
        View view2 = (View) finder.findRequiredView(source, R.id.remoteConditionLayout, "field 'mRemoteConditionChoice' and method 'onSetSceneCondition'");
        target.mRemoteConditionChoice = (LinearLayout) finder.castView(view2, R.id.remoteConditionLayout, "field 'mRemoteConditionChoice'");
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSetSceneCondition();
            }
        });
        target.mConditionTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.conditionTitleTextView, "field 'mConditionTitle'"), R.id.conditionTitleTextView, "field 'mConditionTitle'");
        target.mConditionTip = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.conditionTipsTextView, "field 'mConditionTip'"), R.id.conditionTipsTextView, "field 'mConditionTip'");
        target.mSetConditionTask = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.setConditionTextView, "field 'mSetConditionTask'"), R.id.setConditionTextView, "field 'mSetConditionTask'");
        target.mSetConditionLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.setConditionLayout, "field 'mSetConditionLayout'"), R.id.setConditionLayout, "field 'mSetConditionLayout'");
        target.mSetConditionHigherTask = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.setConditionHigherTextView, "field 'mSetConditionHigherTask'"), R.id.setConditionHigherTextView, "field 'mSetConditionHigherTask'");
        target.mConditionHigherContent = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.setConditionHigherContent, "field 'mConditionHigherContent'"), R.id.setConditionHigherContent, "field 'mConditionHigherContent'");
        target.mSetConditionLowerTask = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.setConditionLowerTextView, "field 'mSetConditionLowerTask'"), R.id.setConditionLowerTextView, "field 'mSetConditionLowerTask'");
        target.mConditionLowerContent = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.setConditionLowerContent, "field 'mConditionLowerContent'"), R.id.setConditionLowerContent, "field 'mConditionLowerContent'");
    }

    @Override
    public void unbind(T target) {
        target.mRemoteSensorChoice = null;
        target.mSensorTitle = null;
        target.mSensorTip = null;
        target.mSensorChoiceText = null;
        target.mOperationHintImage = null;
        target.mRemoteConditionChoice = null;
        target.mConditionTitle = null;
        target.mConditionTip = null;
        target.mSetConditionTask = null;
        target.mSetConditionLayout = null;
        target.mSetConditionHigherTask = null;
        target.mConditionHigherContent = null;
        target.mSetConditionLowerTask = null;
        target.mConditionLowerContent = null;
    }
}
