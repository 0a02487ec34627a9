/*
 * Hosts the account login screen, creating a new AccountLoginFragment2 whenever the base class
 * asks for its fragment; the intent is not read.
 */
package com.meizu.router.user;

import android.content.Intent;

import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.base.BaseFragmentActivity;

public class R13AccountLoginActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new AccountLoginFragment2();
    }

}
