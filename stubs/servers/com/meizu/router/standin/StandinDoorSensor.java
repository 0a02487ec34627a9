// Stands in for the door sensor (a magnetic contact, a node of the home's mesh) and for the table of
// its scenes that the router's Bluetooth module keeps: the app reaches both only through the router
// (RouterBluetooth). It answers its node's name (11) and type (13), and the door-sensor commands: read
// 73 (the sensor's record, then one record per scene), set up 75, delete 77 (a group) and 79 (single
// scenes), name 105; and it reports its door to the router as 87 when the door opens or closes. Then
// it runs its active scenes of that trigger within their hours: each target node of StandinMesh is
// switched, and its new state (14) goes to the app. Every answer comes from its state. Frames here
// are as the node sends them: [id][type][payload].
package com.meizu.router.standin;

import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class StandinDoorSensor {

    public static final String MAC = "C8:0F:10:00:44:04";
    /** Its node id in the mesh, and its number in the router's sensor table. */
    public static final int MESH_ID = 51;
    public static final int SENSOR_ID = 1;

    private static StandinDoorSensor running;

    /** Empty until the app names it: the node then reports its MAC instead. */
    public String name = "";
    public boolean open;
    public boolean batteryLow;
    /**
     * Scenes by their id byte (group << 4 | route): [id][target mesh id][target state][start h]
     * [start m][end h][end m][repeat][flags], as the app sets them up. Flags: bit 2 runs it when
     * the door opens (clear: closes), bit 3 active.
     */
    public final Map<Integer, byte[]> scenes = new TreeMap<>();

    private StandinDoorSensor() {
    }

    public static synchronized StandinDoorSensor start() {
        running = new StandinDoorSensor();
        return running;
    }

    public static synchronized void stop() {
        running = null;
    }

    public static StandinDoorSensor get() {
        return running;
    }

    /** The door opens or closes: the sensor tells the router, which passes 87 on to the app. */
    public void setOpen(boolean open) {
        this.open = open;
        byte[] report = Arrays.copyOf(new byte[]{0, 87}, 9);
        System.arraycopy(mac(), 0, report, 2, 6);
        report[8] = (byte) (open ? 1 : 0);
        RouterBluetooth.push(report);
        StandinMesh mesh = StandinMesh.get();
        LocalTime time = LocalTime.now();
        int now = time.getHour() * 60 + time.getMinute();
        for (byte[] scene : new ArrayList<>(scenes.values())) {
            int flags = u8(scene, 8);
            int start = u8(scene, 3) == 255 ? 0 : u8(scene, 3) * 60 + u8(scene, 4);
            int end = u8(scene, 5) == 255 ? 24 * 60 : u8(scene, 5) * 60 + u8(scene, 6);
            if (mesh == null || (flags & 1 << 3) == 0 || ((flags & 1 << 2) != 0) != open || now < start || now >= end) {
                continue;
            }
            for (StandinMesh.Node node : mesh.nodes) {
                if (node.meshId == u8(scene, 1) && StandinMesh.NETWORK_KEY.equals(node.key)) {
                    int state = u8(scene, 2);
                    // an outlet takes 1 or bit 7 as on; a bulb bit 7, and a brightness that fits
                    node.on = state == 1 || (state & 0x80) != 0;
                    if (!node.isOutlet() && node.on && (state & 0x7f) > 0 && (state & 0x7f) <= 100) {
                        node.brightness = state & 0x7f;
                    }
                    RouterBluetooth.push(mesh.relay(StandinMesh.NETWORK_KEY, new byte[]{(byte) node.meshId, 13}));
                }
            }
        }
    }

    /** Its status code as it reports it: bit 1 a closed door, the high nibble a full battery. */
    int status() {
        return (batteryLow ? 0 : 0xf0) | (open ? 0x01 : 0x03);
    }

    static byte[] mac() {
        String[] parts = MAC.split(":");
        byte[] out = new byte[6];
        for (int i = 0; i < 6; i++) {
            out[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return out;
    }

    private static int u8(byte[] v, int i) {
        return i < v.length ? v[i] & 0xff : 0;
    }

    /** One frame for the sensor or its table: the replies, none when it is not meant for it. */
    synchronized List<byte[]> answer(byte[] v) {
        List<byte[]> replies = new ArrayList<>();
        int type = u8(v, 1);
        switch (type) {
            case 11: { // its node's name; none set gives three zero bytes and the MAC
                byte[] field = Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), 9);
                if (name.isEmpty()) {
                    System.arraycopy(mac(), 0, field, 3, 6);
                }
                replies.add(with(new byte[]{MESH_ID, 12}, field));
                break;
            }
            case 13: // node type 3 is a door sensor, its state the status code
                replies.add(new byte[]{MESH_ID, 14, 3, (byte) status()});
                break;
            case 73: { // [addr 6]: the sensor's record, then its scenes
                if (!Arrays.equals(Arrays.copyOfRange(v, 2, 8), mac())) {
                    break;
                }
                int groups = 0;
                int routes = 0;
                for (int id : scenes.keySet()) {
                    groups |= (id >> 4) != 0 ? 1 << (id >> 4) : 0;
                    routes |= 1 << (id & 0x0f);
                }
                byte[] mac = mac();
                replies.add(new byte[]{0, 74, 0, mac[3], mac[4], mac[5], SENSOR_ID, MESH_ID,
                        (byte) groups, (byte) (groups >> 8), (byte) routes, (byte) (routes >> 8)});
                int sn = 1;
                for (byte[] scene : scenes.values()) {
                    replies.add(with(new byte[]{SENSOR_ID, 74, (byte) sn++}, scene));
                }
                break;
            }
            case 75: { // [sensor id][scene record 9]: 0 set up, 1 no such sensor, 2 no such target, 3 the slot holds another target
                byte[] scene = Arrays.copyOfRange(v, 3, 12);
                int id = u8(scene, 0);
                byte[] held = scenes.get(id);
                int result;
                if (u8(v, 2) != SENSOR_ID) {
                    result = 1;
                } else if (!isNode(u8(scene, 1))) {
                    result = 2;
                } else if (held != null && held[1] != scene[1]) {
                    result = 3;
                } else {
                    scenes.put(id, scene);
                    result = 0;
                }
                replies.add(new byte[]{0, 76, (byte) result});
                break;
            }
            case 77: // [sensor id][group]: every scene of the group
                if (u8(v, 2) == SENSOR_ID) {
                    final int group = u8(v, 3);
                    scenes.keySet().removeIf(id -> (id >> 4) == group);
                }
                replies.add(new byte[]{0, 78, 1});
                break;
            case 79: { // [sensor id][mask 2]: the ungrouped scenes of the routes in the mask
                final int mask = u8(v, 3) | u8(v, 4) << 8;
                if (u8(v, 2) == SENSOR_ID) {
                    scenes.keySet().removeIf(id -> (id >> 4) == 0 && (mask & 1 << id) != 0);
                }
                replies.add(new byte[]{0, 80, 1});
                break;
            }
            case 105: { // long frame: [sensor id][name 16]
                int end = 3;
                while (end < Math.min(v.length, 19) && v[end] != 0) {
                    end++;
                }
                name = new String(v, 3, end - 3, StandardCharsets.UTF_8);
                replies.add(new byte[]{0, 106, 1});
                break;
            }
            default:
                break;
        }
        return replies;
    }

    private static boolean isNode(int meshId) {
        StandinMesh mesh = StandinMesh.get();
        if (mesh != null) {
            for (StandinMesh.Node node : mesh.nodes) {
                if (node.meshId == meshId && StandinMesh.NETWORK_KEY.equals(node.key)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static byte[] with(byte[] head, byte[] tail) {
        byte[] out = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, out, head.length, tail.length);
        return out;
    }
}
