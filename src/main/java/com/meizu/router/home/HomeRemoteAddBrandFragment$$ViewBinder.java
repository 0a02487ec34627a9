/*
 * Connects HomeRemoteAddBrandFragment to its layout. bind finds each required view by id and
 * stores the brand list and the offline hint in the fragment's fields. It also makes the search
 * button call showSearchFragment through a debouncing listener, so rapid repeated taps collapse
 * into one call.
 */
package com.meizu.router.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.meijia.R;

public class HomeRemoteAddBrandFragment$$ViewBinder<T extends HomeRemoteAddBrandFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.air_brand_list_view, "field 'mBrandListView'");
    target.mBrandListView = finder.castView(view, R.id.air_brand_list_view, "field 'mBrandListView'");
    view = finder.findRequiredView(source, R.id.tv_warn_net_disconnect, "field 'mDisconnectToNetHint'");
    target.mDisconnectToNetHint = finder.castView(view, R.id.tv_warn_net_disconnect, "field 'mDisconnectToNetHint'");
    view = finder.findRequiredView(source, R.id.homeRemoteSearchButton, "method 'showSearchFragment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showSearchFragment();
      }
    });
  }

  /**
   * Only the two field references are dropped; the search button keeps its click listener.
   */
  @Override public void unbind(T target) {
    target.mBrandListView = null;
    target.mDisconnectToNetHint = null;
  }
}
