/*
 * Drives JNDIDataSourceRegister through its -add, -check and -remove options against a temporary
 * naming root and an embedded Derby database, asserting the exit code of each run. Between the
 * runs, the bound name is looked up in this JVM and a connection is opened from it.
 */
package cl.solnoria.core.util.sql;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The register run as its users run it, in its own JVM, on its default file provider.
 */
public class JNDIDataSourceRegisterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String url;

    private int register(String... args) throws Exception {
        // Five fixed slots come first: the java binary, the class path pair, the provider URL and
        // the main class. The caller's arguments follow them.
        String[] command = new String[5 + args.length];
        command[0] = System.getProperty("java.home") + "/bin/java";
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = "-Djava.naming.provider.url=" + url;
        command[4] = JNDIDataSourceRegister.class.getName();
        System.arraycopy(args, 0, command, 5, args.length);
        return new ProcessBuilder(command).inheritIO().start().waitFor();
    }

    @Test
    public void addsChecksAndRemovesADerbyDataSource() throws Exception {
        File root = tmp.newFolder("jndi");
        // The jdbc folder is made first because the name jdbc/demo is bound inside it.
        new File(root, "jdbc").mkdir();
        url = root.toURI().toString();
        String db = new File(tmp.getRoot(), "db").getPath();

        // Each bean property is written as name::type::value; setting createDatabase to create
        // lets Derby make the database on the first connection.
        assertEquals(0, register("-add", "jdbc/demo", "org.apache.derby.jdbc.EmbeddedDataSource",
                "databaseName::string::" + db, "createDatabase::string::create", "loginTimeout::int::5"));
        assertEquals(0, register("-check", "jdbc/demo"));
        // a second -add of a bound name fails
        assertEquals(2, register("-add", "jdbc/demo", "org.apache.derby.jdbc.EmbeddedDataSource",
                "databaseName::string::" + db));

        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, JNDIDataSourceRegister.DEFAULT_JNDI_PROVIDER);
        env.put(Context.PROVIDER_URL, url);
        DataSource ds = (DataSource) new InitialContext(env).lookup("jdbc/demo");
        Connection c = ds.getConnection();
        c.close();

        assertEquals(0, register("-remove", "jdbc/demo"));
        assertEquals(2, register("-check", "jdbc/demo"));
        // An -add without the class name is expected to exit with 1, unlike the exit code 2 of the
        // failed calls above.
        assertEquals(1, register("-add", "jdbc/demo"));
    }
}
