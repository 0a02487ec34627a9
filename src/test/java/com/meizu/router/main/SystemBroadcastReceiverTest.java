/*
 * Checks that a connectivity-change broadcast sent through the Robolectric application reaches the
 * app and comes out as events on the app's EventBus. A Probe is registered after
 * HostEnvironment.start and unregistered before HostEnvironment.stop, and it records each event it
 * is handed in the order it arrives. The test drains the main looper and then expects exactly two
 * events: a WIFI network type followed by an EmptyCtrlEvent2.
 */
package com.meizu.router.main;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.meizu.router.host.HostEnvironment;
import com.meizu.router.lib.event.EmptyCtrlEvent2;
import com.meizu.router.lib.event.NetworkTypeCtrlEvent;
import com.meizu.router.lib.net.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The manifest's receiver turns a connectivity broadcast into the app's network events. */
@RunWith(RobolectricTestRunner.class)
public class SystemBroadcastReceiverTest {

    public static final class Probe {
        /**
         * Holds the type for a network event and the class object for an EmptyCtrlEvent2, so one
         * list keeps the order across both kinds of event.
         */
        final List<Object> events = new ArrayList<>();

        public void onEvent(NetworkTypeCtrlEvent event) {
            events.add(event.getType());
        }

        public void onEvent(EmptyCtrlEvent2 event) {
            events.add(event.getClass());
        }
    }

    private final Probe probe = new Probe();

    @Before
    public void setUp() {
        HostEnvironment.start();
        // Registered only after the host has started, and tearDown undoes the two steps in reverse
        // order.
        EventBus.register(probe);
    }

    @After
    public void tearDown() {
        EventBus.unregister(probe);
        HostEnvironment.stop();
    }

    @Test
    public void connectivityChangePostsNetworkType() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the work the broadcast queued on the main looper, so the event list is filled
        // before the asserts read it.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly two entries, so a repeated post of either event fails here.
        assertEquals(2, probe.events.size());
        assertEquals(NetworkTypeCtrlEvent.NetworkType.WIFI, probe.events.get(0));
        assertEquals(EmptyCtrlEvent2.class, probe.events.get(1));
    }
}
