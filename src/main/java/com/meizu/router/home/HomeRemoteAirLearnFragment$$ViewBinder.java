/*
 * Gives the ig_remote_air_learn_power view a debounced click listener that calls learnPowerOff on
 * the target. The view is looked up as required, so binding fails if the layout lacks it. unbind
 * has nothing to clear because no fields are assigned.
 */
package com.meizu.router.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.meijia.R;

public class HomeRemoteAirLearnFragment$$ViewBinder<T extends HomeRemoteAirLearnFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View)finder.findRequiredView(source, R.id.ig_remote_air_learn_power, "method 'learnPowerOff'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.learnPowerOff();
            }
        });
    }

    @Override
    public void unbind(T target) {
    }
}
