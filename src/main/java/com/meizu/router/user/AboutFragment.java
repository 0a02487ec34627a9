/*
 * Shows the about page. It displays the app name with a build string whose format depends on the
 * build type, a link that opens a web page, and an entry that opens the disclaimer.
 */
package com.meizu.router.user;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.OnClick;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.main.MainApp;

public class AboutFragment extends BaseFragment {

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_about, container, false);
	}

	@Override
	public void onViewCreated(View view) {
		super.onViewCreated(view);
        String appName = getString(R.string.app_name);
        TextView w = (TextView) view.findViewById(R.id.appVersionTextView);
        // ALPHA and BETA each use their own format and a longer build string; any other build type
        // uses the release format.
        switch (MainApp.getInstance().getBuildType()) {
        case ALPHA:
        	w.setText(this.getString(R.string.about_app_name_alpha,
        			appName,
        			"1.0.15 ba88bc2@meijia-release-1.0"));
        	break;
        case BETA:
        	w.setText(this.getString(R.string.about_app_name_beta,
        			appName,
        			"1.0.15 ba88bc2@meijia-release-1.0"));
        	break;
        default:
        	w.setText(this.getString(R.string.about_app_name_release,
        			appName,
        			"1.0.15"));
        	break;
        }
    }

    /**
     * Bound through the click binder for this class; it hands an ACTION_VIEW intent to whichever
     * activity can show the page.
     */
    @OnClick(R.id.attentionWeibo)
    void attentionWeibo(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://weibo.com/exampleaccount?topnav=1&wvr=6&topsug=1&noscale_head=1#_0"));
        startActivity(intent);
    }

    /**
     * Opens the disclaimer through the base fragment's showFragment.
     */
    @OnClick(R.id.disclaimer)
    void disclaimerOnclick(){
        showFragment(new DisclaimerFragment());
    }

    @Override
    public void onStart() {
        super.onStart();
        TitleBarLayout titleBar = getTitleBar();
        // The title bar may be absent, in which case all of this setup is skipped. refresh runs
        // last, after every setting is applied.
        if (titleBar != null) {
            titleBar.setTitleBackground(192);
			titleBar.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
            titleBar.setTitleText(getString(R.string.about_title));
            titleBar.setVisibility(View.VISIBLE);
            titleBar.refresh();
        }
    }
}
