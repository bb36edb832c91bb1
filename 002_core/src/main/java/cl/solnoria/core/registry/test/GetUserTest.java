/*
 * Looks up one user by the user argument and prints the result under a "User:" header. A missing
 * user yields exit code 1, and a registry error prints its message and stack trace and yields 2.
 * The connection is closed in the finally block whenever it was created.
 */
package cl.solnoria.core.registry.test;

import cl.solnoria.core.registry.User;
import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.registry.exception.UserRegistryException;

/**
 * Tests the retrieval of a user.
 */
public class GetUserTest implements UserRegistryTest
{
  /**
   * Executes the test.
   *
   * @param  arguments  Arguments for the test.
   *
   * @return  Exit code. 0: in case of success.
   *                     1: missing user;
   *                     2: other failure.
   */
  public int execute(TestArguments arguments)
  {
    if (    ((arguments.user != null))
       ) {

      final String userID = arguments.user;

      int rc = 0;

      UserRegistryConnection userRegistryConnection=null;

      try {

        userRegistryConnection = new UserRegistryConnection();
        // The returned object is printed through its toString, or as "null" if getUser returns
        // null.
        User user=userRegistryConnection.getUser(userID);

        System.out.println("User:");
        System.out.println(user);
      }
      catch (UserRegistryException urex) {
        System.err.println("GetUserTest: "+
                           urex.getClass().getName()+
                           ": "+
                           urex.getMessage());
        urex.printStackTrace();

        rc=2;
      }
      finally {
        if (userRegistryConnection != null) {
          try {userRegistryConnection.close();} catch (UserRegistryException urex) {}
        }
      }
      return rc;
    }
    else {
      System.err.println("GetUserTest: user.");
      return 1;
    }
  }
}
