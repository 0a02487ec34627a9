/*
 * Starts learning a new air-conditioner remote. On first creation it asks IrDataModel to create a
 * remote for the current device and sets that remote's type from the value given to newInstance.
 * After recreation it reloads the same remote by the id kept in the saved state instead of
 * creating another. The power button opens the learn-hint screen for this remote's POWER key, and
 * an EmptyRouterEvent pops this fragment off the back stack.
 */
package com.meizu.router.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.meizu.meijia.R;
import com.meizu.meijia.irc.IrDataModel;
import com.meizu.meijia.irc.KeyCode;
import com.meizu.meijia.irc.RemoteDevice;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.RemoteInfo;
import com.meizu.router.lib.event.EmptyRouterEvent;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.widget.TitleBarLayout;

public class HomeRemoteAirLearnFragment extends BaseFragment {

    private int remoteType;
    private String remoteId;

    /**
     * Treats the current device as a RemoteInfo. If creation returns null, it only logs the
     * failure and leaves remoteId null, and that null is later saved and passed to the hint
     * screen.
     */
    private void createRemote() {
        RemoteInfo connectable = (RemoteInfo) DeviceManager.getInstance().getCurrentDevice();
        RemoteDevice remote = IrDataModel.getInstance().createRemote(connectable);
        if (remote != null) {
            remoteId = remote.getId();
            remote.setType(remoteType);
        } else {
            Log.AppLog.error("HomeRemoteAirLearnFragment", "onCreate: Fail to create remote");
        }
    }


    private void showLearnHint(KeyCode keyCode, String remoteId) {
        // Passes the numeric code of the key rather than the KeyCode itself.
        showFragment(HomeRemoteAirLearnHintFragment.newInstance(keyCode.code, remoteId));
    }
    public static HomeRemoteAirLearnFragment newInstance(int remoteType) {
        Bundle bundle = new Bundle();
        bundle.putInt("remote_type", remoteType);

        HomeRemoteAirLearnFragment fragment = new HomeRemoteAirLearnFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_remote_air_learn, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        remoteType = getArguments().getInt("remote_type");
        // A null state means first creation. Skipping this check would create one more remote on
        // every recreation, such as a rotation.
        if (savedInstanceState == null) {
            createRemote();
        } else {
            remoteId = savedInstanceState.getString("remote_id");
            RemoteDevice remote = IrDataModel.getInstance().getOrLoadRemote(remoteId);
            // The type is applied again after reload because only the id is saved across
            // recreation.
            if (remote != null) {
                remote.setType(remoteType);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the remote id so onCreate can find the same remote after recreation.
        outState.putString("remote_id", remoteId);
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleBarLayout titleBarLayout = getTitleBar();
        // The title bar is used without a null check, unlike the control fragment, so this screen
        // expects one to exist on resume.
        titleBarLayout.setTitleBackground(192);
        titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBarLayout.setTitleText(getString(R.string.home_remote_air_learn));
        titleBarLayout.setTitleEndButtonDrawable(null);
        titleBarLayout.setTitleEndButtonVisibility(View.INVISIBLE);

    }

    @OnClick(R.id.ig_remote_air_learn_power)
    void learnPowerOff() {
        showLearnHint(KeyCode.POWER, remoteId);
    }

    public void onEventMainThread(EmptyRouterEvent event) {
        getFragmentManager().popBackStack();
    }
}
