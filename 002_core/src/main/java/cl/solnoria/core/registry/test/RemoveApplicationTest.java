/*
 * Removes the application named by -application through a new registry connection. Returns 1 when
 * options are missing, 2 on UserRegistryException, and 0 on success.
 */
package cl.solnoria.core.registry.test;

import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.registry.exception.UserRegistryException;

public class RemoveApplicationTest implements UserRegistryTest {

    public int execute(TestArguments arguments) {
        // args must be non-null even though it is not read here.
        if ((arguments.args == null) || (arguments.application == null)) {
            System.err.println("RemoveApplicationTest: missing options.");
            return 1;
        }

        int rc = 0;
        UserRegistryConnection connection = null;

        try {
            connection = new UserRegistryConnection();

            connection.removeApplication(arguments.application);
            System.err.println("RemoveApplicationTest: application '" + arguments.application + "' was removed.");
        } catch (UserRegistryException e) {
            System.err.println("RemoveApplicationTest: " + e.getClass().getName() + ": " + e.getMessage());
            rc = 2;
        } finally {
            // Close failures are swallowed so they cannot change rc.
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
