package cl.solnoria.core.registry;

import cl.solnoria.core.util.PropertiesLoader;

import java.net.InetAddress;
import java.net.URI;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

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
    private static final AtomicInteger open = new AtomicInteger();

    /**
     * Starts the directory once per JVM, else puts the seed back; then reloads the registry.
     */
    public static synchronized void start() throws Exception {
        // One server per JVM is shared by every test class that calls start.
        if (server == null) {
            Properties properties = new PropertiesLoader().load(
                    "/etc/userRegistry/userRegistry.properties", UserRegistryImpl.class);
            // A URL without a port gives -1 here.
            int port = new URI(properties.getProperty("ldap.ProviderURL").trim()).getPort();
            InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=userRegistry");
            // No schema, so the seed's entries are not checked against one.
            config.setSchema(null);
            config.addAdditionalBindCredentials("cn=manager", "secret");
            // the access log's connect and disconnect lines count the open client connections
            config.setAccessLogHandler(new Handler() {
                public void publish(LogRecord record) {
                    // One counter across restores: a connection that survives a restore stays
                    // counted.
                    if (record.getMessage().contains("] CONNECT ")) open.incrementAndGet();
                    if (record.getMessage().contains("] DISCONNECT ")) open.decrementAndGet();
                }
                public void flush() {}
                public void close() {}
            });
            config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig(
                    "ldap", InetAddress.getLoopbackAddress(), port, null));
            server = new InMemoryDirectoryServer(config);
            server.importFromLDIF(true, "stubs/userRegistry/seed.ldif");
            server.startListening();
            // Taken right after the import, so restoreSnapshot undoes whatever earlier tests
            // changed.
            seed = server.createSnapshot();
        } else {
            server.restoreSnapshot(seed);
        }
        // The registry reloads so it drops state read from the directory before the restore.
        UserRegistryImpl.getInstance().reload();
    }

    /**
     * Whether the open client connections come down to at most the given count, within 5 s (the
     * directory sees a client's close a moment after it).
     */
    public static boolean closesConnectionsDownTo(int count) throws InterruptedException {
        // 500 × 10 ms = 5 s.
        for (int i = 0; i < 500 && open.get() > count; i++) {
            Thread.sleep(10);
        }
        return open.get() <= count;
    }

    /** The client connections open now. */
    public static int openConnections() {
        return open.get();
    }

    /** Stops listening (the open connections stay), or listens again. */
    public static synchronized void listen(boolean listen) throws Exception {
        if (listen) {
            server.startListening();
        } else {
            // false keeps the existing client connections open while new ones are refused.
            server.shutDown(false);
        }
    }
}
