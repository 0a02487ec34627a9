/*
 * Shows the brand list for adding an IR remote of the current device type and sends a tapped brand
 * to the matching screen. onCreate fixes remoteType from DeviceManager, and onViewCreated builds
 * the list with a learn header row, the sticky-header adapter and a letter side bar. Each onResume
 * retitles the bar and calls loadBrands, whose callback fills the shared brands and usualBrands
 * lists that the adapter reads directly. Taps go to an AIR-specific or a general match fragment,
 * the learn row opens a learn fragment chosen by type, and an EmptyRouterEvent exits the activity.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meizu.meijia.R;
import com.meizu.meijia.irc.BrandItem;
import com.meizu.meijia.irc.DeviceType;
import com.meizu.meijia.irc.IRUtils;
import com.meizu.router.lib.event.EmptyRouterEvent;
import com.meizu.router.lib.event.NetworkTypeCtrlEvent;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.remote.PopularBrands;
import com.meizu.router.remote.RemoteResources;
import com.meizu.router.widget.RightSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class HomeRemoteAddBrandFragment extends RouterBaseFragment implements
        AdapterView.OnItemClickListener {
    @Bind(R.id.air_brand_list_view)
    StickyListHeadersListView mBrandListView;
    @Bind(R.id.tv_warn_net_disconnect)
    TextView mDisconnectToNetHint;
    private BrandAdapter brandAdapter;
    private Dialog waitDialog;
    static class HeaderHolder {
        ImageView icon;
    }
    static class BrandItemHolder {
        TextView nameText;
        TextView enNameText;
    }
    /**
     * BrandAdapter keeps no copy of the data; it reads the fragment's brands and usualBrands
     * fields on every call. Replacing those fields and calling notifyDataSetChanged is therefore
     * enough to refresh the list.
     */
    public class BrandAdapter extends BaseAdapter implements
            StickyListHeadersAdapter {
        private LayoutInflater inflater;

        public BrandAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return brands.size();
        }

        @Override
        public Object getItem(int it) {
            return getBrand(it);
        }

        public BrandItem getBrand(int it) {
            return brands.get(it);
        }

        @Override
        public long getItemId(int it) {
            return it;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            BrandItemHolder viewHolder;
            // A recycled row carries its holder in its tag, so findViewById runs only when a row
            // is first inflated.
            if (view == null) {
                viewHolder = new BrandItemHolder();
                view = inflater.inflate(R.layout.list_item_remote_brand, parent, false);
                viewHolder.nameText = (TextView) view.findViewById(R.id.brandName);
                viewHolder.enNameText = (TextView) view.findViewById(R.id.brandEnName);
                view.setTag(viewHolder);
            } else {
                viewHolder = (BrandItemHolder) view.getTag();
            }
            viewHolder.nameText.setText(brands.get(i).getName());
            // The second line prefers the English brand name and falls back to pinyin when the
            // English name is null or empty (TextUtils.isEmpty covers both).
            if (TextUtils.isEmpty(brands.get(i).getBrand().getBrand_en())) {
                viewHolder.enNameText.setText(brands.get(i).getBrand().getPinyin());
            } else {
                viewHolder.enNameText.setText(brands.get(i).getBrand().getBrand_en());
            }

            return view;
        }

        @Override
        public View getHeaderView(int i, View view, ViewGroup parent) {
            HeaderHolder viewHolder;
            if (view == null) {
                viewHolder = new HeaderHolder();
                view = inflater.inflate(R.layout.list_item_header_remote_brand, parent,
                        false);
                viewHolder.icon = (ImageView) view.findViewById(R.id.usual_category_brand);
                view.setTag(viewHolder);
            } else {
                viewHolder = (HeaderHolder) view.getTag();
            }

            // s is the sort key's first character as a one-character string and is the lookup key
            // for letterIcons; an empty sort key throws here, as substring(0, 1) needs at least
            // one character.
            String s = brands.get(i).getSortKey().substring(0, 1).charAt(0) + "";
            // STB lists always show the letter icon. Other types show brand_usually at position 0,
            // hide the icon for the rest of the popular prefix (positions 1 to
            // usualBrands.size()-1), and show the letter from there on. For example, with 3
            // popular brands, positions 1 and 2 show no icon and position 3 shows its letter.
            if(remoteType == DeviceType.STB){
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.icon.setImageResource(PopularBrands.letterIcons.get(s));
            }else{
                if (i == 0) {
                    viewHolder.icon.setVisibility(View.VISIBLE);
                    viewHolder.icon.setImageResource(R.drawable.brand_usually);
                } else if (i > 0 && i < usualBrands.size()) {
                    viewHolder.icon.setVisibility(View.GONE);
                } else {
                    viewHolder.icon.setVisibility(View.VISIBLE);
                    viewHolder.icon.setImageResource(PopularBrands.letterIcons.get(s));
                }
            }

            return view;
        }

        /**
         * Rows are grouped by the raw first character of the sort key, widened to long, so keys
         * that differ only in case fall into different groups.
         */
        @Override
        public long getHeaderId(int i) {
            return brands.get(i).getSortKey().substring(0, 1).charAt(0);
        }

        /**
         * Returns the adapter index of the first brand after the popular prefix whose uppercased
         * sort key starts with section, or -1 if there is none. Starting at usualBrands.size()
         * keeps a letter jump out of the prefix. Example: with a prefix of 2 and keys "a..", "b.."
         * at indexes 2 and 3, section 'B' returns 3.
         */
        public int getPositionForSection(int section) {
            for (int i = usualBrands.size(); i < getCount(); i++) {
                char firstChar = this.getBrand(i).getSortKey().toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }

            return -1;

        }
    }

    /**
     * After a load, brands begins with the usualBrands entries, so usualBrands.size() marks where
     * the alphabetical part starts; getHeaderView and getPositionForSection rely on this. Both
     * fields are replaced only in the loadBrands callback.
     */
    private List<BrandItem> brands;
    private List<BrandItem> usualBrands;
    private DeviceType remoteType;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_remote_brand,
                container, false);
    }

    private TextView learnButton;

    public View.OnClickListener learnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            openLearnFragment();
        }
    };

    /**
     * Raw Comparator that casts both arguments to BrandItem and leaves the ordering to
     * BrandItem.compareBrands; loadBrands passes it to Collections.sort.
     */
    static class BrandComparator implements java.util.Comparator {
        public int compareBrands(BrandItem s1, BrandItem s2) {
            return s1.compareBrands(s2);
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareBrands((BrandItem) lhs, (BrandItem) rhs);
        }
    }

    private HomeRemoteAddBrandFragment.BrandComparator brandComparator;

    @Override
    protected void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
        // The lists start empty so the adapter can render zero rows before the first load
        // completes.
        this.brands = new ArrayList();
        this.usualBrands = new ArrayList<>();
        this.brandComparator = new HomeRemoteAddBrandFragment.BrandComparator();
        RightSideBar rightSideBar = (RightSideBar) rootView.findViewById(R.id.side_bar);
        rightSideBar.setmTextDialog((TextView) rootView.findViewById(R.id.tv_air_dialog));
        // The learn row is inflated without a parent and added as a list header, so it scrolls
        // with the brands and shifts every list position by getHeaderViewsCount(); the adapter
        // never sees it.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_remote_brand_to_learn_layout, null);
        LinearLayout learnLayout = ButterKnife.findById(view, R.id.ll_home_remote_learn);
        // The container is disabled, while the button inside gets its own click listener.
        learnLayout.setEnabled(false);
        learnButton = ButterKnife.findById(view, R.id.btnToLearnRemote);
        learnButton.setOnClickListener(learnClickListener);
        mBrandListView.addHeaderView(view);
        brandAdapter = new BrandAdapter(getActivity());
        mBrandListView.setAdapter(brandAdapter);
        mBrandListView.setOnItemClickListener(this);
        rightSideBar.setOnTouchingLetterChangedListener(new RightSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {

                // 该字母首次出现的位置

                if (s.equals("↑")) {
                    // "↑" selects list position 0, which is the learn header row.
                    mBrandListView.setSelection(0);
                } else {
                    // A letter maps to an adapter index that is offset by the header count; for
                    // example, index 5 with one header selects list position 6. A result of -1
                    // leaves the scroll unchanged.
                    int position = brandAdapter.getPositionForSection(s.charAt(0));

                    if (position != -1) {
                        mBrandListView.setSelection(position + mBrandListView.getHeaderViewsCount());
                    }
                }

            }

        });

    }
    @Override
    public void onConnectionStateChanged(NetworkTypeCtrlEvent.NetworkType networkType){
        super.onConnectionStateChanged(networkType);
        // The hint tracks each connectivity change and is visible only while offline.
        if(NetworkTypeCtrlEvent.NetworkType.OFFLINE == networkType)
            mDisconnectToNetHint.setVisibility(View.VISIBLE);
        else
            mDisconnectToNetHint.setVisibility(View.GONE);
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        // remoteType is read once here and used by filterBrands, the header logic, loadBrands and
        // onItemClick. onResume and openLearnFragment read DeviceManager again instead.
        remoteType = DeviceManager.getInstance().getDeviceType();
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleBarLayout titleBarLayout = getTitleBar();
        if (titleBarLayout != null) {
            titleBarLayout.setTitleBackground(0x000000c0);
            titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
            // The title text is looked up in brandTexts, keyed by the current device type.
            titleBarLayout.setTitleText(getString(RemoteResources.brandTexts.get(DeviceManager.getInstance().getDeviceType())));
            titleBarLayout.setVisibility(View.VISIBLE);
            titleBarLayout.refreshLayout();
            titleBarLayout.setTitleEndButtonVisibility(View.GONE);
        }
        // onResume only ever shows the hint; hiding it is left to onConnectionStateChanged.
        if(!DensityUtil.isNetworkConnected(getActivity())) {
            mDisconnectToNetHint.setVisibility(View.VISIBLE);
        }
        // loadBrands runs on every resume, including the return from a match or search fragment,
        // so the brands are fetched again each time.
        loadBrands();
    }

    /**
     * HomeRemoteAddDeviceActivity posts EmptyRouterEvent on the back key, so while this fragment
     * receives it, back exits the whole activity.
     */
    public void onEventMainThread(EmptyRouterEvent event) {
        getBaseActivity().exit();
    }

    private void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    private void loadBrands() {
        waitDialog = DialogUtil.showWaitDialog(this.getActivity(), getString(R.string.home_remote_wait_message), false);
        // Making the wait dialog cancelable lets the user close it before the load returns;
        // dismissWaitDialog checks isShowing, so a dialog that is already closed is skipped.
        waitDialog.setCancelable(true);

        IRUtils.loadBrands(remoteType, new IRUtils.ResultCallback<List<BrandItem>>() {
            @Override
            public void onResult(String errorMessage, List<BrandItem> brandItems) {
                // When the list is null, the error is logged and the brands already shown stay;
                // the dialog is dismissed on both paths.
                if (brandItems == null) {
                    Log.AppLog.error("HomeRemoteAddBrandFragment", "getBrand: error=" + errorMessage);
                } else {
                    // The order of steps matters. Filtering runs before the sort, the popular
                    // subset is taken from the sorted list, and it is then inserted at index 0 so
                    // the header and side-bar logic find it as the prefix.
                    brands = filterBrands(brandItems);
                    Collections.sort(brands, brandComparator);

                    usualBrands = PopularBrands.filterPopularBrands(brands, remoteType);
                    brands.addAll(0, usualBrands);
                    brandAdapter.notifyDataSetChanged();

                }
                dismissWaitDialog();
            }
        });
    }

    /**
     * For STB and TV, the items are copied into a new list, and any brand whose pinyin is exactly
     * "ACL" gets its py set to "x" on the item itself. Other types get the input list back
     * unchanged.
     */
    private List<BrandItem> filterBrands(List<BrandItem> itemList) {
        List<BrandItem> items = new ArrayList<>();
        if (remoteType == DeviceType.STB || remoteType == DeviceType.TV) {
            for (BrandItem item : itemList) {
                if (item.getBrand().getPinyin().equals("ACL")) {
                    item.getBrand().setPy("x");
                }

                items.add(item);
            }
            return items;
        }
        return itemList;
    }
    @OnClick(R.id.homeRemoteSearchButton)
    void showSearchFragment() {
        startFragment(HomeRemoteAddSearchFragment.newInstance(null));
    }

    /**
     * AIR and FAN have their own learn screens, and every other type, STB included, goes to the TV
     * learn fragment. Each screen receives the type's code.
     */
    public void openLearnFragment(){
        DeviceType type = DeviceManager.getInstance().getDeviceType();
        if(DeviceType.AIR == type)
            startFragment(HomeRemoteAirLearnFragment.newInstance(type.code));
        else if(DeviceType.FAN == type)
            startFragment(HomeRemoteFanLearnFragment.newInstance(type.code));
        else
            startFragment(HomeRemoteTVLearnFragment.newInstance(type.code));

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position past the adapter's count is ignored. Positions count the learn row above the
        // brands, so the brand comes from the list's own adapter.
        if (remoteType == DeviceType.AIR) {
            // AIR brands go to HomeRemoteAddAirMatchFragment; every other type goes to
            // HomeRemoteAddMatchFragment with remoteType and the tapped item.
            if (parent.getAdapter().getCount() > position && parent.getAdapter().getItem(position) != null) {
                startFragment(HomeRemoteAddAirMatchFragment.newInstance(remoteType, (BrandItem) parent.getAdapter().getItem(position)));
            }
        } else if (parent.getAdapter().getCount() > position && parent.getAdapter().getItem(position) != null) {
            startFragment(HomeRemoteAddMatchFragment.newInstance(remoteType, (BrandItem) parent.getAdapter().getItem(position)));
        }
    }
}
