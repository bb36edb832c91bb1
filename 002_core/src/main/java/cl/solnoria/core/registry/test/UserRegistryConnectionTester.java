/*
 * Checks whether a registry connection can be opened with the user name and password given on the
 * command line. It prints OK or FAILED and exits with 0, 2, or 1 when the argument count is wrong.
 */
package cl.solnoria.core.registry.test;

import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.registry.exception.UserRegistryException;

public class UserRegistryConnectionTester {
	public static void main(String[] args) {
		if (args.length != 2) {
			System.err.println("usage: <userName> <password>");
			System.exit(1);
		}

		String user = args[0];
		String password = args[1];

		UserRegistryConnection connection = null;
		int rc = 0;

		try {
			// Success means only that this constructor did not throw UserRegistryException.
			connection = new UserRegistryConnection(user, password);

			System.out.println("Connection OK.");
		} catch (UserRegistryException e) {
			System.out.println("Connection FAILED. [" + e.getMessage() + "]");
			rc = 2;
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (UserRegistryException e) {
				}
			}
		}

		// The exit status is the result: 0 when the connection opened, 2 when it failed.
		System.exit(rc);
	}
}
