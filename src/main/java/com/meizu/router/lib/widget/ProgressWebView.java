/*
 * A web view with a 3-pixel horizontal progress bar added as a child at its top edge. Its chrome
 * client updates the bar as a page loads and hides it at 100. On each scroll the bar is moved to
 * the new scroll offset, so it stays at the top of the visible area.
 */
package com.meizu.router.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class ProgressWebView extends WebView {
	private ProgressBar progressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 3, 0, 0));
		addView(progressBar);
		setWebChromeClient(new ProgressChromeClient());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar
				.getLayoutParams();
		// The bar's position follows the scroll offsets, because a child of the web view otherwise
		// scrolls away with the content.
		lp.x = l;
		lp.y = t;
		progressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}

  public class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			if (progress == 100) {
				progressBar.setVisibility(GONE);
			} else {
				// Shows the bar again when a new load starts after an earlier one has finished.
				if (progressBar.getVisibility() == GONE)
					progressBar.setVisibility(VISIBLE);
				progressBar.setProgress(progress);
			}
			super.onProgressChanged(view, progress);
		}
	}
}
