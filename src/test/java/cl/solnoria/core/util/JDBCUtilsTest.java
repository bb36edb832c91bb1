/*
 * Covers JDBCUtils building a DataSource from a properties file with encoded credentials,
 * ResultSetDataAdapter walking query rows with an optional row limit, and BasicBlob's bounded
 * streams. The databases are Derby in memory: one is set up to require a password, another opens
 * without one. Each properties file lives in a JUnit temporary folder.
 */
package cl.solnoria.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cl.solnoria.core.integration.DAO.ResultSetDataAdapter;
import cl.solnoria.core.util.sql.BasicBlob;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JDBCUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String URL = "jdbc:derby:memory:i5jdbc";

    /** A Derby database that lets in only scott with password tiger. */
    private static void createDatabase() throws SQLException {
        // The first connection creates the in-memory database; the calls below register the single
        // user and turn on built-in authentication.
        Connection c = DriverManager.getConnection(URL + ";create=true;user=scott;password=tiger");
        Statement st = c.createStatement();
        st.execute("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.user.scott', 'tiger')");
        st.execute("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.authentication.provider', 'BUILTIN')");
        st.execute("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.connection.requireAuthentication', 'true')");
        c.close();
        try {
            // Derby signals a successful shutdown with an SQLException, so it is caught and
            // ignored; the in-memory database outlives the shutdown, and the next connection boots
            // it with authentication required.
            DriverManager.getConnection(URL + ";shutdown=true;user=scott;password=tiger");
        } catch (SQLException rebooted) {
        }
    }

    private DataSource dataSource(String credentials) throws Exception {
        File file = tmp.newFile();
        FileWriter out = new FileWriter(file);
        // The file names the Derby embedded driver and the URL, says which connection properties
        // carry the user and password, and passes the credentials through as given.
        out.write("jdbc.DriverName=org.apache.derby.jdbc.EmbeddedDriver\n"
                + "jdbc.url=" + URL + "\n"
                + "jdbc.userPropertyName=user\n"
                + "jdbc.passwordPropertyName=password\n"
                + "ds.properties.credentials=" + credentials + "\n");
        out.close();
        return JDBCUtils.getDataSource("@" + file.getPath());
    }

    @Test
    public void fileDataSourceConnectsWithEncodedCredentialsAndAdapterReadsRows() throws Exception {
        createDatabase();
        // encode returns two strings, which are joined with a colon to form the credentials value.
        String[] encoded = EncriptUtils.encode("scott:tiger");
        DataSource ds = dataSource(encoded[0] + ":" + encoded[1]);

        Connection c = ds.getConnection();
        // Upper-casing makes the comparison independent of the case in which the user name is
        // reported.
        assertEquals("SCOTT", c.getMetaData().getUserName().toUpperCase());
        // A limit of 0 reads every row: 1 + 2 + 3 = 6.
        ResultSetDataAdapter rows = new ResultSetDataAdapter(c.createStatement().executeQuery("VALUES 1, 2, 3"), 0);
        int sum = 0;
        while (rows.next())
            sum += rows.getInt(1);
        rows.close();
        c.close();
        assertEquals(6, sum);

        // The same user with a wrong password must be refused on connect.
        encoded = EncriptUtils.encode("scott:lion");
        try {
            dataSource(encoded[0] + ":" + encoded[1]).getConnection();
            fail();
        } catch (SQLException refused) {
        }
    }

    @Test
    public void adapterStopsAfterTopRows() throws Exception {
        // A separate database without authentication, so this test does not depend on the other's
        // setup.
        Connection c = DriverManager.getConnection("jdbc:derby:memory:i5top;create=true");
        // With a limit of 2, next turns false after two rows although the query has three.
        ResultSetDataAdapter rows = new ResultSetDataAdapter(c.createStatement().executeQuery("VALUES 1, 2, 3"), 2);
        int n = 0;
        while (rows.next())
            n++;
        c.close();
        assertEquals(2, n);
    }

    @Test
    public void blobStreamsAPartWithinItsLength() throws Exception {
        BasicBlob blob = new BasicBlob("abcdef".getBytes("UTF-8"));
        byte[] part = new byte[3];
        // Positions are 1-based as in JDBC: from position 2, three bytes of "abcdef" are "bcd".
        assertEquals(3, blob.getBinaryStream(2, 3).read(part));
        assertEquals("bcd", new String(part, "UTF-8"));
        // After truncating to 3 bytes, positions 2 to 4 run past the end and the same request
        // fails.
        blob.truncate(3);
        try {
            blob.getBinaryStream(2, 3);
            fail();
        } catch (SQLException expected) {
        }
    }
}
