/*
 * Drives the user tab of MainActivity through its views. Each test starts the host, opens the main
 * screen and taps the third bottom-bar item to show the tab. The helpers below find menu rows by
 * id in the tab's ExpandableListView, scroll to them and tap them, and read the header name and
 * the tab icon. Fixed pauses use HostEnvironment.advance, and work that ends on its own time is
 * awaited with waitFor. Toasts, dialogs and WebViews are read through Robolectric shadows.
 */
package com.meizu.router.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.home.HomeScanActivity;
import com.meizu.router.host.HostEnvironment;
import com.meizu.router.lib.download.DownloadTask;
import com.meizu.router.lib.net.Md5Util;
import com.meizu.router.main.MainActivity;
import com.meizu.router.standin.StandinCloud;
import com.meizu.router.update.UpdateInfo;
import com.meizu.router.update.UpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.meizu.router.host.HostEnvironment.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user tab's jobs, from the launcher, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class UserTabTest {

    /**
     * Kept so that tests can compare it with HostEnvironment.topActivity after a screen opened
     * over it closes.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        HostEnvironment.start();
        main = HostEnvironment.openApp();
        ((ViewGroup) main.getBottomBar()).getChildAt(2).performClick();
        // Lets the tab switch run before any test reads the tab's views.
        HostEnvironment.advance(100);
    }

    @After
    public void tearDown() {
        HostEnvironment.stop();
    }

    @Test
    public void tabShowsHeaderAndMenu() {
        // Before any sign-in the header shows the not-logged-in text and the logout row is
        // missing, which rowIndex reports as -1.
        assertEquals(main.getString(R.string.not_logged_in), text(main, R.id.account_name));
        assertTrue(rowIndex(R.id.menu_about) >= 0 && rowIndex(R.id.menu_help) >= 0 && rowIndex(R.id.menu_feedback) >= 0);
        assertEquals(-1, rowIndex(R.id.menu_logout));
    }

    @Test
    public void signInWithVendorAccount() {
        Activity login = openLogin();
        // openLogin leaves the password field empty, so the login button starts disabled.
        assertFalse("empty password refused", login.findViewById(R.id.btnLogin).isEnabled());
        signIn(login, "wrong");
        // signIn resets toasts first, so this is the toast from this attempt.
        assertEquals(main.getString(R.string.account_invalid_password_or_username), ShadowToast.getTextOfLatestToast());

        signIn(login, StandinCloud.PASSWORD);
        // A successful sign-in finishes the login screen and the main screen is on top again.
        waitFor(() -> HostEnvironment.topActivity() == main);
        assertEquals(StandinCloud.NICKNAME, text(main, R.id.account_name));
        // tabIcon gives the resource id the icon drawable was made from, which changes to
        // tab_item_user once signed in.
        assertEquals(R.drawable.tab_item_user, tabIcon());
        assertTrue(rowIndex(R.id.menu_logout) >= 0);
    }

    @Test
    public void socialButtonsEndInFailureToast() throws Exception {
        Activity login = openLogin();
        login.findViewById(R.id.btnWeiXin).performClick();
        // WeChat ends in the not-installed toast, while QQ and Weibo below end in
        // login_unsuccessfully.
        waitFor(() -> main.getString(R.string.login_uninstall_weixin).equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(1100); // the buttons take one tap a second
        login.findViewById(R.id.btnQQ).performClick();
        waitFor(() -> main.getString(R.string.login_unsuccessfully).equals(ShadowToast.getTextOfLatestToast()));
        // QQ and Weibo give the same toast text, so without this reset the wait for the Weibo
        // toast would pass at once on QQ's toast.
        ShadowToast.reset();
        Thread.sleep(1100);
        login.findViewById(R.id.btnWeiBo).performClick();
        waitFor(() -> main.getString(R.string.login_unsuccessfully).equals(ShadowToast.getTextOfLatestToast()));
        // Failed social logins leave the login screen open.
        assertEquals(login, HostEnvironment.topActivity());
    }

    @Test
    public void signOut() {
        signIn(openLogin(), StandinCloud.PASSWORD);
        waitFor(() -> HostEnvironment.topActivity() == main);

        clickRow(R.id.menu_logout);
        // The logout row asks for confirmation, and the positive button signs out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostEnvironment.advance(100);
        assertEquals(main.getString(R.string.not_logged_in), text(main, R.id.account_name));
        // The tab icon goes back to the not-logged-in drawable.
        assertEquals(R.drawable.tab_item_user_not_log, tabIcon());
        assertEquals(-1, rowIndex(R.id.menu_logout));
    }

    @Test
    public void appUpdateDownloadsOfferedPackage() throws Exception {
        // Uses whatever release the cloud offers by default.
        downloadOfferedUpdate();
    }

    @Test
    public void appUpdateWhosePackageMd5StartsWithZeroDownloads() throws Exception {
        // The cloud offers a release whose package's md5 starts with "0": the stand-in's package for
        // version code 43 has md5 01b58a3449ce39e26b8f6f090633a7d4 (the first code from 1 up that gives
        // a leading "0"). The app checks again, and the package downloads and verifies as any other.
        StandinCloud.get().setRelease(43, "1.2.0", "修复已知问题，提升稳定性。");
        // Asks again so UpdateManager picks up the release just set, and waits until its info
        // reports version code 43.
        UpdateManager.getInstance().checkUpdate();
        waitFor(() -> UpdateManager.getInstance().getUpdateInfo().versionCode == 43);
        assertTrue(UpdateManager.getInstance().getUpdateInfo().md5.startsWith("0"));
        // The md5 comparison at the end of the flow is a text equality, so it passes only if
        // Md5Util.md5OfFile keeps the leading zero too.
        downloadOfferedUpdate();
    }

    /** The user checks for an update, takes the offer, and the package downloads and verifies. */
    private void downloadOfferedUpdate() throws Exception {
        // The update-check row opens an AlertDialog with the offer, and its message must name the
        // offered version.
        clickRow(R.id.menu_update_check);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        UpdateInfo offer = UpdateManager.getInstance().getUpdateInfo();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(offer.versionName));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostEnvironment.advance(100);
        // The file is named from the offer: version "1.2.0" gives 1.2.0.apk in the app's external
        // "apk" directory.
        File apk = new File(main.getExternalFilesDir("apk"), offer.versionName + ".apk");
        // Hashes only after the download has stopped, so the whole file is read.
        waitFor(() -> !UpdateManager.getInstance().isDownloading());
        assertEquals(offer.md5, Md5Util.md5OfFile(apk));
    }

    @Test
    public void aboutHelpAndFeedbackOpen() throws Exception {
        clickRow(R.id.menu_about);
        Activity about = HostEnvironment.topActivity();
        assertTrue(about instanceof AboutActivity);
        about.findViewById(R.id.disclaimer).performClick();
        HostEnvironment.advance(100);
        // The disclaimer loads the privacy page into the About screen's own WebView.
        assertPage(about, "privacy/index.html");
        // Finishing and advancing brings the main screen back on top before the next clickRow.
        about.finish();
        HostEnvironment.advance(100);

        clickRow(R.id.menu_help);
        assertPage(HostEnvironment.topActivity(), "help/index.html");
        HostEnvironment.topActivity().finish();
        HostEnvironment.advance(100);

        clickRow(R.id.menu_feedback);
        assertTrue(HostEnvironment.topActivity() instanceof FeedBackActivity);
    }

    @Test
    public void homeTabTakesBackTheTitleBar() {
        ((ViewGroup) main.getBottomBar()).getChildAt(0).performClick();
        HostEnvironment.advance(100);
        assertHomeTitle();

        // The main screen resumes with the user tab hidden: the bar stays the home tab's.
        HostEnvironment.click(main.findViewById(R.id.titleEndButton));
        assertTrue(HostEnvironment.topActivity() instanceof HomeScanActivity);
        HostEnvironment.topActivity().finish();
        HostEnvironment.advance(100);
        assertHomeTitle();
    }

    private void assertHomeTitle() {
        // text gives null when no view under the window shows the personal-center string.
        assertNull(HostEnvironment.text(main.getWindow().getDecorView(), main.getString(R.string.personal_center)));
        assertTrue(main.findViewById(R.id.titleStartButton).isShown() && main.findViewById(R.id.titleEndButton).isShown());
    }

    private Activity openLogin() {
        // While signed out, tapping the avatar opens AccountLoginActivity.
        main.findViewById(R.id.account_avatar).performClick();
        HostEnvironment.advance(100);
        assertTrue(HostEnvironment.topActivity() instanceof AccountLoginActivity);
        return HostEnvironment.topActivity();
    }

    /** Types the name as a user would (the screen adds the mail domain) and the password, and taps login. */
    private static void signIn(Activity login, String password) {
        // Cleared so the wait at the end sees only a toast from this attempt.
        ShadowToast.reset();
        EditText account = (EditText) login.findViewById(R.id.edtAccount);
        // Cleared first so text left from an earlier attempt does not stay in the field.
        account.setText("");
        account.setText("demo");
        ((EditText) login.findViewById(R.id.edtPwd)).setText(password);
        assertEquals(StandinCloud.USER, account.getText().toString());
        login.findViewById(R.id.btnLogin).performClick();
        // Waits until the screen is finishing (success) or a toast has appeared (failure).
        waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
    }

    private static void assertPage(Activity activity, String asset) throws Exception {
        WebView web = (WebView) activity.findViewById(R.id.webView);
        assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
        // open throws when the asset is absent, so the page named by the URL must also exist in
        // the assets.
        assertNotNull(activity.getAssets().open(asset));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int tabIcon() {
        ImageView icon = (ImageView) ((ViewGroup) main.getBottomBar()).getChildAt(2).findViewById(R.id.tabItemImageView);
        // Robolectric's shadow records the resource id a drawable was created from, which lets the
        // test compare it with R.drawable values.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private ExpandableListView menu() {
        return (ExpandableListView) main.findViewById(R.id.expandableList);
    }

    /** The row's position in the shown list, or -1 when the menu does not show it. */
    private int rowIndex(int menuId) {
        ExpandableListView list = menu();
        // The adapter's child ids are compared with the menu ids. A row counts only in an expanded
        // group, since a collapsed group's children have no place in the flat list.
        for (int group = 0; group < list.getExpandableListAdapter().getGroupCount(); group++) {
            for (int child = 0; child < list.getExpandableListAdapter().getChildrenCount(group); child++) {
                if (list.getExpandableListAdapter().getChildId(group, child) == menuId && list.isGroupExpanded(group)) {
                    // Flat positions count group headers as well. For example, with group 0
                    // expanded with two children, group 1's header is at 3 and its first child at
                    // 4.
                    return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
                }
            }
        }
        return -1;
    }

    /** Scrolls the row into view and taps it. */
    private void clickRow(int menuId) {
        ExpandableListView list = menu();
        int position = rowIndex(menuId);
        // Scrolls the row into view, since a ListView only holds children for the rows on screen.
        list.setSelection(position);
        HostEnvironment.advance(100);
        // Child views are indexed from the first visible row: position 9 with the first visible
        // row at 7 gives child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row shown", row);
        // performItemClick returns true only when a click listener handled the tap.
        assertTrue(list.performItemClick(row, position, list.getItemIdAtPosition(position)));
        HostEnvironment.advance(100);
    }
}
