/*
 * Binds HomeRemoteAddSearchFragment to its layout. bind looks up four required views in source,
 * casts each to the type of the matching target field and assigns it. It also routes debounced
 * clicks on the add-brand view to turnBackToAddBrand. unbind clears those four fields again.
 */
package com.meizu.router.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.meijia.R;

public class HomeRemoteAddSearchFragment$$ViewBinder<T extends HomeRemoteAddSearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.homeRemoteSearchEditText, "field 'mSearchEdit'");
    target.mSearchEdit = finder.castView(view, R.id.homeRemoteSearchEditText, "field 'mSearchEdit'");
    view = finder.findRequiredView(source, R.id.homeRemoteSearchListView, "field 'mSearchListView'");
    target.mSearchListView = finder.castView(view, R.id.homeRemoteSearchListView, "field 'mSearchListView'");
    view = finder.findRequiredView(source, R.id.homeRemoteSearchErrorHint, "field 'mSearchErrorHint'");
    target.mSearchErrorHint = finder.castView(view, R.id.homeRemoteSearchErrorHint, "field 'mSearchErrorHint'");
    view = finder.findRequiredView(source, R.id.tv_warn_net_disconnect, "field 'mDisconnectToNetHint'");
    target.mDisconnectToNetHint = finder.castView(view, R.id.tv_warn_net_disconnect, "field 'mDisconnectToNetHint'");
    // The add-brand view is looked up only to attach its click handler and is never stored on the
    // target, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.homeRemoteTurnToAddBrand, "method 'turnBackToAddBrand'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.turnBackToAddBrand();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mSearchEdit = null;
    target.mSearchListView = null;
    target.mSearchErrorHint = null;
    target.mDisconnectToNetHint = null;
  }
}
