package com.meizu.router.home;

import com.meizu.router.lib.base.BaseFragment;

/**
 * Base of the pages that add a remote to the current IR hub and of the TV pad. Everything they
 * need comes from BaseFragment.
 */
public abstract class RouterBaseFragment extends BaseFragment {
}
