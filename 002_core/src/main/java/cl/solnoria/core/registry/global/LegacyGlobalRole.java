package cl.solnoria.core.registry.global;

import cl.solnoria.core.registry.UserRegistryImpl;
import cl.solnoria.core.registry.exception.UserRegistryException;

/**
 * An base class representing a LegacyGlobalRole.
 */
public abstract class LegacyGlobalRole implements GlobalRole {
    
    /**
     * Stores the UserRegistryImpl.
     */
    protected UserRegistryImpl URImpl = null;

    /**
     * Stores the local enterprise id;
     */
    protected String localEnterpriseID;
    
    /**
     * Stores the arguments to be used by subclass implementations.
     */
    protected String[] args;
    
    /**
     * Creates a new LegacyGlobalRole.
     */
    protected LegacyGlobalRole() {
        // If the registry cannot be obtained, the role cannot be created.
        try {
            this.URImpl = (UserRegistryImpl) UserRegistryImpl.getInstance();
            this.localEnterpriseID = this.URImpl.getEnterpriseID();
        } // try 
        catch (UserRegistryException e) { throw new IllegalStateException(e.getMessage()); }
    }
    
    /**
     * Register some extra arguments coming from the config file.
     */
    public void setArgs(String[] args) {
        // Subclasses override this to check and read their own arguments and must call it first.
        this.args = args;
    }

    /**
     * Writes a configuration message, using the UserRegistryImpl debug output.
     * 
     * @param message The message to be written.
     */
    protected void config(String message) {
        // Messages are dropped while URImpl is null.
        if (this.URImpl != null) {
            this.URImpl.debug(message);
        }
    }

    /**
     * Writes a debug message, using the UserRegistryImpl implementation.
     * 
     * @param message The message to be written.
     */
    protected void debug(String message) {
        if (this.URImpl != null) {
            this.URImpl.debug(message);
        }
    }

}
