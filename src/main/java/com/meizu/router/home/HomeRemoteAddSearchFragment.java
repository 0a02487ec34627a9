/*
 * Searches remote-control brands for the current device type by keyword and lists the results page
 * by page. onCreate stores the keyword argument and appliance type in one shared Page, so it must
 * run before onViewCreated uses that Page. Debounced edits and the initial keyword go through
 * searchForKeyword, which resets to page 0. loadPage sends the request, and its callback posts a
 * SearchItemListEvent through EventBus. onEventMainThread merges each page into allResults and
 * hands the list to the adapter. When the adapter draws the last row it asks for the next page,
 * and tapping a row opens HomeRemoteAddDoneFragment for that remote.
 */
package com.meizu.router.home;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.common.collect.ImmutableList;
import com.meizu.meijia.R;
import com.meizu.meijia.irc.DeviceType;
import com.meizu.meijia.irc.IRUtils;
import com.meizu.meijia.irc.IrDataModel;
import com.meizu.meijia.irc.RemoteDevice;
import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.event.EmptyRouterEvent;
import com.meizu.router.lib.event.NetworkTypeCtrlEvent;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.ItemViews;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.remote.RemoteResources;
import com.tiqiaa.remote.entity.Page;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.android.widget.OnTextChangeEvent;
import rx.android.widget.WidgetObservable;
import rx.functions.Action1;

public class HomeRemoteAddSearchFragment extends RouterBaseFragment implements TextWatcher,
        AdapterView.OnItemClickListener {

    /**
     * Every item received for the current keyword, with pages appended in arrival order; this is
     * the list the adapter shows. It is cleared only when a page-0 result arrives.
     */
    private final List<RemoteDevice> allResults = new ArrayList<RemoteDevice>();
    /**
     * Holds the most recent page only. loadPage empties it when a request starts, so it doubles as
     * the guard that stops loadNextPage from firing again while a request is pending or after an
     * empty page.
     */
    private final List<RemoteDevice> latestResults = new ArrayList<RemoteDevice>();
    private String initialKeyword;
    private DeviceType remoteInfo;
    /**
     * Request state reused across calls: keyword, page number and appliance type are changed in
     * place before each loadPage.
     */
    private Page searchPage;
    private SearchAdapter adapter;

    @Bind(R.id.homeRemoteSearchEditText)
    EditText mSearchEdit;
    @Bind(R.id.homeRemoteSearchListView)
    ListView mSearchListView;
    @Bind(R.id.homeRemoteSearchErrorHint)
    LinearLayout mSearchErrorHint;
    @Bind(R.id.tv_warn_net_disconnect)
    TextView mDisconnectToNetHint;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_remote_search, container, false);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);

        adapter = new SearchAdapter(getActivity(), this);
        mSearchListView.setAdapter(adapter);
        mSearchListView.setOnItemClickListener(this);

        // The keyword is set before the text watcher is attached, so the 32-byte trim in
        // onTextChanged is not applied to it. It is searched at once instead of waiting for the
        // debounce.
        if(initialKeyword != null) {
            mSearchEdit.setText(initialKeyword);
            searchForKeyword(initialKeyword);
        }
        mSearchEdit.addTextChangedListener(this);
        // A search runs only after 600 ms without further edits. searchForKeyword ignores text
        // equal to the keyword already stored, so repeated events for the same text send no second
        // request.
        WidgetObservable.text(mSearchEdit, true)
                .debounce(600, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnTextChangeEvent>() {
                    @Override
                    public void call(OnTextChangeEvent event) {
                        searchForKeyword(event.text());
                    }
                });
    }

    private void loadNextPage() {
        // If the last page came back empty, or its request has not answered yet, no further page
        // is requested. Otherwise the page number goes up by one, e.g. 0 to 1, on the shared Page.
        if(!latestResults.isEmpty()) {
            searchPage.setPage(searchPage.getPage() + 1);
            loadPage(searchPage);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Limit the input to 32 UTF-8 bytes
        if(mSearchEdit.getText().toString().getBytes(Charset.forName("UTF-8")).length > 32){
            // Only the last character is removed. setText fires this callback again, so trimming
            // repeats until the text fits. For example, 11 three-byte characters are 33 bytes, one
            // is dropped and 30 bytes remain. The cursor is then moved to the end.
            String str=mSearchEdit.getText().toString();
            mSearchEdit.setText(str.substring(0,str.length()-1));
            mSearchEdit.setSelection(mSearchEdit.getText().toString().length());
        }
    }

    static final class SearchItemListEvent implements Marker {
        public final List<RemoteDevice> items;

        /**
         * A null list from a failed request becomes an empty list, so handlers never see null
         * items. A non-null list is copied into an immutable list.
         */
        public SearchItemListEvent(List<RemoteDevice> items) {
            if(items == null)
                this.items = ImmutableList.of();
            else
                this.items = ImmutableList.copyOf(items);
        }

        @Override
        public String toString() {
            return "SearchItemListEvent{" +
                    "items=" + items +
                    '}';
        }
    }

    static final class SearchAdapter extends BaseAdapter {
        private List<RemoteDevice> items = ImmutableList.of();
        private LayoutInflater inflater;
        /**
         * The fragment is held weakly, so a lingering adapter does not keep the fragment alive;
         * getView checks for null before using it.
         */
        private final WeakReference<HomeRemoteAddSearchFragment> fragmentRef;

        public SearchAdapter(Context context, HomeRemoteAddSearchFragment fragment) {
            inflater = LayoutInflater.from(context);
            this.fragmentRef = new WeakReference<HomeRemoteAddSearchFragment>(fragment);
        }

        public RemoteDevice itemAt(int position) {
            return this.items.get(position);
        }

        public void setItems(List<RemoteDevice> items) {
            // When both the old and new lists are empty, notifyDataSetChanged is skipped.
            // Otherwise the list is copied, so later changes to allResults do not reach the
            // adapter until the next setItems.
            if(items == null || items.isEmpty()) {
                if(this.items.isEmpty())
                    return; // nothing changed
                else
                    this.items = ImmutableList.of();
            } else {
                this.items = ImmutableList.copyOf(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return itemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViews iv;
            // Recycled rows keep their ItemViews in the tag, so inflation and view lookup happen
            // only for new rows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_simple_two_line, parent, false);
                iv = new ItemViews(convertView, 1, 12);
                convertView.setTag(iv);
            } else {
                iv = (ItemViews) convertView.getTag();
            }
            RemoteDevice item = itemAt(position);

            iv.iconView.setImageResource(RemoteResources.brandIcons.get(item.getDeviceType()));
            iv.titleView.setText(item.getBrand().getName());
            iv.subtitleView.setText(item.getName());
            // Showing the last item loads the next page
            if (position + 1 == items.size()) {
                HomeRemoteAddSearchFragment fragment = fragmentRef.get();
                if (fragment != null)
                    fragment.loadNextPage();
            }
            return convertView;
        }
    }

    public static HomeRemoteAddSearchFragment newInstance(String inputContent) {
        Bundle args = new Bundle();
        args.putString("input_content", inputContent);
        HomeRemoteAddSearchFragment fragment = new HomeRemoteAddSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The current device type supplies the appliance type for every search made from this
        // screen, and later the type given to the selected remote.
        remoteInfo = DeviceManager.getInstance().getCurrentType();

        initialKeyword = getArguments().getString("input_content");
        searchPage = new Page();
        searchPage.setAppliance_type(remoteInfo.code);
    }

    @Override
    public void onResume() {
        super.onResume();

        TitleBarLayout titleBar = getTitleBar();
        titleBar.setTitleText(getString(R.string.search_brand));
        titleBar.setTitleBackground(0xc0);
        titleBar.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.refresh();
        titleBar.setTitleEndButtonVisibility(View.GONE);
        DensityUtil.showKeyboard(mSearchEdit);

        // The hint is only shown here and is never hidden; onNetworkTypeChanged is what hides it
        // when the network comes back.
        if (!DensityUtil.isNetworkConnected(getActivity())) {
            mDisconnectToNetHint.setVisibility(View.VISIBLE);
        }
    }

    private void loadPage(final Page page) {
        latestResults.clear();
        IRUtils.searchOfficialRemotes(page, new IRUtils.ResultCallback<List<RemoteDevice>>() {
            @Override
            public void onResult(String err, List<RemoteDevice> remotes) {
                if(remotes == null)
                    Log.AppLog.error("HomeRemoteAddSearchFragment", "getSearchRemoteKey: error=" + err);
                // The event is posted even on failure, in which case it carries an empty list.
                EventBus.post(new SearchItemListEvent(remotes));
            }
        });
    }

    @OnClick(R.id.homeRemoteTurnToAddBrand)
    void turnBackToAddBrand() {
        getFragmentManager().popBackStack();
    }

    public void onEventMainThread(SearchItemListEvent event) {
        if (Log.DEBUG)
            Log.UiLog.debug("HomeRemoteAddSearchFragment", "onEvent: " + event);
        if (DensityUtil.isNetworkConnected(getActivity())) {
            // The received page replaces latestResults. That list is non-empty only if items
            // arrived, which re-enables loadNextPage.
            latestResults.clear();
            if (event.items == null)
                ToastUtil.show(getActivity(), getString(R.string.home_remote_check_error_hint));
            else
                latestResults.addAll(event.items);

            // A page-0 result starts a fresh list for a new keyword, while later pages append. For
            // example, 20 items on page 0 and then 15 on page 1 show 35 rows.
            if (searchPage.getPage() <= 0)
                allResults.clear();
            allResults.addAll(latestResults);
            // The error hint is visible exactly when nothing has been found for the keyword so
            // far.
            if (allResults.size() > 0) {
                mSearchErrorHint.setVisibility(View.GONE);
            } else {
                mSearchErrorHint.setVisibility(View.VISIBLE);
            }
            adapter.setItems(allResults);
        } else {
            // While offline, the result is dropped and the previously shown list stays in the
            // adapter.
            mSearchErrorHint.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(EmptyRouterEvent event) {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onNetworkTypeChanged(NetworkTypeCtrlEvent.NetworkType networkType) {
        super.onNetworkTypeChanged(networkType);
        if (NetworkTypeCtrlEvent.NetworkType.OFFLINE == networkType) {
            mDisconnectToNetHint.setVisibility(View.VISIBLE);
        } else {
            mDisconnectToNetHint.setVisibility(View.GONE);
        }
    }

    private void searchForKeyword(CharSequence keyword) {
        // A keyword equal to the one already stored starts no request. A new keyword replaces it
        // and restarts at page 0.
        if(!TextUtils.equals(keyword, searchPage.getKeyword())) {
            searchPage.setKeyword(keyword.toString());
            searchPage.setPage(0);
            loadPage(searchPage);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RemoteDevice item = adapter.itemAt(position);
        // The tapped item supplies the id used to fetch or load the full remote. That remote is
        // given the current appliance type and the tapped item's brand before
        // HomeRemoteAddDoneFragment is opened with the same id.
        RemoteDevice referredInfo = IrDataModel.getInstance().getOrLoadRemote(item.getId());
        referredInfo.setType(remoteInfo.code);
        referredInfo.setBrand(item.getBrand());
        showFragment(HomeRemoteAddDoneFragment.newInstance(item.getId()));
    }
}
