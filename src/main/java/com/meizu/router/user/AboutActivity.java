/*
 * Hosts AboutFragment as its only screen, making a new one each time the base activity asks for
 * its fragment.
 */
package com.meizu.router.user;

import android.content.Intent;

import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.base.BaseFragmentActivity;

public class AboutActivity extends BaseFragmentActivity {

	@Override
	protected BaseFragment createFragment(Intent intent) {
		return new AboutFragment();
	}
}
