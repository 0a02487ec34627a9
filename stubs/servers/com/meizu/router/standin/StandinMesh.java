// Stands in for the smart-home Bluetooth mesh nodes (outlets and bulbs) that the app reaches over
// GATT (lib.wifi.ble.BleMeshManager): through Robolectric's Bluetooth shadows it enables the
// adapter, advertises each node to the LE scan callbacks, accepts a GATT connection, exposes the
// mesh service with its config, data and notify characteristics, and answers every frame the app
// writes with the reply frame of the mesh protocol. The connected node relays for the other nodes
// of its mesh (same network key), addressed by mesh id. Each node keeps its own state and answers
// from it. Runs on the main looper, as the radio would answer a moment after each write.
package com.meizu.router.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandinMesh {

    public static final UUID SERVICE = UUID.fromString("36C42049-20B5-4E0C-9BF8-944B9AD15227");
    public static final UUID CONFIG = UUID.fromString("CC2E83E8-8C13-4DEB-81C0-D3754F5D1996");
    public static final UUID DATA = UUID.fromString("CE3253F3-9397-4D02-8EEB-13A64A80D0E6");
    public static final UUID NOTIFY = UUID.fromString("8AC32D3F-5CB9-4D44-BEC2-EE689169F626");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** The home's network password that the nodes already in the mesh were keyed with. */
    public static final String NETWORK_KEY = "1234";
    public static final int OUTLET = 0;
    public static final int BULB = 1;

    // Advertisement markers (type 0x05 segments): every node, a keyed node, the node's kind.
    private static final byte[] FOUND = {(byte) 0x90, 0x3a, 0x13, (byte) 0x8d};
    private static final byte[] MESH = {(byte) 0xa8, 0x7f, (byte) 0xd2, (byte) 0xd9};
    private static final byte[] KIND_OUTLET = {(byte) 0xe6, 0x02, (byte) 0xe5, 0x3c};
    private static final byte[] KIND_BULB = {(byte) 0xf8, (byte) 0x91, 0x0b, 0x4d};
    private static final long ADVERTISE_MS = 1000;

    /** -Dstandin.mesh.trace=true prints every frame written and sent. */
    private static final boolean TRACE = Boolean.getBoolean("standin.mesh.trace");
    private static StandinMesh running;

    /** One mesh node and everything it remembers. */
    public static final class Node {
        public final String mac;
        public final int kind;
        public final int rssi;
        /** Null on a factory-new node, which then asks for a key when connected. */
        public String key;
        public int meshId;
        public String name = "";
        public boolean on;
        public int brightness = 60;
        public int temperature = 26, humidity = 48, light = 320, voltage = 220;
        /** Energy counter in watt-hours; power and current follow the relay. */
        public int energy = 1520;
        /** Timers by id: [id][1 on / 2 off][start h][start m][end h][end m][week mask]. */
        public final Map<Integer, byte[]> timers = new TreeMap<>();
        /** Countdown: 0 none, 1 running, 2 paused; minutes; the relay state at the end. */
        public int countdownState, countdownTotal, countdownRemaining;
        public boolean countdownTurnOn;
        private long countdownSince;
        /** Plug scene as the app writes it: [mode][value2][on][value2][on][enabled]; null if none. */
        public byte[] scene;
        /** Clock the app set: seconds of the day and day of the week, at the given uptime. */
        public int clockSeconds = -1, clockDay;
        public long clockSetAt;
        public int reboots;
        // Daily history of the sensors for the charts, oldest first, today last.
        public final int[] tempMax = new int[7], tempMin = new int[7], humMax = new int[7], humMin = new int[7];
        public final int[] lightMax = new int[7], lightMin = new int[7], dayEnergy = new int[7], weekEnergy = new int[4];

        Node(String mac, int kind, int rssi) {
            this.mac = mac;
            this.kind = kind;
            this.rssi = rssi;
            for (int d = 0; d < 7; d++) {
                tempMax[d] = 24 + (d * 5) % 7;
                tempMin[d] = 16 + (d * 3) % 5;
                humMax[d] = 55 + (d * 7) % 20;
                humMin[d] = 30 + (d * 4) % 10;
                lightMax[d] = 180 + (d * 9) % 60;
                lightMin[d] = (d * 2) % 5;
                // Energy in whole kWh (度), as the chart reads it: the 99 W load on 10 to 20 hours a day.
                dayEnergy[d] = Math.round(99f * (10 + (d * 5) % 15) / 1000);
            }
            for (int w = 0; w < 4; w++) {
                weekEnergy[w] = Math.round(99f * (100 + (w * 23) % 69) / 1000); // 100 to 146 hours a week
            }
        }

        public boolean isOutlet() {
            return kind == OUTLET;
        }

        public int power() {
            return isOutlet() && on ? 99 : 0;
        }

        public int current() {
            return voltage == 0 ? 0 : power() * 1000 / voltage;
        }

        /** Minutes left on a running countdown, counted on the host's clock. */
        public int countdownLeft() {
            if (countdownState != 1) {
                return countdownRemaining;
            }
            long minutes = (SystemClock.elapsedRealtime() - countdownSince) / 60000L;
            return (int) Math.max(0, countdownRemaining - minutes);
        }

        /** Back to the factory state, as after an unbind: no key, no id, no name, nothing set. */
        void forget() {
            key = null;
            meshId = 0;
            name = "";
            timers.clear();
            scene = null;
            countdownState = 0;
        }

        @Override
        public String toString() {
            return "Node{" + mac + " id=" + meshId + " name=" + name + " on=" + on + " brightness=" + brightness + '}';
        }
    }

    public final List<Node> nodes = new ArrayList<>();
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            advertise();
            main.postDelayed(this, ADVERTISE_MS);
        }
    };

    private StandinMesh() {
        adapter = GattLink.enabledAdapter();

        Node outlet = add("C8:0F:10:00:11:01", OUTLET, -55);
        outlet.key = NETWORK_KEY;
        outlet.meshId = 17;
        outlet.name = "电视座"; // a name field holds 9 bytes: three Chinese characters
        outlet.on = true;
        Node bulb = add("C8:0F:10:00:22:02", BULB, -60);
        bulb.key = NETWORK_KEY;
        bulb.meshId = 34;
        bulb.name = "床头灯";
        bulb.brightness = 45;
        add("C8:0F:10:00:33:03", OUTLET, -50); // factory-new, waiting to be added
        main.post(advertiser);
    }

    private Node add(String mac, int kind, int rssi) {
        final Node node = new Node(mac, kind, rssi);
        nodes.add(node);
        ShadowBluetoothDevice device = Shadow.extract(adapter.getRemoteDevice(mac));
        device.setGattConnectionInterceptor(gatt -> accept(node, gatt));
        return node;
    }

    public static synchronized StandinMesh start() {
        stop();
        running = new StandinMesh();
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.main.removeCallbacksAndMessages(null);
            for (Node node : running.nodes) {
                ShadowBluetoothDevice device = Shadow.extract(running.adapter.getRemoteDevice(node.mac));
                device.setGattConnectionInterceptor(null);
            }
            running = null;
        }
    }

    public static StandinMesh get() {
        return running;
    }

    public Node node(String mac) {
        for (Node node : nodes) {
            if (node.mac.equalsIgnoreCase(mac)) {
                return node;
            }
        }
        return null;
    }

    public Node byName(String name) {
        for (Node node : nodes) {
            if (node.name.equals(name)) {
                return node;
            }
        }
        return null;
    }

    // ---- advertising ----

    /** The scan record the node sends: flags, the found marker, the mesh marker when keyed, its kind. */
    static byte[] scanRecord(Node node) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x05);
        segment(out, FOUND);
        if (node.key != null) {
            segment(out, MESH);
        }
        segment(out, node.isOutlet() ? KIND_OUTLET : KIND_BULB);
        return Arrays.copyOf(out.toByteArray(), 31); // zero padded, as the radio delivers it
    }

    private static void segment(ByteArrayOutputStream out, byte[] value) {
        out.write(5);
        out.write(0x05);
        out.write(value, 0, value.length);
    }

    private void advertise() {
        if (!adapter.isEnabled()) {
            return;
        }
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowAdapter.getLeScanCallbacks())) {
            for (Node node : nodes) {
                callback.onLeScan(adapter.getRemoteDevice(node.mac), node.rssi, scanRecord(node));
            }
        }
    }

    // ---- GATT ----

    /** A new GATT client on a node: it gets the mesh service and, a moment later, the connection. */
    private void accept(Node node, BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(CONFIG,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(DATA,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        Link link = new Link(node, gatt, notify);
        links.add(link);
        link.connect(main, node.mac);
    }

    /** One connection to a node. */
    private final class Link extends GattLink {
        final Node node;
        final BluetoothGattCharacteristic notify;
        boolean trusted;

        Link(Node node, BluetoothGatt gatt, BluetoothGattCharacteristic notify) {
            super(gatt);
            this.node = node;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState != BluetoothGatt.STATE_CONNECTED) {
                trusted = false;
            }
            super.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
            boolean enable = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (CLIENT_CONFIG.equals(descriptor.getUuid()) && enable && !notifying) {
                notifying = true;
                // A new node asks for a key (0); a keyed one asks the app to prove it holds it (3).
                main.post(() -> send(node.key == null ? new int[]{0, 0, 0} : new int[]{node.meshId, 3, 0}));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            final UUID uuid = characteristic.getUuid();
            final byte[] value = characteristic.getValue().clone();
            app.onCharacteristicWrite(g, characteristic, status);
            main.post(() -> receive(this, uuid, value));
        }

        void send(int... frame) {
            byte[] bytes = new byte[frame.length];
            for (int i = 0; i < frame.length; i++) {
                bytes[i] = (byte) frame[i];
            }
            send(bytes);
        }

        void send(byte[] frame) {
            if (!notifying || !up()) {
                return;
            }
            if (TRACE) {
                System.out.println("mesh " + node.mac + " -> " + hex(frame));
            }
            notify.setValue(frame);
            app.onCharacteristicChanged(gatt, notify);
        }
    }

    // ---- the mesh protocol ----

    /** The nodes that share the connected node's key and have an id, in id order. */
    private List<Node> mesh(Node via) {
        List<Node> result = new ArrayList<>();
        for (Node node : nodes) {
            if (via.key != null && via.key.equals(node.key) && node.meshId > 0) {
                result.add(node);
            }
        }
        result.sort((a, b) -> Integer.compare(a.meshId, b.meshId));
        return result;
    }

    private Node target(Node via, int id) {
        for (Node node : mesh(via)) {
            if (node.meshId == id) {
                return node;
            }
        }
        return null;
    }

    /**
     * A frame that a router, itself a node of the mesh with the given key, relays to the node of
     * the frame's id, as [id][type][payload]: the node's reply from its state, or null.
     */
    public byte[] relay(String key, byte[] value) {
        for (Node node : nodes) {
            if (key.equals(node.key) && node.meshId > 0 && node.meshId == u8(value, 0)) {
                return answer(node, u8(value, 1), value);
            }
        }
        return null;
    }

    private static String text(byte[] value, int offset, int length) {
        int end = offset;
        while (end < offset + length && end < value.length && value[end] != 0) {
            end++;
        }
        return new String(value, offset, end - offset, StandardCharsets.UTF_8);
    }

    private static String hex(byte[] value) {
        StringBuilder sb = new StringBuilder();
        for (byte b : value) {
            sb.append(String.format("%02x ", b & 0xff));
        }
        return sb.toString().trim();
    }

    private static int u8(byte[] value, int i) {
        return i < value.length ? value[i] & 0xff : 0;
    }

    private static int le(byte[] value, int i, int n) {
        int v = 0;
        for (int k = 0; k < n; k++) {
            v |= u8(value, i + k) << (8 * k);
        }
        return v;
    }

    /** [id][type] followed by the given little-endian fields, each as {value, size}. */
    private static byte[] frame(int id, int type, int... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(id);
        out.write(type);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            for (int k = 0; k < fields[i + 1]; k++) {
                out.write(fields[i] >>> (8 * k));
            }
        }
        return out.toByteArray();
    }

    private static byte[] withBytes(byte[] head, byte[] tail) {
        byte[] out = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, out, head.length, tail.length);
        return out;
    }

    private static byte[] bytes(int[] values, int size) {
        byte[] out = new byte[values.length * size];
        for (int i = 0; i < values.length; i++) {
            for (int k = 0; k < size; k++) {
                out[i * size + k] = (byte) (values[i] >>> (8 * k));
            }
        }
        return out;
    }

    private static byte[] macBytes(String mac) {
        String[] parts = mac.split(":");
        byte[] out = new byte[6];
        for (int i = 0; i < 6; i++) {
            out[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return out;
    }

    private void receive(Link link, UUID uuid, byte[] value) {
        if (value.length < 2) {
            return;
        }
        Node via = link.node;
        int type = u8(value, 1);
        if (TRACE) {
            System.out.println("mesh " + via.mac + " <- " + hex(value) + (CONFIG.equals(uuid) ? " (config)" : ""));
        }
        if (CONFIG.equals(uuid)) {
            // [85][1][new id][key 4][0]: a new node takes the key and the id and joins.
            if (u8(value, 0) == 85 && type == 1 && value.length >= 7) {
                boolean ok = via.key == null;
                if (ok) {
                    via.key = text(value, 3, 4);
                    via.meshId = u8(value, 2);
                    link.trusted = true;
                }
                link.send(frame(via.meshId, 2, ok ? 1 : 0, 1));
            }
            return;
        }
        if (!DATA.equals(uuid)) {
            return;
        }
        if (u8(value, 0) == 85 && type == 4) {
            // [85][4][key 4][0]: the app proves it holds the mesh key.
            link.trusted = via.key != null && via.key.equals(text(value, 2, 4));
            link.send(frame(via.meshId, 5, via.meshId, 1, link.trusted ? 1 : 0, 1));
            return;
        }
        if (!link.trusted) {
            return; // a node relays nothing for a phone that has not shown the key
        }
        int id = u8(value, 0);
        if (type == 6) {
            List<Node> online = mesh(via);
            for (int i = 0; i < online.size(); i++) {
                link.send(frame(via.meshId, 7, 1, 1, i, 1, online.get(i).meshId, 1));
            }
            return;
        }
        Node node = target(via, id);
        if (node == null) {
            return; // no such node within reach: the app's own timeout handles it
        }
        byte[] reply = answer(node, type, value);
        if (reply != null) {
            link.send(reply);
        }
    }

    /** One request to one node: change its state as asked and build the reply from that state. */
    private byte[] answer(Node n, int type, byte[] v) {
        int id = n.meshId;
        switch (type) {
            case 10: // the app's ack of a table change
                return null;
            case 11: {
                byte[] name = n.name.getBytes(StandardCharsets.UTF_8);
                byte[] field = new byte[9];
                if (name.length == 0) {
                    System.arraycopy(macBytes(n.mac), 0, field, 3, 6);
                } else {
                    System.arraycopy(name, 0, field, 0, Math.min(9, name.length));
                }
                return withBytes(frame(id, 12), field);
            }
            case 13:
                return frame(id, 14, n.isOutlet() ? 0 : 1, 1, stateByte(n), 1);
            case 15:
                return frame(id, 16, stateByte(n), 1);
            case 17:
                return frame(id, 18, n.on ? 1 : 0, 1, n.temperature, 2, n.humidity, 2, n.light, 2);
            case 19:
                return frame(id, 20, n.voltage, 2, n.current(), 2, n.power(), 1, n.energy, 4);
            case 21:
                n.on = u8(v, 2) == 1;
                return frame(id, 22, n.on ? 1 : 0, 1);
            case 23:
                n.on = (u8(v, 2) & 0x80) != 0;
                n.brightness = u8(v, 2) & 0x7f;
                return frame(id, 24, stateByte(n), 1);
            case 25:
                n.energy = 0;
                return frame(id, 26, 1, 1);
            case 27: {
                n.name = text(v, 2, 9);
                byte[] field = Arrays.copyOf(n.name.getBytes(StandardCharsets.UTF_8), 9);
                return withBytes(frame(id, 28), field);
            }
            case 29:
                n.reboots++;
                return frame(id, 30, 1, 1);
            case 31:
                n.forget();
                // The node leaves the mesh: each phone linked to the mesh hears of it as a table change (9).
                main.post(() -> links.stream().filter(link -> link.trusted)
                        .forEach(link -> link.send(frame(link.node.meshId, 9, 0, 1, id, 1))));
                return frame(id, 32, id, 1, 1, 1);
            case 35:
                n.clockSeconds = u8(v, 2) * 3600 + u8(v, 3) * 60 + u8(v, 4);
                n.clockDay = u8(v, 5);
                n.clockSetAt = SystemClock.elapsedRealtime();
                return frame(id, 36, 1, 1);
            case 37: {
                int mask = 0;
                for (int timerId : n.timers.keySet()) {
                    mask |= 1 << timerId;
                }
                return frame(id, 38, mask, 2);
            }
            case 39: {
                byte[] timer = n.timers.get(u8(v, 2));
                return timer == null ? null : withBytes(frame(id, 40), timer);
            }
            case 41: {
                int mask = le(v, 2, 2);
                n.timers.keySet().removeIf(timerId -> (mask & (1 << timerId)) != 0);
                return frame(id, 42, 1, 1);
            }
            case 43: {
                byte[] timer = Arrays.copyOfRange(v, 2, 9);
                int timerId = timer[0] & 0xff;
                if (timerId >= 15) {
                    return frame(id, 44, 0, 1);
                }
                n.timers.put(timerId, timer);
                return frame(id, 44, 1, 1);
            }
            case 45:
                return frame(id, 46, n.countdownState, 1, n.countdownTotal, 4, n.countdownLeft(), 4,
                        n.countdownTurnOn ? 1 : 0, 1);
            case 47:
                setCountdown(n, u8(v, 2), le(v, 3, 4), le(v, 7, 4), u8(v, 11) == 1);
                return frame(id, 48, 1, 1);
            case 49:
                return n.scene == null ? frame(id, 50, 255, 1) : withBytes(frame(id, 50), n.scene);
            case 51:
                n.scene = Arrays.copyOfRange(v, 2, 10);
                return frame(id, 52, 1, 1);
            case 53:
                return withBytes(frame(id, 54), "1.02A13 ".getBytes(StandardCharsets.US_ASCII));
            case 55: case 57: case 59: case 61: case 63: case 65: {
                int[][] series = {n.tempMax, n.tempMin, n.humMax, n.humMin, n.lightMax, n.lightMin};
                int[] values = series[(type - 55) / 2];
                today(n);
                return withBytes(frame(id, type + 1), bytes(values, 1));
            }
            case 67: // energy of the days 6 to 3 back, then 70: days 2 back to today
                today(n);
                return withBytes(frame(id, 68), bytes(Arrays.copyOfRange(n.dayEnergy, 0, 4), 2));
            case 69:
                today(n);
                return withBytes(frame(id, 70), bytes(Arrays.copyOfRange(n.dayEnergy, 4, 7), 2));
            case 71:
                return withBytes(frame(id, 72), bytes(n.weekEnergy, 2));
            case 103:
                return withBytes(frame(id, 104), macBytes(n.mac));
            default:
                return null;
        }
    }

    /** Bit 7 the relay or lamp, the low 7 bits a bulb's brightness. */
    private static int stateByte(Node n) {
        return (n.on ? 0x80 : 0) | (n.isOutlet() ? 0 : n.brightness & 0x7f);
    }

    /** Today's entry of the history follows the live readings. */
    private static void today(Node n) {
        n.tempMax[6] = Math.max(n.tempMax[6], n.temperature);
        n.tempMin[6] = Math.min(n.tempMin[6], n.temperature);
        n.humMax[6] = Math.max(n.humMax[6], n.humidity);
        n.humMin[6] = Math.min(n.humMin[6], n.humidity);
        n.lightMax[6] = Math.max(n.lightMax[6], Math.min(255, n.light));
        n.lightMin[6] = Math.min(n.lightMin[6], n.light);
        n.dayEnergy[6] = n.energy / 1000;
    }

    private final Map<Node, Runnable> countdowns = new LinkedHashMap<>();

    /** State 1 runs the countdown, 2 pauses it, 0 cancels it; at zero the relay goes as asked. */
    private void setCountdown(final Node n, int state, int total, int remaining, boolean turnOn) {
        Runnable pending = countdowns.remove(n);
        if (pending != null) {
            main.removeCallbacks(pending);
        }
        n.countdownState = state;
        n.countdownTotal = total;
        n.countdownRemaining = remaining;
        n.countdownTurnOn = turnOn;
        n.countdownSince = SystemClock.elapsedRealtime();
        if (state == 1) {
            Runnable end = () -> {
                countdowns.remove(n);
                n.on = n.countdownTurnOn;
                n.countdownState = 0;
                n.countdownRemaining = 0;
            };
            countdowns.put(n, end);
            main.postDelayed(end, remaining * 60000L);
        }
    }
}
