/*
 * Butter Knife binder for HomeDetailRemoteFragment. bind looks up four required views by id in
 * source, casts each to its field's type and stores it on the target. unbind sets the same four
 * fields back to null.
 */
package com.meizu.router.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.meizu.meijia.R;
import com.meizu.router.lib.widget.BottomBarView;

public class HomeDetailRemoteFragment$$ViewBinder<T extends HomeDetailRemoteFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when the id is absent from source, and the quoted field name goes into
   * that error. So the fragment's layout must contain all four ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mListView = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.remoteListView, "field 'mListView'"), R.id.remoteListView, "field 'mListView'");
    target.mBottomBarView = (BottomBarView) finder.castView((View) finder.findRequiredView(source, R.id.remoteBottomBarView, "field 'mBottomBarView'"), R.id.remoteBottomBarView, "field 'mBottomBarView'");
    target.mBottomDeleteView = (BottomBarView) finder.castView((View) finder.findRequiredView(source, R.id.remoteBottomDeleteView, "field 'mBottomDeleteView'"), R.id.remoteBottomDeleteView, "field 'mBottomDeleteView'");
    target.mBottomDeleteLayout = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.remoteDelete, "field 'mBottomDeleteLayout'"), R.id.remoteDelete, "field 'mBottomDeleteLayout'");
  }

  /**
   * After unbind the target's view fields are null, so the target must not touch them until bind
   * runs again.
   */
  @Override public void unbind(T target) {
    target.mListView = null;
    target.mBottomBarView = null;
    target.mBottomDeleteView = null;
    target.mBottomDeleteLayout = null;
  }
}
