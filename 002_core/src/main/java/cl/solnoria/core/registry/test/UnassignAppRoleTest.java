/*
 * Removes a user's assignment to an application role through a new registry connection. The
 * enterprise-scoped overload is used when -enterprise is given. Returns 1 for missing options, 2
 * on UserRegistryException, and 0 on success.
 */
package cl.solnoria.core.registry.test;

import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.registry.exception.UserRegistryException;

public class UnassignAppRoleTest implements UserRegistryTest {

    public int execute(TestArguments arguments) {
        // User, application and role are all required, and args must be non-null; enterprise is
        // optional.
        if ((arguments.args == null) || (arguments.application == null) || (arguments.role == null) ||
                (arguments.user == null)) {
            System.err.println("UnassignAppRoleTest: missing options.");
            return 1;
        }

        int rc = 0;
        UserRegistryConnection connection = null;

        try {
            connection = new UserRegistryConnection();

            // The -enterprise option picks the call: without it the three-argument unassignAppRole
            // is used, and with it the four-argument form is used with the enterprise passed last.
            if (arguments.enterprise == null) {
                connection.unassignAppRole(arguments.user, arguments.application, arguments.role);
                System.err.println("UnassignAppRoleTest: application role " + arguments.application + "->" +
                    arguments.role + " " + "was unassigned to " + arguments.user + ".");
            } else {
                connection.unassignAppRole(arguments.user, arguments.application, arguments.role, arguments.enterprise);
                System.err.println("UnassignAppRoleTest: application role '" + arguments.application + "->" +
                    arguments.role + "' " + "was unassigned to '" + arguments.user + "' " + "with enterprise '" +
                    arguments.enterprise + "'.");
            }
        } catch (UserRegistryException e) {
            System.err.println("UnassignAppRoleTest: " + e.getClass().getName() + ": " + e.getMessage());

            // Only the wrapped cause's stack trace is printed; when there is no cause, only the
            // message line appears.
            Throwable cause = e.getCause();

            if (cause != null) {
                cause.printStackTrace();
            }

            rc = 2;
        } finally {
            // Close errors are swallowed so they cannot alter rc.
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
