/*
 * Connects a HomeRemoteAddMatchErrorFragment to its inflated layout. bind looks up three views by
 * id, casts each to its widget type and stores it in the fragment's package-visible field, then
 * routes taps on the search control to matchToSearch. unbind clears only those field references,
 * so the fields are usable from bind until unbind.
 */
package com.meizu.router.home;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.meijia.R;

public class HomeRemoteAddMatchErrorFragment$$ViewBinder<T extends HomeRemoteAddMatchErrorFragment> implements ButterKnife.ViewBinder<T>{
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		target.mRemoteMatchErrorLayout = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.homeRemoteMatchErrorLayout, "field 'mRemoteMatchErrorLayout'"), R.id.homeRemoteMatchErrorLayout, "field 'mRemoteMatchErrorLayout'");
		target.mBrandText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.homeRemoteMatchToSearchBrandText, "field 'mBrandText'"), R.id.homeRemoteMatchToSearchBrandText, "field 'mBrandText'");
		target.mSearchText = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.homeRemoteSearchEditText, "field 'mSearchText'"), R.id.homeRemoteSearchEditText, "field 'mSearchText'");
		((View) finder.findRequiredView(source, R.id.homeRemoteMatchToSearch, "method 'matchToSearch'")).setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.matchToSearch();
			}
		});
	}

	@Override
	public void unbind(T target) {
		target.mRemoteMatchErrorLayout = null;
		target.mBrandText = null;
		target.mSearchText = null;
	}
}
