package com.meizu.router.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.meizu.router.host.HostEnvironment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.PlugData;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.main.MainActivity;
import com.meizu.router.standin.StandinMesh;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.meizu.router.host.HostEnvironment.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The mesh rules the device jobs rest on: the network key, and the state byte of a node. */
@RunWith(RobolectricTestRunner.class)
public class MeshProtocolTest {

    private StandinMesh mesh;

    @Before
    public void setUp() {
        HostEnvironment.start();
        // Off the router's Wi-Fi: no router relays the mesh, the phone reaches the nodes itself.
        HostEnvironment.leaveRouterWifi();
        mesh = StandinMesh.get();
    }

    @After
    public void tearDown() {
        HostEnvironment.stop();
    }

    private static HomeDevice device(int type) {
        return DeviceManager.getInstance().getDevices(type).isEmpty() ? null : DeviceManager.getInstance().getDevices(type).get(0);
    }

    /** Nodes keyed with another network password stay out until the phone holds the right one. */
    @Test
    public void wrongNetworkKeyListsNoNodeUntilCorrected() {
        Preferences.getInstance().setNetworkPassword("9999");
        MainActivity main = HostEnvironment.openApp();
        HostEnvironment.advance(30000);
        assertEquals(null, device(512));
        assertEquals(null, device(768));

        // The hidden entry (the title tapped 127 times) asks for the network password.
        for (int i = 0; i < 127; i++) {
            MeshTestSupport.titleButton(main, "titleView").performClick();
        }
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        HostEnvironment.first(input.getWindow().getDecorView(), EditText.class).setText(StandinMesh.NETWORK_KEY);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse("a good password closes the dialog", input.isShowing());
        HostEnvironment.advance(150000); // the nodes that refused the old key are tried again later
        waitFor(() -> device(512) != null && device(768) != null);
    }

    /** Bit 7 of a node's state byte is its switch, the low 7 bits a bulb's brightness. */
    @Test
    public void bulbStateByteCarriesSwitchAndBrightness() {
        StandinMesh.Node bulb = mesh.byName("床头灯");
        bulb.on = true;
        bulb.brightness = 100; // state byte 0xe4
        HostEnvironment.openApp();
        waitFor(() -> device(768) != null && device(512) != null);
        assertEquals(100, ((PlugData) device(768)).getBrightness());
        assertTrue(((PlugData) device(768)).isSwitchOn());
        assertTrue(((PlugData) device(512)).isSwitchOn());
    }
}
