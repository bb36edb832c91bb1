/*
 * Runs ServiceLocator and the JDBC and JMS helpers against services held in the test JVM: an
 * embedded ActiveMQ broker, two in-memory Derby databases and a proxy EJB home, all bound under
 * java:comp/env in simple-jndi's shared memory context. The class setup sets system properties and
 * swaps the thread's context class loader before any lookup, and the teardown puts both back. The
 * tests therefore depend on bindServices having run. Each test takes the locator singleton and
 * looks names up below java:comp/env, so "jdbc/ds1" reaches the binding made under
 * java:comp/env/jdbc.
 */
package cl.solnoria.core.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import cl.solnoria.core.util.JDBCUtils;
import cl.solnoria.core.util.QueueJMSHelper;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.TreeSet;

import javax.ejb.EJBHome;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.sql.DataSource;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.derby.jdbc.EmbeddedDataSource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ServiceLocator over simple-jndi's in-memory context: the objects a container would bind under
 * java:comp/env are bound there by the test.
 */
public class ServiceLocatorTest {

    /**
     * The folder lives for the whole class and holds the broker's data directory; JUnit deletes it
     * once the class is done.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    public interface HelloHome extends EJBHome {
    }

    /**
     * The context class loader in effect before setup, put back in the teardown.
     */
    private static ClassLoader loader;
    private static BrokerService broker;
    private static DataSource ds1;
    private static DataSource ds2;
    private static EJBHome home;

    @BeforeClass
    public static void bindServices() throws Exception {
        // With "shared" set, each new InitialContext sees the same in-memory bindings, so those
        // made here are visible to the contexts the locator opens.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.osjava.sj.MemoryContextFactory");
        System.setProperty("org.osjava.sj.jndi.shared", "true");
        // Names such as java:comp/env/jdbc/ds1 are split on "/" into the nested subcontexts
        // created below.
        System.setProperty("jndi.syntax.separator", "/");
        // JDBCUtils closes its contexts, which would clear the shared memory
        System.setProperty("org.osjava.sj.jndi.ignoreClose", "true");
        // Jetty's jars on the test class path ship a jndi.properties that hands every java: name
        // to Jetty's own naming; hide it so that simple-jndi serves java:comp/env.
        loader = Thread.currentThread().getContextClassLoader();
        // The wrapper hides only jndi.properties; every other resource lookup, and all class
        // loading, goes to the original loader.
        Thread.currentThread().setContextClassLoader(new ClassLoader(loader) {
            public Enumeration<URL> getResources(String name) throws IOException {
                return name.equals("jndi.properties") ? Collections.emptyEnumeration() : super.getResources(name);
            }
        });

        broker = new BrokerService();
        broker.setBrokerName("i5");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.setDataDirectoryFile(tmp.newFolder("activemq"));
        broker.start();

        ds1 = derby("memory:i5ds1");
        ds2 = derby("memory:i5ds2");
        // A proxy implementing HelloHome whose methods all return null; the test only compares the
        // reference.
        home = (EJBHome) Proxy.newProxyInstance(HelloHome.class.getClassLoader(),
                new Class[] { HelloHome.class }, (proxy, method, args) -> null);

        // Each level of java:comp/env must exist as a subcontext before names can be bound beneath
        // it.
        InitialContext ctx = new InitialContext();
        ctx.createSubcontext("java:comp");
        ctx.createSubcontext("java:comp/env");
        Context env = ctx.createSubcontext("java:comp/env/jdbc");
        env.bind("ds1", ds1);
        env.bind("ds2", ds2);
        // A String, not a DataSource, whose two ";"-separated names resolve to the bindings just
        // made.
        env.bind("list", "jdbc/ds1;jdbc/ds2");
        // An object that is no DataSource, kept for the refusal test.
        env.bind("notADataSource", new Object());
        env = ctx.createSubcontext("java:comp/env/jms");
        env.bind("qcf", new ActiveMQConnectionFactory("vm://i5?create=false"));
        env.bind("queue", new ActiveMQQueue("i5.queue"));
        ctx.createSubcontext("java:comp/env/ejb").bind("Hello", home);
    }

    @AfterClass
    public static void unbindServices() throws Exception {
        // Stops the broker first, then restores the loader and clears each property that
        // bindServices set.
        broker.stop();
        Thread.currentThread().setContextClassLoader(loader);
        System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        System.clearProperty("org.osjava.sj.jndi.shared");
        System.clearProperty("jndi.syntax.separator");
        System.clearProperty("org.osjava.sj.jndi.ignoreClose");
    }

    /**
     * A Derby "memory:" database, created on the first connection; nothing is written to disk.
     */
    private static DataSource derby(String name) {
        EmbeddedDataSource ds = new EmbeddedDataSource();
        ds.setDatabaseName(name);
        ds.setCreateDatabase("create");
        return ds;
    }

    @Test
    public void looksUpDataSourcesListsAndHomes() throws Exception {
        ServiceLocator locator = ServiceLocator.getInstance();
        DataSource ds = locator.getDataSource("jdbc/ds1");
        assertSame(ds1, ds);
        // Opening and closing a connection shows that the DataSource reaches a working Derby
        // database.
        ds.getConnection().close();
        // a ";" list is served round-robin
        assertSame(ds1, locator.getDataSource("jdbc/list"));
        // The three calls give ds1, ds2 and then ds1 again, so the rotation wraps after the last
        // name.
        assertSame(ds2, locator.getDataSource("jdbc/list"));
        assertSame(ds1, locator.getDataSource("jdbc/list"));
        assertSame(home, locator.getEJBHome("ejb/Hello", HelloHome.class));
        assertSame(ds2, locator.getObject("jdbc/ds2"));

        TreeSet names = new TreeSet();
        NameClassPair[] pairs = locator.listContext("jdbc");
        for (int i = 0; i < pairs.length; i++)
            names.add(pairs[i].getName());
        // The TreeSet sorts the names, so the expected string does not depend on the order in
        // which the context lists them.
        assertEquals("[ds1, ds2, list, notADataSource]", names.toString());

        // a name without '@' or '!' is a JNDI name
        assertSame(ds2, JDBCUtils.getDataSource("java:comp/env/jdbc/ds2"));
    }

    @Test
    public void refusesObjectsOfAnotherTypeAndUnboundNames() throws Exception {
        ServiceLocator locator = ServiceLocator.getInstance();
        try {
            // The name is bound, but to an object of the wrong type.
            locator.getDataSource("jdbc/notADataSource");
            fail();
        } catch (ServiceLocatorException expected) {
        }
        try {
            // Nothing is bound under jdbc/none, and that lookup also fails as
            // ServiceLocatorException.
            locator.getQueue("jdbc/none");
            fail();
        } catch (ServiceLocatorException expected) {
        }
    }

    @Test
    public void queueHelperSendsAndReceivesOnTheBroker() throws Exception {
        ServiceLocator locator = ServiceLocator.getInstance();
        QueueConnectionFactory qcf = locator.getQueueConnectionFactory("jms/qcf");
        Queue queue = locator.getQueue("jms/queue");

        // With true the helper sends and refuses to receive; with false, as further down, it
        // receives and refuses to send.
        QueueJMSHelper sender = new QueueJMSHelper(qcf, queue, true);
        TextMessage sent = sender.getQueueSession().createTextMessage("hola");
        sent.setStringProperty("kind", "a");
        sender.send(sent);
        sent = sender.getQueueSession().createTextMessage("chao");
        sent.setStringProperty("kind", "b");
        sender.send(sent);
        try {
            // Receiving on the sending helper must throw JMSException, even with a 1 ms timeout.
            sender.receive(1);
            fail();
        } catch (JMSException expected) {
        }
        sender.close();

        // a receiver with a selector takes only the messages it selects
        QueueJMSHelper receiver = new QueueJMSHelper(qcf, queue, "kind = 'b'");
        // The selector skips "hola" and takes "chao", although "hola" was sent first.
        assertEquals("chao", ((TextMessage) receiver.receive(5000)).getText());
        // Only "hola" is left and it does not match the selector, so receive waits 200 ms and
        // returns null.
        assertNull(receiver.receive(200));
        receiver.close();

        receiver = new QueueJMSHelper(qcf, queue, false);
        // The receiver without a selector gets the message that the selector receiver left behind.
        Message received = receiver.receive(5000);
        assertEquals("hola", ((TextMessage) received).getText());
        try {
            receiver.send(received);
            fail();
        } catch (JMSException expected) {
        }
        receiver.close();
    }
}
