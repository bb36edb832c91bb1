/*
 * Builds an application role from the -application and -role options plus the description and
 * concepts system properties, and sends it to the registry through modifyAppRole on a newly opened
 * connection. Returns 1 when an option is missing, 2 when the registry throws
 * UserRegistryException, and 0 otherwise; the connection is closed in every case once it has been
 * opened.
 */
package cl.solnoria.core.registry.test;

import cl.solnoria.core.registry.AppRole;
import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.registry.exception.UserRegistryException;

public class ModifyAppRoleTest implements UserRegistryTest {

    public int execute(TestArguments arguments) {
        // args must also be non-null; the launcher sets it to an empty array when -others is
        // absent.
        if ((arguments.args == null) || (arguments.application == null) || (arguments.role == null)) {
            System.err.println("ModifyAppRoleTest: missing options.");
            return 1;
        }

        int rc = 0;
        UserRegistryConnection connection = null;

        try {
            connection = new UserRegistryConnection();

            AppRole appRole = new AppRole();
            appRole.setAppID(arguments.application);
            appRole.setID(arguments.role);

            String description = System.getProperty("description");

            // Without the property the description is never set on the new role.
            if (description != null) {
                appRole.setDescription(description);
            }

            String sConcepts = System.getProperty("concepts");

            if (sConcepts != null) {
                // Concepts are colon-separated, so -Dconcepts=read:write calls addConcept("read")
                // and then addConcept("write").
                String[] concepts = sConcepts.split(":");

                for (int i = 0; i < concepts.length; i++) {
                    appRole.addConcept(concepts[i]);
                }
            }

            connection.modifyAppRole(appRole);
            System.err.println("ModifyAppRoleTest: application role " + arguments.application + "->" + arguments.role +
                " " + "was modified.");
        } catch (UserRegistryException e) {
            System.err.println("ModifyAppRoleTest: " + e.getClass().getName() + ": " + e.getMessage());
            e.printStackTrace();
            rc = 2;
        } finally {
            // Errors from close are ignored, so they cannot replace the return code already
            // chosen.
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
