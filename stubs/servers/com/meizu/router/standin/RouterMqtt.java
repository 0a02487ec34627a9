// Stands in for the home router's line to the MQTT relay: after bind_router it logs in to the server
// it was given with the MQTT user the cloud issued it, subscribes to its topic and answers each
// request there from RouterStandIn's state, as on the LAN, on its publish topic.
package com.meizu.router.standin;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class RouterMqtt implements MqttCallback {

    private static RouterMqtt connected;

    private final RouterStandIn router;
    private final MqttClient client;
    private final String publishTopic;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private RouterMqtt(RouterStandIn router, Map<String, String> settings) throws Exception {
        this.router = router;
        this.publishTopic = settings.get("publishTopic");
        // Only the relay's own name resolves here, as DNS would answer the router.
        if (!StandinBroker.HOST.equals(settings.get("server")) || !StandinBroker.PORT.equals(settings.get("port"))) {
            throw new MqttException(MqttException.REASON_CODE_SERVER_CONNECT_ERROR);
        }
        client = new MqttClient(StandinBroker.url(), settings.get("clientId"), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(settings.get("userName"));
        options.setPassword(settings.get("password").toCharArray());
        options.setSocketFactory(StandinBroker.clientSockets());
        client.setCallback(this);
        client.connect(options);
        client.subscribe(settings.get("subscribeTopic"));
    }

    /** (Re)connects with the settings of the router's last bind_router; true once it listens. */
    static synchronized boolean connect(RouterStandIn router) {
        close();
        try {
            connected = new RouterMqtt(router, router.mqtt);
            return true;
        } catch (Exception e) {
            System.err.println("router stand-in: no relay: " + e);
            return false;
        }
    }

    static synchronized void close() {
        if (connected != null) {
            connected.worker.shutdownNow();
            try {
                connected.client.disconnectForcibly(0, 1000);
                connected.client.close();
            } catch (MqttException e) {
                // already gone with the broker
            }
            connected = null;
        }
    }

    /** Answers on another thread: the client's callback thread must be free to finish the publish. */
    @Override
    public void messageArrived(String topic, MqttMessage message) {
        worker.execute(() -> {
            try {
                answer(message);
            } catch (Exception e) {
                System.err.println("router stand-in: bad relay request: " + e);
            }
        });
    }

    /**
     * One request: {"id","request","params":"<json text>"}, or the same wrapped as an app_request
     * message; the answer {"id","value":"{\"code\":..,\"result\":..}"} goes back wrapped the same way.
     * The Wi-Fi list goes plain here: only the LAN form path URL-encodes it.
     */
    private void answer(MqttMessage message) throws Exception {
        JSONObject request = new JSONObject(new String(message.getPayload(), StandardCharsets.UTF_8));
        boolean wrapped = "app_request".equals(request.optString("type"));
        if (wrapped) {
            request = new JSONObject(request.getString("message"));
        }
        String name = request.getString("request");
        JSONObject params = request.has("params") ? new JSONObject(request.getString("params")) : new JSONObject();
        if ("set_wifi_settings".equals(name)) {
            params.put("data", URLEncoder.encode(params.getString("data"), "UTF-8"));
        }
        JSONObject answer;
        try {
            answer = router.request(name, params);
        } catch (Exception e) {
            answer = new JSONObject().put("code", 30002).put("msg", String.valueOf(e));
        }
        if ("get_wifi_settings".equals(name) && answer.optInt("code") == 200) {
            answer.put("result", URLDecoder.decode(answer.getString("result"), "UTF-8"));
        }
        JSONObject reply = new JSONObject().put("id", request.getString("id")).put("value", answer.toString());
        if (wrapped) {
            reply = new JSONObject().put("type", "app_request").put("message", reply.toString());
        }
        client.publish(publishTopic, reply.toString().getBytes(StandardCharsets.UTF_8), 0, false);
    }

    /** A frame of the router's Bluetooth module (RouterBluetooth) that no request waits for. */
    static synchronized void sendBt(byte[] frame) {
        if (connected == null) {
            return;
        }
        try {
            JSONObject value = new JSONObject().put("code", 200).put("result", new JSONObject()
                    .put("result", java.util.Base64.getEncoder().encodeToString(frame)).put("device_id", connected.router.sn));
            JSONObject message = new JSONObject().put("request", "send_bt_command").put("value", value.toString());
            connected.client.publish(connected.publishTopic, message.toString().getBytes(StandardCharsets.UTF_8), 0, false);
        } catch (Exception e) {
            System.err.println("router stand-in: relay lost: " + e);
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
