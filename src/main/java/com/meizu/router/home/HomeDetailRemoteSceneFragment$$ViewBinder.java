/*
 * Binds three of the fragment's views by resource id (the add-scene image, the empty-state hint
 * layout and the scene list) and clears the same three fields on unbind.
 */
package com.meizu.router.home;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.meizu.meijia.R;

public class HomeDetailRemoteSceneFragment$$ViewBinder<T extends HomeDetailRemoteSceneFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails with the given field description when an id is missing from the
     * layout, so all three ids must exist in the inflated view.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.mAddSceneView = finder.castView((View) finder.findRequiredView(source, R.id.remoteSceneAddView, "field 'mAddSceneView'"), R.id.remoteSceneAddView, "field 'mAddSceneView'");
        target.mHintLayout = finder.castView((View) finder.findRequiredView(source, R.id.withoutSetScene, "field 'mHintLayout'"), R.id.withoutSetScene, "field 'mHintLayout'");
        target.mSceneListView = finder.castView((View) finder.findRequiredView(source, R.id.remoteSceneList, "field 'mSceneListView'"), R.id.remoteSceneList, "field 'mSceneListView'");
    }

    /**
     * Nulling the fields lets the fragment drop its view references once the view is gone.
     */
    @Override
    public void unbind(T target) {
        target.mAddSceneView = null;
        target.mHintLayout = null;
        target.mSceneListView = null;
    }
}
