package cl.solnoria.core.registry;

import cl.solnoria.core.util.PropertiesLoader;

import java.net.InetAddress;
import java.net.URI;
import java.util.Properties;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryDirectoryServerSnapshot;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * Test helper: the registry's directory in the test's JVM, UnboundID's in-memory server seeded
 * from stubs/userRegistry/seed.ldif as README's server is, on loopback at the port of the shipped
 * ldap.ProviderURL (the registry reads that fixed setting, so that port must be free).
 */
public class RegistryDirectory {

    private static InMemoryDirectoryServer server;
    private static InMemoryDirectoryServerSnapshot seed;

    /**
     * Starts the directory once per JVM, else puts the seed back; then reloads the registry.
     */
    public static synchronized void start() throws Exception {
        if (server == null) {
            Properties properties = new PropertiesLoader().load(
                    "/etc/userRegistry/userRegistry.properties", UserRegistryImpl.class);
            int port = new URI(properties.getProperty("ldap.ProviderURL").trim()).getPort();
            InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=userRegistry");
            config.setSchema(null);
            config.addAdditionalBindCredentials("cn=manager", "secret");
            config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig(
                    "ldap", InetAddress.getLoopbackAddress(), port, null));
            server = new InMemoryDirectoryServer(config);
            server.importFromLDIF(true, "stubs/userRegistry/seed.ldif");
            server.startListening();
            seed = server.createSnapshot();
        } else {
            server.restoreSnapshot(seed);
        }
        UserRegistryImpl.getInstance().reload();
    }
}
