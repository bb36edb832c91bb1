package cl.solnoria.core.util;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Database connection factory that manages connections to a database.
 * @see javax.sql.DataSource
 */
public class BasicDataSource implements DataSource
{
    /**
     * Keys that start with this prefix are passed to the driver with the prefix removed.
     */
    private static final String DS_PROPERTIES_PREFIX = "ds.properties.";

    private String jdbcDriverName;

    private String url;
    
    private String userPropertyName;

    private String passwdPropertyName;
    
    private Properties customProperties;
    
    private String userName;

    private String password;

    private PrintWriter logWriter;

    private int timeout;

    private boolean loaded;

    /**
     * Constructs a <code>BasicDataSource</code> from a <code>Properties</code>
     * instance.
     * @param jdbcProperties jdbc properties.
     * @throws SQLException jdbc properties violates this source needs.
     */
    public BasicDataSource(Properties jdbcProperties) throws SQLException
    {
        // Missing keys give null; the driver and url are checked only when a connection is
        // requested.
        this.jdbcDriverName = jdbcProperties.getProperty("jdbc.DriverName");
        this.url = jdbcProperties.getProperty("jdbc.url");

        this.userPropertyName = jdbcProperties.getProperty("jdbc.userPropertyName");
        this.passwdPropertyName = jdbcProperties.getProperty("jdbc.passwordPropertyName");

        this.customProperties = new Properties();
        boolean hasCredentials = false;
        
        Enumeration propertyNames = jdbcProperties.propertyNames();
        while (propertyNames.hasMoreElements())
        {
            String propertyName = (String) propertyNames.nextElement();
            
            if (propertyName.startsWith(DS_PROPERTIES_PREFIX))
            {
                // store property value w/o <*DS_PROPERTIES_PREFIX*> :
                String realPropertyName = propertyName.substring(DS_PROPERTIES_PREFIX.length());
                String propertyValue = jdbcProperties.getProperty(propertyName);
                
                this.customProperties.put(realPropertyName, propertyValue);
                
                // Once a "credentials" entry has been read, later user or password entries no
                // longer replace it, but they are still copied to customProperties.
                if (hasCredentials)
                {
                    continue;
                }
                
                if (realPropertyName.equals("credentials"))
                {
                    // Takes both the user name and the password out of one encoded value.
                    UserPrincipal userPrincipal = UserPrincipal.decodeUserCredentials(propertyValue);
                    // set user name and password to use these properties at connection creation time :
                    this.userName = userPrincipal.getName();
                    this.password = userPrincipal.getPassword();
                    hasCredentials = true;
                }
                else if (realPropertyName.equals(this.userPropertyName))
                {
                    this.userName = propertyValue;
                }
                else if (realPropertyName.equals(this.passwdPropertyName))
                {
                    this.password = propertyValue;
                }
            }
        }
        
        // Checked after the loop, so the constructor fails only once every property has been read.
        if (this.userPropertyName == null || this.passwdPropertyName == null)
        {
            throw new SQLException("Unknown user or password property names.");
        }
    }

    /**
     * Gets a connection with the current user name and password.
     * @see #getConnection(String, String)
     * @return a connection with the store user name and password.
     * @throws SQLException a database error occurs.
     */
    public Connection getConnection() throws SQLException
    {
        return getConnection(this.userName, this.password);
    }

    /**
     * Gets a connection with an specified user name and password.
     * @param userName user name to be used in the connection. If null, user
     *        name is obtained from system properties ("userName")
     * @param password user's password. If null, password is obtained from
     *        system properties ("password")
     * @return a connection with an specified user name and password.
     * @throws SQLException a database error occurs.
     */
    public Connection getConnection(String userName, String password) throws SQLException
    {
        // Falls back on the system properties "userName" and "password" when the arguments are
        // null.
        if (userName == null)
        {
            userName = System.getProperty("userName");
        }
        if (password == null)
        {
            password = System.getProperty("password");
        }
        if (userName == null || password == null)
        {
            throw new SQLException("Omitted username or password.");
        }

        if (this.url == null)
        {
            throw new SQLException("JDBC url not specified.");
        }

        // The driver class is loaded once per instance; if loading fails, loaded stays false and
        // the next call tries again.
        if (!this.loaded)
        {
        	if (this.jdbcDriverName == null)
	        {
	            throw new SQLException("JDBC driver not specified.");
	        }
	        try
	        {
	            Class.forName(this.jdbcDriverName);
	        }
	        catch (ClassNotFoundException cnfe)
	        {
	            throw new SQLException("JDBC driver '" + this.jdbcDriverName + "' " + "cannot be loaded.");
	        }
        	this.loaded = true;
        }
 
        // Writes the credentials into the shared customProperties before connecting, so they
        // replace any values read at construction time.
        this.customProperties.setProperty(this.userPropertyName, userName);
        this.customProperties.setProperty(this.passwdPropertyName, password);
        
        // zero keeps the driver manager's own timeout
        if (this.timeout > 0)
        {
            DriverManager.setLoginTimeout(this.timeout);
        }
        return DriverManager.getConnection(this.url, this.customProperties);
    }

    /**
     * Gets the log writer for this data source.
     * @return the log writer for this data source.
     * @throws SQLException a database error occurs.
     */
    public PrintWriter getLogWriter() throws SQLException
    {
        return this.logWriter;
    }

    /**
     * Sets the log writer for this data source.
     * @param logWriter the log writer for this data source.
     * @throws SQLException a database error occurs.
     */
    public void setLogWriter(PrintWriter logWriter) throws SQLException
    {
        this.logWriter = logWriter;
    }

    /**
     * @see javax.sql.DataSource#setLoginTimeout(int)
     */
    public void setLoginTimeout(int seconds) throws SQLException
    {
        this.timeout = seconds;
    }

    /**
     * @see javax.sql.DataSource#getLoginTimeout()
     */
    public int getLoginTimeout() throws SQLException
    {
        return this.timeout;
    }

    /**
     * @see javax.sql.CommonDataSource#getParentLogger()
     */
    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException("java.util.logging is not used.");
    }

    /**
     * @see java.sql.Wrapper#unwrap(Class)
     */
    public Object unwrap(Class iface) throws SQLException
    {
        if (!iface.isInstance(this))
        {
            throw new SQLException("Not a wrapper for '" + iface.getName() + "'.");
        }
        return this;
    }

    /**
     * @see java.sql.Wrapper#isWrapperFor(Class)
     */
    public boolean isWrapperFor(Class iface) throws SQLException
    {
        return iface.isInstance(this);
    }
}
