/*
 * Lists every role of one application, then fetches again by ID the first listed role that has at
 * least one concept and prints both results. This runs getAppRoles and getAppRole on the same
 * connection, which is closed at the end. A missing application gives 1 and a registry error gives
 * 2.
 */
package cl.solnoria.core.registry.test;

import cl.solnoria.core.registry.AppRole;
import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.registry.exception.UserRegistryException;

import java.util.Collection;
import java.util.Iterator;

/**
 * Tests the retrieval of the roles of an application.
 */
public class GetAppRolesTest implements UserRegistryTest
{
  /**
   * Executes the test.
   *
   * @param  arguments  Arguments for the test.
   *
   * @return  Exit code. 0: in case of success.
   *                     1: missing application;
   *                     2: other failure.
   */
  public int execute(TestArguments arguments)
  {
    int rc = 0;

    if (arguments.application == null) {
      System.err.println("GetAppRolesTest: missing application name.");
      return 1;
    }

    final String appID = arguments.application;

    UserRegistryConnection userRegistryConnection=null;

    try {

      userRegistryConnection = new UserRegistryConnection();

      Collection appRoles = userRegistryConnection.getAppRoles(appID);

      Iterator i = appRoles.iterator();
      // Stays null when no role has concepts, and then the single-role lookup is skipped.
      String   firstAppRoleID=null;
      AppRole   appRole;
      System.out.println("GetAppRolesTest: application = "+appID);
      while (i.hasNext()) {
        appRole = (AppRole) i.next();
        System.out.println(appRole);
        // The null check keeps the first match, so later roles with concepts do not overwrite it:
        // for roles A (no concepts), B (two) and C (one), B is chosen.
        if ((firstAppRoleID==null) && (appRole.getConcepts().size()>0)) {
          firstAppRoleID=appRole.getID();
        }
      }

      // Fetch the first role having concepts individually
      if (firstAppRoleID!=null) {
        appRole=userRegistryConnection.getAppRole(appID,firstAppRoleID);
        // The separator line divides the full listing from the single-role result.
        System.out.println("------------------------");
        System.out.println(appRole);
      }
    }
    catch (UserRegistryException urex) {
      System.err.println("GetAppRolesTest: "+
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
