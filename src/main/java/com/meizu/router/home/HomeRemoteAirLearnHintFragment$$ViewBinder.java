/*
 * Looks up the hint text and confirm button by id in the source view and stores them on the
 * fragment, sending confirm clicks to onKeyConfirm; unbind clears both fields.
 */
package com.meizu.router.home;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.meijia.R;

public class HomeRemoteAirLearnHintFragment$$ViewBinder<T extends HomeRemoteAirLearnHintFragment>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.mRemoteKeyHint =
                finder.castView((View) finder.findRequiredView(source, R.id.air_key_hint,
                        "field 'mRemoteKeyHint'"), R.id.air_key_hint, "field 'mRemoteKeyHint'");
        // One lookup feeds both the field and the click listener; findRequiredView fails with the
        // given description if the id is missing from the layout.
        View view =
                (View) finder.findRequiredView(source, R.id.air_remote_Confirm_Key,
                        "field 'mConfirmKey' and method 'onKeyConfirm'");
        target.mConfirmKey = finder.castView(view, R.id.air_remote_Confirm_Key, "field 'mConfirmKey'");
        // The debouncing listener drops rapid repeat taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onKeyConfirm();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mRemoteKeyHint = null;
        target.mConfirmKey = null;
    }
}
