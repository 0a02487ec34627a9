// Stands in for the router's Bluetooth module, a node of the home's mesh that relays the app's frames
// (lib.wifi.ble.WifiBleManager): short frames [A0][mesh id][command][payload][0A] of 15 bytes and long
// ones [C0][02][length LE16][mesh id][command][parameter][16 bytes][0C] of 24, taken on the router's
// LAN TCP port 12233 (lib.request2.BtManager) or as the relay's send_bt_command (RouterStandIn), and
// answered in short frames, on the same connection or on the relay. It checks the app's mesh key
// (85, 4) and sends the online table (6) itself; a mesh node's frames go to StandinMesh, the door
// sensor's to StandinDoorSensor.
package com.meizu.router.standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class RouterBluetooth {

    static final int PORT = 12233;

    /** The LAN connections open now: the door sensor's reports go to them. */
    private static final List<Socket> clients = new CopyOnWriteArrayList<>();

    private final ServerSocket server;

    private RouterBluetooth(String address) throws IOException {
        server = new ServerSocket(PORT, 4, InetAddress.getByName(address));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    clients.add(client);
                    Thread reader = new Thread(() -> serve(client), "router bluetooth client");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "router bluetooth");
        accept.setDaemon(true);
        accept.start();
    }

    /** Listens on the router's LAN address while its LAN side is up. */
    static RouterBluetooth listen(String address) throws IOException {
        return new RouterBluetooth(address);
    }

    void close() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        for (Socket client : clients) {
            try {
                client.close();
            } catch (IOException e) {
                // already closed
            }
        }
        clients.clear();
    }

    private static void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            while (true) {
                byte[] frame = new byte[15];
                in.readFully(frame, 0, 4);
                if ((frame[0] & 0xff) == 0xc0) {
                    frame = Arrays.copyOf(frame, 4 + ((frame[2] & 0xff) | (frame[3] & 0xff) << 8) + 1);
                }
                in.readFully(frame, 4, frame.length - 4);
                for (byte[] reply : relay(frame)) {
                    write(client, reply);
                    pause();
                }
            }
        } catch (IOException e) {
            clients.remove(client);
        }
    }

    /**
     * Each reply is a radio message of its own, a moment after the one before: the app handles
     * them on parallel threads, and a scene record that overtook its sensor's record would be lost.
     */
    static void pause() {
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void write(Socket client, byte[] frame) {
        try {
            synchronized (client) {
                OutputStream out = client.getOutputStream();
                out.write(frame);
                out.flush();
            }
        } catch (IOException e) {
            clients.remove(client);
        }
    }

    /** A report of the door sensor: to the app's LAN connections, else over the relay. */
    static void push(byte[] reply) {
        byte[] frame = shortFrame(reply);
        if (!clients.isEmpty()) {
            for (Socket client : clients) {
                write(client, frame);
            }
        } else {
            RouterMqtt.sendBt(frame);
        }
    }

    /** One frame from the app: the router's replies, each a 15-byte frame. */
    static List<byte[]> relay(byte[] frame) {
        List<byte[]> replies = new ArrayList<>();
        byte[] v; // [mesh id][command][payload], as a node takes it
        if ((frame[0] & 0xff) == 0xa0 && frame.length == 15) {
            v = Arrays.copyOfRange(frame, 1, 14);
        } else if ((frame[0] & 0xff) == 0xc0 && frame.length == 24 && frame[1] == 2) {
            v = Arrays.copyOfRange(frame, 4, 23);
        } else {
            return replies;
        }
        int id = v[0] & 0xff;
        int type = v[1] & 0xff;
        StandinMesh mesh = StandinMesh.get();
        StandinDoorSensor sensor = StandinDoorSensor.get();
        if (id == 85 && type == 4) {
            // [85][4][key 4]: the app shows the mesh key; a router of that mesh relays for it (type 1)
            boolean keyed = StandinMesh.NETWORK_KEY.equals(new String(v, 2, 4, StandardCharsets.UTF_8));
            replies.add(new byte[]{0, 5, 1, (byte) (keyed ? 1 : 0)});
        } else if (type == 6) {
            // [routerBoot][total][mesh id] per node of the mesh
            List<Integer> online = new ArrayList<>();
            for (StandinMesh.Node node : mesh != null ? mesh.nodes : new ArrayList<StandinMesh.Node>()) {
                if (StandinMesh.NETWORK_KEY.equals(node.key) && node.meshId > 0) {
                    online.add(node.meshId);
                }
            }
            if (sensor != null) {
                online.add(StandinDoorSensor.MESH_ID);
            }
            for (int meshId : online) {
                replies.add(new byte[]{0, 7, 1, (byte) online.size(), (byte) meshId});
            }
        } else if (id == 0 && type == 35) {
            replies.add(new byte[]{0, 36, 1}); // the router's own clock
        } else if (sensor != null && (id == StandinDoorSensor.MESH_ID || type >= 73 && type <= 79 || type == 105)) {
            replies.addAll(sensor.answer(v));
        } else if (mesh != null) {
            byte[] reply = mesh.relay(StandinMesh.NETWORK_KEY, v);
            if (reply != null) {
                replies.add(reply);
            }
        }
        List<byte[]> frames = new ArrayList<>();
        for (byte[] reply : replies) {
            frames.add(shortFrame(reply));
        }
        return frames;
    }

    private static byte[] shortFrame(byte[] reply) {
        byte[] frame = new byte[15];
        frame[0] = (byte) 0xa0;
        System.arraycopy(reply, 0, frame, 1, Math.min(reply.length, 13));
        frame[14] = 0x0a;
        return frame;
    }
}
