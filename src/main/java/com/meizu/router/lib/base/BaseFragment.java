package com.meizu.router.lib.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.router.lib.AppResources;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.widget.BottomBarView;
import com.meizu.router.lib.widget.TitleBarLayout;

import butterknife.ButterKnife;

/**
 * Page base hosted by BaseFragmentActivity. Subclasses supply the content view and set it up
 * through one of the hook names below; each hook's default passes on to the next name, so
 * whichever one a subclass overrides is reached.
 */
public class BaseFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container);
    }

    protected View onCreateView(LayoutInflater inflater, ViewGroup container) { return createView(inflater, container); }
    protected View createView(LayoutInflater inflater, ViewGroup container) { return onCreateContentView(inflater, container); }
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) { return createContentView(inflater, container); }
    protected View createContentView(LayoutInflater inflater, ViewGroup container) { return null; }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound before the hook, so @Bind fields are set when subclasses reach them.
        ButterKnife.bind(this, view);
        onViewCreated(view);
    }

    protected void onViewCreated(View view) { onContentViewCreated(view); }
    protected void onContentViewCreated(View view) { initView(view); }
    protected void initView(View view) { setupViews(view); }
    protected void setupViews(View view) {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onActivityCreated();
    }

    protected void onActivityCreated() {}

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    // Registered while started only: a page left on the back stack has no views (they are
    // unbound), and a back key posted as an event must reach the visible page alone.
    @Override
    public void onStart() {
        super.onStart();
        EventBus.register(this);
    }

    @Override
    public void onStop() {
        EventBus.unregister(this);
        super.onStop();
    }

    // A hidden tab leaves the shared title bar to the tab that is shown; it styles the bar again
    // in onShow.
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            initTitleBar();
        }
    }

    /** Styles the shared title bar each time the page comes to the front. */
    protected void initTitleBar() {}

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onShow();
        }
    }

    /** Called when a hidden page (a main tab) is shown again: it styles the title bar anew. */
    protected void onShow() {
        initTitleBar();
    }

    /** Pushes the fragment into the host's container; back pops it. */
    public void startFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(AppResources.Id.fragment_container, fragment)
                .addToBackStack(null).commit();
    }

    public void showFragment(Fragment fragment) { startFragment(fragment); }

    /** The host activity, or null while detached. */
    public BaseFragmentActivity getBaseActivity() {
        return (BaseFragmentActivity) getActivity();
    }

    public BaseFragmentActivity getHostActivity() { return getBaseActivity(); }
    public BaseFragmentActivity getNavigator() { return getBaseActivity(); }
    public BaseFragmentActivity getHost() { return getBaseActivity(); }
    public BaseFragmentActivity getPageHost() { return getBaseActivity(); }
    public BaseFragmentActivity getPageController() { return getBaseActivity(); }

    /** The host's title bar, or null while detached. */
    public TitleBarLayout getTitleBar() {
        BaseFragmentActivity activity = getBaseActivity();
        return activity != null ? activity.getTitleBarLayout() : null;
    }

    public TitleBarLayout getTitleBarLayout() { return getTitleBar(); }

    public BottomBarView getBottomBar() { return getBaseActivity().getBottomBar(); }

    protected void setTitleBarEnabled(boolean enabled) { getBaseActivity().setTitleBarVisible(enabled); }

    // support-v4 r7 has no Fragment.getContext().
    public Context getContext() { return getActivity(); }
    public Context getHostContext() { return getActivity(); }
    public Context getToastContext() { return getActivity(); }

    public Resources getRes() { return getResources(); }
    public Resources getHostResources() { return getResources(); }

    public String getStringRes(int resId) { return getString(resId); }
    public String getFormattedString(int resId, Object... formatArgs) { return getString(resId, formatArgs); }
    public String formatString(int resId, Object... formatArgs) { return getString(resId, formatArgs); }

    public Bundle getArgs() { return getArguments(); }
    public void setArgs(Bundle args) { setArguments(args); }

    public void setOptionsMenuEnabled(boolean hasMenu) { setHasOptionsMenu(hasMenu); }

    public boolean isAttached() { return isAdded(); }
    public boolean isReady() { return isAdded(); }


    /** One handler on the main looper, shared by the three names. */
    public Handler getHandler() { return handler; }
    public Handler getUiHandler() { return handler; }
    public Handler getMainHandler() { return handler; }
}
