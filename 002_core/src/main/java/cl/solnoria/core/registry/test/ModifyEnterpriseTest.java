/*
 * Parses one colon-separated "id:name:email" argument into an Enterprise and sends it to
 * modifyEnterprise on a new connection. Returns 1 for missing or malformed input, 2 on
 * UserRegistryException, and 0 on success.
 */
package cl.solnoria.core.registry.test;

import cl.solnoria.core.registry.Enterprise;
import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.registry.exception.UserRegistryException;

public class ModifyEnterpriseTest implements UserRegistryTest {

    public int execute(TestArguments arguments) {
        if ((arguments.args == null) || (arguments.args.length == 0)) {
            System.err.println("ModifyEnterpriseTest: missing options.");
            return 1;
        }

        int rc = 0;
        // Only the first extra argument is read; anything after it is ignored.
        String[] args = arguments.args[0].split(":");

        // Exactly three fields are required. String.split drops trailing empty fields, so
        // "e1:Acme:" yields two fields and is rejected.
        if (args.length != 3) {
            System.err.println("ModifyEnterpriseTest: usage id:name:email");

            return 1;
        }

        Enterprise enterprise = new Enterprise();

        enterprise.setID(args[0]);
        enterprise.setName(args[1]);
        enterprise.setEmail(args[2]);

        UserRegistryConnection connection = null;

        try {
            connection = new UserRegistryConnection();

            connection.modifyEnterprise(enterprise);
            System.err.println("ModifyEnterpriseTest: enterprise '" + enterprise.getID() + "' was modified.");
        } catch (UserRegistryException e) {
            System.err.println("ModifyEnterpriseTest: " + e.getClass().getName() + ": " + e.getMessage());
            rc = 2;
        } finally {
            // Close errors are swallowed so they cannot change rc.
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
