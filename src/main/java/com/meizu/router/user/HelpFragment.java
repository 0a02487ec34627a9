/*
 * Shows help pages bundled in the app assets in a ProgressWebView with JavaScript enabled. Every
 * link loads in the same view and builds its back history, which HelpActivity uses through
 * goBackInWebView on the back key. The title bar is set on each start, and the WebView is
 * destroyed in onDestroy.
 */
package com.meizu.router.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.widget.ProgressWebView;
import com.meizu.router.lib.widget.TitleBarLayout;

public class HelpFragment extends BaseFragment {

    private ProgressWebView webView;

    /**
     * Returns true when the WebView consumed back by going to its previous page. Valid only after
     * onViewCreated has assigned webView and before onDestroy() destroys it.
     */
    public boolean goBackInWebView() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_faq_layout, container, false);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        webView = (ProgressWebView) view.findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/help/index.html");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, so the title is applied again whenever the screen becomes visible; a
        // missing title bar is skipped.
        TitleBarLayout titleBarLayout = getTitleBarLayout();
        if (titleBarLayout != null) {
            titleBarLayout.setTitleBackground(192);
            titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
            titleBarLayout.setTitleText(getString(R.string.settings_sub_help));
            titleBarLayout.setVisibility(View.VISIBLE);
            titleBarLayout.refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, goBackInWebView must not be called, since it uses the destroyed view.
        webView.destroy();
    }

}
