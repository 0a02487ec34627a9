/*
 * Binds the fragment's pager and its disconnect warning text view by id from the given source, and
 * clears both references on unbind.
 */
package com.meizu.router.home;

import butterknife.ButterKnife;

import com.meizu.meijia.R;

public class HomeRemoteTVLearnFragment$$ViewBinder<T extends HomeRemoteTVLearnFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView throws if the id is absent, and the quoted description names the field
        // in that error message.
        target.mViewPager = finder.castView(finder.findRequiredView(source, R.id.tv_remote_key_viewpager, "field 'mViewPager'"), R.id.tv_remote_key_viewpager, "field 'mViewPager'");
        target.tvWarn = finder.castView(finder.findRequiredView(source, R.id.tv_warn_ble_disconnect, "field 'tvWarn'"), R.id.tv_warn_ble_disconnect, "field 'tvWarn'");
    }

    @Override
    public void unbind(T target) {
        target.mViewPager = null;
        target.tvWarn = null;
    }
}
