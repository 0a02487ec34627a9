/*
 * Hosts AccountLoginFragment and keeps a reference to it, so activity results and new intents
 * reach that fragment.
 */
package com.meizu.router.user;

import android.content.Intent;

import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.base.BaseFragmentActivity;

public class AccountLoginActivity extends BaseFragmentActivity {

	private AccountLoginFragment loginFragment;
	private final String tag = "AccountLoginActivity";

	@Override
	protected BaseFragment createFragment(Intent intent) {
		// When the base asks for a fragment again, the previous one is paused and dropped before
		// the new one receives the intent.
		if(loginFragment != null){
			loginFragment.onPause();
			loginFragment = null;
		}
		loginFragment = new AccountLoginFragment();
		loginFragment.setIntent(intent);
		return loginFragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the fragment instead of the default handling whenever a fragment exists.
		if(loginFragment != null){
			loginFragment.onActivityResult(requestCode,resultCode,data);
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent replaces the one stored in the fragment.
		if(loginFragment != null){
			loginFragment.setIntent(intent);
		}
	}
}
