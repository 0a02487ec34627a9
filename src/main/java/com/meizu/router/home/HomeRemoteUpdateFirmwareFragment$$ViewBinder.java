/*
 * Binds the firmware update fragment's progress bar: bind() fetches the required updateProgress
 * view into mProgress, and unbind() clears it again.
 */
package com.meizu.router.home;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.meijia.R;

public class HomeRemoteUpdateFirmwareFragment$$ViewBinder<T extends HomeRemoteUpdateFirmwareFragment>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.mProgress = finder.castView((View) finder.findRequiredView(source,
                R.id.updateProgress, "field 'mProgress'"),
                R.id.updateProgress, "field 'mProgress'");
    }

    @Override
    public void unbind(T target) {
        target.mProgress = null;
    }
}
