/*
 * Removes the enterprise named by -enterprise through a new registry connection. Returns 1 without
 * that option, 2 on UserRegistryException, and 0 on success.
 */
package cl.solnoria.core.registry.test;

import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.registry.exception.UserRegistryException;

public class RemoveEntTest implements UserRegistryTest {

    public int execute(TestArguments arguments) {
        // This is the only check; the args field is neither checked nor read.
        if (arguments.enterprise == null) {
            System.err.println("RemoveEntTest: enterprise.");
            return 1;
        }

        String enterpriseID = arguments.enterprise;
        int rc = 0;
        UserRegistryConnection connection = null;

        try {
            connection = new UserRegistryConnection();

            connection.removeEnterprise(enterpriseID);
            System.err.println("RemoveEntTest: enterprise '" + enterpriseID + "' was removed.");
        } catch (UserRegistryException e) {
            System.err.println("RemoveEntTest: " + e.getClass().getName() + ": " + e.getMessage());
            rc = 2;
        } finally {
            // Errors from close are swallowed and rc stays as set.
            if (connection != null) {
                try {
                    connection.close();
                } catch (UserRegistryException e) {
                }
            }
        }

        return rc;
    }
}
