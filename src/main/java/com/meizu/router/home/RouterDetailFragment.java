/*
 * Shows one router's detail screen: a live speed readout and one always-expanded menu whose rows
 * bind or unbind the router, open its settings, or list its connected devices. If the router field
 * is empty, onCreate looks the router up by the id stored in the arguments. onViewCreated then
 * wires the list and calls updateMenu, which refills the static menuGroups that the nested adapter
 * reads on every call. While the fragment is resumed, a timer asks for the speed, and the fragment
 * itself, as the Observer, receives each SpeedInfo on the main thread and formats it through
 * updateSpeed. Device-list events refresh the router and rebuild the menu, and an empty-router
 * event leaves the screen.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.device.ConnectedDeviceActivity;
import com.meizu.router.lib.account.error.TokenException;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.event.DeviceListValueEvent;
import com.meizu.router.lib.event.EmptyRouterEvent;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.lib.wifi.RouterClient;
import com.meizu.router.lib.wifi.model.SpeedInfo;
import com.meizu.router.setting.SettingsActivity;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class RouterDetailFragment extends BaseFragment implements
        ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnGroupCollapseListener,
        Observer{

    /**
     * Keeps a child row's two views in the row's tag, so a recycled row skips findViewById.
     */
    private class ChildViewHolder{
        public ImageView    iconView;
        public TextView     contentView;
    }

    /**
     * Holds a drawable resource id and a string resource id for one row; getChildView passes them
     * straight to setImageResource and setText.
     */
    private static class MenuItem{
        public MenuItem(int icon, int title) {
            this.icon = icon;
            this.title = title;
        }
        public int  icon;
        public int  title;
    }

    // Menu groups keyed by group id, each holding its items keyed by action id
    private static SparseArray<SparseArray<MenuItem>> menuGroups;

    static {
        // Static, so every instance of this fragment shares it; updateMenu clears and refills it
        // each time it runs.
        menuGroups = new SparseArray<>(0);
    }

    /**
     * Holds no copy of the menu and reads menuGroups on every call, so notifyDataSetChanged must
     * follow any change to it. Positions index each SparseArray in ascending key order.
     */
    private class RouterMenuAdapter extends BaseExpandableListAdapter{
        private Context context;
        private LayoutInflater inflater;

        public RouterMenuAdapter(Context context){
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        public SparseArray<MenuItem> getGroupItems(int groupPosition){
            return  menuGroups.valueAt(groupPosition);
        }

        public MenuItem getItem(int groupPosition, int childPosition){
            return menuGroups.valueAt(groupPosition).valueAt(childPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getItem(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The child id is the action key, which onChildClick switches on. A position alone
            // could not name the action, because the bind row is sometimes absent.
            return menuGroups.valueAt(groupPosition).keyAt(childPosition);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            // A new row is inflated and tagged only when the list has none to recycle.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.list_item_router_detail, parent, false);
                holder = new ChildViewHolder();
                holder.iconView = (ImageView)convertView.findViewById(R.id.iconImageView);
                holder.contentView = (TextView)convertView.findViewById(R.id.contentText);
                convertView.setTag(holder);
            }
            else{
                holder = (ChildViewHolder)convertView.getTag();
            }

            MenuItem item = getItem(groupPosition, childPosition);
            holder.iconView.setImageResource(item.icon);
            holder.contentView.setText(item.title);
            return  convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return menuGroups.valueAt(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupItems(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return menuGroups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return menuGroups.keyAt(groupPosition);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if(convertView == null)
                convertView = inflater.inflate(R.layout.group_user_main, parent, false);
            // Each group header is forced to a height of 10 dp, converted to pixels, so it shows
            // only as a gap.
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 10f)));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private ExpandableListView listView;
    private RouterMenuAdapter adapter;
    private RouterDevice router;
    /**
     * Set only by updateMenu, from RouterClient.isRouterOnline; onChildClick reads it to choose
     * between unbind and bind.
     */
    private boolean isBound;
    private TextView speedText;
    private TextView speedUnitText;
    /**
     * Alive from onResume to onPause.
     */
    private Subscription speedSubscription;
    /**
     * Holds the latest bind or unbind request; each click replaces it, and onDestroy cancels it.
     */
    private Subscription bindSubscription;

    /**
     * Shown while a bind or unbind request runs; either callback of that request closes it through
     * dismissDialog.
     */
    private Dialog progressDialog;

    private void dismissDialog(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Rebuilds the single group from the router's current state. The bind row holds the unbind
     * title when isBound is set, and the bind title when it is not but bit 0x20000 of getHighFlags
     * is set; otherwise there is no bind row and the group has two rows. For example, an offline
     * router with flags 0x20000 gets three rows: bind, settings and device list.
     */
    private void updateMenu(){
        isBound = RouterClient.getInstance().isRouterOnline(router.getDeviceId());
        // Clearing first leaves GROUP_NORMAL as the only group, so getGroupCount returns 1 after
        // each call.
        menuGroups.clear();
        SparseArray<MenuItem> groupMenus = new SparseArray<>(3);
        if(isBound){
            groupMenus.put(ACTION_BIND, new MenuItem(R.drawable.router_bind_icon, R.string.item_unbind_router));
        }
        else {
            if((router.getHighFlags() & 0x20000) != 0)
              groupMenus.put(ACTION_BIND, new MenuItem(R.drawable.router_bind_icon, R.string.item_bind_router));
        }

        groupMenus.put(ACTION_SETTINGS, new MenuItem(R.drawable.user_main_settings, R.string.item_router_settings));
        groupMenus.put(ACTION_DEVICE_LIST, new MenuItem(R.drawable.main_table_item_device, R.string.item_device_list));

        menuGroups.put(GROUP_NORMAL, groupMenus);
        // Groups are expanded again after the data changes, because the adapter may have new rows.
        adapter.notifyDataSetChanged();
        for(int i = 0; i < adapter.getGroupCount(); ++i)
            listView.expandGroup(i);
    }

    /**
     * The router is kept in a field, and its id in the arguments, so that a fragment recreated by
     * the framework finds it again in onCreate. An unknown router is null, and onViewCreated
     * handles that by leaving.
     */
    public static RouterDetailFragment newInstance(RouterDevice router){
        RouterDetailFragment fragment = new RouterDetailFragment();
        fragment.router = router;
        final Bundle args = new Bundle();
        args.putString("device_id", router != null ? router.getDeviceId() : null);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Worked examples: 500 gives "500.0 B/S"; 1500 is divided by 1024 and gives "1.5 KB/S";
     * 1,000,000 is still below 1,024,000, so it gives "976.6 KB/S"; 2,097,152 gives "2.0 MB/S".
     * String.format uses the default locale, so the decimal mark can be a comma.
     */
    private void updateSpeed(float bytesPerSecond){
        // Switches unit once the value would reach 1000 in the smaller unit
        if(bytesPerSecond >= 1000 * 1024){
            float speed = bytesPerSecond / (1024 * 1024);
            speedText.setText(String.format("%.1f", speed));
            speedUnitText.setText("MB/S");
        }
        else
        if(bytesPerSecond >= 1000){
            float speed = bytesPerSecond / 1024;
            speedText.setText(String.format("%.1f", speed));
            speedUnitText.setText("KB/S");
        }
        else{
            speedText.setText(String.format("%.1f", bytesPerSecond));
            speedUnitText.setText("B/S");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_router, container, false);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        // A null passed to newInstance and a failed lookup in onCreate both end here: the screen
        // shows a toast and goes back before any view is wired.
        if(router == null){
            ToastUtil.showToast(getActivity(), getString(R.string.router_not_exist));
            getNavigator().goBack();
            return;
        }

        setTitleBarEnabled(true);
        TitleBarLayout titleBarLayout = getTitleBar();
        if(titleBarLayout != null){
            titleBarLayout.setTitleBackground(0xC0);
            titleBarLayout.setTitleText(router.getName());
            titleBarLayout.setVisibility(View.VISIBLE);
        }
        speedText = (TextView)view.findViewById(R.id.current_speed);
        speedUnitText = (TextView)view.findViewById(R.id.speed_unit);
        listView = (ExpandableListView)view.findViewById(R.id.expandableList);
        adapter = new RouterMenuAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);
        listView.setOnGroupCollapseListener(this);
        updateMenu();
        // The readout shows 0.0 B/S until the first poll answers.
        updateSpeed(0);
    }

    /**
     * Called from onNext with each value from the speed stream.
     */
    public void onSpeedInfo(SpeedInfo value){
        updateSpeed(value.speed);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only when newInstance did not set the field on this instance, as after recreation;
        // getRouter may return null, and onViewCreated deals with that.
        if (router == null && getArguments() != null) {
            router = RouterClient.getInstance().getRouter(getArguments().getString("device_id"));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Poll the router speed periodically while visible
        speedSubscription = Observable.interval(0, UPDATE_SPEED_INTERVAL, TimeUnit.MILLISECONDS)
                .concatMap(new Func1<Long, Observable<SpeedInfo>>() {
                    @Override
                    public Observable<SpeedInfo> call(Long aLong) {
                        return RouterClient.getInstance().getRouterSpeed(router.getDeviceId());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling therefore runs only while the fragment is resumed; each onResume makes a new
        // subscription.
        if (speedSubscription != null && !speedSubscription.isUnsubscribed())
            speedSubscription.unsubscribe();
    }

    @Override
    public void onDestroy() {
        // A bind or unbind reply that comes after the screen is gone has nowhere to show.
        if (bindSubscription != null) {
            bindSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        boolean handled = false;

        // getChildId widened the int key to a long, and this cast gives the same key back for
        // matching against the ACTION constants.
        switch((int)id){
            case ACTION_BIND:
                if(isBound){
                    progressDialog = DialogUtil.showProgressDialog(getActivity(), getString(R.string.item_unbind_router), true);
                    // A true result shows unbind success, and a false result or an error shows
                    // unbind failure.
                    bindSubscription = RouterClient.getInstance().verifyRouter(router.getDeviceId()).
                            observeOn(AndroidSchedulers.mainThread()).
                            subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean result) {
                                    dismissDialog();
                                    if(result)
                                        ToastUtil.showToast(getActivity(), getString(R.string.unbind_router_success));
                                    else
                                        ToastUtil.showToast(getActivity(), getString(R.string.unbind_router_failed));
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    dismissDialog();
                                    ToastUtil.showToast(getActivity(), getString(R.string.unbind_router_failed));
                                }
                            });
                }
                else{
                    progressDialog = DialogUtil.showProgressDialog(getActivity(), getString(R.string.item_bind_router), true);
                    // A true result shows bind success. A TokenException is shown as not logged
                    // in, and any other error or a false result as bind failure.
                    bindSubscription = RouterClient.getInstance().updateRouterCredentials(router.getDeviceId()).
                            observeOn(AndroidSchedulers.mainThread()).
                            subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean result) {
                                    dismissDialog();
                                    if(result)
                                        ToastUtil.showToast(getActivity(), getString(R.string.bind_router_success));
                                    else
                                        ToastUtil.showToast(getActivity(), getString(R.string.bind_router_failed));
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    if (Log.DEBUG)
                                        Log.logger.error(LOG_TAG, "bindRouter", throwable);
                                    dismissDialog();
                                    if (throwable instanceof TokenException)
                                        ToastUtil.showToast(getActivity(), getString(R.string.account_not_login_error));
                                    else
                                        ToastUtil.showToast(getActivity(), getString(R.string.bind_router_failed));
                                }
                            });
                }
                // Each of the three actions returns true; any other id leaves handled false.
                handled = true;
                break;
            case ACTION_SETTINGS:{
                    Intent intent = new Intent(getActivity(), SettingsActivity.class);
                    // SettingsActivity and ConnectedDeviceActivity both get the router's snapshot
                    // under the "router" extra.
                    intent.putExtra("router", router.getSnapshot());
                    getActivity().startActivity(intent);
                }
                handled = true;
                break;
            case ACTION_DEVICE_LIST:{
                    Intent intent = new Intent(getActivity(), ConnectedDeviceActivity.class);
                    intent.putExtra("router", router.getSnapshot());
                    getActivity().startActivity(intent);
                }
                handled = true;
                break;
        }

        return handled;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // A failed poll resets the readout to 0 B/S. An error ends the Rx stream, so polling stops
        // until the next onResume subscribes again.
        updateSpeed(0);
        if(Log.DEBUG)
            Log.logger.error(LOG_TAG, "getRouterSpeed, ", e);
    }

    public void onEventMainThread(EmptyRouterEvent event){
        getNavigator().goBack();
    }

    public void onEventMainThread(DeviceListValueEvent event){
        // Looks the router up again by its id. A null means it is no longer known, so the screen
        // leaves; otherwise the fresh object replaces the field and updateMenu re-reads the online
        // state.
        RouterDevice device = RouterClient.getInstance().getRouter(router.getDeviceId());
        if(device == null){
            ToastUtil.showToast(getActivity(), getString(R.string.router_not_exist));
            getNavigator().goBack();
            return;
        }

        router = device;
        updateMenu();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        // Returning true consumes the click, so tapping a group header never toggles it.
        return true;
    }

    // Groups always stay expanded
    @Override
    public void onGroupCollapse(int groupPosition) {
        // Expanding inside the collapse callback undoes any collapse that does not come from a
        // header click.
        listView.expandGroup(groupPosition);
    }

    @Override
    public void onNext(Object o) {
        // Only the speed stream subscribes this Observer, so every value is a SpeedInfo.
        onSpeedInfo((SpeedInfo)o);
    }

    private static final String LOG_TAG = "RouterDetailFragment";
    /**
     * Milliseconds between ticks of the speed timer; the first tick comes at once.
     */
    private static final int UPDATE_SPEED_INTERVAL = 5000;
    /**
     * The group key and the action keys serve only as SparseArray keys and list ids. All three
     * action keys are negative ints in ascending order, so the rows show as bind, settings, then
     * device list.
     */
    private static final int GROUP_NORMAL = 0xcafe0000;
    private static final int ACTION_BIND = 0xface0000;
    private static final int ACTION_SETTINGS = 0xface0001;
    private static final int ACTION_DEVICE_LIST = 0xface0002;
}
