// A local MQTT broker over TLS on 127.0.0.1:8883 that asks for the client's certificate: it plays
// the AWS IoT endpoint, which can't be reached here (moquette, test scope). The endpoint name
// resolves to this machine through -Djdk.net.hosts.file, and the JVM trusts the broker's
// certificate through javax.net.ssl.trustStore (see the pom's surefire argLine).
package example;

import io.moquette.broker.Server;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class LocalBroker {
    /** The endpoint Dart passes as host: the region is its third label. */
    public static final String ENDPOINT = "a1b2c3.iot.us-east-1.amazonaws.com";

    private final Server server = new Server();

    /** Starts the broker with the key store in test resources (iot/, made by make-certs.sh). */
    public LocalBroker start() throws Exception {
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "disabled");
        p.setProperty("ssl_port", "8883");
        p.setProperty("jks_path", new File(LocalBroker.class.getResource("/iot/broker.p12").toURI()).getPath());
        p.setProperty("key_store_type", "pkcs12");
        p.setProperty("key_store_password", "secret");
        p.setProperty("key_manager_password", "secret");
        p.setProperty("need_client_auth", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        server.startServer(p);
        return this;
    }

    /** How many clients are connected now. */
    public int clients() {
        return server.listConnectedClients().size();
    }

    public void stop() {
        server.stopServer();
    }

    /** Text of a test resource in iot/, such as the client's certificate and key in PEM. */
    public static String resource(String name) throws Exception {
        try (InputStream in = LocalBroker.class.getResourceAsStream("/iot/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
