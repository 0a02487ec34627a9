/*
 * Two Robolectric tests check that a device's saved state comes back. The first drives the running
 * app through the event bus to save a named device, reads the stored row through the content
 * resolver, then restarts the host and the local manager service and looks the device up again.
 * The second round-trips a device through its JSON form without the app.
 */
package com.meizu.router.lib.device;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.google.common.collect.ImmutableList;
import com.meizu.router.host.HostEnvironment;
import com.meizu.router.lib.database.DeviceUri;
import com.meizu.router.lib.event.CodedListEvent;
import com.meizu.router.lib.event.HomeSaveDeviceRecordEvent;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.main.WelcomeActivity;
import com.meizu.router.service.LocalManagerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** HomeManager keeps its devices in the provider's devices table across a restart. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRecordsTest {

    /**
     * One id serves the save, the query's selection and the lookup after the restart.
     */
    private static final String ID = "outlet-7";

    @Before
    public void setUp() {
        HostEnvironment.start();
    }

    @After
    public void tearDown() {
        // This also stops the environment that the first test restarts partway through.
        HostEnvironment.stop();
    }

    @Test
    public void savedDeviceIsListedAfterRestart() {
        HostEnvironment.launch(WelcomeActivity.class);
        HomeDevice outlet = HomeDevice.create(ID, 768);
        outlet.setName("客厅插座");
        // The mesh manager's answer to an added device, then the save request.
        EventBus.post(CodedListEvent.withList(352658688, ImmutableList.of(outlet)));
        // The list event goes first so that the save request finds the device already known.
        EventBus.post(HomeSaveDeviceRecordEvent.INSTANCE);

        Application app = RuntimeEnvironment.getApplication();
        // The query asks only for the details column of the row whose deviceId is the id.
        Cursor cursor = app.getContentResolver().query(DeviceUri.getTableUri("devices"), new String[] {"details"},
                "deviceId=?", new String[] {ID}, null);
        // If no row was written, the test fails here.
        assertTrue(cursor.moveToFirst());
        assertTrue(cursor.getString(0).contains("客厅插座"));
        cursor.close();

        // The lookup comes after a host stop and start, the service start and a zero advance to
        // run queued work, so the name must come from the stored row.
        HostEnvironment.stop();
        HostEnvironment.start();
        app.startService(new Intent(app, LocalManagerService.class));
        HostEnvironment.advance(0);

        HomeDevice restored = HomeManager.getInstance().findDevice(ID);
        assertNotNull(restored);
        assertEquals("客厅插座", restored.getName());
    }

    @Test
    public void restoreKeepsTheSavedState() {
        HomeDevice bulb = HomeDevice.create("bulb-1", 512);
        bulb.setName("台灯");
        bulb.addAddress("F0:11:22:33:44:55");
        // The flags are set to a nonzero value, so reading zero back shows they were dropped.
        bulb.setHighFlags(0x30000);

        HomeDevice restored = HomeDevice.fromJson(bulb.toJson());
        assertEquals(512, restored.getType());
        assertEquals("台灯", restored.getName());
        assertEquals("F0:11:22:33:44:55", restored.getFirstAddress());
        assertEquals(0, restored.getHighFlags()); // online state is never restored
    }
}
