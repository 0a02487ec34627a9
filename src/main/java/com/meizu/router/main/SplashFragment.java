/*
 * Welcome-screen fragment that spins a progress image and, through a main-looper Handler, opens
 * MainActivity one second after it resumes. Pausing cancels a launch still pending and posts the
 * close of the welcome page. The page therefore goes away both when MainActivity covers it and
 * when the user leaves early.
 */
package com.meizu.router.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.base.BaseFragmentActivity;
import com.meizu.router.lib.widget.TitleBarLayout;

public class SplashFragment extends BaseFragment {

    private Handler handler;

    /**
     * Opens MainActivity, or does nothing when getActivity() returns null.
     */
    private final Runnable launchMainTask = new Runnable() {
        @Override
        public void run() {
            Activity activity = getActivity();
            if (activity != null) {
                activity.startActivity(new Intent(activity, MainActivity.class));
            }
        }
    };

    /**
     * Closes the hosting page, and is skipped when the fragment has no base activity.
     */
    private final Runnable finishWelcomeTask = new Runnable() {
        @Override
        public void run() {
            BaseFragmentActivity activity = getBaseActivity();
            if (activity != null) {
                activity.closePage();
            }
        }
    };

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_welcome, container, false);
    }

    @Override
    public void onContentViewCreated(final View contentView) {
        super.onContentViewCreated(contentView);

        ImageView progressImage = (ImageView) contentView.findViewById(R.id.progressImage);
        // The spinning image is only decoration; nothing in this class waits for the animation.
        progressImage.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_animation));

        TitleBarLayout titleBar = getTitleBar();
        titleBar.setTitleBackground(TitleBarLayout.STYLE_TRANSPARENT);

        titleBar.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume and onPause use handler without a null check, so onCreate must run first.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Removing before posting keeps a single pending launch, 1000 ms after the latest onResume
        // call.
        handler.removeCallbacks(launchMainTask);
        handler.postDelayed(launchMainTask, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Example: resumed at 0 ms and paused at 400 ms, the launch is cancelled and only the
        // close runs. Paused at 1200 ms, after MainActivity has started, the close runs behind it.
        // Posting defers closePage until after onPause returns.
        handler.removeCallbacks(launchMainTask);
        handler.post(finishWelcomeTask);
    }
}
