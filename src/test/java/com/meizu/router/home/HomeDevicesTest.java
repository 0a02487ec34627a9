package com.meizu.router.home;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ExpandableListView;

import com.meizu.meijia.R;
import com.meizu.router.host.HostEnvironment;
import com.meizu.router.main.MainActivity;
import com.meizu.router.standin.StandinMesh;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.meizu.router.home.MeshTestSupport.row;
import static com.meizu.router.home.MeshTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Home tab's jobs on the stand-in mesh nodes (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class HomeDevicesTest {

    private MainActivity main;
    private StandinMesh mesh;

    @Before
    public void setUp() throws Exception {
        MeshTestSupport.newProcess();
        HostEnvironment.start();
        mesh = StandinMesh.get();
        main = MeshTestSupport.openApp();
    }

    @After
    public void tearDown() {
        HostEnvironment.stop();
    }

    /** Opens every group of the device list and waits until the row is shown. */
    private View deviceRow(String name) {
        final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.homeExpandableList);
        waitFor(() -> {
            for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
                list.expandGroup(i);
            }
            return row(list, name) != null;
        });
        return row(list, name);
    }

    private void deviceRowShown(String name) {
        waitFor(() -> HostEnvironment.topActivity() == main);
        deviceRow(name);
    }

    @Test
    public void scanFindsNewOutletAndAddNamesIt() throws Exception {
        StandinMesh.Node fresh = mesh.node("C8:0F:10:00:33:03");
        java.lang.reflect.Field end = com.meizu.router.lib.widget.TitleBarLayout.class.getDeclaredField("endButton");
        end.setAccessible(true);
        ((View) end.get(main.getTitleBarLayout())).performClick();
        HostEnvironment.advance(0);
        assertTrue(HostEnvironment.topActivity() instanceof HomeScanActivity);

        // The scan list shows the new outlet (not the nodes already in the mesh); its row opens the add page.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.list) != null
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).getCount() == 1);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(() -> HostEnvironment.topActivity() instanceof HomeAddDeviceActivity);

        // Pairing asks to check the outlet's lamp, then the page asks for a name.
        Activity add = HostEnvironment.topActivity();
        waitFor(() -> add.findViewById(R.id.yesTextView).isShown());
        add.findViewById(R.id.yesTextView).performClick();
        waitFor(() -> add.findViewById(R.id.edtModifyName).isShown());
        assertEquals(StandinMesh.NETWORK_KEY, fresh.key);
        ((EditText) add.findViewById(R.id.edtModifyName)).setText("书房座");
        add.findViewById(R.id.finishTextView).performClick();
        waitFor(() -> "书房座".equals(fresh.name));
        deviceRowShown("书房座");
    }

    @Test
    public void rowSwitchTurnsNodeOff() {
        StandinMesh.Node outlet = mesh.byName("电视座");
        deviceRow("电视座").findViewById(R.id.actionButton).performClick();
        waitFor(() -> !outlet.on);
        waitFor(() -> main.getString(R.string.home_device_open).contentEquals(
                ((android.widget.TextView) deviceRow("电视座").findViewById(R.id.actionButton)).getText()));
        assertFalse(outlet.on);
    }
}
