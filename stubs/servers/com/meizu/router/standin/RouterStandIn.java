// Stands in for the home router's LAN HTTP API (luci: bs/get_info, bs/router_status, bs/get_token,
// ;stok=<token>/bpi/router_request), reached by the app as the Wi-Fi gateway on port 80 of a loopback address.
// It keeps the router's state in memory and answers every get from it and every set into it.
package com.meizu.router.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Holds one router per JVM: start() builds it once, binding an HTTP server and RouterBluetooth on
 * ADDRESS, and on later calls only resets its state. Each request body is parsed as a URL-encoded
 * form and answered under the instance lock, by the end of its path; get_token checks admin and
 * the password and keeps a fresh 32-hex-digit token, and router_request needs that token between
 * ;stok= and the next slash. request() then reads or changes the public fields by name, and reboot
 * or factory_reset drops every token. Any thrown error becomes a code 30002 body, still with HTTP
 * status 200.
 */
public final class RouterStandIn {

    /** A loopback address of this JVM's own (from its pid), so parallel test runs can all use port 80. */
    public static final String ADDRESS = "127.1." + (ProcessHandle.current().pid() >> 8 & 0xff) + "." + (ProcessHandle.current().pid() % 254 + 1);
    public static final int PORT = 80;
    public static final String DEFAULT_PASSWORD = "admin888";

    private static RouterStandIn running;

    private final HttpServer server;
    private final RouterBluetooth bluetooth;
    private final Set<String> tokens = new HashSet<>();
    public final Map<String, String> mqtt = new HashMap<>();

    // The router's state; factory_reset puts back these values.
    public String sn, name, password, version, offeredVersion;
    public final Map<String, Map<String, String>> wifi = new LinkedHashMap<>();
    public final Map<String, String> wan = new HashMap<>();
    public final Map<String, String> channel = new HashMap<>();
    public final Map<String, Integer> bandwidth = new HashMap<>();
    public boolean led;
    public final Map<String, String> timer = new HashMap<>();
    public String cloneMac;
    public final List<Map<String, String>> devices = new ArrayList<>();
    public final List<Map<String, String>> neighbours = new ArrayList<>();
    public double rx, tx;
    public int upgradeStatus, reboots;
    public long downloaded;

    private RouterStandIn() throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress(ADDRESS, PORT), 0);
        server.createContext("/", this::handle);
        server.start();
        bluetooth = RouterBluetooth.listen(ADDRESS);
    }

    public static synchronized RouterStandIn start() {
        if (running == null) {
            try {
                running = new RouterStandIn();
            } catch (IOException e) {
                throw new IllegalStateException("router stand-in: port " + PORT + " is taken", e);
            }
        } else {
            running.reset();
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.bluetooth.close();
            running = null;
        }
    }

    public static RouterStandIn get() {
        return running;
    }

    /** Factory state: the same as after a factory_reset request. */
    public synchronized void reset() {
        tokens.clear();
        sn = "R13A1B2C3D4";
        name = "魅族路由器";
        password = DEFAULT_PASSWORD;
        version = "1.0.21";
        offeredVersion = "1.0.22";
        wifi.clear();
        wifi.put("wl0", band("Meizu-R13-2.4G", "12345678", "psk2", "true"));
        wifi.put("wl1", band("Meizu-R13-5G", "12345678", "psk2", "true"));
        wan.clear();
        wan.put("type", "dhcp");
        channel.put("2.4G", "6");
        channel.put("5G", "149");
        bandwidth.put("2.4G", 40);
        bandwidth.put("5G", 80);
        led = true;
        timer.clear();
        timer.put("open_hour", "7");
        timer.put("open_min", "0");
        timer.put("close_hour", "23");
        timer.put("close_min", "30");
        timer.put("repeat", "1111100");
        timer.put("switch", "0");
        cloneMac = "";
        devices.clear();
        devices.add(device("AA:BB:CC:00:00:01", "MX5", "192.168.200.101", "2.4G", 120));
        devices.add(device("AA:BB:CC:00:00:02", "Laptop", "192.168.200.102", "5G", 3600));
        devices.add(device("AA:BB:CC:00:00:03", "TV", "192.168.200.103", "wire", 600));
        neighbours.clear();
        neighbours.add(neighbour("1", "11:22:33:44:55:01", "Neighbour-2.4G", "2.4G", "70", "WPA2PSK"));
        neighbours.add(neighbour("6", "11:22:33:44:55:02", "Office", "2.4G", "50", "NONE"));
        neighbours.add(neighbour("149", "11:22:33:44:55:03", "Neighbour-5G", "5G", "60", "WPA2PSK"));
        rx = 512000;
        tx = 64000;
        upgradeStatus = 205;
        downloaded = 0;
    }

    private static Map<String, String> band(String ssid, String pwd, String encryption, String on) {
        Map<String, String> band = new HashMap<>();
        band.put("ssid", ssid);
        band.put("password", pwd);
        band.put("encryption", encryption);
        band.put("status", on);
        return band;
    }

    private static Map<String, String> device(String mac, String name, String ip, String type, long time) {
        Map<String, String> d = new HashMap<>();
        d.put("mac", mac);
        d.put("devicename", name);
        d.put("ip", ip);
        d.put("type", type);
        d.put("time", String.valueOf(time));
        d.put("enable", "true");
        d.put("rxlimit", "-1");
        d.put("txlimit", "-1");
        return d;
    }

    private static Map<String, String> neighbour(String channel, String mac, String ssid, String type, String rss, String sec) {
        Map<String, String> n = new HashMap<>();
        n.put("channel", channel);
        n.put("mac", mac);
        n.put("ssid", ssid);
        n.put("type", type);
        n.put("rss", rss);
        n.put("sec", sec);
        n.put("extch", "");
        return n;
    }

    /** A reboot ends every login session, as on the router. */
    public synchronized void reboot() {
        tokens.clear();
        reboots++;
    }

    private String mac(int last) {
        return String.format("D4:97:0B:00:00:%02X", last);
    }

    public synchronized JSONObject info() throws JSONException {
        JSONObject info = new JSONObject();
        info.put("SN", sn);
        info.put("user", "admin");
        info.put("btKey", "");
        info.put("routername", name);
        info.put("romversion", version);
        info.put("ssid1", wifi.get("wl0").get("ssid"));
        info.put("ssid2", wifi.get("wl1").get("ssid"));
        info.put("deviceModel", "R13");
        info.put("brlanmac", mac(1));
        info.put("brlanmac2", mac(2));
        info.put("brlanmac5", mac(5));
        info.put("brlanip", ADDRESS);
        info.put("wanType", wan.get("type"));
        return info;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            Map<String, String> form = parseForm(read(exchange.getRequestBody()));
            synchronized (this) {
                reply = answer(exchange.getRequestURI().getPath(), form).toString();
            }
        } catch (Exception e) {
            reply = "{\"code\":30002,\"msg\":\"" + e + "\"}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> form) throws Exception {
        if (path.endsWith("/bs/get_info")) {
            return ok(info());
        }
        if (path.endsWith("/bs/router_status")) {
            return ok(new JSONObject().put("result", sn.equals(form.get("device_id"))));
        }
        if (path.endsWith("/bs/get_token")) {
            if (!password.equals(form.get("password")) || !"admin".equals(form.get("username"))) {
                return new JSONObject().put("code", 30008).put("msg", "wrong password");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            return ok(new JSONObject().put("sysauth", token.substring(0, 16))
                    .put("data", new JSONObject().put("token", token)));
        }
        int stok = path.indexOf(";stok=");
        if (stok < 0 || !path.endsWith("/bpi/router_request")) {
            return new JSONObject().put("code", 30004).put("msg", "not found: " + path);
        }
        if (!tokens.contains(path.substring(stok + 6, path.indexOf('/', stok)))) {
            return new JSONObject().put("code", 30003).put("msg", "Invalid token");
        }
        JSONObject params = form.containsKey("params") ? new JSONObject(form.get("params")) : new JSONObject();
        return request(form.get("request"), params);
    }

    private static JSONObject ok(Object result) throws JSONException {
        return new JSONObject().put("code", 200).put("result", result);
    }

    private static JSONObject result(boolean result) throws JSONException {
        return ok(new JSONObject().put("result", result));
    }

    /** One request, from the LAN API or from the relay (RouterMqtt). */
    synchronized JSONObject request(String request, JSONObject p) throws Exception {
        switch (request) {
            case "get_router_speed":
                return ok(new JSONObject().put("rx", rx).put("tx", tx).put("city", "珠海").put("isp", "电信"));
            case "get_wifi_settings": {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, Map<String, String>> e : wifi.entrySet()) {
                    Map<String, String> b = e.getValue();
                    list.put(new JSONObject().put("name", e.getKey()).put("ssid", b.get("ssid"))
                            .put("password", b.get("password")).put("encryption", b.get("encryption"))
                            .put("status", Boolean.parseBoolean(b.get("status"))));
                }
                // the router sends this list URL-encoded (the app decodes it)
                return ok(URLEncoder.encode(list.toString(), "UTF-8"));
            }
            case "set_wifi_settings": {
                JSONArray list = new JSONArray(URLDecoder.decode(p.getString("data"), "UTF-8"));
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    wifi.put(o.getString("name"), band(o.getString("ssid"), o.optString("pwd"),
                            o.getString("encryption"), o.getString("on")));
                }
                return result(true);
            }
            case "get_wan_type": {
                JSONObject o = new JSONObject();
                for (Map.Entry<String, String> e : wan.entrySet()) {
                    o.put(e.getKey(), e.getValue());
                }
                return ok(URLEncoder.encode(o.toString(), "UTF-8"));
            }
            case "set_wan_type": {
                JSONObject o = new JSONObject(URLDecoder.decode(p.getString("data"), "UTF-8"));
                wan.clear();
                for (java.util.Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    wan.put(key, o.getString(key));
                }
                return ok(new JSONObject().put("result", true).put("ssid", wifi.get("wl0").get("ssid")).put("mac", mac(1)));
            }
            case "search_router": {
                JSONArray list = new JSONArray();
                for (Map<String, String> n : neighbours) {
                    if (n.get("type").equals(p.optString("type"))) {
                        list.put(new JSONObject(n).put("rss", Integer.parseInt(n.get("rss"))));
                    }
                }
                return ok(list.length() == 0 ? "{}" : list);
            }
            case "get_wireless_channel":
                return ok(new JSONObject().put("channel", channel.get(p.getString("type"))));
            case "set_wireless_channel":
                channel.put(p.getString("type"), p.getString("channel"));
                return result(true);
            case "get_wireless_bandwidth":
                return ok(new JSONObject().put("bandwidth", bandwidth.get(p.getString("type"))));
            case "set_wireless_bandwidth":
                bandwidth.put(p.getString("type"), Integer.parseInt(p.getString("bandwith")));
                return result(true);
            case "get_led_status":
                return ok(new JSONObject().put("status", led ? "on" : "off"));
            case "set_led_status":
                led = "on".equals(p.getString("status"));
                return result(true);
            case "set_property":
                if ("routername".equals(p.getString("k"))) {
                    name = p.getString("v");
                }
                return result(true);
            case "set_sys_password":
                if (!password.equals(p.getString("pwd1"))) {
                    return new JSONObject().put("code", 30005).put("msg", "old password is wrong");
                }
                password = p.getString("pwd2");
                return result(true);
            case "get_smart_wifi_info": {
                JSONObject o = new JSONObject();
                for (Map.Entry<String, String> e : timer.entrySet()) {
                    o.put(e.getKey(), e.getKey().equals("repeat") ? e.getValue() : Integer.valueOf(e.getValue()));
                }
                return ok(new JSONArray().put(o));
            }
            case "set_smart_wifi_info":
                for (String key : new String[]{"open_hour", "open_min", "close_hour", "close_min", "switch"}) {
                    timer.put(key, p.getString(key));
                }
                timer.put("repeat", p.getString("repeat_var"));
                return result(true);
            case "get_clone_mac":
                return ok(new JSONObject().put("router_mac", mac(1)).put("clone_mac", cloneMac)
                        .put("current_mac", cloneMac.isEmpty() ? mac(1) : cloneMac));
            case "set_clone_mac":
                cloneMac = "clone_mac".equals(p.getString("clone_type")) ? p.getString("clone_mac") : "";
                return result(true);
            case "get_connected_devices": {
                JSONArray list = new JSONArray();
                for (Map<String, String> d : devices) {
                    list.put(deviceJson(d));
                }
                return ok(list.length() == 0 ? "{}" : list);
            }
            case "get_connected_device_details":
                return ok(deviceJson(find(p.getString("mac"))).put("diskaccess", false).put("speed", 0).put("download", 0)
                        .put("rxlimit", Long.parseLong(find(p.getString("mac")).get("rxlimit")))
                        .put("txlimit", Long.parseLong(find(p.getString("mac")).get("txlimit"))));
            case "set_connected_device_name":
                find(p.getString("mac")).put("devicename", p.getString("devicename"));
                return result(true);
            case "set_device_speed_limit":
                find(p.getString("mac")).put("rxlimit", p.getString("rx"));
                find(p.getString("mac")).put("txlimit", p.getString("tx"));
                return result(true);
            case "set_device_wan_access":
                find(p.getString("mac")).put("enable", String.valueOf("1".equals(p.getString("enable"))));
                return result(true);
            case "check_ota_upgrade":
                return ok(new JSONObject().put("result", offeredVersion != null).put("clear", 0).put("size", 8 << 20)
                        .put("description", offeredVersion == null ? "" : "修复已知问题")
                        .put("version", offeredVersion == null ? version : offeredVersion));
            case "ota_upgrade":
                if (offeredVersion == null) {
                    return result(false);
                }
                upgradeStatus = 201;
                downloaded = 0;
                return result(true);
            case "check_upgrade_status": {
                // Each poll moves the upgrade on: half of the package per poll, then flashing, then
                // done with the new version installed.
                long total = 8 << 20;
                if (upgradeStatus == 201 && downloaded >= total) {
                    upgradeStatus = 202;
                } else if (upgradeStatus == 201) {
                    downloaded += total / 2;
                } else if (upgradeStatus == 202) {
                    upgradeStatus = 204;
                    version = offeredVersion;
                    offeredVersion = null;
                } else if (upgradeStatus == 204) {
                    upgradeStatus = 205;
                }
                return ok(new JSONObject().put("status", upgradeStatus).put("time", 0)
                        .put("download_size", downloaded).put("total_size", total));
            }
            case "reboot_router":
                reboot();
                return result(true);
            case "factory_reset":
                reset();
                return result(true);
            case "bind_router":
                for (java.util.Iterator<String> keys = p.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    mqtt.put(key, p.getString(key));
                }
                return result(RouterMqtt.connect(this));
            case "router_status": // the relay's forms of bs/router_status and bs/get_info
                return ok(new JSONObject().put("result", sn.equals(p.optString("device_id"))));
            case "get_sysinfo":
                return ok(info());
            case "send_bt_command": // the relay's form of LAN port 12233: the replies follow on the relay
                for (byte[] frame : RouterBluetooth.relay(java.util.Base64.getDecoder().decode(p.getString("command")))) {
                    RouterMqtt.sendBt(frame);
                    RouterBluetooth.pause();
                }
                return result(true);
            default:
                return new JSONObject().put("code", 30004).put("msg", "unknown request " + request);
        }
    }

    private Map<String, String> find(String mac) {
        for (Map<String, String> d : devices) {
            if (d.get("mac").equalsIgnoreCase(mac)) {
                return d;
            }
        }
        throw new IllegalArgumentException("no device " + mac);
    }

    private static JSONObject deviceJson(Map<String, String> d) throws JSONException {
        return new JSONObject().put("mac", d.get("mac")).put("devicename", d.get("devicename")).put("ip", d.get("ip"))
                .put("enable", Boolean.parseBoolean(d.get("enable"))).put("type", d.get("type"))
                .put("online", true).put("time", Long.parseLong(d.get("time")));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
