/*
 * Shows a personal-center screen: the current account's name and avatar above an always-expanded
 * list of entries for update check, feedback, about and help, plus logout when an account is
 * present. refreshAccountInfo reads the current account, stores the login flag and calls
 * updateMenu, which rebuilds the static menuGroups map that MenuAdapter reads by index and then
 * redraws the list. onChildClick maps a tapped row's positions back to its menu id and starts the
 * matching screen or dialog. The screen refreshes on resume and on account and device-list events,
 * while update status comes from UpdateManager, checked on start and redrawn on UpdateInfoEvent.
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
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.event.DeviceListValueEvent;
import com.meizu.router.lib.event.EmptyStopEvent;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.Preferences;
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
 * The fragment is its own listener for row clicks, group clicks and collapses, the pinned header
 * and the sticky layout's touch handoff, so all of these callbacks share the fields below.
 */
public class UserMainFragment2 extends BaseFragment implements View.OnClickListener, ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupCollapseListener, PinnedHeaderExpandableListView.HeaderUpdateListener,
        StickyLayout.OnGiveUpTouchEventListener, StickyLayout.OnHeaderHeightChangedListener {

    /**
     * Holds one menu row's drawable and string resource ids; iconRes also identifies the update
     * row, which is the only row that can show the new badge.
     */
    private static class MenuEntry {
        public int iconRes;
        public int titleRes;
        public MenuEntry(int icon, int title) {
            iconRes = icon;
            titleRes = title;
        }
    }

    /**
     * Both header views are found in onViewCreated and rewritten by refreshAccountInfo on every
     * refresh.
     */
    private CircleImageView avatarView;
    private TextView nameView;

    private PinnedHeaderExpandableListView listView;
    private AccountManager accountManager;

    /**
     * The dialog currently on screen, replaced each time a progress dialog is shown and closed
     * through dismissDialog or DialogUtils.dismissDialog, so async callbacks close whichever one
     * is current.
     */
    private Dialog dialog;

    private boolean routerBound;
    private RouterDevice router;

    /**
     * Static, so every instance shares one menu, keyed by group id and then by menu-item resource
     * id; updateMenu clears and refills it. SparseArray keeps its keys in ascending order, so rows
     * appear in the numeric order of the R.id values, not in the order of the put calls.
     */
    private static final SparseArray<SparseArray<MenuEntry>> menuGroups = new SparseArray<>(1);

    /**
     * View holder stored in a row's tag, so a recycled row skips the findViewById lookups.
     */
    private class MenuItemHolder {
        ImageView iconView;
        TextView titleView;
        TextView detailView;
        ImageView newIconView;
    }

    /**
     * Serves menuGroups to the list by index: group and child positions are SparseArray indices,
     * not keys. Because it reads the static map directly, it only reflects a change once
     * notifyDataSetChanged is called.
     */
    private class MenuAdapter extends BaseExpandableListAdapter {
        private Context context;
        private LayoutInflater inflater;

        public MenuAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Returns the child map at this index, not at a group id; with one group only index 0 is
         * valid.
         */
        public SparseArray<MenuEntry> getGroupMenus(int groupPosition) {
            return menuGroups.valueAt(groupPosition);
        }

        public MenuEntry getMenuItem(int groupPosition, int childPosition) {
            SparseArray<MenuEntry> itemSparseArray = getGroupMenus(groupPosition);
            return itemSparseArray.valueAt(childPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getMenuItem(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The child id is the menu-item resource id (its SparseArray key); onChildClick
            // recomputes the same key from positions instead of using this id.
            return menuGroups.valueAt(groupPosition).keyAt(childPosition);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            MenuItemHolder holder;
            if (convertView == null) {
                holder = new MenuItemHolder();
                convertView = inflater.inflate(R.layout.list_item_user_main, parent, false);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iconImageView);
                holder.titleView = (TextView) convertView.findViewById(R.id.contentText);
                holder.detailView = (TextView) convertView.findViewById(R.id.detailText);
                holder.newIconView = (ImageView) convertView.findViewById(R.id.newIconImage);
                convertView.setTag(holder);
            } else {
                holder = (MenuItemHolder) convertView.getTag();
            }


            // Every field is set on every bind because rows are recycled: the detail text is
            // always hidden and the badge is set either way, so a row reused after the update row
            // does not keep its badge.
            MenuEntry item = getMenuItem(groupPosition, childPosition);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.detailView.setVisibility(View.GONE);
            holder.iconView.setBackgroundResource(item.iconRes);
            holder.titleView.setText(item.titleRes);
            // Only the update row compares against user_main_update; for it the badge follows
            // hasAppUpdate at bind time, which is why the UpdateInfoEvent handler only needs
            // notifyDataSetChanged.
            if(item.iconRes==R.drawable.user_main_update){
                if(hasAppUpdate()){
                    holder.newIconView.setVisibility(View.VISIBLE);
                } else{
                    holder.newIconView.setVisibility(View.GONE);
                }
            } else {
                holder.newIconView.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // For example, after updateMenu(true) group 0 holds five entries, so this returns 5;
            // after updateMenu(false) it returns 4.
            return getGroupMenus(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupMenus(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return menuGroups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // The group id is the group's resource key, for example R.id.menu_group_user, which
            // onChildClick switches on.
            return menuGroups.keyAt(groupPosition);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.group_user_main, parent, false);
            }
            // The layout params are forced on every bind, reused views included, so each group row
            // is a fixed 8dp spacer whatever the layout file declares.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(context, 8.0f)));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are resource keys rather than positions, but the map is cleared and rebuilt on
            // each updateMenu, so stable ids are not declared.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private MenuAdapter adapter;

    private View.OnClickListener messageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToastUtil.show(getActivity(), "消息界面等待开发中…");
        }
    };

    /**
     * Confirming only clears the stored account; the header and menu change once
     * refreshAccountInfo runs again, on the next resume or account event.
     */
    private void showLogoutDialog() {
        DialogUtil.showConfirmDialog(getActivity(), null, getString(R.string.app_logout_content), new DialogUtil.DialogListener() {
            @Override
            public void onConfirm(View view) {
                accountManager.clearAccount();
            }
        });
    }

    private void bindRouter() {
        RouterClient.getInstance().updateRouterCredentials(router.getDeviceId()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {
                dismissDialog();
                if (success) {
                    ToastUtil.show(getActivity(), getString(R.string.bind_router_success));
                } else {
                    ToastUtil.show(getActivity(), getString(R.string.bind_router_failed));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (Log.enabled) {
                    Log.appLog.logError("UserMainFragment", "bindRouter", throwable);
                }
                dismissDialog();
                if (throwable instanceof TokenException) {
                    ToastUtil.show(getActivity(), getString(R.string.account_not_login_error));
                } else {
                    ToastUtil.show(getActivity(), getString(R.string.bind_router_failed));
                }
            }
        });
    }

    /**
     * Guards both null and an already-closed dialog, so the success and error callbacks can each
     * call it without checking.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Rebuilds the header and the menu from the current account, with a null account meaning
     * logged out. It needs accountManager, the header views, adapter and listView set up by
     * onViewCreated.
     */
    private void refreshAccountInfo() {
        UserAccount account = accountManager.getCurrentAccount();
        if (account != null) {
            // The avatar is disabled while logged in, so a tap cannot reach the login screen in
            // onClick; when logged out it is enabled and shows the add-user icon.
            avatarView.setEnabled(false);
            // The nickname is shown when it is non-empty, and the user name otherwise.
            nameView.setText(TextUtils.isEmpty(account.getNickname()) ? account.getUserName() : account.getNickname());
            // The default icon is set first so an account with no avatar URL, or a slow image
            // load, never shows the previous user's picture.
            avatarView.setImageResource(R.drawable.user_icon_default);
            if (!TextUtils.isEmpty(account.getAvatar())) {
                ImageLoader.getInstance().displayImage(account.getAvatar(), avatarView, MainApp.getInstance().getImageOptions());
            }
            // The stored login flag is kept equal to what the screen shows. It is set before
            // updateMenu, whose EmptyStopEvent makes MainActivity read it for the tab icon.
            Preferences.getInstance().setLoggedIn(true);
            updateMenu(true);
        } else {
            avatarView.setEnabled(true);
            avatarView.setImageResource(R.drawable.icon_add_user);
            nameView.setText(getText(R.string.not_logged_in));
            Preferences.getInstance().setLoggedIn(false);
            updateMenu(false);
        }
    }

    /**
     * The update badge depends on this: there is no update when UpdateManager has no info yet.
     */
    private boolean hasAppUpdate() {
        UpdateInfo info = UpdateManager.getInstance().getUpdateInfo();
        return info != null && info.available;
    }

    /**
     * Runs when the update row is tapped and reads the last stored result rather than starting a
     * new check; that check is started in onStart.
     */
    private void checkAppUpdate() {
        UpdateInfo info = UpdateManager.getInstance().getUpdateInfo();
        if (info != null && info.available) {
            showUpdateDialog(info);
        } else {
            ToastUtil.showResource(getActivity(), R.string.no_app_and_router_update);
        }
    }

    private void showUpdateDialog(UpdateInfo info) {
        // Closes any dialog already tracked before the update dialog opens, so two dialogs are
        // never stacked.
        DialogUtils.dismissDialog(dialog);
        DialogUtil.showUpdateDialog(getActivity(), null, getString(R.string.main_app_update_text), info.versionName, info.description, new DialogUtil.DialogListener() {
            @Override
            public void onConfirm(View view) {
                // startDownload returns false when the download cannot start, and each outcome
                // gets its own toast.
                if (!UpdateManager.getInstance().startDownload()) {
                    ToastUtil.showResource(getActivity(), R.string.update_failed);
                } else {
                    ToastUtil.showResource(getActivity(), R.string.update_begin);
                }
            }
        });

    }

    /**
     * Rebuilds the single menu group and redraws the list; login decides only whether the logout
     * row is added. It must run after onViewCreated because it uses adapter and listView.
     */
    private void updateMenu(boolean login) {
        // EmptyStopEvent is posted before the rebuild; the existing comment in refreshAccountInfo
        // explains why the login flag is stored before this call.
        EventBus.post(new EmptyStopEvent());

        menuGroups.clear();

        // The capacity of 3 is only a starting size; SparseArray grows to hold the four or five
        // entries put here.
        SparseArray<MenuEntry> items = new SparseArray<>(3);
        items.put(R.id.menu_update_check, new MenuEntry(R.drawable.user_main_update, R.string.update_app));

        items.put(R.id.menu_feedback, new MenuEntry(R.drawable.user_main_feedback, R.string.feed_back));
        items.put(R.id.menu_about, new MenuEntry(R.drawable.user_main_about, R.string.about_title));
        items.put(R.id.menu_help,new MenuEntry(R.drawable.user_main_qa, R.string.user_main_qa));
        if (login) {
            items.put(R.id.menu_logout, new MenuEntry(R.drawable.personal_exit, R.string.logout));
        }
        menuGroups.put(R.id.menu_group_user, items);

        adapter.notifyDataSetChanged();
        // Groups are expanded again after each rebuild, since notifyDataSetChanged alone does not
        // open a newly added group.
        listView.expandAll();
        listView.refreshHeader();
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    public View getHeaderView() {
        // The pinned header reuses the group spacer layout but with wrap-content height, unlike
        // the fixed 8dp rows made by getGroupView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.group_user_main, null);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_user_main, container, false);
    }

    /**
     * Wires the list, its adapter and listeners, and the header views. Everything
     * refreshAccountInfo and updateMenu use is set here, so neither may run before this method.
     */
    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);

        StickyLayout stickyLayout = (StickyLayout) view.findViewById(R.id.stickyLayout);
        listView = (PinnedHeaderExpandableListView) view.findViewById(R.id.expandableList);
        adapter = new MenuAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setOnHeaderUpdateListener(this);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);
        listView.setOnGroupCollapseListener(this);
        stickyLayout.setOnGiveUpTouchEventListener(this);
        stickyLayout.setOnHeaderHeightChangedListener(this);

        accountManager = AccountManager.getInstance();
        avatarView = (CircleImageView) view.findViewById(R.id.account_avatar);
        // Taps on the avatar go to onClick, which opens the login screen; while logged in the
        // avatar is disabled by refreshAccountInfo.
        avatarView.setOnClickListener(this);
        nameView = (TextView) view.findViewById(R.id.account_name);
    }

    @Override
    public void updateHeader(View firstVisibleGroup, int firstVisibleGroupPos) {

    }

    /**
     * Lets the sticky layout take the touch only when the list is at its very top. An empty list
     * has no child at index 0, so it returns false; a partly scrolled first row has a negative
     * top, so it also returns false.
     */
    @Override
    public boolean canGiveUpTouch(MotionEvent ev) {
        boolean canGiveUp = false;

        // only when the list is scrolled to its very top
        if (listView.getFirstVisiblePosition() == 0) {
            View itemView = listView.getChildAt(0);
            if (itemView != null && itemView.getTop() >= 0) {
                canGiveUp = true;
            }
        }

        return canGiveUp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start asks for a fresh update check; the badge then follows getUpdateInfo, redrawn
        // when UpdateInfoEvent arrives.
        UpdateManager.getInstance().checkUpdate();
    }

    @Override
    protected void initTitleBar() {
        TitleBarLayout titleBarLayout = getTitleBar();
        if (titleBarLayout != null) {
            // The title is centered, and both title buttons are hidden, so the screen shows only
            // its title.
            titleBarLayout.setTitleBackground(0xC0);
            titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
            titleBarLayout.setVisibility(View.VISIBLE);
            titleBarLayout.setBackground(null);
            titleBarLayout.setTitleText(getResources().getString(R.string.personal_center));
            titleBarLayout.setTitleEndButtonVisibility(View.INVISIBLE);
            titleBarLayout.setTitleStartButtonVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The account may have changed while another screen was in front, for example after login,
        // so the header and menu are rebuilt on every resume.
        refreshAccountInfo();
        if (router != null) {
            RouterDevice other = RouterClient.getInstance().getRouter(router.getDeviceId());
            if (other != null) {
                router = other;
            }
        }
        // A RouterRequest is posted on each resume.
        EventBus.post(new RouterRequest());
    }

    /**
     * Returns true when the tap belongs to the known user group and false otherwise. The group and
     * menu ids are read back from menuGroups at the tapped positions, so this must see the same
     * map the adapter drew.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        boolean isClicked = true;
        int group = menuGroups.keyAt(groupPosition);
        int menuId = menuGroups.valueAt(groupPosition).keyAt(childPosition);
        switch (group) {
            case R.id.menu_group_user:
                if (R.id.menu_feedback == menuId) {
                    startActivity(new Intent(MainApp.getInstance(), FeedBackActivity.class));
                } else if (R.id.menu_update_check == menuId) {
                    // While a download is running, a toast is shown instead of the update dialog,
                    // so a second download cannot be offered.
                    if (UpdateManager.getInstance().isDownloading()) {
                        ToastUtil.showResource(getActivity(), R.string.updating);
                    } else {
                        checkAppUpdate();
                    }
                } else if (R.id.menu_router_bind == menuId) {
                    if (!routerBound) {
                        dialog = DialogUtil.showProgressDialog(getActivity(), getString(R.string.item_bind_router), false);
                        RouterClient.getInstance().pingRouter(router.getDeviceId()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean isBinded) {
                                        if (isBinded) {
                                            dismissDialog();
                                            DialogUtils.showConfirmDialog(getActivity(), R.drawable.dialog_update_error, R.string.item_bind_router, R.string.router_isbinded, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (DialogInterface.BUTTON_POSITIVE == which) {
                                                        UserMainFragment2.this.dialog = DialogUtil.showProgressDialog(getActivity(), getString(R.string.item_bind_router), false);
                                                        bindRouter();
                                                    }
                                                }
                                            });
                                        } else {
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
                        DialogUtils.showConfirmDialog(getActivity(), R.drawable.dialog_update_error, R.string.item_unbind_router,
                                String.format(getString(R.string.router_unbind_prompt), router.getName()),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (DialogInterface.BUTTON_POSITIVE == which) {
                                            UserMainFragment2.this.dialog = DialogUtil.showProgressDialog(getActivity(), getString(R.string.item_unbind_router), false);
                                            RouterClient.getInstance().verifyRouter(router.getDeviceId()).observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Action1<Boolean>() {
                                                        @Override
                                                        public void call(Boolean success) {
                                                            dismissDialog();
                                                            if (success) {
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
                } else if (R.id.menu_about == menuId) {
                    Intent intent = new Intent(getActivity(), AboutActivity.class);
                    getActivity().startActivity(intent);
                } else if (R.id.menu_logout == menuId) {
                    showLogoutDialog();
                } else if (R.id.menu_help == menuId) {
                    startActivity(new Intent(getActivity(), HelpActivity.class));
                }
                break;
            // Unknown groups return false, so the tap is not consumed, and the raw positions are
            // logged.
            default:
                isClicked = false;
                Log.defaultLog.logMessage("UserMainFragment", "onChildClick: Unknown group=" + groupPosition + " child=" + childPosition);
                break;
        }
        return isClicked;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // groups always stay expanded
        listView.expandGroup(groupPosition);
    }

    @Override
    public void onHeaderHeightChanged(int dragHeight, int maxDragHeight, int translate) {
    }

    /**
     * Only the avatar is handled here; it opens the login screen, and only while
     * refreshAccountInfo has left it enabled.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_avatar: {
                Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
                getActivity().startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Rebinds rows so the update row's badge picks up the new result from hasAppUpdate.
     */
    public void onEventMainThread(UpdateInfoEvent event) {
        adapter.notifyDataSetChanged();
    }

    /**
     * An account event rebuilds the header and menu from the current account.
     */
    public void onEventMainThread(AccountApiImpl api) {
        refreshAccountInfo();
    }

    /**
     * A device-list event rebuilds only the menu and login flag, not the header views; the logout
     * row follows whether an account is present now.
     */
    public void onEventMainThread(DeviceListValueEvent event) {
        if (router != null) {
            RouterDevice other = RouterClient.getInstance().getRouter(router.getDeviceId());
            if (other != null) {
                router = other;
            }
        }
        if (accountManager.getCurrentAccount() != null) {
            Preferences.getInstance().setLoggedIn(true);
            updateMenu(true);
        } else {
            Preferences.getInstance().setLoggedIn(false);
            updateMenu(false);
        }
    }
}
