/*
 * Binds the four views of the remote-device list screen onto the fragment's fields and clears them
 * again on unbind. bind looks each view up by id with findRequiredView, so a layout lacking any of
 * these ids fails at bind time; castView then casts the view to the field's declared type.
 */
package com.meizu.router.home;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.meijia.R;

public class HomeDetailRemoteDeviceFragment$$ViewBinder<T extends HomeDetailRemoteDeviceFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    target.mListView = finder.castView((View) finder.findRequiredView(
      source, R.id.remoteListView, "field 'mListView'"), R.id.remoteListView, "field 'mListView'");
    target.mBottomBarView = finder.castView((View) finder.findRequiredView(
      source, R.id.remoteBottomBarView, "field 'mBottomBarView'"), R.id.remoteBottomBarView, "field 'mBottomBarView'");
    target.mBottomDeleteView = finder.castView((View) finder.findRequiredView(
      source, R.id.remoteBottomDeleteView, "field 'mBottomDeleteView'"), R.id.remoteBottomDeleteView, "field 'mBottomDeleteView'");
    target.mBottomDeleteLayout = finder.castView((View) finder.findRequiredView(
      source, R.id.remoteDelete, "field 'mBottomDeleteLayout'"), R.id.remoteDelete, "field 'mBottomDeleteLayout'");
  }

  /**
   * Nulls every field that bind set, releasing the view references; bind must run again before the
   * fragment touches these views.
   */
  @Override public void unbind(T target) {

    target.mListView = null;
    target.mBottomBarView = null;
    target.mBottomDeleteView = null;
    target.mBottomDeleteLayout = null;
  }
}
