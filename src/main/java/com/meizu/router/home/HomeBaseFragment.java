package com.meizu.router.home;

import com.meizu.router.lib.base.BaseFragment;

/**
 * Base of the infrared-hub pages that are not device details (firmware update, scene status).
 */
public class HomeBaseFragment extends BaseFragment {

    /** What a page calls when its work is done and the page below should show again. */
    public interface Callback {
        void refresh();
    }

    private final Callback callback = new Callback() {
        @Override
        public void refresh() {
            if (getBaseActivity() != null) {
                getBaseActivity().goBack();
            }
        }
    };

    public Callback getCallback() {
        return callback;
    }
}
