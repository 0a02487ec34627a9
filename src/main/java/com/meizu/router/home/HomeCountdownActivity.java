/*
 * Hosts a HomeCountdownFragment that gets the launching intent's extras unchanged as its
 * arguments, and hides the activity's title bar when the activity is created.
 */
package com.meizu.router.home;

import android.content.Intent;
import android.os.Bundle;

import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.base.BaseFragmentActivity;

public class HomeCountdownActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        final HomeCountdownFragment fragment = new HomeCountdownFragment();
        fragment.setArguments(intent.getExtras());
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(false);
    }
}
