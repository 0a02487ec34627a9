/*
 * Hosts the TV infrared remote screen: a disconnection warning, two radio buttons that swap
 * between a left and a right control pad, and a sliding drawer with a grid of remotes. The pads
 * are fragments placed in fragment_content under the tags "tv_left_" or "tv_right_" plus remoteId.
 * Those tags let onCreate recover the pads after recreation, and showCtrlFragment adds each pad
 * once. onResume restores the last chosen side from Preferences, refreshes the title and warning,
 * and registers this fragment as the drawer's open and close listener; those callbacks swap the
 * handle icon.
 */
package com.meizu.router.home;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.meizu.meijia.R;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RemoteInfo;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.widget.DownToUpSlidingDrawer;

/**
 * home 的TV红外遥控
 */
public class HomeRemoteTVCtrlFragment extends HomeRemoteCtrlAbsFragment implements SlidingDrawer.OnDrawerCloseListener,
        SlidingDrawer.OnDrawerOpenListener {

    /**
     * Null until the left pad is first shown or recovered in onCreate; showCtrlFragment uses null
     * to choose between adding and showing.
     */
    private HomeRemoteTVLeftCtrlFragment leftCtrlFragment;
    @Bind(R.id.tv_warn_ble_disconnect)
    TextView tvWarn;
    @Bind(R.id.btn_left_ctrl)
    RadioButton btnLeftCtrl;
    @Bind(R.id.btn_right_ctrl)
    RadioButton btnRightCtrl;
    private HomeRemoteTVRightCtrlFragment rightCtrlFragment;
    @Bind(R.id.tv_slidingDrawerLayout)
    DownToUpSlidingDrawer mTvDrawer;
    @Bind(R.id.tv_handle_icon)
    ImageButton mTvDrawerHandle;
    @Bind(R.id.tv_drawerRemoteChoice)
    GridView mTvDrawerChoiceLayout;
    /**
     * Sets up the title bar for this remote: a centred title with the remote's own name and a
     * hidden right button. Does nothing when no title bar is available.
     */
    private void buildMoreMenuItems() {
        TitleBarLayout titleBarLayout = getTitleBarLayout();
        if (titleBarLayout != null) {
            titleBarLayout.setTitleBackground(192);
            titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
            // A null or empty name falls back to the brand's name, so an unnamed remote is titled
            // by its brand.
            String rawName = getRemote().getName();
            titleBarLayout.setTitleText(TextUtils.isEmpty(rawName) ? getRemote()
                    .getBrand().getName() : rawName);
            titleBarLayout.setTitleRightButtonVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_remote_tv_ctrl, container, false);
    }

    /** A restored activity brings its pads back; they are found by their tags, not added again. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // These tags must match the ones used by the add calls in showCtrlFragment, or a
            // restored pad would not be found and a second copy would be added.
            leftCtrlFragment = (HomeRemoteTVLeftCtrlFragment) getFragmentManager().findFragmentByTag("tv_left_" + remoteId);
            rightCtrlFragment = (HomeRemoteTVRightCtrlFragment) getFragmentManager().findFragmentByTag("tv_right_" + remoteId);
        }
    }

    @Override
    protected void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
        // The drawer's grid is handed to the base class setup once the view exists.
        setupRemoteGrid(mTvDrawerChoiceLayout);
    }

    @Override
    protected void onDeviceChanged(HomeDevice device) {
        super.onDeviceChanged(device);

        // Only a RemoteInfo drives the disconnection warning; other device types just refresh the
        // title.
        if (device instanceof RemoteInfo) {
            updateVisibility((RemoteInfo) device, tvWarn);
        }
        buildMoreMenuItems();
    }

    @Override
    protected void onRenamed(String newName) {
        super.onRenamed(newName);
        TitleBarLayout titleBarLayout = getTitleBarLayout();
        if (titleBarLayout != null) {
            // The new name is set as given, without the brand fallback used in buildMoreMenuItems.
            titleBarLayout.setTitleText(newName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDevice() != null) {
            updateVisibility(getDevice(), tvWarn);
        }
        buildMoreMenuItems();
        // Any stored value other than "left", including none, opens the right pad. setChecked only
        // marks the button and does not fire its click listener, so the pad is shown explicitly.
        if (TextUtils.equals(Preferences.getInstance().getTvCtrlSide(), "left")) {
            btnLeftCtrl.setChecked(true);
            showCtrlFragment("left");
        } else {
            btnRightCtrl.setChecked(true);
            showCtrlFragment("right");
        }
        // The listeners are set again on each resume, and each call replaces the drawer's previous
        // listener.
        mTvDrawer.setOnDrawerOpenListener(this);
        mTvDrawer.setOnDrawerCloseListener(this);
        
    }

    @Override
    public void onDrawerClosed() {
        // When the handle reference is null, it is looked up again under tv_handle_icon, but only
        // when isAdded() returns true. Otherwise the icon is left unchanged.
        if(mTvDrawerHandle!=null){
            mTvDrawerHandle.setImageResource(R.drawable.icon_switch);
        }else {
            if(isAdded()){
                mTvDrawerHandle=(ImageButton)getActivity().findViewById(R.id.tv_handle_icon);
                mTvDrawerHandle.setImageResource(R.drawable.icon_switch);
            }    
        }
       
    }

    @Override
    public void onDrawerOpened() {
        // Mirrors onDrawerClosed, using the "on" icon for an open drawer.
        if(mTvDrawerHandle!=null){
            mTvDrawerHandle.setImageResource(R.drawable.icon_switch_on);
        }else {
            if(isAdded()){
                mTvDrawerHandle=(ImageButton)getActivity().findViewById(R.id.tv_handle_icon);
                mTvDrawerHandle.setImageResource(R.drawable.icon_switch_on);
            }    
        }
       
    }

    @OnClick(R.id.btn_left_ctrl)
    void turnToLeftCtrl() {
        showCtrlFragment("left");
    }

    @OnClick(R.id.btn_right_ctrl)
    void turnToRightCtrl() {
        showCtrlFragment("right");
    }

    /**
     * Hides whichever pads exist, inside the caller's transaction, so only the requested pad is
     * visible once it commits.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (leftCtrlFragment != null) {
            transaction.hide(leftCtrlFragment);
        }
        if (rightCtrlFragment != null) {
            transaction.hide(rightCtrlFragment);
        }

    }

    /**
     * A pad is added to fragment_content only the first time it is requested. Later switches just
     * show it again, so it keeps its state. The chosen side is saved so onResume() reopens it. An
     * unknown type hides both pads and saves nothing.
     */
    private void showCtrlFragment(String type) {
        // Every call, even a tap on the side already shown, builds one transaction that hides both
        // pads and then shows or adds the chosen one.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        hideFragments(transaction);
        switch (type) {
            case "left":
                if (leftCtrlFragment == null) {
                    leftCtrlFragment = HomeRemoteTVLeftCtrlFragment.newInstance(this
                            .getRemote().getId());
                    // The open transition is set only when a pad is first added; later switches
                    // show the pad without it.
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.add(R.id.fragment_content, leftCtrlFragment, "tv_left_" + remoteId);
                } else {
                    transaction.show(leftCtrlFragment);
                }
                Preferences.getInstance()
                            .setTvCtrlSide("left");
                break;
            case "right":
                if (rightCtrlFragment == null) {
                    rightCtrlFragment = HomeRemoteTVRightCtrlFragment.newInstance(this
                            .getRemote().getId());
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.add(R.id.fragment_content, rightCtrlFragment, "tv_right_" + remoteId);
                } else {
                    transaction.show(rightCtrlFragment);
                }
                Preferences.getInstance()
                            .setTvCtrlSide("right");
                break;
            default:
                break;
        }

        // commit() schedules the transaction on the fragment manager rather than running it at
        // once.
        transaction.commit();
    }

    
}
