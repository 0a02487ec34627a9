package com.meizu.router.home;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.meizu.meijia.R;
import com.meizu.router.host.HostEnvironment;
import com.meizu.router.lib.wifi.RouterClient;
import com.meizu.router.main.MainActivity;
import com.meizu.router.setting.SettingsActivity;
import com.meizu.router.standin.RouterStandIn;
import com.meizu.router.standin.StandinBinding;
import com.meizu.router.standin.StandinCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static com.meizu.router.host.HostEnvironment.click;
import static com.meizu.router.host.HostEnvironment.row;
import static com.meizu.router.host.HostEnvironment.text;
import static com.meizu.router.host.HostEnvironment.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Binding the router to the account and reaching it through the relay, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class RouterBindingTest {

    private MainActivity main;
    private RouterStandIn router;

    @Before
    public void setUp() {
        HostEnvironment.start();
        router = RouterStandIn.get();
        main = HostEnvironment.openApp();
    }

    @After
    public void tearDown() {
        HostEnvironment.stop();
    }

    @Test
    public void bindFromDetailRecordsBindingAndOffersUnbind() {
        signIn();
        Activity detail = RouterTestSupport.openDetail(main);
        click(detail, main.getString(R.string.item_bind_router));
        waitFor(() -> text(detail.getWindow().getDecorView(), main.getString(R.string.item_unbind_router)) != null);
        assertEquals(Collections.singleton(router.sn), StandinBinding.get().boundTo(StandinCloud.USER));
        assertEquals(router.mqtt.get("subscribeTopic"), RouterClient.getInstance().getRouter(router.sn).getMqttSubscribeTopic());
    }

    /** The screen turns while the binding is on its way: the answer finds no page, and the turned page stays. */
    @Test
    public void bindPageTurnedBeforeTheAnswerKeepsThePage() {
        signIn();
        Activity detail = RouterTestSupport.openDetail(main);
        Activity turned;
        synchronized (router) { // the router takes the binding once the page has turned
            click(detail, main.getString(R.string.item_bind_router));
            turned = HostEnvironment.recreateTop();
        }
        assertEquals(Collections.emptyList(), HostEnvironment.crashesWithin(3000));
        assertSame(turned, HostEnvironment.topActivity());
        assertTrue(text(turned.getWindow().getDecorView(), main.getString(R.string.item_router_settings)) != null);
    }

    @Test
    public void boundRouterIsListedAtSignIn() throws Exception {
        StandinBinding.get().bindElsewhere(StandinCloud.USER, router);
        signIn();
        waitFor(() -> RouterClient.getInstance().isRouterOnline(router.sn));
        Activity detail = RouterTestSupport.openDetail(main);
        assertTrue(text(detail.getWindow().getDecorView(), main.getString(R.string.item_unbind_router)) != null);
    }

    @Test
    public void boundRouterOffTheLanIsSetThroughTheRelay() throws Exception {
        StandinBinding.get().bindElsewhere(StandinCloud.USER, router);
        HostEnvironment.leaveRouterWifi();
        signIn();
        waitFor(() -> (RouterClient.getInstance().getRouter(router.sn).getHighFlags() & 0x60000) == 0x40000);

        ExpandableListView home = (ExpandableListView) main.findViewById(R.id.homeExpandableList);
        waitFor(() -> {
            home.expandGroup(0);
            return row(home, router.name) != null;
        });
        click(row(home, router.name));
        Activity detail = HostEnvironment.topActivity();
        click(detail, main.getString(R.string.item_router_settings));
        waitFor(() -> HostEnvironment.topActivity() instanceof SettingsActivity);
        Activity settings = HostEnvironment.topActivity();
        click(settings, main.getString(R.string.settings_wifi));
        EditText ssid = (EditText) settings.findViewById(R.id.wifi24G).findViewById(R.id.wifiName);
        waitFor(() -> "Meizu-R13-2.4G".equals(ssid.getText().toString()));
        ssid.setText("Remote-2.4G");
        settings.findViewById(R.id.okBtn).performClick();
        waitFor(() -> ShadowToast.showedToast(main.getString(R.string.settings_set_wifi_success)));
        assertEquals("Remote-2.4G", router.wifi.get("wl0").get("ssid"));
    }

    @Test
    public void bindWithRevokedTokenIsRefusedAndTellsRouterNothing() {
        signIn();
        // The sign-in's own calls reach the cloud first: a refused one would sign the app out. The
        // login, the account change and the user tab's return each ask for the bound routers.
        waitFor(() -> StandinCloud.get().answered("/api/service/phone/mqtt/getMqttFlymeUser") > 0
                && StandinCloud.get().answered("/api/service/phone/listBindRouter") >= 3);
        StandinCloud.get().revokeTokens();
        Activity detail = RouterTestSupport.openDetail(main);
        click(detail, main.getString(R.string.item_bind_router));
        waitFor(() -> ShadowToast.showedToast(main.getString(R.string.bind_router_failed)));
        assertTrue(StandinBinding.get().boundTo(StandinCloud.USER).isEmpty());
        assertTrue(router.mqtt.isEmpty());
    }

    @Test
    public void unbindFromDetailRemovesBindingInCloud() throws Exception {
        StandinBinding.get().bindElsewhere(StandinCloud.USER, router);
        signIn();
        waitFor(() -> RouterClient.getInstance().isRouterOnline(router.sn));
        Activity detail = RouterTestSupport.openDetail(main);
        click(detail, main.getString(R.string.item_unbind_router));
        waitFor(() -> text(detail.getWindow().getDecorView(), main.getString(R.string.item_bind_router)) != null);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.unbind_router_success)));
        assertTrue(StandinBinding.get().boundTo(StandinCloud.USER).isEmpty());
    }

    /** Signs in from the user tab as a user would, then comes back to the Home tab. */
    private void signIn() {
        ((ViewGroup) main.getBottomBar()).getChildAt(2).performClick();
        HostEnvironment.advance(100);
        main.findViewById(R.id.account_avatar).performClick();
        HostEnvironment.advance(100);
        Activity login = HostEnvironment.topActivity();
        ((EditText) login.findViewById(R.id.edtAccount)).setText("demo");
        ((EditText) login.findViewById(R.id.edtPwd)).setText(StandinCloud.PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> HostEnvironment.topActivity() == main);
        ((ViewGroup) main.getBottomBar()).getChildAt(0).performClick();
        HostEnvironment.advance(100);
    }
}
