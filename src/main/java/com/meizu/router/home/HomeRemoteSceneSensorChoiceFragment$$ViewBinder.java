/*
 * Connects HomeRemoteSceneSensorChoiceFragment to its layout. bind finds the radio group and its
 * temperature and humidity buttons by id and stores them in the fragment's fields, failing if any
 * id is missing from the layout. unbind clears those three fields again.
 */
package com.meizu.router.home;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.meijia.R;

public class HomeRemoteSceneSensorChoiceFragment$$ViewBinder<T extends HomeRemoteSceneSensorChoiceFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.remoteSceneSensorRadioGroup, "field 'mChooseSensor'");
    target.mChooseSensor = finder.castView(view, R.id.remoteSceneSensorRadioGroup, "field 'mChooseSensor'");
    view = finder.findRequiredView(source, R.id.remoteSceneTempSensor, "field 'mChooseTempSensor'");
    target.mChooseTempSensor = finder.castView(view, R.id.remoteSceneTempSensor, "field 'mChooseTempSensor'");
    view = finder.findRequiredView(source, R.id.remoteSceneHumiditySensor, "field 'mChooseHumiditySensor'");
    target.mChooseHumiditySensor = finder.castView(view, R.id.remoteSceneHumiditySensor, "field 'mChooseHumiditySensor'");
  }

  @Override public void unbind(T target) {
    target.mChooseSensor = null;
    target.mChooseTempSensor = null;
    target.mChooseHumiditySensor = null;
  }
}
