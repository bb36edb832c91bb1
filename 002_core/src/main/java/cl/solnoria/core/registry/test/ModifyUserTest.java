/*
 * Parses one colon-separated argument into a User with seven fields and sends it to modifyUser on
 * a new connection. Returns 1 for missing or malformed input, 2 on UserRegistryException, and 0 on
 * success.
 */
package cl.solnoria.core.registry.test;

import cl.solnoria.core.registry.User;
import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.registry.exception.UserRegistryException;

public class ModifyUserTest implements UserRegistryTest {

    public int execute(TestArguments arguments) {
        if ((arguments.args == null) || (arguments.args.length == 0)) {
            System.err.println("ModifyUserTest: missing options.");
            return 1;
        }

        int rc = 0;
        String[] args = arguments.args[0].split(":");

        // The fields map in order to ID, name, first name, last name, email, phone and sex.
        // Trailing empty fields are dropped by split, so an input whose last field is empty gives
        // six fields and is rejected.
        if (args.length != 7) {
            System.err.println("ModifyUserTest: usage name:first name:last name:email:phone:sex");

            return 1;
        }

        User user = new User();

        user.setID(args[0]);
        user.setName(args[1]);
        user.setFirstName(args[2]);
        user.setLastName(args[3]);
        user.setEmail(args[4]);
        user.setPhone(args[5]);
        user.setSex(args[6]);

        // These fields are not taken from the input: each gets the fixed value "x", and both flags
        // are cleared.
        user.setSituation("x");
        user.setQuestion("x");
        user.setAnswer("x");
        user.setServices("x");

        user.setDeleted(false);
        user.setBlocked(false);

        UserRegistryConnection connection = null;

        try {
            connection = new UserRegistryConnection();

            connection.modifyUser(user);
            System.err.println("ModifyUserTest: '" + user.getID() + "' was modified.");
        } catch (UserRegistryException e) {
            System.err.println("ModifyUserTest: " + e.getClass().getName() + ": " + e.getMessage());
            e.printStackTrace();
            rc = 2;
        } finally {
            // Close errors are ignored, keeping rc as the operation set it.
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
