/*
 * Assigns an application role to a user in the registry, choosing between two assignAppRole
 * overloads by whether an enterprise was supplied. Application, role and user are required, along
 * with a non-null args array, while the enterprise is optional. The outcome is reported on
 * standard error and as an exit code, and the connection is closed whether or not the assignment
 * succeeds.
 */
package cl.solnoria.core.registry.test;

import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.registry.exception.UserRegistryException;

/**
 * Tests the assignment of an application role
 * to a user, optionally within an enterprise.
 */
public class AssignAppRoleTest implements UserRegistryTest
{
  /**
   * Executes the test.
   *
   * @param  arguments  Arguments for the test.
   *
   * @return  Exit code. 0: success. 1: missing options.
   *                     2: other
   */
  public int execute(TestArguments arguments)
  {
    // args must be non-null even though its contents are never read in this method.
    if (    ((arguments.args != null))
         && ((arguments.application != null))
         && ((arguments.role != null))
         && ((arguments.user != null))
       ) {

      int                   rc         = 0;
      UserRegistryConnection connection = null;

      try {
        connection = new UserRegistryConnection();

        // A null enterprise selects the three-argument overload; any other value, even an empty
        // string, selects the four-argument one and adds the enterprise to the message.
        if (arguments.enterprise == null) {
          connection.assignAppRole(arguments.user,
                                   arguments.application,
                                   arguments.role);
          System.err.println("AssignAppRoleTest: application role '"+
                             arguments.application+
                             "->"+
                             arguments.role+
                             "' "+
                             "was assigned to '"+
                             arguments.user+
                             "'.");
        }
        else {
          connection.assignAppRole(arguments.user,
                                   arguments.application,
                                   arguments.role,
                                   arguments.enterprise);
          System.err.println("AssignAppRoleTest: application role '"+
                             arguments.application+
                             "->"+
                             arguments.role+
                             "' "+
                             "was assigned to '"+
                             arguments.user+
                             "' "+
                             "with enterprise '"+
                             arguments.enterprise+
                             "'.");
        }
      }
      catch (UserRegistryException urex) {
        System.err.println("AssignAppRoleTest: "+
                           urex.getClass().getName()+
                           ": "+
                           urex.getMessage());
        // Only the underlying cause's stack trace is printed, not that of the wrapping exception;
        // when there is no cause, the one-line message is all that appears.
        Throwable cause=urex.getCause();
        if (cause!=null) {
          cause.printStackTrace();
        }

        rc=2;
      }
      finally {
        if (connection != null) {
          // Close errors are discarded so they do not alter rc.
          try {connection.close();} catch (UserRegistryException urex) {}
        }
      }
      return rc;
    }
    else {
      System.err.println("AssignAppRoleTest: missing options.");
      return 1;
    }
  }
}
