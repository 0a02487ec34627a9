/*
 * Lets the user find which infrared remote definition works for their air conditioner. Remotes for
 * one brand and appliance type are fetched a page at a time, reordered with multi-air remotes
 * first, and shown one by one, with the current remote's keys in a grid. Tapping a key sends it
 * through the current device and lights a send lamp; a YES acknowledgement event turns the lamp
 * off and reveals the download button, which opens the done screen for that remote. The left and
 * right buttons move mCurrentIndex and load the neighbouring page when it runs off the list.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.meizu.meijia.R;
import com.meizu.meijia.irc.DeviceType;
import com.meizu.meijia.irc.BrandItem;
import com.meizu.meijia.irc.IRUtils;
import com.meizu.meijia.irc.KeyCode;
import com.meizu.meijia.irc.RemoteDevice;
import com.meizu.meijia.irc.RemoteKey;
import com.meizu.router.lib.constant.Answer;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RemoteInfo;
import com.meizu.router.lib.event.EmptyRouterEvent;
import com.meizu.router.lib.event.IRSendAckEvent;
import com.meizu.router.lib.event.NetworkTypeCtrlEvent;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.remote.RemoteResources;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.tiqiaa.icontrol.util.RemoteUtils;
import com.tiqiaa.remote.entity.Page;

import java.util.ArrayList;
import java.util.List;

public class HomeRemoteAddAirMatchFragment extends RouterBaseFragment implements AdapterView.OnItemClickListener {
    @Bind(R.id.homeRemoteAirMatchHint)
    TextView mAirMatchCtrlHint;
    @Bind(R.id.homeRemoteAirMatchIndicatorTextView)
    TextView mAirMatchIndicator;
    @Bind(R.id.homeRemoteAirCheckMoreKey)
    GridView mAirMatchKeyLayout;
    @Bind(R.id.homeRemoteBleWarnDisconnection)
    TextView mBleWarn;
    @Bind(R.id.homeRemoteNetWarnDisconnection)
    TextView mNetWarn;
    @Bind(R.id.homeRemoteDownload)
    Button mDownloadAirKey;
    @Bind(R.id.homeRemoteMatchLayout)
    LinearLayout mMatchLayout;
    @Bind(R.id.homeRemoteAirSendMark)
    ImageView mSendKeyMark;

    private long mBrandId;
    private String mBrandName;
    private int mType;
    /**
     * Position in mRemoteList; during navigation it can briefly sit at -1 or at the list size
     * before a page load or reset.
     */
    private int mCurrentIndex;
    private Dialog mLoadingDialog;
    /**
     * Carries brand, appliance type and page number into every search; only the left and right
     * buttons change the page after onCreate.
     */
    private final Page mSearchPage = new Page();
    /**
     * Holds the sorted remotes of the current page only; it is replaced whole on each successful
     * search.
     */
    private final List<RemoteDevice> mRemoteList = new ArrayList<RemoteDevice>();
    /**
     * Stays true until the first onPause, so only the first resume searches.
     */
    private boolean mShouldSearch = true;
    /**
     * Starts true and is cleared the first time onResume finds no network, so the offline hint
     * dialog is shown at most once per fragment instance.
     */
    private boolean mNetWarnShown = true;
    /**
     * Rebuilt for every selected remote; onItemClick reads keys from it by grid position.
     */
    private AirMatchKeyAdapter mKeyAdapter;

    private void searchRemotes() {
        // A new dialog is created for every search, replacing any earlier reference.
        mLoadingDialog = DialogUtil.showProgressDialog(getActivity(),
                getString(R.string.home_remote_wait_message), false);
        mLoadingDialog.setCancelable(true);

        IRUtils.autoMatchRemotes2(mSearchPage, new IRUtils.ResultCallback<List<RemoteDevice>>() {
            @Override
            public void onResult(String error, List<RemoteDevice> remoteDeviceList) {
                dismissLoading();

                // Any error replaces this screen with the match-error fragment instead of keeping
                // the current list.
                if (error != null) {
                    Log.ERROR_LOG.error("HomeRemoteAddAirMatchFragment", "getSearchRemoteKey: error=" + error);
                    HomeRemoteAddMatchErrorFragment f = HomeRemoteAddMatchErrorFragment.newInstance(mType, mBrandName);
                    showFragment(f);
                    return;
                }

                // The match layout is revealed after the list has been handled.
                showRemotes(sortRemotes(remoteDeviceList));
                mMatchLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void dismissLoading() {
        // The checks let the callback run safely when the user has already cancelled the dialog.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Returns null whenever the index has stepped off either end of the list.
     */
    private RemoteDevice getCurrentRemote() {
        return mCurrentIndex >= 0 && mCurrentIndex < mRemoteList.size() ? mRemoteList.get(mCurrentIndex) : null;
    }

    /**
     * The three argument keys must match what onCreate reads; the type is stored as the DeviceType
     * code.
     */
    public static HomeRemoteAddAirMatchFragment newInstance(DeviceType deviceType, BrandItem brandItem) {
        Bundle args = new Bundle();
        args.putLong("brand_id", brandItem.getId());
        args.putString("brand_name", brandItem.getName());
        args.putInt("type", deviceType.code);
        HomeRemoteAddAirMatchFragment fragment = new HomeRemoteAddAirMatchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // Multi-air remotes come first, the rest keep their order after them
    private List<RemoteDevice> sortRemotes(List<RemoteDevice> remotes) {
        // Two passes keep the original order inside each group, e.g. [A, M1, B, M2] with M1 and M2
        // multi-air becomes [M1, M2, A, B].
        List<RemoteDevice> sortedRemotes = new ArrayList<RemoteDevice>();
        for (RemoteDevice remote : remotes) {
            if (RemoteUtils.isMultiAirRemote(remote.getRemote())) {
                sortedRemotes.add(remote);
            }
        }
        for (RemoteDevice remote : remotes) {
            if (!RemoteUtils.isMultiAirRemote(remote.getRemote())) {
                sortedRemotes.add(remote);
            }
        }
        return sortedRemotes;
    }

    /**
     * An empty page counts as a failed match and shows the error fragment.
     */
    private void showRemotes(List<RemoteDevice> remoteDeviceList) {
        mRemoteList.clear();
        mRemoteList.addAll(remoteDeviceList);
        if (mRemoteList.isEmpty()) {
            HomeRemoteAddMatchErrorFragment errorFragment = HomeRemoteAddMatchErrorFragment.newInstance(mType, mBrandName);
            showFragment(errorFragment);
            return;
        }

        // Whatever page was loaded, selection restarts at its first remote, even after stepping
        // back from the left edge.
        if (isAdded()) {
            selectRemote(0);
        }
    }

    /**
     * Returns false and leaves all state untouched for an out-of-range index; otherwise sets the
     * index, shows it as one-based, e.g. index 2 of 5 remotes reads as 3 and 5, and puts that
     * remote's keys in a fresh adapter.
     */
    private boolean selectRemote(int index) {
        boolean updated = false;

        if (index >= 0 && index < mRemoteList.size()) {
            mCurrentIndex = index;
            mAirMatchIndicator.setText(getString(R.string.home_remote_check_indicator, mCurrentIndex + 1, mRemoteList.size()));
            RemoteKey[] remoteKeys = mRemoteList.get(mCurrentIndex).getKeys();
            List<RemoteKey> items = new ArrayList<>(remoteKeys.length);
            for (RemoteKey key : remoteKeys) {
                items.add(key);
            }
            mKeyAdapter = new AirMatchKeyAdapter(getActivity(), items);
            mAirMatchKeyLayout.setAdapter(mKeyAdapter);
            mAirMatchKeyLayout.setOnItemClickListener(this);

            updated = true;
        }

        return updated;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_remote_air_match, container, false);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);

        // mType is already set here because onCreate runs before the view is created.
        String remoteTitle = getString(RemoteResources.remoteTitleTexts.get(mType));
        mAirMatchCtrlHint.setText(getString(R.string.home_remote_check_message, remoteTitle));
    }

    @Override
    public void onNetworkTypeChanged(NetworkTypeCtrlEvent.NetworkType netType) {
        super.onNetworkTypeChanged(netType);
        // Only OFFLINE shows the warning; every other network type hides it.
        if (NetworkTypeCtrlEvent.NetworkType.OFFLINE == netType) {
            mNetWarn.setVisibility(View.VISIBLE);
        } else {
            mNetWarn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDeviceChanged(HomeDevice device) {
        // A null device leaves the warning as it is; otherwise the check uses the manager's
        // current device, not the parameter.
        if (device != null) {
            RemoteInfo info = (RemoteInfo) DeviceManager.getInstance().getCurrentDevice();
            if (info != null && info.isSignalGood()) {
                mBleWarn.setVisibility(View.INVISIBLE);
            } else {
                mBleWarn.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Arguments must come from newInstance; the page starts at 0 so the first search fetches
        // the first page.
        Bundle args = getArguments();
        mType = args.getInt("type");
        mBrandId = args.getLong("brand_id");
        mBrandName = args.getString("brand_name");

        mSearchPage.setBrand_id(mBrandId);
        mSearchPage.setAppliance_type(mType);
        mSearchPage.setPage(0);
    }

    @OnClick(R.id.homeRemoteDownload)
    void downloadAirKey() {
        // Does nothing while the index is off the list, such as after a failed page load.
        if (getCurrentRemote() != null) {
            showFragment(HomeRemoteAddDoneFragment.newInstance(getCurrentRemote().getId()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        TitleBarLayout titleBarLayout = getTitleBar();
        titleBarLayout.setTitleBackground(0xc0);
        titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBarLayout.setVisibility(View.VISIBLE);
        titleBarLayout.setTitleEndButtonVisibility(View.INVISIBLE);
        titleBarLayout.setTitleStartButtonDrawable(null);
        titleBarLayout.refresh();
        titleBarLayout.setTitleText(getString(R.string.remote_check_title));

        // With network, the first resume searches and any later resume pops this fragment. Without
        // network, only the first offline resume shows the warning and a hint dialog whose click
        // pops back; later ones do nothing.
        if (DensityUtil.isNetworkAvailable(getActivity())) {
            if (mShouldSearch) {
                searchRemotes();
            } else {
                getFragmentManager().popBackStack();
            }
        } else if (mNetWarnShown) {
            mNetWarnShown = false;

            mNetWarn.setVisibility(View.VISIBLE);
            DialogUtil.showHintDialog(getActivity(), getString(R.string.home_remote_without_internet_hint_content),
                    new DialogUtil.DialogListener() {
                        @Override
                        public void onClick(View v) {
                            getFragmentManager().popBackStack();
                        }
                    });
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing the flag here means returning to this fragment never repeats the search.
        mShouldSearch = false;
    }

    public void onEventMainThread(EmptyRouterEvent event) {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onEventMainThread(IRSendAckEvent event) {
        if (Log.DEBUG) {
            Log.EVENT_LOG.debug("HomeRemoteAddAirMatchFragment", "onEvent: " + event);
        }

        // The lamp switched on in onItemClick turns off only on YES; on any other answer it stays
        // on and a toast is shown.
        if (event.ack == Answer.YES) {
            mSendKeyMark.setImageResource(R.drawable.icon_pilot_lamp_off);
            mDownloadAirKey.setVisibility(View.VISIBLE);
        } else {
            ToastUtil.show(getContext(), R.string.home_remote_fail_to_send_key);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The key is sent to the current device using the remote currently shown, then the lamp is
        // lit until an acknowledgement arrives.
        performKeyFeedback();
        RemoteKey remoteKey = mKeyAdapter.getItemAt(position);
        IRUtils.sendKey(DeviceManager.getInstance().getCurrentDeviceId(), getCurrentRemote(), remoteKey, true, -1);
        mSendKeyMark.setImageResource(R.drawable.icon_pilot_lamp_on);
    }

    @OnClick(R.id.homeRemoteMatchLeft)
    void setToMatchLeftKey() {
        // The index is moved first; at -1 on a page past 0 the previous page is loaded instead,
        // and on page 0 it stays on the first remote.
        --mCurrentIndex;
        // Download is hidden on every move and only reappears after the next YES acknowledgement.
        mDownloadAirKey.setVisibility(View.INVISIBLE);
        if (mCurrentIndex >= 0) {
            selectRemote(mCurrentIndex);
        } else if (mSearchPage.getPage() != 0) {
            mSearchPage.setPage(mSearchPage.getPage() - 1);
            searchRemotes();
        } else {
            mCurrentIndex = 0;
        }
    }

    @OnClick(R.id.homeRemoteMatchRight)
    void setToMatchRightKey() {
        // E.g. with 3 remotes at index 2 the index becomes 3, which is not below 3, so the next
        // page is requested; an empty next page leads to the error fragment.
        ++mCurrentIndex;
        mDownloadAirKey.setVisibility(View.INVISIBLE);
        if (mCurrentIndex < mRemoteList.size()) {
            selectRemote(mCurrentIndex);
        } else {
            mSearchPage.setPage(mSearchPage.getPage() + 1);
            searchRemotes();
        }
    }

    /**
     * Grid adapter for the keys of one remote; item ids are just positions.
     */
    private class AirMatchKeyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        List<RemoteKey> mItems;

        private AirMatchKeyAdapter(Context context, List<RemoteKey> keys) {
            mInflater = LayoutInflater.from(context);
            this.mItems = keys;
        }

        public RemoteKey getItemAt(int position) {
            return mItems.get(position);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Views are inflated once per recycled cell and their children cached in a ViewHolder
            // on the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_item_remote_air_match, parent, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.itemAirMatchIcon);
                holder.name = (TextView) convertView.findViewById(R.id.itemAirMatchName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RemoteKey key = mItems.get(position);
            // The key's display name is mapped to a KeyCode, which selects both the icon and the
            // label from RemoteResources.
            KeyCode keyCode = KeyCode.fromName(key.getDisplayName());
            int iconResId = RemoteResources.acKeyIcons.get(keyCode);
            holder.icon.setImageResource(iconResId);
            holder.name.setText(RemoteResources.acKeyTexts.get(keyCode));

            return convertView;
        }

        public final class ViewHolder {
            ImageView icon;
            TextView name;
        }
    }
}
