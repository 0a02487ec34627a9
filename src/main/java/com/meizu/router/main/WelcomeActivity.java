/*
 * Launch-screen activity whose content is a SplashFragment returned by createFragment; the title
 * bar frame is hidden after the base setup.
 */
package com.meizu.router.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.base.BaseFragmentActivity;

public class WelcomeActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new SplashFragment();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.titleBarFrame).setVisibility(View.GONE);
    }

	
}
