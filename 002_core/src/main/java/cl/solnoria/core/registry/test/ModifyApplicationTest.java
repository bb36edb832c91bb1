/*
 * Builds an application record from the -application option plus the description and concepts
 * system properties, and sends it to the registry through modifyApplication on a new connection.
 * Returns 1 for missing options, 2 when the registry throws UserRegistryException, and 0 on
 * success; the connection is closed once it has been opened.
 */
package cl.solnoria.core.registry.test;

import cl.solnoria.core.registry.Application;
import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.registry.exception.UserRegistryException;

public class ModifyApplicationTest implements UserRegistryTest {

    public int execute(TestArguments arguments) {
        // args is checked as well, although only the application ID is read from the options.
        if ((arguments.args == null) || (arguments.application == null)) {
            System.err.println("ModifyApplicationTest: missing options.");
            return 1;
        }

        int rc = 0;
        UserRegistryConnection connection = null;

        try {
            connection = new UserRegistryConnection();

            Application application = new Application();
            application.setID(arguments.application);

            String description = System.getProperty("description");

            if (description != null) {
                application.setDescription(description);
            }

            String sConcepts = System.getProperty("concepts");

            if (sConcepts != null) {
                // A colon-separated list such as -Dconcepts=a:b adds "a" and then "b".
                String[] concepts = sConcepts.split(":");

                for (int i = 0; i < concepts.length; i++) {
                    application.addConcept(concepts[i]);
                }
            }

            connection.modifyApplication(application);
            // The success message goes to standard output, while failures go to standard error.
            System.out.println("ModifyApplicationTest: application " + arguments.application + " was " + "modified.");
        } catch (UserRegistryException e) {
            System.err.println("ModifyApplicationTest: " + e.getClass().getName() + ": " + e.getMessage());
            e.printStackTrace();
            rc = 2;
        } finally {
            // A failure in close is ignored and leaves rc unchanged.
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
