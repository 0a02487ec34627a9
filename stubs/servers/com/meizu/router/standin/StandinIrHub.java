// Stands in for the infrared hub (device type 1024, "R16") that the app reaches over GATT
// (com.meizu.meijia.irc.IrManager): through Robolectric's Bluetooth shadows it advertises the hub
// to the LE scan callbacks, accepts a GATT connection, exposes the data service 0x16F0 with its
// write-and-notify characteristic 0x16F2 and the device information service 0x180A (model and
// firmware), and answers the frames the app writes (55 len-1 id type [offset] data): key
// (password), battery, temperature and humidity, name, IR send (id, ack, miss, ack) and learning
// (start, code frames, ack). Its firmware service 0xFEF5 (SUOTA) takes a new image: memory type,
// GPIO map, patch length, blocks of chunks (status 0x02 after each), END (checksum) and REBOOT,
// after which it runs the image flashed and reports the firmware name the image opens with.
// It keeps what it was told: its name, the codes it cached and the codes it sent, in order, and
// the image it flashed. Runs on the main looper, as the radio would answer a moment after each write.
package com.meizu.router.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class StandinIrHub {

    public static final UUID SERVICE = UUID.fromString("000016F0-0000-1000-8000-00805F9B34FB");
    public static final UUID DATA = UUID.fromString("000016F2-0000-1000-8000-00805F9B34FB");
    public static final UUID INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID MODEL = UUID.fromString("00002A24-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE = UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID OTA = UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb");
    public static final UUID OTA_CONTROL = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
    public static final UUID OTA_GPIO_MAP = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651");
    public static final UUID OTA_PATCH_LENGTH = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    public static final UUID OTA_BLOCK = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
    public static final UUID OTA_STATUS = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");

    public static final String MAC = "D4:36:39:16:F0:01";
    public static final String MODEL_NAME = "R16";
    private static final long ADVERTISE_MS = 1000;
    /** The time a person takes to point a remote at the hub and press the key. */
    private static final long LEARN_DELAY_MS = 800;
    private static final long LEARN_GIVE_UP_MS = 10000;

    // Frame types (the app's IrPacketType codes).
    private static final int SEND = 0, SEND_MISS = 1, SEND_ACK = 2, SEND_ID = 3, SEND_ID_ACK = 4;
    private static final int LEARN_START = 5, LEARN_STOP = 6, LEARN_ACK = 7, LEARN_TIMEOUT = 8;
    private static final int LEARN_CODE = 9, LEARN_CODE_MISS = 10, LEARN_CODE_ACK = 11;
    private static final int BATTERY = 16, TH = 17, GET_KEY = 24, GET_KEY_ACK = 25, SET_NAME = 26, SET_NAME_ACK = 27;

    private static final boolean TRACE = Boolean.getBoolean("standin.irhub.trace");
    private static StandinIrHub running;

    /** One code the hub played: the remote and key ids the app gave it, and the code bytes. */
    public static final class Sent {
        public final int remoteId;
        public final long keyId;
        public final byte[] code;

        Sent(int remoteId, long keyId, byte[] code) {
            this.remoteId = remoteId;
            this.keyId = keyId;
            this.code = code;
        }
    }

    public String name = "MZ-IR";
    public String firmware = MODEL_NAME + "_1.0.3";
    /** The key the hub hands out to the first phone that asks (16 ASCII bytes). */
    public final String key = "K7Q2M9X4T1B8R6W3";
    /** Battery in tenths of a volt; temperature in °C and humidity in %, sent in hundredths. */
    public int battery = 30, temperature = 24, humidity = 52;
    public final int rssi = -50;
    /** Every code played, oldest first. */
    public final List<Sent> sent = new ArrayList<>();
    /**
     * The learn dump of the signal a remote in front of the hub sends when the user presses its
     * key (LearnDecode's input format); null when nothing is pointed at it. It starts with the
     * user's old remote there, its power key: 38 kHz, a 9000/4500 µs leader, then marks and spaces.
     */
    public byte[] pointed = {38, 0x28, 0x23, (byte) 0x94, 0x11, 0x30, 0x02, (byte) 0x9a, 0x06, 0x30, 0x02,
            0x30, 0x02, 0x30, 0x02, (byte) 0x9a, 0x06, 0x30, 0x02, 0x30, 0x02, 0x30, 0x02, (byte) 0x9a, 0x06, 0x30, 0x02};
    /** The hub loses this chunk offset of the next code transfer once, as a radio may; -1 none. */
    public int loseChunk = -1;
    /** The last image written through SUOTA whose checksum held (its XOR byte included); null none. */
    public byte[] flashed;
    /** The times the hub rebooted on a SUOTA REBOOT. */
    public int reboots;
    private final ByteArrayOutputStream otaImage = new ByteArrayOutputStream();
    private final ByteArrayOutputStream otaBlock = new ByteArrayOutputStream();
    private int otaPatchLength;

    private final Map<Long, byte[]> cache = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private Link link;
    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            advertise();
            main.postDelayed(this, ADVERTISE_MS);
        }
    };

    private StandinIrHub() {
        adapter = GattLink.enabledAdapter();
        ShadowBluetoothDevice device = Shadow.extract(adapter.getRemoteDevice(MAC));
        device.setGattConnectionInterceptor(this::accept);
        main.post(advertiser);
    }

    public static synchronized StandinIrHub start() {
        stop();
        running = new StandinIrHub();
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.main.removeCallbacksAndMessages(null);
            ShadowBluetoothDevice device = Shadow.extract(running.adapter.getRemoteDevice(MAC));
            device.setGattConnectionInterceptor(null);
            running = null;
        }
    }

    public static StandinIrHub get() {
        return running;
    }

    /** The hub goes out of reach for a moment: the link drops and it advertises again. */
    public void drop() {
        if (link != null && !link.shadow.isClosed()) {
            link.shadow.notifyDisconnection(MAC);
        }
    }

    /** The last code played, or null. */
    public synchronized byte[] lastCode() {
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).code;
    }

    // ---- advertising: flags 06, the hub's 2-byte service entry [0x16][status 0xF0], its name ----

    private byte[] scanRecord() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        out.write(3);
        out.write(0x03);
        out.write(0x16);
        out.write(0xF0);
        byte[] local = name.getBytes(StandardCharsets.US_ASCII);
        out.write(local.length + 1);
        out.write(0x09);
        out.write(local, 0, local.length);
        return Arrays.copyOf(out.toByteArray(), Math.max(31, out.size()));
    }

    /** A connected hub does not advertise. */
    private void advertise() {
        if (!adapter.isEnabled() || (link != null && link.up())) {
            return;
        }
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowAdapter.getLeScanCallbacks())) {
            callback.onLeScan(adapter.getRemoteDevice(MAC), rssi, scanRecord());
        }
    }

    // ---- GATT ----

    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(DATA,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        data.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        BluetoothGattService info = new BluetoothGattService(INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(readable(MODEL, MODEL_NAME));
        info.addCharacteristic(readable(FIRMWARE, firmware));
        BluetoothGattService ota = new BluetoothGattService(OTA, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{OTA_CONTROL, OTA_GPIO_MAP, OTA_PATCH_LENGTH, OTA_BLOCK}) {
            ota.addCharacteristic(new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        BluetoothGattCharacteristic status = new BluetoothGattCharacteristic(OTA_STATUS,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        status.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        ota.addCharacteristic(status);
        shadow.addDiscoverableService(service);
        shadow.addDiscoverableService(info);
        shadow.addDiscoverableService(ota);
        shadow.allowCharacteristicNotification(data);
        shadow.allowCharacteristicNotification(status);
        link = new Link(gatt);
        link.connect(main, MAC);
    }

    private static BluetoothGattCharacteristic readable(UUID uuid, String value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value.getBytes(StandardCharsets.US_ASCII));
        return characteristic;
    }

    /** One connection to the hub. */
    private final class Link extends GattLink {
        boolean otaNotifying;
        /** The code transfer in progress: whether one is, its header and its chunks by offset. */
        boolean receiving;
        /** The offset the hub last asked for again, so that it asks once per gap. */
        int asked = -1;
        byte[] header;
        final Map<Integer, byte[]> chunks = new HashMap<>();
        /** The learn frames in flight, by offset, and their id. */
        final List<byte[]> learnFrames = new ArrayList<>();

        Link(BluetoothGatt gatt) {
            super(gatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            boolean on = CLIENT_CONFIG.equals(descriptor.getUuid())
                    && Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (OTA_STATUS.equals(descriptor.getCharacteristic().getUuid())) {
                otaNotifying = on;
            } else {
                notifying = on;
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        /** The app gets its own copy of the written value, as the write completes. */
        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            final byte[] value = characteristic.getValue().clone();
            final UUID uuid = characteristic.getUuid();
            app.onCharacteristicWrite(g, copy(uuid, value), status);
            main.post(() -> {
                if (DATA.equals(uuid)) {
                    receive(this, value);
                } else {
                    ota(this, uuid, value);
                }
            });
        }

        /** A SUOTA status byte on 0xFEF5's status characteristic. */
        void otaStatus(int status) {
            if (otaNotifying && up() && link == this) {
                app.onCharacteristicChanged(gatt, copy(OTA_STATUS, bytes(status)));
            }
        }

        void send(byte[] frame) {
            if (!notifying || !up() || link != this) {
                return;
            }
            if (TRACE) {
                System.out.println("irhub -> " + hex(frame));
            }
            app.onCharacteristicChanged(gatt, copy(DATA, frame));
        }
    }

    private static BluetoothGattCharacteristic copy(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        characteristic.setValue(value);
        return characteristic;
    }

    // ---- SUOTA: control (LE32 commands), patch length (LE16), blocks of chunks ----

    private void ota(Link l, UUID uuid, byte[] v) {
        if (OTA_CONTROL.equals(uuid) && u8(v, 3) == 0x13) {
            otaImage.reset(); // memory type: the image goes to SPI flash; the update starts
            otaBlock.reset();
            l.otaStatus(0x10);
        } else if (OTA_PATCH_LENGTH.equals(uuid)) {
            otaPatchLength = (int) le(v, 0, 2);
        } else if (OTA_BLOCK.equals(uuid)) {
            otaBlock.write(v, 0, v.length);
            if (otaBlock.size() >= otaPatchLength) {
                otaImage.write(otaBlock.toByteArray(), 0, otaBlock.size());
                otaBlock.reset();
                l.otaStatus(0x02);
            }
        } else if (OTA_CONTROL.equals(uuid) && u8(v, 3) == 0xFE) {
            byte crc = 0;
            for (byte b : otaImage.toByteArray()) {
                crc ^= b;
            }
            if (crc == 0 && otaImage.size() > 0) {
                flashed = otaImage.toByteArray();
            }
            l.otaStatus(crc == 0 ? 0x02 : 0x04); // 0x04: the image's checksum is wrong
        } else if (OTA_CONTROL.equals(uuid) && u8(v, 3) == 0xFD) {
            reboots++;
            if (flashed != null) {
                firmware = new String(flashed, 0, Math.max(0, indexOf(flashed, (byte) 0)), StandardCharsets.US_ASCII);
            }
            main.postDelayed(this::drop, 100);
        }
    }

    // ---- the hub protocol ----

    private static byte[] frame(int id, int type, byte[] body) {
        byte[] out = new byte[4 + body.length];
        out[0] = 0x55;
        out[1] = (byte) (out.length - 1);
        out[2] = (byte) id;
        out[3] = (byte) type;
        System.arraycopy(body, 0, out, 4, body.length);
        return out;
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    private static int indexOf(byte[] value, byte b) {
        for (int i = 0; i < value.length; i++) {
            if (value[i] == b) {
                return i;
            }
        }
        return -1;
    }

    private static int u8(byte[] value, int i) {
        return i < value.length ? value[i] & 0xff : 0;
    }

    private static long le(byte[] value, int i, int n) {
        long v = 0;
        for (int k = 0; k < n; k++) {
            v |= (long) u8(value, i + k) << (8 * k);
        }
        return v;
    }

    private static String hex(byte[] value) {
        StringBuilder sb = new StringBuilder();
        for (byte b : value) {
            sb.append(String.format("%02x ", b & 0xff));
        }
        return sb.toString().trim();
    }

    private void receive(Link l, byte[] v) {
        if (TRACE) {
            System.out.println("irhub <- " + hex(v));
        }
        if (v.length < 4 || u8(v, 0) != 0x55 || u8(v, 1) + 1 != v.length) {
            return; // not a frame of this protocol: a real hub ignores it
        }
        int id = u8(v, 2);
        switch (u8(v, 3)) {
            case GET_KEY:
                l.send(frame(id, GET_KEY_ACK, key.getBytes(StandardCharsets.US_ASCII)));
                break;
            case BATTERY:
                l.send(frame(id, BATTERY, bytes(battery)));
                break;
            case TH:
                l.send(frame(id, TH, bytes(temperature * 100, temperature * 100 >> 8, humidity * 100, humidity * 100 >> 8)));
                break;
            case SET_NAME: {
                int end = 4;
                while (end < v.length && v[end] != 0) {
                    end++;
                }
                name = new String(v, 4, end - 4, StandardCharsets.US_ASCII);
                l.send(frame(id, SET_NAME_ACK, bytes(1)));
                break;
            }
            case SEND_ID: {
                // LE16 length, mode, LE32 key id, LE16 remote id; a cached code plays at once.
                long slot = slot(v, 7, 11);
                byte[] cached = cache.get(slot);
                if (cached != null) {
                    play(slot, cached);
                }
                l.receiving = cached == null;
                l.header = null;
                l.chunks.clear();
                l.send(frame(id, SEND_ID_ACK, bytes(cached != null ? 1 : 0)));
                break;
            }
            case SEND:
                receiveChunk(l, id, v);
                break;
            case LEARN_START:
                l.learnFrames.clear();
                l.send(frame(id, LEARN_ACK, new byte[0]));
                main.postAtTime(() -> learn(l, id), l, android.os.SystemClock.uptimeMillis() + LEARN_DELAY_MS);
                break;
            case LEARN_STOP:
                l.learnFrames.clear();
                main.removeCallbacksAndMessages(l);
                break;
            case LEARN_CODE_MISS: {
                int offset = u8(v, 4);
                if (offset < l.learnFrames.size()) {
                    l.send(l.learnFrames.get(offset));
                }
                break;
            }
            case LEARN_CODE_ACK:
                l.learnFrames.clear();
                break;
            default:
                break;
        }
    }

    /** Offset 0 is the 10-byte header (count, LE16 length, ...); the code follows in chunks. */
    private void receiveChunk(Link l, int id, byte[] v) {
        int offset = u8(v, 4);
        byte[] body = Arrays.copyOfRange(v, 5, v.length);
        if (!l.receiving) {
            return; // a chunk repeated after the code was complete
        }
        if (offset == loseChunk) {
            loseChunk = -1;
            return;
        }
        if (offset == 0) {
            l.header = body;
            l.chunks.clear();
        } else {
            l.chunks.put(offset, body);
        }
        if (l.header == null) {
            l.send(frame(id, SEND_MISS, bytes(0)));
            return;
        }
        int count = u8(l.header, 0);
        int length = (int) le(l.header, 1, 2);
        for (int k = 1; k < Math.min(offset, count); k++) {
            if (!l.chunks.containsKey(k)) {
                if (l.asked != k) {
                    l.asked = k;
                    l.send(frame(id, SEND_MISS, bytes(k)));
                }
                return;
            }
        }
        if (l.chunks.size() < count - 1) {
            return; // more chunks follow
        }
        ByteArrayOutputStream code = new ByteArrayOutputStream();
        for (int k = 1; k < count; k++) {
            code.write(l.chunks.get(k), 0, l.chunks.get(k).length);
        }
        if (code.size() != length) {
            l.send(frame(id, SEND_MISS, bytes(1)));
            return;
        }
        long slot = slot(l.header, 4, 8);
        cache.put(slot, code.toByteArray());
        play(slot, code.toByteArray());
        l.receiving = false;
        l.asked = -1;
        l.header = null;
        l.chunks.clear();
        l.send(frame(id, SEND_ACK, bytes(1)));
    }

    /** The cache key of a code: its LE32 key id and LE16 remote id, read from the given offsets. */
    private static long slot(byte[] v, int keyAt, int remoteAt) {
        return le(v, keyAt, 4) | le(v, remoteAt, 2) << 32;
    }

    private synchronized void play(long slot, byte[] code) {
        sent.add(new Sent((int) (slot >>> 32), slot & 0xFFFFFFFFL, code));
    }

    /**
     * Sends the pointed remote's dump: frame 0 holds the frame count and the LE16 length, the
     * others up to 15 bytes each from offset 1. With nothing pointed at it the hub gives up.
     */
    private void learn(Link l, int id) {
        byte[] dump = pointed;
        if (dump == null) {
            main.postAtTime(() -> l.send(frame(id, LEARN_TIMEOUT, new byte[0])), l,
                    android.os.SystemClock.uptimeMillis() + LEARN_GIVE_UP_MS - LEARN_DELAY_MS);
            return;
        }
        int count = 1 + (dump.length + 14) / 15;
        l.learnFrames.add(frame(id, LEARN_CODE, bytes(0, count, dump.length, dump.length >> 8)));
        for (int k = 1; k < count; k++) {
            byte[] part = Arrays.copyOfRange(dump, (k - 1) * 15, Math.min(dump.length, k * 15));
            byte[] body = new byte[1 + part.length];
            body[0] = (byte) k;
            System.arraycopy(part, 0, body, 1, part.length);
            l.learnFrames.add(frame(id, LEARN_CODE, body));
        }
        for (byte[] f : new ArrayList<>(l.learnFrames)) {
            l.send(f);
        }
    }
}
