/*
 * Shows a privacy page bundled in the app assets in a ProgressWebView with JavaScript enabled, and
 * sets up the shared title bar each time it resumes. A plain WebViewClient keeps link navigation
 * inside the view, and the WebView is destroyed after the base class finishes onDestroy.
 */
package com.meizu.router.user;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.widget.ProgressWebView;
import com.meizu.router.lib.widget.TitleBarLayout;

public class DisclaimerFragment extends BaseFragment {

    private ProgressWebView webView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_disclaimer, container, false);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        webView = (ProgressWebView) view.findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/privacy/index.html");
        webView.getSettings().setJavaScriptEnabled(true);
        // A default WebViewClient makes links load in this view rather than being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleBarLayout titleBarLayout = getTitleBarLayout();
        // The title bar may be absent; it is set in onResume so the title comes back when the user
        // returns to this screen.
        if (titleBarLayout != null) {
            titleBarLayout.setTitleBackground(192);
            titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
            titleBarLayout.setTitleText(getString(R.string.about_disclaimer_title));
            titleBarLayout.setVisibility(View.VISIBLE);
            titleBarLayout.refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }
}
