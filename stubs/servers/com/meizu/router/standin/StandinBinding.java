// Stands in for the router cloud's binding API (wan.router.example/api/service/phone/...): the MQTT
// user each account's phones log in with, the topics and MQTT user each router is given, and which
// routers each account has bound. Its paths join StandinCloud; StandinBroker asks it who may log in
// to the relay and which topics each one may use. A call without a valid token gets code 401.
package com.meizu.router.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class StandinBinding {

    private static final String PATH = "/api/service/phone/";

    /** What the cloud gave one router at verify: its topics and its own MQTT user. */
    private static final class Issued {
        final String pubTopic;
        final String subTopic;
        final String user;

        Issued(String deviceId) {
            String tag = UUID.randomUUID().toString().substring(0, 8);
            pubTopic = "meijia/router/" + deviceId + "/" + tag + "/up";
            subTopic = "meijia/router/" + deviceId + "/" + tag + "/down";
            user = "router_" + deviceId;
        }
    }

    private static volatile StandinBinding running;

    /** MQTT user -> password: phones' users (one per account) and routers' users. */
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> phoneUsers = new ConcurrentHashMap<>();
    private final Map<String, Issued> issued = new ConcurrentHashMap<>();
    /** router id -> the account it is bound to; router id -> the name it was bound under. */
    private final Map<String, String> owners = new ConcurrentHashMap<>();
    private final Map<String, String> names = new ConcurrentHashMap<>();

    /** Adds the binding paths to the running cloud, with no account bound to any router. */
    public static synchronized StandinBinding start() {
        StandinBinding binding = new StandinBinding();
        StandinCloud cloud = StandinCloud.get();
        cloud.route(PATH + "mqtt/getMqttFlymeUser", call -> binding.signedIn(call, (user, p) -> binding.phoneUser(user)));
        cloud.route(PATH + "mqtt/verify", call -> binding.signedIn(call, binding::verify));
        cloud.route(PATH + "bindRouter", call -> binding.signedIn(call, binding::bind));
        cloud.route(PATH + "unbindRouter", call -> binding.signedIn(call, (user, p) -> result(binding.owners.remove(p.get("deviceId"), user))));
        cloud.route(PATH + "isBind", call -> binding.signedIn(call, (user, p) -> result(user.equals(binding.owners.get(p.get("deviceId"))))));
        cloud.route(PATH + "listBindRouter", call -> binding.signedIn(call, binding::list));
        running = binding;
        return binding;
    }

    public static StandinBinding get() {
        return running;
    }

    private interface SignedIn {
        Object answer(String user, Map<String, String> params);
    }

    private StandinCloud.Reply signedIn(StandinCloud.Call call, SignedIn route) {
        String user = StandinCloud.get().userOf(call.params.get("token"));
        return user == null ? StandinCloud.Reply.wan(401, "token invalid") : StandinCloud.Reply.wan(200, route.answer(user, call.params));
    }

    private static JSONObject result(boolean result) {
        return new JSONObject().fluentPut("result", result);
    }

    private JSONObject phoneUser(String user) {
        String name = phoneUsers.computeIfAbsent(user, u -> "phone_" + UUID.randomUUID().toString().substring(0, 8));
        return new JSONObject().fluentPut("user", name).fluentPut("passwd", passwords.computeIfAbsent(name, n -> UUID.randomUUID().toString()));
    }

    private Object verify(String user, Map<String, String> p) {
        Issued router = issued.computeIfAbsent(p.get("deviceId"), Issued::new);
        return new JSONObject().fluentPut("pubTopic", router.pubTopic).fluentPut("subTopic", router.subTopic)
                .fluentPut("userInfo", phoneUser(user))
                .fluentPut("routerInfo", new JSONObject().fluentPut("user", router.user)
                        .fluentPut("passwd", passwords.computeIfAbsent(router.user, n -> UUID.randomUUID().toString())));
    }

    /** Binds a router the account verified, under the topics the cloud gave it; one account per router. */
    private Object bind(String user, Map<String, String> p) {
        String deviceId = p.get("deviceId");
        Issued router = issued.get(deviceId);
        if (router == null || !router.pubTopic.equals(p.get("pubTopic")) || !router.subTopic.equals(p.get("subTopic"))
                || !user.equals(owners.getOrDefault(deviceId, user))) {
            return result(false);
        }
        owners.put(deviceId, user);
        names.put(deviceId, String.valueOf(p.get("name")));
        return result(true);
    }

    private Object list(String user, Map<String, String> p) {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> owner : owners.entrySet()) {
            if (owner.getValue().equals(user)) {
                Issued router = issued.get(owner.getKey());
                list.add(new JSONObject().fluentPut("device", owner.getKey()).fluentPut("name", names.get(owner.getKey()))
                        .fluentPut("pubTopic", router.pubTopic).fluentPut("subTopic", router.subTopic));
            }
        }
        return list;
    }

    /** A binding made before, or by another phone of the account: the router has its relay settings. */
    public void bindElsewhere(String user, RouterStandIn router) throws Exception {
        JSONObject given = (JSONObject) verify(user, Collections.singletonMap("deviceId", router.sn));
        JSONObject routerUser = given.getJSONObject("routerInfo");
        router.request("bind_router", new org.json.JSONObject().put("server", StandinBroker.HOST).put("port", StandinBroker.PORT)
                .put("clientId", "router_client/" + UUID.randomUUID()).put("userName", routerUser.getString("user"))
                .put("password", routerUser.getString("passwd")).put("publishTopic", given.getString("pubTopic"))
                .put("subscribeTopic", given.getString("subTopic")));
        owners.put(router.sn, user);
        names.put(router.sn, router.name);
    }

    /** The routers bound to an account. */
    public Set<String> boundTo(String user) {
        Set<String> routers = new HashSet<>();
        owners.forEach((router, owner) -> {
            if (owner.equals(user)) {
                routers.add(router);
            }
        });
        return routers;
    }

    // The relay's rules (StandinBroker): users the cloud issued log in; a router uses its own two
    // topics, a phone those of the routers bound to its account.

    boolean canLogIn(String user, byte[] password) {
        return user != null && password != null && new String(password, StandardCharsets.UTF_8).equals(passwords.get(user));
    }

    /** The phone side writes a router's down topic and reads its up topic; the router the other way round. */
    boolean mayUse(String user, String topic, boolean write) {
        for (Map.Entry<String, Issued> router : issued.entrySet()) {
            Issued r = router.getValue();
            if (r.user.equals(user)) {
                return topic.equals(write ? r.pubTopic : r.subTopic);
            }
            String owner = owners.get(router.getKey());
            if (owner != null && user.equals(phoneUsers.get(owner)) && topic.equals(write ? r.subTopic : r.pubTopic)) {
                return true;
            }
        }
        return false;
    }
}
