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
 * An class representing a LegacyGlobalRole for Pensionados defined in DB.
 */
public class PensionadoGlobalRole extends DBLegacyGlobalRole {
    
    
    private String pensionadoTableName;
    private String entidadTableName;

    /**
     * Creates a new PensionadoGlobalRole.
     */
    public PensionadoGlobalRole() {}

    /**
     * Expects exactly two arguments: the pensionado table first, then the entidad table. The super
     * call runs first, so the raw args are stored even when the count check throws.
     */
    public void setArgs(String[] args) {
        super.setArgs(args);
        if (args.length != 2) {
            throw new IllegalArgumentException("Table names not specified.");
        }
        pensionadoTableName = args[0];
        entidadTableName = args[1];
        config(new StringBuffer("PensionadoGlobalRole: pensionadoTableName = ").append(pensionadoTableName).toString());
        config(new StringBuffer("PensionadoGlobalRole: entidadTableName = ").append(entidadTableName).toString());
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
     * Checks whether the user is a pensionado of the local enterprise.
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
     * Checks whether the user is a pensionado of the given enterprise. Only the local enterprise is supported.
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
        return this.isPensionado(userID);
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
        // Mirrors isUserMember: any enterprise other than the local one gives null.
        if (!enterpriseID.equals(localEnterpriseID)) {
            return null;
        }
        return this.getPensionado(userID);
    }
    
    
    // --- private methods implemented to simplify the LegacyGlobalRole
    
    private boolean isPensionado(String userID) throws UserRegistryException {
        Connection connection = null;
        Statement stmt = null;
        ResultSet rs = null;
        // Built before any lookup, so a userID that Rut rejects fails here before the registry or
        // database is touched.
        Rut rut = new Rut(userID, true);
        
        this.debug("PensionadoGlobalRole: isPensionado: userID=" + userID);
        
        // Check if is registered in the user registry
        UserRegistryConnection URconnection = null;
        // A user must exist in the user registry before the legacy table is consulted; not being
        // registered means not a pensionado.
        try {
            URconnection = new UserRegistryConnection();
            // Exception is thrown if not found
            URconnection.getUser(userID);
        } // try 
        catch (UserNotFoundUserRegistryException e) {
            return false;
        } finally {
            if ( URconnection != null ) {
                URconnection.close();
            }            
        } // finally
        
        try {
            // Check if is pensionado in legacy BD
            connection = this.dataSource.getConnection();            
            stmt = connection.createStatement();

            // Unlike the afiliado check, there is no status filter; any row for the RUT counts.
            String sqlStmt = 
                new StringBuffer("SELECT COUNT(*) ")
                    .append(" FROM ").append(pensionadoTableName)
                    .append(" WHERE AFIRUT = ").append(rut.getNumber())
                    .toString();
            rs = stmt.executeQuery(sqlStmt);
            return (rs.next() && (rs.getInt(1) > 0));
        } // try
        catch (SQLException e) {
            this.debug("PensionadoGlobalRole.isPensionado: >< "+e.getMessage());
            throw new UserRegistryException("Cannot check isPensionado", e);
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
    
    private GlobalRoleUserInfo getPensionado(String userID) throws UserRegistryException {
        Connection connection = null;
        Statement stmt = null;
        ResultSet rs = null;
        Rut rut = new Rut(userID, true);
        
        this.debug("PensionadoGlobalRole: getPensionado: userID=" + userID);
        
        // Check if is registered in the user registry
        UserRegistryConnection URconnection = null;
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
            // Get pensionado information from legacy database
            connection = this.dataSource.getConnection();            
            stmt = connection.createStatement();
            
            // The name is the smallest MERASO among entidad rows with the same EMPRUT. The branch
            // is always the constant 1, since this table carries no branch column.
            String sqlStmt = 
                new StringBuffer("SELECT RTRIM(CHAR(EMPRUT)) || '-' || EMPRUTDV as Rut,")
                    .append("       (SELECT DISTINCT MIN(ent.MERASO) ")
                    .append("         FROM ").append(entidadTableName).append(" ent")
                    .append("         WHERE pef.EMPRUT = ent.EMPRUT) as RazonSocial,")
                    .append("       AFIINIFEC as FechaInicio,")
                    .append("       OFICOD as Oficina,")
                    .append("       1 as Sucursal")
                    .append("  FROM ").append(pensionadoTableName).append(" pef")
                    .append(" WHERE AFIRUT = ").append(rut.getNumber())
                    .append(" ORDER BY EMPRUT")
                    .toString();
            rs = stmt.executeQuery(sqlStmt);

            GlobalRoleUserInfo userInfo = new GlobalRoleUserInfo();
            List affiliations = new ArrayList();
            while (rs.next()) {
                AffiliationInfo affiliation = new AffiliationInfo();
                affiliation.setID(rs.getString(1));
                affiliation.setName(rs.getString(2));
                // Read as an int here, not a string, because the start date is stored as a YYMMDD
                // number.
                affiliation.setStartDate(this.getStartDate(rs.getInt(3)));
                affiliation.setOffice(rs.getInt(4));
                affiliation.setBranch(rs.getInt(5));
                affiliations.add(affiliation);
            } // while query executed

            // No matching rows gives null, the same as an unregistered user.
            if (affiliations.size() == 0) {
                return null;
            }
            userInfo.setAttribute("affiliations", affiliations);
            return userInfo;

        } // try       
        catch (SQLException e) {
            throw new UserRegistryException("Cannot get pensionado", e);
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
    
    // Decodes a YYMMDD integer date; two-digit years below 50 are taken as 20xx, the rest as 19xx.
    private AbsoluteDate getStartDate(int iStartValue) {
        // For example, 850317 gives day 17, month 03 and year 85, which becomes 1985; 120101
        // becomes 1 Jan 2012.
        int day   = (iStartValue % 100);
        int month = (iStartValue/100 % 100);
        int year  = (iStartValue/10000);
        if(year < 50) 
            year += 2000;
        else
            year += 1900;

        return new AbsoluteDate(day, month, year);
    }

}
