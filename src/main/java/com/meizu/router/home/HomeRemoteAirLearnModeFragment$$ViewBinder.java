/*
 * Connects the air learn-mode fragment to its layout. bind looks up four required views, stores
 * each as a TextView in the fragment's fields and attaches a click listener that calls the
 * matching selection method. unbind clears those four fields but leaves the listeners on the
 * views.
 */
package com.meizu.router.home;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.meijia.R;

public class HomeRemoteAirLearnModeFragment$$ViewBinder<T extends HomeRemoteAirLearnModeFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string names both the field and the click method tied to this id, and
        // findRequiredView uses it when it reports a missing view.
        view = (View) finder.findRequiredView(source, R.id.btn_air_learn_mode, "field 'btnLearnMode' and method 'selectAirMode'");
        target.btnLearnMode = (TextView) finder.castView(view, R.id.btn_air_learn_mode, "field 'btnLearnMode'");
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a fast double
        // tap calls selectAirMode once rather than twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View v) {
                target.selectAirMode();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.btn_air_learn_temp, "field 'btnLearnTemp' and method 'selectAirTemp'");
        target.btnLearnTemp = (TextView) finder.castView(view, R.id.btn_air_learn_temp, "field 'btnLearnTemp'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View v) {
                target.selectAirTemp();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.btn_air_learn_wind, "field 'btnLearnWind' and method 'selectAirWind'");
        target.btnLearnWind = (TextView) finder.castView(view, R.id.btn_air_learn_wind, "field 'btnLearnWind'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View v) {
                target.selectAirWind();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.btn_air_learn_direction, "field 'btnLearnDirection' and method 'selectAirDirection'");
        target.btnLearnDirection = (TextView) finder.castView(view, R.id.btn_air_learn_direction, "field 'btnLearnDirection'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View v) {
                target.selectAirDirection();
            }
        });
    }

    /**
     * Nulls the four view fields so the fragment keeps no reference to the views after they are
     * released.
     */
    @Override public void unbind(T target) {
        target.btnLearnMode = null;
        target.btnLearnTemp = null;
        target.btnLearnWind = null;
        target.btnLearnDirection = null;
    }
}
