/*
 * Hosts a HelpFragment and offers it the back key first. When the fragment's web view can step
 * back a page, the key is consumed; otherwise default handling applies.
 */
package com.meizu.router.user;

import android.content.Intent;
import android.view.KeyEvent;

import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.base.BaseFragmentActivity;

public class HelpActivity extends BaseFragmentActivity {

    private HelpFragment helpFragment;

    @Override
    protected BaseFragment createFragment(Intent intent) {
        // Kept so onKeyDown can reach the fragment.
        helpFragment = new HelpFragment();
        return helpFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The null check covers keys that arrive before createFragment has run.
        if (null != helpFragment
            && KeyEvent.KEYCODE_BACK == keyCode
            && helpFragment.goBackInWebView()) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
