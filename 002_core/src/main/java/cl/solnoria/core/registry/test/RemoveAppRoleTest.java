/*
 * Removes the role named by -role from the application named by -application through a new
 * registry connection. Returns 1 when an option is missing, 2 on UserRegistryException, and 0 on
 * success.
 */
package cl.solnoria.core.registry.test;

import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.registry.exception.UserRegistryException;

public class RemoveAppRoleTest implements UserRegistryTest {

    public int execute(TestArguments arguments) {
        // args must be non-null even though it is never read.
        if ((arguments.args == null) || (arguments.application == null) || (arguments.role == null)) {
            System.err.println("RemoveAppRoleTest: missing options.");
            return 1;
        }

        int rc = 0;
        UserRegistryConnection connection = null;

        try {
            connection = new UserRegistryConnection();

            connection.removeAppRole(arguments.application, arguments.role);
            System.err.println("RemoveAppRoleTest: application role " + arguments.application + "->" + arguments.role +
                " " + "was removed.");
        } catch (UserRegistryException e) {
            System.err.println("RemoveAppRoleTest: " + e.getClass().getName() + ": " + e.getMessage());
            rc = 2;
        } finally {
            // Close failures are swallowed so they do not override rc.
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
