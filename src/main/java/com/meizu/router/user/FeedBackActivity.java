/*
 * Activity whose only content is a new FeedBackFragment, built by createFragment whatever the
 * incoming intent holds.
 */
package com.meizu.router.user;

import android.content.Intent;

import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.base.BaseFragmentActivity;

/**
 * 反馈页入口
 */
public class FeedBackActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new FeedBackFragment();
    }
}
