/*
 * Turns a data source name into a javax.sql.DataSource. A leading '@' or '!' selects a properties
 * source that PropertiesLoader loads and BasicDataSource is built from. Any other name is looked
 * up in JNDI. Failures on either path are rethrown as SQLException messages that carry the full
 * original name.
 */
package cl.solnoria.core.util;

import java.sql.SQLException;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class JDBCUtils {

    /**
     * The kinds are consecutive, so DS_REF_FILE_NAME plus the position of the prefix character in
     * "@!" gives the matching kind.
     */
    public final static int DS_REF_JNDI_NAME = 0;
    public final static int DS_REF_FILE_NAME = 1;
    public final static int DS_REF_RESOURCE_NAME = 2;

    // Método para obtener el dataSource utilizando el nombre del DS
    public static DataSource getDataSource(String dataSourceName) throws SQLException {
        // Si el nombre del DS es inválido arrojar una excepción
        if (dataSourceName.length() == 0) {
            // Rejected here because the prefix test below reads the first character.
            throw new SQLException("Invalid data source name '" + dataSourceName + "'");
        }

        // Inicializar
        DataSource dataSource = null;

        // Definir el tipo de referencia ('@' = archivo, '!' = recurso, otro = JNDI)
        int dataSourceReferenceType = DS_REF_JNDI_NAME;
        int index = "@!".indexOf(dataSourceName.substring(0, 1));
        if (index != -1) {
            // For example "@db.properties" gives index 0 and kind 1, and "!db.properties" gives
            // index 1 and kind 2. "jdbc/app" gives -1 and stays JNDI.
            dataSourceReferenceType = DS_REF_FILE_NAME + index;
        }

        // Obtener el DS según el tipo de referencia
        if (dataSourceReferenceType != DS_REF_JNDI_NAME) {
            PropertiesLoader pl = new PropertiesLoader();
            Properties properties = null;
            try {
                if (dataSourceReferenceType == DS_REF_FILE_NAME) {
                    properties = pl.load(dataSourceName.substring(1));
                } else {
                    // Both loaders get the name without its prefix character; the resource variant
                    // also receives JDBCUtils.class.
                    properties = pl.load(dataSourceName.substring(1),JDBCUtils.class);
                }

            } catch (PropertiesLoaderException plex) {
                throw new SQLException("Cannot load data source '" + dataSourceName + "'");
            }
            try {
                dataSource = new BasicDataSource(properties);
            } catch (SQLException sqlexc) {
                throw new SQLException("Cannot get data source '" + dataSourceName + "' " + "[cause=" + sqlexc.getMessage()
                        + "]");
            }
        } else {
            try {
                dataSource = getDataSourceFromJNDI(dataSourceName);
            } catch (NamingException nex) {
                throw new SQLException("Cannot get data source '" + dataSourceName + "' " + "[cause=" + nex.getMessage() + "]");
            }
        }

        // Salir
        return dataSource;
    }

    // Obtener un data source desde el JNDI
    private static DataSource getDataSourceFromJNDI(String nombreFuente) throws NamingException {
        DataSource dataSource;
        InitialContext initialContext = null;
        // The context is closed in finally whether the lookup succeeds or fails. A closing error
        // is swallowed so it cannot replace the lookup result or its exception.
        try {
            initialContext = new InitialContext();
            dataSource = (DataSource) initialContext.lookup(nombreFuente);
        } finally {
            if (initialContext != null) {
                try {
                    initialContext.close();
                } catch (NamingException ignored) {
                }
            }
        }
        return dataSource;
    }

}
