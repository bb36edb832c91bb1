/*
 * Queries global-role membership in the registry. With a user ID it asks whether that user holds
 * the role; with the user "*" it lists every user the registry returns for the role. Both user and
 * role must be set, each missing one is reported separately with exit code 1, and the connection
 * is closed in all paths once opened.
 */
package cl.solnoria.core.registry.test;

import cl.solnoria.core.registry.User;
import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.registry.exception.UserRegistryException;

import java.util.Collection;
import java.util.Iterator;

/**
 * Tests the verification of the membership of a user
 * in a global role, or lists all members when the user is "*".
 *
 * @see UserRegistryConnection
 */
public class CheckGlobalRoleTest implements UserRegistryTest
{
  /**
   * Executes the test.
   *
   * @param  arguments  Arguments for the test.
   *
   * @return  Exit code. 0: in case of success.
   *                     1: missing user or global role;
   *                     2: other failure.
   */
  public int execute(TestArguments arguments)
  {
    // rc stays 0 unless a registry call throws.
    int rc = 0;

    if (arguments.user == null) {
      System.err.println("CheckGlobalRoleTest: missing user name.");
      return 1;
    }
    if (arguments.role == null) {
      System.err.println("CheckGlobalRoleTest: missing global role name.");
      return 1;
    }

    final String     userID = arguments.user;
    final String     roleID = arguments.role;

    UserRegistryConnection userRegistryConnection=null;

    try {

      userRegistryConnection = new UserRegistryConnection();

      // "*" is compared exactly, so only that single character triggers the listing; any other
      // value, even "**", is treated as a user ID.
      if (userID.equals("*")) {
        System.out.println("CheckGlobalRoleTest: Users in global role '"+
                           roleID+
                           "':");
        Collection globalUsers = userRegistryConnection.getGlobalUsers(roleID);
        Iterator i = globalUsers.iterator();
        while (i.hasNext()) {
          // The collection is raw, so each element is cast to User and printed through its
          // toString.
          User user = (User) i.next();
          System.out.println("CheckGlobalRoleTest:    "+user);
        }
      }
      else {
        boolean userInGlobalRole = userRegistryConnection.isUserInGlobalRole(userID,
                                                                             roleID);
        // The membership result is printed as "true" or "false" after the queried IDs.
        System.out.println("CheckGlobalRoleTest: isUserInGlobalRole('"+
                           userID+
                           "', '"+
                           roleID+
                           "')? "+
                           (userInGlobalRole));
      }
    }
    catch (UserRegistryException urex) {
      System.err.println("CheckGlobalRoleTest: "+
                         urex.getClass().getName()+
                         ": "+
                         urex.getMessage());
      rc=2;
    }
    finally {
      if (userRegistryConnection != null) {
        try {userRegistryConnection.close();} catch (UserRegistryException urex) {}
      }
    }
    return rc;
  }
}
