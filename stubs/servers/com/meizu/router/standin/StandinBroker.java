// Stands in for the router cloud's MQTT relay (ssl://mq.router.example:8883): a Moquette broker on
// 127.0.0.1, with the key pair of the certificate the app trusts (res/raw/mplus). Only the MQTT users
// the cloud issued (StandinBinding) log in; a router uses its own two topics, a phone those of the
// routers bound to its account. The system property meijia.mqtt.url points the app at it.
package com.meizu.router.standin;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthorizatorPolicy;
import io.moquette.broker.subscriptions.Topic;
import io.netty.handler.ssl.SslContextBuilder;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class StandinBroker {

    public static final String PROPERTY = "meijia.mqtt.url";
    /** The relay's name and port, as the app gives them to a router (bind_router). */
    public static final String HOST = "mq.router.example";
    public static final String PORT = "8883";

    /** One port for this JVM while it stays free, so an app started earlier in it still finds the broker. */
    private static int port;
    private static Server running;

    private StandinBroker() {
    }

    public static synchronized void start() {
        try {
            bind();
        } catch (IllegalStateException e) {
            // Another program took the port while no broker held it: the broker moves.
            port = 0;
            bind();
        }
        System.setProperty(PROPERTY, url());
    }

    private static void bind() {
        if (running == null) {
            try {
                if (port == 0) {
                    try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                        port = free.getLocalPort();
                    }
                }
                Properties config = new Properties();
                config.setProperty("host", "127.0.0.1");
                config.setProperty("port", "disabled");
                config.setProperty("ssl_port", String.valueOf(port));
                config.setProperty("allow_anonymous", "false");
                config.setProperty("persistence_enabled", "false");
                config.setProperty("telemetry_enabled", "false");
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(keyStore(), "standin".toCharArray());
                Server server = new Server();
                server.startServer(new MemoryConfig(config), Collections.emptyList(), () -> {
                    try {
                        return SslContextBuilder.forServer(keys).build();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }, (clientId, user, password) -> StandinBinding.get() != null && StandinBinding.get().canLogIn(user, password), new IAuthorizatorPolicy() {
                    @Override
                    public boolean canWrite(Topic topic, String user, String client) {
                        return StandinBinding.get() != null && StandinBinding.get().mayUse(user, topic.toString(), true);
                    }

                    @Override
                    public boolean canRead(Topic topic, String user, String client) {
                        return StandinBinding.get() != null && StandinBinding.get().mayUse(user, topic.toString(), false);
                    }
                });
                running = server;
            } catch (Exception e) {
                throw new IllegalStateException("stand-in broker", e);
            }
        }
    }

    public static synchronized void stop() {
        RouterMqtt.close();
        if (running != null) {
            running.stopServer();
            running = null;
        }
    }

    static String url() {
        return "ssl://127.0.0.1:" + port;
    }

    /** Sockets that trust the relay's certificate, as the router's firmware does. */
    static SSLSocketFactory clientSockets() throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        return tls.getSocketFactory();
    }

    private static KeyStore keyStore() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = StandinBroker.class.getResourceAsStream("/standin/standin.p12")) {
            keys.load(in, "standin".toCharArray());
        }
        return keys;
    }
}
