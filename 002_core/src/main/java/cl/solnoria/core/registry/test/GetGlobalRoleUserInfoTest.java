package cl.solnoria.core.registry.test;

import cl.solnoria.core.registry.GlobalRoleUserInfo;
import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.registry.exception.UserRegistryException;

/**
 * Tests the retrieval of a user's information in a global role.
 */
public class GetGlobalRoleUserInfoTest implements UserRegistryTest
{
  /**
   * Executes the test.
   *
   * @param  arguments  Arguments for the test.
   *
   * @return  Exit code. 0: in case of success.
   *                     1: missing user ID or global role ID.
   *                     2: other failure.
   * 
   */
  public int execute(TestArguments arguments)
  {
    // User and role must both be present; missing either returns 1 before any connection is
    // opened.
    if (    ((arguments.user != null))
         && ((arguments.role != null))
       ) {

      final String userID            = arguments.user;
      final String globalRoleID = arguments.role;

      int rc = 0;

      UserRegistryConnection userRegistryConnection=null;

      try {
        
        userRegistryConnection = new UserRegistryConnection();
        GlobalRoleUserInfo userInfo=userRegistryConnection.getGlobalRoleUserInfo(
                                                        userID,globalRoleID);
        System.out.println("GlobalRoleUserInfo:");
        // println prints a null result as "null" and does not throw.
        System.out.println(userInfo);
      }
      catch (UserRegistryException urex) {
        System.err.println("GetGlobalRoleUserInfoTest: "+
                           urex.getClass().getName()+
                           ": "+
                           urex.getMessage());
        urex.printStackTrace();
        rc=2;
      }
      finally {
        if (userRegistryConnection != null) {
          // Close errors are ignored so they cannot change rc.
          try {userRegistryConnection.close();} catch (UserRegistryException urex) {}
        }
      }
      return rc;
    }
    else {
      System.err.println("GetGlobalRoleUserInfoTest: Missied user and global role.");
      return 1;
    }
  }
}
