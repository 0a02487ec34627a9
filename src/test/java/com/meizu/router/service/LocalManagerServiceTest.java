package com.meizu.router.service;

import com.meizu.meijia.R;
import com.meizu.router.host.HostEnvironment;
import com.meizu.router.lib.event.ApplicationStopCtrlEvent;
import com.meizu.router.lib.event.BleScanModelEvent;
import com.meizu.router.lib.event.DeviceListCtrlEvent;
import com.meizu.router.lib.event.KeyCtrlEvent;
import com.meizu.router.lib.event.ValueCarrierEvent;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.main.MainActivity;
import com.meizu.router.main.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's start brings up the local service: it scans for BLE devices, and its 5 s tick asks
 * HomeManager and RouterClient for the device list while the app is in front; the tick stops after
 * the app has been in the background for the grace period.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalManagerServiceTest {

    /** Sees what is sent on: BLE scan results, HomeManager's request to the mesh (direct or relayed), RouterClient's router list. */
    public static final class Probe {
        final AtomicInteger scanResults = new AtomicInteger();
        final AtomicInteger meshRequests = new AtomicInteger();
        final CountDownLatch routerList = new CountDownLatch(1);
        final AtomicInteger stops = new AtomicInteger();

        public void onEvent(BleScanModelEvent event) {
            scanResults.incrementAndGet();
        }

        public void onEvent(KeyCtrlEvent event) {
            meshRequests.incrementAndGet();
        }

        /** The same request once the stand-in router relays the mesh (WifiBleManager). */
        public void onEvent(ValueCarrierEvent event) {
            meshRequests.incrementAndGet();
        }

        public void onEvent(DeviceListCtrlEvent event) {
            routerList.countDown();
        }

        /** Posted with AppContext's saveData when the last started activity stops. */
        public void onEvent(ApplicationStopCtrlEvent event) {
            stops.incrementAndGet();
        }
    }

    private final Probe probe = new Probe();

    @Before
    public void setUp() {
        HostEnvironment.start();
        EventBus.register(probe);
    }

    @After
    public void tearDown() {
        EventBus.unregister(probe);
        HostEnvironment.stop();
    }

    @Test
    public void appStartTicksDeviceListThroughManagersUntilBackground() throws Exception {
        HostEnvironment.launch(WelcomeActivity.class);
        HostEnvironment.advance(1000);
        assertNotNull(HostEnvironment.service(LocalManagerService.class));

        HostEnvironment.advance(10000);
        assertTrue(probe.scanResults.get() > 0);
        assertTrue(probe.meshRequests.get() >= 3);
        assertTrue(probe.routerList.await(5, TimeUnit.SECONDS));

        HostEnvironment.home();
        HostEnvironment.advance(180000);
        int stopped = probe.meshRequests.get();
        HostEnvironment.advance(20000);
        assertEquals(stopped, probe.meshRequests.get());
    }

    /** Back from a screen over the main one, then Home: the app still goes to the background. */
    @Test
    public void leavingAfterAScreenGoesToBackground() {
        MainActivity main = HostEnvironment.openApp();
        main.findViewById(R.id.titleStartButton).performClick();
        HostEnvironment.advance(100);
        HostEnvironment.topActivity().finish();
        HostEnvironment.advance(100);
        assertEquals(main, HostEnvironment.topActivity());

        HostEnvironment.home();
        assertEquals(1, probe.stops.get());
    }
}
