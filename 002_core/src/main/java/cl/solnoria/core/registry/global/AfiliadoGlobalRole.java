package cl.solnoria.core.registry.global;

import cl.solnoria.core.registry.GlobalRoleUserInfo;
import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.registry.exception.UserNotFoundUserRegistryException;
import cl.solnoria.core.registry.exception.UserRegistryException;
import cl.solnoria.core.util.AbsoluteDate;
import cl.solnoria.core.util.Rut;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An class representing a LegacyGlobalRole for Afiliados defined in DB.
 */
public class AfiliadoGlobalRole extends DBLegacyGlobalRole {
    
    /**
     * Both table names come from setArgs and go straight into the SQL text, so they must be set
     * before any query runs.
     */
    private String afiliadoTableName;
    private String empresaTableName;

    /**
     * Creates a new AfiliadoGlobalRole.
     */
    public AfiliadoGlobalRole() {}

    /**
     * Expects exactly two arguments: the afiliado table first, then the empresa table. The super
     * call runs first, so the raw args are stored even when the count check then throws.
     */
    public void setArgs(String[] args) {
        super.setArgs(args);
        if (args.length != 2) {
            throw new IllegalArgumentException("Table names not specified.");
        }
        afiliadoTableName = args[0];
        empresaTableName = args[1];
        config(new StringBuffer("AfiliadoGlobalRole: afiliadoTableName = ").append(afiliadoTableName).toString());
        config(new StringBuffer("AfiliadoGlobalRole: empresaTableName = ").append(empresaTableName).toString());
    }

    /**
     * getEnterprises is an unsupported operation in this implementation.
     * 
     * @param context
     *            The context object for this method invocation.
     * @param userID
     *            The user identifier.
     * @throws UserRegistryException
     *             Always, as the operation is not supported.
     */
    public Collection getEnterprises(Object context, String userID) throws UserRegistryException {
        throw new UserRegistryException("Unsupported operation");
    }

    /**
     * Checks whether the user is an afiliado of the local enterprise.
     * 
     * @param context
     *            The context object for this method invocation.
     * @param userID
     *            The user identifier.
     * @return boolean True if the user is a member of the default enterprise.
     * @throws UserRegistryException
     *             Something unexpected and unrecoverable has ocurred.
     */
    public boolean isUserMember(Object context, String userID) throws UserRegistryException {
        return this.isUserMember(context, userID, this.localEnterpriseID);
    }

    /**
     * Checks whether the user is an afiliado of the given enterprise. Only the local enterprise is supported.
     * 
     * @param context
     *            The context object for this method invocation.
     * @param userID
     *            The user identifier.
     * @param enterpriseID
     *            The enterprise to check for membership.
     * @return True if the specified user is a member of the enterprise. If isUserMember returns true, the caller can then call getUserInfo to obtain the enterprise specific information
     *            for this user.
     * @throws UserRegistryException
     *             Something unexpected and unrecoverable has ocurred.
     */
    public boolean isUserMember(Object context, String userID, String enterpriseID) throws UserRegistryException {
        // Only the local enterprise is answered; any other ID gives false without a lookup. A null
        // enterpriseID throws NullPointerException here.
        if (!enterpriseID.equals(localEnterpriseID)) {
            return false;
        }
        return this.isAfiliado(userID);
    }

    /**
     * getUsers is an unsupported operation in this implementation.
     * 
     * @param context
     *            The context object for this method invocation.
     * @throws UserRegistryException
     *             Always, as the operation is not supported.
     */
    public Collection getUsers(Object context) throws UserRegistryException {
        throw new UserRegistryException("Unsupported operation");
    }


    /**
     * getUsers is an unsupported operation in this implementation.
     * 
     * @param context
     *            The context object for this method invocation.
     * @param enterpriseID
     *            The enterprise to be queried.
     * @throws UserRegistryException
     *             Always, as the operation is not supported.
     */
    public Collection getUsers(Object context, String enterpriseID) throws UserRegistryException {
        throw new UserRegistryException("Unsupported operation");
    }

    /**
     * Returns information about the requested user within this group.
     * 
     * @param context
     *            The context information for this method invocation.
     * @param userID
     *            User ID.
     * @param enterpriseID
     *            The enterprise ID in which the user is a member.
     * @return GlobalRoleUserInfo A GlobalRoleUserInfo object
     * @throws UserRegistryException
     *             Something unexpected and unrecoverable has ocurred.
     */
    public GlobalRoleUserInfo getUserInfo(Object context, String userID, String enterpriseID) throws UserRegistryException {
        // Mirrors isUserMember: any enterprise other than the local one gives null, not an
        // exception.
        if (!enterpriseID.equals(localEnterpriseID)) {
            return null;
        }
        return this.getAfiliado(userID);
    }
    
    
    // --- private methods implemented to simplify the LegacyGlobalRole
    
    private boolean isAfiliado(String userID) throws UserRegistryException {
        Connection connection = null;
        Statement stmt = null;
        ResultSet rs = null;
        // Built before any lookup, so a userID that Rut rejects fails here before the registry or
        // database is touched.
        Rut rut = new Rut(userID, true);
        
        this.debug("AfiliadoGlobalRole: isAfiliado: userID=" + userID);
        
        // Check if is registered in the user registry
        UserRegistryConnection URconnection = null;
        // A user must exist in the user registry before the legacy tables are consulted; not being
        // registered means not an afiliado, even if the legacy rows exist.
        try {
            URconnection = new UserRegistryConnection();
            // Exception is thrown if not found
            URconnection.getUser(userID);
        } // try 
        catch (UserNotFoundUserRegistryException e) {
            return false;
        } finally {
            // The registry connection is closed on every path, including the early return when the
            // user is missing.
            if ( URconnection != null ) {
                URconnection.close();
            }            
        } // finally
        
        try {
            // Check if is afiliado in legacy BD
            connection = this.dataSource.getConnection();            
            stmt = connection.createStatement();

            // Only the numeric RUT part is appended, and it matches rows whose SE5FAR9 flag is
            // 'A'.
            String sqlStmt = 
                new StringBuffer("SELECT COUNT(*) ")
                    .append(" FROM ").append(afiliadoTableName)
                    .append(" WHERE SE5FAJC = ").append(rut.getNumber())
                    .append("   AND SE5FAR9 = 'A'")
                    .toString();
            rs = stmt.executeQuery(sqlStmt);
            // An empty result set or a count of zero both mean "not an afiliado".
            return (rs.next() && (rs.getInt(1) > 0));
        } // try
        catch (SQLException e) {
            this.debug("AfiliadoGlobalRole.isAfiliado: >< "+e.getMessage());
            throw new UserRegistryException("Cannot check isAfiliado", e);
        } finally { 
            // Closed in reverse order of opening; close failures are swallowed so they cannot hide
            // the query's result or exception.
            if (rs != null) {
                try { rs.close();  } catch (SQLException e) {}
            }
            if (stmt != null) { 
                try { stmt.close(); } catch (SQLException e) {}
            }
            if (connection != null) {
                try { connection.close(); } catch (SQLException e) {}
            }
        } // finally
    }
    
    private GlobalRoleUserInfo getAfiliado(String userID) throws UserRegistryException {
        Connection connection = null;
        Statement stmt = null;
        ResultSet rs = null;
        Rut rut = new Rut(userID, true);
        
        this.debug("AfiliadoGlobalRole: getAfiliado: userID=" + userID);
        
        // Check if is registered in the user registry
        UserRegistryConnection URconnection = null;
        // Same registry check as isAfiliado: an unregistered user gets null, so getUserInfo stays
        // consistent with isUserMember.
        try {
            URconnection = new UserRegistryConnection();
            // Exception is thrown if not found
            URconnection.getUser(userID);
        } // try 
        catch (UserNotFoundUserRegistryException e) {
            return null;
        } finally {
            if ( URconnection != null ) {
                URconnection.close();
            }            
        } // finally

        try {
            // Get afiliado information from legacy database
            connection = this.dataSource.getConnection();            
            stmt = connection.createStatement();
            
            // The ID column joins the enterprise number and its check digit with a dash, in the
            // form 12345678-9. A user with several affiliations gets one row each, ordered by
            // enterprise number.
            String sqlStmt = 
                new StringBuffer("SELECT RTRIM(CHAR(afi.CMNA)) || '-' || emp.CMOA as Rut,")
                    .append("       emp.CMPA as RazonSocial,")
                    .append("       afi.SE5FBU9 as FechaInicio,")
                    .append("       afi.CMBA Oficina,")
                    .append("       afi.CM13A Sucursal")
                    .append("  FROM ").append(afiliadoTableName).append(" afi,")
                    .append("       ").append(empresaTableName).append(" emp")
                    .append(" WHERE afi.SE5FAJC = ").append(rut.getNumber())
                    .append("   AND afi.SE5FAR9 = 'A'")
                    .append("   AND afi.CMNA = emp.CMNA")
                    .append(" ORDER BY afi.CMNA")
                    .toString();
            rs = stmt.executeQuery(sqlStmt);

            GlobalRoleUserInfo userInfo = new GlobalRoleUserInfo();
            List affiliations = new ArrayList();
            // Each row becomes one AffiliationInfo.
            while (rs.next()) {
                AffiliationInfo affiliation = new AffiliationInfo();
                affiliation.setID(rs.getString(1));
                affiliation.setName(rs.getString(2));
                affiliation.setStartDate(this.getStartDate(rs.getString(3)));
                affiliation.setOffice(rs.getInt(4));
                affiliation.setBranch(rs.getInt(5));
                affiliations.add(affiliation);
            } // while query executed

            // No matching rows gives null rather than an info object with an empty list, the same
            // as an unregistered user.
            if (affiliations.size() == 0) {
                return null;
            }
            // Stored under the key "affiliations" as a List of AffiliationInfo; readers must use
            // this exact key.
            userInfo.setAttribute("affiliations", affiliations);
            return userInfo;

        } // try       
        catch (SQLException e) {
            throw new UserRegistryException("Cannot get afiliado", e);
        } finally {             
            if (rs != null) {
                try { rs.close();  } catch (SQLException e) {}
            }
            if (stmt != null) { 
                try { stmt.close(); } catch (SQLException e) {}
            }
            if (connection != null) {
                try { connection.close(); } catch (SQLException e) {}
            }
        } // finally
    }
    
    private AbsoluteDate getStartDate(String startValue) {
        // The date is passed on as text with the format code 3, which AbsoluteDate interprets.
        return new AbsoluteDate(startValue, AbsoluteDate.YMD);
    }

}
