/*
 * Command-line launcher that parses option flags and a trailing operation name, packs them into
 * TestArguments, and dispatches to the matching UserRegistryTest. The test's return value becomes
 * the process exit status. Bad syntax calls usage, which exits with 1, and an unknown operation
 * exits with 2.
 */
package cl.solnoria.core.registry.test;

public class UserRegistryTester {
    public static void main(String[] args) {
        String user = null;
        String application = null;
        String role = null;
        String enterprise = null;
        String others = null;
        String operation = null;
        // Boolean.getBoolean is true only when the system property redirectStderr equals "true",
        // ignoring case. Once err is pointed at out, every test's messages land on standard
        // output.
        boolean redirectStderr = Boolean.getBoolean("redirectStderr");

        if (redirectStderr) {
            System.setErr(System.out);
        }

        // Each flag consumes the next token by pre-incrementing i. For example,
        // ["-user","bob","getUser"] sets user to "bob" and skips to index 2, where the last token
        // becomes the operation.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-user") && (i + 1 < args.length)) {
                user = args[++i];
            } else if (args[i].equals("-application") && (i + 1 < args.length)) {
                application = args[++i];
            } else if (args[i].equals("-role") && (i + 1 < args.length)) {
                role = args[++i];
            } else if (args[i].equals("-enterprise") && (i + 1 < args.length)) {
                enterprise = args[++i];
            } else if (args[i].equals("-others") && (i + 1 < args.length)) {
                others = args[++i];
            } else if (i == (args.length - 1)) {
                operation = args[i];
            }else {
                // Any other token exits through usage, so a flag is never silently skipped.
                usage();
            }
        }

        // usage exits with 1 when no operation was found, for example on empty input.
        if (operation == null) {
            usage();
        }

        TestArguments arguments;

        // Without -others, all options are passed and args is an empty, non-null array, which
        // satisfies the tests that only require args to exist. With -others, only args is filled
        // and user, application, role and enterprise stay null.
        if (others == null) {
        	arguments = new TestArguments(user, application, role, enterprise, new String[0]);
		} else {
			arguments = new TestArguments();
			arguments.args = new String[1];
			arguments.args[0] = others;
		}

        UserRegistryTest test = null;

        // Operation names are matched exactly and case-sensitively. Some, such as addApp and
        // removeEnt, differ from their class names.
        if (operation.equals("getAppRoles")) {
            test = new GetAppRolesTest();
        } else if (operation.equals("getUserRoles")) {
            test = new GetUserRolesTest();
        } else if (operation.equals("checkGlobalRole")) {
            test = new CheckGlobalRoleTest();
        } else if (operation.equals("addUser")) {
            test = new AddUserTest();
        } else if (operation.equals("getUser")) {
            test = new GetUserTest();
        } else if (operation.equals("removeUser")) {
            test = new RemoveUserTest();
        } else if (operation.equals("modifyUser")) {
            test = new ModifyUserTest();
        } else if (operation.equals("addAppRole")) {
            test = new AddAppRoleTest();
        } else if (operation.equals("removeAppRole")) {
            test = new RemoveAppRoleTest();
        } else if (operation.equals("modifyAppRole")) {
            test = new ModifyAppRoleTest();
        } else if (operation.equals("assignAppRole")) {
            test = new AssignAppRoleTest();
        } else if (operation.equals("unassignAppRole")) {
            test = new UnassignAppRoleTest();
        } else if (operation.equals("addApp")) {
            test = new AddApplicationTest();
        } else if (operation.equals("removeApp")) {
            test = new RemoveApplicationTest();
        } else if (operation.equals("modifyApp")) {
            test = new ModifyApplicationTest();
        } else if (operation.equals("getApps")) {
            test = new GetAppsTest();
        } else if (operation.equals("getUsers")) {
            test = new GetUsersTest();
        } else if (operation.equals("addEnt")) {
            test = new AddEnterpriseTest();
        } else if (operation.equals("removeEnt")) {
            test = new RemoveEntTest();
        } else if (operation.equals("modifyEnt")) {
            test = new ModifyEnterpriseTest();
        } else if (operation.equals("getEnt")) {
            test = new GetEntTest();
        } else if (operation.equals("getGlobalRoleUserInfo")) {
            test = new GetGlobalRoleUserInfoTest();
        } else if (operation.equals("password")){
        	test = new ChangedUserPasswordTest();
        }
        
        // Exit code 2 here is the same code the tests use for registry failures.
        if (test == null) {
            System.err.println("Unknown operation '" + operation + "'.");

            System.exit(2);
        }

        // The test's return code is the process's exit status.
        System.exit(test.execute(arguments));
    }

    /**
     * Prints the accepted syntax to standard error and always terminates the process with status
     * 1, so callers never continue after it.
     */
    public static void usage() {
        String usageText = "" +
            "usage: [-user <user>]\n" +
            "       [-application <application>]\n" +
            "       [-role <role>]\n" +
            "       [-enterprise <enterprise>]\n" +
            "       [-others <others>]\n" +
            "       operation\n" +
            "\n" +
            "operations:\n" +
            "            addApp, removeApp, modifyApp, getApps\n" +
            "            getAppRoles, getUserRoles, checkGlobalRole,\n" +
            "            addUser, getUser, removeUser, modifyUser\n" +
            "            addAppRole, removeAppRole, modifyAppRole,assignAppRole, unassignAppRole\n" +
            "            getUsers\n" +
            "            addEnt, removeEnt, modifyEnt, getEnt\n" + 
            "            getGlobalRoleUserInfo\n" +
            "            password";

        System.err.println();
        System.err.println(usageText);
        System.exit(1);
    }
}
