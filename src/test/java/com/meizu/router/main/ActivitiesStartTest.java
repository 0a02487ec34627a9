package com.meizu.router.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meizu.meijia.irc.DeviceType;
import com.meizu.meijia.wxapi.WXEntryActivity;
import com.meizu.router.home.DeviceManager;
import com.meizu.router.home.HomeFragment;
import com.meizu.router.home.HomeMainActivity;
import com.meizu.router.home.HomeRemoteAddSceneActivity;
import com.meizu.router.home.HomeRemoteAddSceneFragment;
import com.meizu.router.home.HomeRemoteAirLearnFragment;
import com.meizu.router.home.HomeRemoteFanLearnFragment;
import com.meizu.router.home.HomeRemoteLearnActivity;
import com.meizu.router.home.HomeRemoteMoreActivity;
import com.meizu.router.home.HomeRemoteTVLearnFragment;
import com.meizu.router.host.HostEnvironment;
import com.meizu.router.lib.AppResources;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RemoteInfo;
import com.meizu.router.user.AccountLoginFragment2;
import com.meizu.router.user.R13AccountLoginActivity;
import com.meizu.router.user.R13UserMainActivity;
import com.meizu.router.user.UserMainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The activities that no other test opens through the app's UI start with the intent their callers
 * give them (none for those that nothing in the app opens) and show their page.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesStartTest {

    private static final String HUB = "C8:FD:19:00:00:01";

    @Before
    public void setUp() {
        HostEnvironment.start();
    }

    @After
    public void tearDown() {
        HostEnvironment.stop();
        DeviceManager.getInstance().updateDevices(Collections.<HomeDevice.DeviceSnapshot>emptyList());
        DeviceManager.getInstance().setCurrentDevice(null);
    }

    @Test
    public void pagesShowTheirFragment() {
        assertTrue(page(learn(DeviceType.TV)) instanceof HomeRemoteTVLearnFragment);
        assertTrue(page(learn(DeviceType.AIR)) instanceof HomeRemoteAirLearnFragment);
        assertTrue(page(learn(DeviceType.FAN)) instanceof HomeRemoteFanLearnFragment);
        assertTrue(page(new Intent().setClass(app(), R13AccountLoginActivity.class)) instanceof AccountLoginFragment2);
        assertTrue(page(new Intent().setClass(app(), R13UserMainActivity.class)) instanceof UserMainFragment);
        // Its createFragment reads the update extras and returns null, as written: an empty page.
        assertNull(page(new Intent().setClass(app(), HomeRemoteMoreActivity.class).putExtra("version", "1.1.0")));
        assertTrue(page(new Intent().setClass(app(), HomeRemoteAddSceneActivity.class)) instanceof HomeRemoteAddSceneFragment);
        assertTrue(page(new Intent().setClass(app(), HomeMainActivity.class)) instanceof HomeFragment);
    }

    /** The WeChat SDK stand-in hands the callback nothing: it closes. */
    @Test
    public void wxEntryCloses() {
        ActivityController<WXEntryActivity> wx = Robolectric.buildActivity(WXEntryActivity.class, new Intent().setClass(app(), WXEntryActivity.class)).setup();
        assertTrue(wx.get().isFinishing());
        wx.pause().stop().destroy();
    }

    private static Intent learn(DeviceType type) {
        return new Intent().setClass(app(), HomeRemoteLearnActivity.class).putExtra("remote_type", type.code);
    }

    /** Starts the activity as its caller would and answers the fragment its container holds. */
    private static Fragment page(Intent intent) {
        // The hub pages open the learn and scene screens with the hub as the current device; a
        // page before may have taken HomeManager's list (without it) in its place.
        DeviceManager.getInstance().updateDevices(Collections.singletonList(new RemoteInfo(HUB).getSnapshot()));
        DeviceManager.getInstance().setCurrentDevice(HUB);
        app().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        HostEnvironment.advance(0);
        Activity top = HostEnvironment.topActivity();
        assertTrue(intent.getComponent().getClassName(), top.getClass().getName().equals(intent.getComponent().getClassName()));
        assertTrue(!top.isFinishing() && top.getWindow().getDecorView().isShown());
        return ((FragmentActivity) top).getSupportFragmentManager().findFragmentById(AppResources.Id.fragment_container);
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
