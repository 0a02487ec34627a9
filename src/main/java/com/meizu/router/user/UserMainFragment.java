/*
 * Builds the personal-center screen: an account header (avatar and name) over a pinned-header
 * expandable list of setting items held in two groups. refreshAccountInfo reads the current
 * account, fills the header and calls refreshMenu. refreshMenu rebuilds the static menuGroups
 * table, which UserMainAdapter reads by position to draw rows and which onChildClick reads by key
 * to dispatch taps. Child taps start activities, check for an app update, log out, or run
 * asynchronous bind and unbind requests against the router in boundRouter. Those requests show a
 * progress dialog kept in the shared dialog field and close it from their result callbacks.
 * onEventMainThread handlers redraw rows or rebuild the menu when update, account or device-list
 * events arrive.
 */
package com.meizu.router.user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.meizu.meijia.R;
import com.meizu.router.event.UpdateInfoEvent;
import com.meizu.router.lib.account.AccountManager;
import com.meizu.router.lib.account.api.AccountApiImpl;
import com.meizu.router.lib.account.error.TokenException;
import com.meizu.router.lib.account.model.UserAccount;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.event.DeviceListValueEvent;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.PinnedHeaderExpandableListView;
import com.meizu.router.lib.widget.StickyLayout;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.lib.wifi.RouterClient;
import com.meizu.router.lib.wifi.request.RouterRequest;
import com.meizu.router.main.MainApp;
import com.meizu.router.remote.DialogUtils;
import com.meizu.router.update.UpdateInfo;
import com.meizu.router.update.UpdateManager;
import com.meizu.router.widget.CircleImageView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Listens to its own list and sticky layout: list callbacks keep every group expanded and route
 * row taps, and canGiveUpTouch tells the StickyLayout when the list is scrolled to its top.
 */
public class UserMainFragment extends BaseFragment implements View.OnClickListener, ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupCollapseListener, PinnedHeaderExpandableListView.HeaderUpdateListener,
        StickyLayout.OnGiveUpTouchEventListener, StickyLayout.OnHeaderHeightChangedListener {

    private static final String TAG = "UserMainFragment";

    /**
     * Group keys for menuGroups; SparseArray orders keys ascending, so GROUP_ID_0 is always at
     * position 0 and GROUP_ID_1 at position 1.
     */
    private static final int GROUP_ID_0 = -889323520;
    private static final int GROUP_ID_1 = -889323519;

    /**
     * Child keys for group 0; ascending order makes the rows show as update, bind/unbind, then
     * feedback whatever order they are put in.
     */
    private static final int SETTING_ITEM_ID_UPDATE_APP = -87162880;
    private static final int SETTING_ITEM_ID_BIND_ROUTER = -87162879;
    private static final int SETTING_ITEM_ID_FEEDBACK = -87162878;

    /**
     * Child keys for group 1 reuse the same three values as group 0, so a child key only
     * identifies an item together with its group key, which is why onChildClick switches on the
     * group first.
     */
    private static final int SETTING_ITEM_ID_ABOUT = -87162880;
    private static final int SETTING_ITEM_ID_HELP = -87162879;
    private static final int SETTING_ITEM_ID_LOGOUT = -87162878;

    /**
     * One menu row: a drawable used as the icon background and a string resource for the title.
     */
    private static class MenuItem {
        public int iconRes;
        public int titleRes;

        public MenuItem(int iconRes, int titleRes) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }
    }

    /**
     * Row views cached in the row's tag so recycled rows skip the findViewById lookups.
     */
    private class ChildViewHolder {
        ImageView iconImage;
        TextView contentText;
        TextView detailText;
        ImageView newIconImage;
    }

    /**
     * Static, so the table is shared by every instance of this fragment; refreshMenu clears and
     * refills it, and the adapter and onChildClick index into it by position.
     */
    private final static SparseArray<SparseArray<MenuItem>> menuGroups = new SparseArray<>(1);
    private PinnedHeaderExpandableListView listView;
    /**
     * Progress or update dialog currently owned by this fragment; the bind and unbind callbacks
     * close it through dismissDialog, and showUpdateDialog closes it before opening the update
     * dialog.
     */
    private Dialog dialog;

    /**
     * Adapts menuGroups to the expandable list; it holds no data of its own, so rows change only
     * after refreshMenu refills the table and calls notifyDataSetChanged.
     */
    private class UserMainAdapter extends BaseExpandableListAdapter {
        private Context context;
        private LayoutInflater inflater;

        public UserMainAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Takes the group at an index position, not by key; with the two groups in key order,
         * position 0 is group 0.
         */
        public SparseArray<MenuItem> getMenuGroup(int groupPosition) {
            return menuGroups.valueAt(groupPosition);
        }

        public MenuItem getMenuItem(int groupPosition, int childPosition) {
            return getMenuGroup(groupPosition).valueAt(childPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getMenuItem(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Row ids are the child keys, so the same id can appear in both groups.
            return menuGroups.valueAt(groupPosition).keyAt(childPosition);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Reuses convertView when the list passes one back, otherwise inflates a row and
            // stores a new holder in its tag.
            ChildViewHolder holder = null;
            if (convertView == null) {
                holder = new ChildViewHolder();

                convertView = inflater.inflate(R.layout.list_item_user_main, parent, false);
                holder.iconImage = (ImageView) convertView.findViewById(R.id.iconImageView);
                holder.contentText = (TextView) convertView.findViewById(R.id.contentText);
                holder.detailText = (TextView) convertView.findViewById(R.id.detailText);
                holder.newIconImage = (ImageView) convertView.findViewById(R.id.newIconImage);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            MenuItem info = getMenuItem(groupPosition, childPosition);
            // Visibility is reset on every bind because a recycled row may still carry the state
            // of another item.
            holder.iconImage.setVisibility(View.VISIBLE);
            holder.detailText.setVisibility(View.GONE);
            holder.iconImage.setBackgroundResource(info.iconRes);
            holder.contentText.setText(info.titleRes);
            // The update row is recognised by its icon resource, and its "new" badge follows
            // hasAppUpdate, so it appears only once UpdateManager holds update info marked
            // available.
            if (info.iconRes == R.drawable.user_main_update) {
                if (hasAppUpdate()) {
                    holder.newIconImage.setVisibility(View.VISIBLE);
                } else {
                    holder.newIconImage.setVisibility(View.GONE);
                }
            } else {
                holder.newIconImage.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Throws if groupPosition is outside menuGroups, so the list must not ask for rows
            // before refreshMenu has filled the table.
            return getMenuGroup(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getMenuGroup(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return menuGroups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are the group keys, GROUP_ID_0 or GROUP_ID_1.
            return menuGroups.keyAt(groupPosition);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Group views carry no text; each is a spacer of fixed 8 dp height, converted to
            // pixels for the current display.
            View groupView = convertView;
            if (groupView == null) {
                groupView = inflater.inflate(R.layout.group_user_main, parent, false);
            }
            groupView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT
                    , DensityUtil.dip2px(context, 8.0F)));

            return groupView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are not declared stable, since refreshMenu can add or drop the bind and logout
            // rows and shift positions.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private UserMainAdapter adapter;
    /**
     * Router shown by the bind/unbind row; set from the snapshot in newInstance and swapped for
     * the live RouterClient instance in onResume and on device-list events when one is found.
     */
    private RouterDevice boundRouter;
    /**
     * Chooses the action of the bind row: false means bind, true means unbind; set only by
     * refreshMenu, and left unchanged when no bind row is added.
     */
    private boolean routerBound;
    private AccountManager accountManager;
    private CircleImageView avatarView;
    private TextView nameView;

    /**
     * A null snapshot leaves boundRouter null, which keeps the bind/unbind row out of the menu.
     */
    public static UserMainFragment newInstance(HomeDevice.DeviceSnapshot boundRouterSnapshot) {
        UserMainFragment fragment = new UserMainFragment();
        if (boundRouterSnapshot != null) {
            fragment.boundRouter = (RouterDevice) HomeDevice.fromSnapshot(boundRouterSnapshot);
        }
        return fragment;
    }

    /**
     * True only when UpdateManager already holds update info with available set; this does not
     * start a check.
     */
    private boolean hasAppUpdate() {
        UpdateInfo info = UpdateManager.getInstance().getUpdateInfo();
        return info != null && info.available;
    }

    /**
     * Shows the update dialog for available info, otherwise a toast; with no info yet fetched it
     * also shows the toast.
     */
    private void checkAppUpdate() {
        UpdateInfo info = UpdateManager.getInstance().getUpdateInfo();
        if (info != null && info.available) {
            showUpdateDialog(info);
        } else {
            ToastUtil.showRes(getActivity(), R.string.no_app_and_router_update);
        }
    }

    /**
     * Any dialog already held in the dialog field is closed first so two dialogs do not stack.
     */
    private void showUpdateDialog(UpdateInfo info) {
        DialogUtils.dismissDialog(dialog);
        DialogUtil.showAppUpdateDialog(getActivity(), null, getString(R.string.main_app_update_text), info.description,
                info.versionName, new DialogUtil.DialogListener() {
                    @Override
                    public void onConfirm(View view) {
                        // startDownload returns false when the download could not be started,
                        // which picks the failure toast over the start toast.
                        boolean result = UpdateManager.getInstance().startDownload();
                        if (!result) {
                            ToastUtil.showRes(getActivity(), R.string.update_failed);
                        } else {
                            ToastUtil.showRes(getActivity(), R.string.update_begin);
                        }
                    }
                });
    }

    /**
     * Must run after onViewCreated, because it ends by using adapter and listView.
     */
    private void refreshMenu(boolean isLogin) {
        // The table is rebuilt from scratch each time so rows added for an earlier login or router
        // state do not linger.
        menuGroups.clear();

        SparseArray<MenuItem> group0 = new SparseArray<>(3);
        group0.put(SETTING_ITEM_ID_UPDATE_APP, new MenuItem(R.drawable.user_main_update, R.string.update_app));
        // The bind row needs both a known router and a logged-in account. Example: a LAN router
        // that is not online gives a bind row with routerBound false; an online router gives an
        // unbind row with routerBound true; a router that is neither gives no row.
        if (boundRouter != null && isLogin) {
            if (RouterClient.getInstance().isLanRouterById(boundRouter.getDeviceId())
                    && !RouterClient.getInstance().isRouterOnline(boundRouter.getDeviceId())) {
                routerBound = false;
                group0.put(SETTING_ITEM_ID_BIND_ROUTER, new MenuItem(R.drawable.user_main_bind_router_icon, R.string.item_bind_router));
            } else if (RouterClient.getInstance().isRouterOnline(boundRouter.getDeviceId())) {
                routerBound = true;
                group0.put(SETTING_ITEM_ID_BIND_ROUTER, new MenuItem(R.drawable.personal_unbind_router_icon, R.string.item_unbind_router));
            }
        }
        // Feedback is always present, so group 0 has two or three rows.
        group0.put(SETTING_ITEM_ID_FEEDBACK, new MenuItem(R.drawable.user_main_feedback, R.string.feed_back));

        SparseArray<MenuItem> group1 = new SparseArray<>(3);
        group1.put(SETTING_ITEM_ID_ABOUT, new MenuItem(R.drawable.user_main_about, R.string.about_title));
        group1.put(SETTING_ITEM_ID_HELP, new MenuItem(R.drawable.user_main_qa, R.string.user_main_qa));
        // Logout is listed only when logged in, so group 1 has two or three rows.
        if (isLogin) {
            group1.put(SETTING_ITEM_ID_LOGOUT, new MenuItem(R.drawable.personal_exit, R.string.logout));
        }
        menuGroups.put(GROUP_ID_0, group0);
        menuGroups.put(GROUP_ID_1, group1);

        // The adapter reads menuGroups directly, so this call is what makes the new rows appear.
        adapter.notifyDataSetChanged();
        // Groups are kept expanded; onGroupClick and onGroupCollapse keep them that way.
        listView.expandAll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void updateHeader(View view, int i) {
    }

    @Override
    public void onHeaderHeightChanged(int headerHeight, int overlapMainViewTopMargin, int oldHeaderHeight) {
    }

    @Override
    public boolean canGiveUpTouch(MotionEvent ev) {
        // Lets the sticky header take the gesture only when the first row is on screen with its
        // top not scrolled above the list; any other scroll state keeps the touch in the list.
        if (listView.getFirstVisiblePosition() == 0) {
            View firstVisibleChild = listView.getChildAt(0);
            return firstVisibleChild != null && firstVisibleChild.getTop() >= 0;
        } else {
            return false;
        }
    }

    @Override
    public View getHeaderView() {
        // Pinned header uses the same group spacer layout, with height taken from the content
        // instead of the fixed 8 dp used for list groups.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View headerContainer = inflater.inflate(R.layout.group_user_main, null);
        headerContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        return headerContainer;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_user_main, container, false);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);

        StickyLayout stickyLayout = (StickyLayout) view.findViewById(R.id.stickyLayout);
        listView = (PinnedHeaderExpandableListView) view.findViewById(R.id.expandableList);
        // The adapter is set before the listeners and account fields; refreshMenu, reached later
        // from onResume, depends on adapter and listView being set here.
        adapter = new UserMainAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setOnHeaderUpdateListener(this);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);
        listView.setOnGroupCollapseListener(this);
        stickyLayout.setOnGiveUpTouchEventListener(this);
        stickyLayout.setOnHeaderHeightChangedListener(this);

        // The account header views are looked up here so refreshAccountInfo can fill them on every
        // resume.
        this.accountManager = AccountManager.getInstance();
        avatarView = (CircleImageView) view.findViewById(R.id.account_avatar);
        avatarView.setOnClickListener(this);
        nameView = (TextView) view.findViewById(R.id.account_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        TitleBarLayout titleBar = getTitleBarLayout();
        if (titleBar != null) {
            titleBar.setTitleBackground(128);
            titleBar.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
            titleBar.setTitleText(getResources().getString(R.string.personal_center));
            titleBar.setTitleStartButtonVisibility(View.GONE);
        }

        // Starts an update check each time the fragment starts; the result is awaited elsewhere,
        // and the UpdateInfoEvent handler redraws rows so the update badge can appear.
        UpdateManager.getInstance().checkUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu is rebuilt here before boundRouter is refreshed below, so this pass uses the
        // previous router object; the DeviceListValueEvent handler later rebuilds it with the
        // refreshed one.
        refreshAccountInfo();
        if (boundRouter != null) {
            RouterDevice router = RouterClient.getInstance().getRouter(boundRouter.getDeviceId());
            if (router != null) {
                boundRouter = router;
            }
        }

        // Posts a router request on the event bus; the DeviceListValueEvent handler rebuilds the
        // menu when a device list is delivered.
        EventBus.post(new RouterRequest());
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The item is found by key rather than position, since the bind row may be present or
        // absent and shifts positions.
        SparseArray<MenuItem> group = menuGroups.valueAt(groupPosition);
        int childId = group.keyAt(childPosition);
        int groupId = menuGroups.keyAt(groupPosition);
        switch (groupId) {
            case GROUP_ID_0:
                if (SETTING_ITEM_ID_FEEDBACK == childId) {
                    startActivity(new Intent(MainApp.getInstance(), FeedBackActivity.class));
                } else if (SETTING_ITEM_ID_UPDATE_APP == childId) {

                    if (UpdateManager.getInstance().isDownloading()) {
                        ToastUtil.showRes(getActivity(), R.string.updating);
                    } else {
                        checkAppUpdate();
                    }
                } else if (SETTING_ITEM_ID_BIND_ROUTER == childId) {
                    // Bind flow: open a progress dialog and ping the router; a true ping asks the
                    // user to confirm before binding, a false ping binds at once with the progress
                    // dialog still open, and bindRouter closes it when done.
                    if (!routerBound) {
                        dialog = DialogUtil.showProgressDialog(getActivity(), getString(R.string.item_bind_router), false);
                        // boundRouter is not null here, because refreshMenu adds this row only
                        // when a router is set.
                        RouterClient.getInstance().pingRouter(boundRouter.getDeviceId())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                // A true result closes the progress dialog before the confirm
                                // dialog opens; confirming opens a fresh progress dialog that
                                // bindRouter later closes.
                                if (aBoolean) {
                                    dismissDialog();
                                    DialogUtils.showConfirmDialog(getActivity(), R.drawable.dialog_update_error,
                                            R.string.item_bind_router, R.string.router_isbinded, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (DialogInterface.BUTTON_POSITIVE == which) {
                                                        UserMainFragment.this.dialog = DialogUtil.showProgressDialog(getActivity(), getString(R.string.item_bind_router), false);
                                                        bindRouter();
                                                    }
                                                }
                                            });
                                } else {
                                    // Binds directly without closing the dialog; bindRouter's
                                    // callbacks dismiss it on success or error.
                                    bindRouter();
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                dismissDialog();
                                ToastUtil.show(getActivity(), getString(R.string.check_router_update_state_failure));
                            }
                        });
                    } else {
                        // Unbind flow: confirm with the router's display name, then show a
                        // progress dialog and call verifyRouter; a true result toasts success, a
                        // false result or an error toasts failure.
                        DialogUtils.showConfirmDialog(getActivity(), R.drawable.dialog_update_error, R.string.item_unbind_router,
                                String.format(getString(R.string.router_unbind_prompt), (boundRouter).getDisplayName()),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (DialogInterface.BUTTON_POSITIVE == which) {
                                            UserMainFragment.this.dialog = DialogUtil.showProgressDialog(getActivity(), getString(R.string.item_unbind_router), false);
                                            RouterClient.getInstance().verifyRouter(boundRouter.getDeviceId())
                                                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                                                @Override
                                                public void call(Boolean aBoolean) {
                                                    dismissDialog();
                                                    if (aBoolean) {
                                                        ToastUtil.show(getActivity(), getString(R.string.unbind_router_success));
                                                    } else {
                                                        ToastUtil.show(getActivity(), getString(R.string.unbind_router_failed));
                                                    }
                                                }
                                            }, new Action1<Throwable>() {
                                                @Override
                                                public void call(Throwable throwable) {
                                                    dismissDialog();
                                                    ToastUtil.show(getActivity(), getString(R.string.unbind_router_failed));
                                                }
                                            });
                                        }
                                    }
                                });
                    }
                } else {
                    // Any other child key in group 0 is consumed without an action.
                    return true;
                }
                break;
            case GROUP_ID_1:
                if (SETTING_ITEM_ID_ABOUT == childId) {
                    Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
                    getActivity().startActivity(aboutIntent);
                } else if (SETTING_ITEM_ID_LOGOUT == childId) {
                    showLogoutDialog();
                } else if (SETTING_ITEM_ID_HELP == childId) {
                    startActivity(new Intent(getActivity(), HelpActivity.class));
                } else {
                    return true;
                }
                break;
            default:
                Log.appLogger.warn("UserMainFragment", "onChildClick: Unknown group=" + groupPosition
                        + " child=" + childPosition);
                // Only an unknown group returns false, leaving the click to the list's default
                // handling.
                return false;
        }

        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Consumes every group click so the list never toggles a group.
        return true;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // Re-expands any group that still collapses, keeping all rows visible.
        listView.expandGroup(groupPosition);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_avatar:
                // The avatar opens the login screen; refreshAccountInfo disables it while an
                // account is logged in, so it works only when logged out.
                Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
                getActivity().startActivity(intent);
                break;
        }
    }

    public void onEventMainThread(UpdateInfoEvent event) {
        // Redraws rows so the update badge matches the update info just fetched.
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(AccountApiImpl event) {
        refreshAccountInfo();
    }

    public void onEventMainThread(DeviceListValueEvent event) {
        // Swaps in the live router instance before rebuilding, so the bind row reflects its
        // current online state.
        if (boundRouter != null) {
            RouterDevice router = RouterClient.getInstance().getRouter(boundRouter.getDeviceId());
            if (router != null) {
                boundRouter = router;
            }
        }
        // The rebuilt menu follows the current login state, adding or dropping the bind and logout
        // rows.
        if (accountManager.getCurrentAccount() != null) {
            refreshMenu(true);
        } else {
            refreshMenu(false);
        }
    }

    private void bindRouter() {
        // Sends the credential update for boundRouter and reports the result on the main thread;
        // both callbacks close the progress dialog opened by the caller.
        RouterClient.getInstance().updateRouterCredentials(boundRouter.getDeviceId())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                dismissDialog();
                if (aBoolean) {
                    ToastUtil.show(getActivity(), getString(R.string.bind_router_success));
                } else {
                    ToastUtil.show(getActivity(), getString(R.string.bind_router_failed));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Errors are logged only when logging is enabled.
                if (Log.enabled) {
                    Log.logger.error(TAG, "bindRouter", throwable);
                }

                dismissDialog();
                // A TokenException gets the not-logged-in message; every other error gets the
                // generic bind failure.
                if (throwable instanceof TokenException) {
                    ToastUtil.show(getActivity(), getString(R.string.account_not_login_error));
                } else {
                    ToastUtil.show(getActivity(), getString(R.string.bind_router_failed));
                }
            }
        });
    }

    private void dismissDialog() {
        // Safe to call with no dialog or one already closed; it only dismisses a dialog that is
        // showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void refreshAccountInfo() {
        UserAccount account = this.accountManager.getCurrentAccount();
        if (account != null) {
            // A logged-in account disables the avatar so tapping it does not open the login screen
            // again.
            this.avatarView.setEnabled(false);
            // Shows the open id when it is present, otherwise the user name.
            this.nameView.setText(TextUtils.isEmpty(account.getOpenId()) ?
                    account.getUserName() : account.getOpenId());
            this.avatarView.setImageResource(R.drawable.user_icon);
            // The default icon is set first and replaced by the remote avatar only when an avatar
            // URL is present.
            if (!TextUtils.isEmpty(account.getAvatar())) {
                ImageLoader.getInstance().displayImage(account.getAvatar(), this.avatarView);
            }
            refreshMenu(true);
        } else {
            this.avatarView.setEnabled(true);
            this.avatarView.setImageResource(R.drawable.btn_add_user);
            this.nameView.setText(getText(R.string.not_logged_in));
            refreshMenu(false);
        }
    }

    private void showLogoutDialog() {
        DialogUtil.showConfirmDialog(getActivity(), null, getString(R.string.app_logout_content), new DialogUtil.DialogListener() {
            @Override
            public void onConfirm(View view) {
                // Confirming clears the stored account; the screen changes once refreshAccountInfo
                // runs again, through the account event handler or the next onResume.
                accountManager.clearAccount();
            }
        });
    }

}
