package cl.solnoria.core.registry.global;

import javax.sql.DataSource;

/**
 * An base-class representing a LegacyGlobalRole defined in DB.
 */
public abstract class DBLegacyGlobalRole extends LegacyGlobalRole {
    
    /**
     * A dataSource instance to be used in the implementation.
     */
    protected DataSource dataSource;

    
    /**
     * Creates a new DBLegacyGlobalRole.
     */
    protected DBLegacyGlobalRole() {
        // The parent constructor looks up the registry and the local enterprise ID; the data
        // source is still null until setDataSource is called.
        super();
    }

    /**
     * Initialized the DataSource instance to be used.
     */
    public void setDataSource(DataSource dataSource) {
        // Must be called before any membership query, because the subclasses call getConnection on
        // this field.
        this.dataSource = dataSource;
    }

}
