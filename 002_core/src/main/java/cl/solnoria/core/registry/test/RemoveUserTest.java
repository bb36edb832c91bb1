/*
 * Removes the user named by -user through a new registry connection. Returns 1 without that
 * option, 2 on UserRegistryException, and 0 on success.
 */
package cl.solnoria.core.registry.test;

import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.registry.exception.UserRegistryException;

public class RemoveUserTest implements UserRegistryTest {

    public int execute(TestArguments arguments) {
        // This is the only check; the args field is not needed here.
        if (arguments.user == null) {
            System.err.println("RemoveUserTest: user.");
            return 1;
        }

        String userID = arguments.user;
        int rc = 0;
        UserRegistryConnection connection = null;

        try {
            connection = new UserRegistryConnection();

            connection.removeUser(userID);
            System.err.println("RemoveUserTest: user '" + userID + "' was removed.");
        } catch (UserRegistryException e) {
            System.err.println("RemoveUserTest: " + e.getClass().getName() + ": " + e.getMessage());
            rc = 2;
        } finally {
            // Errors from close are swallowed and rc is kept.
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
