/*
 * Reports a user's roles and role concepts within one application, and repeats both inside an
 * enterprise when one is given. At each scope concepts are requested twice: once with the shorter
 * overload and once with a trailing true argument. Application and user are required, and every
 * call shares one connection that is closed at the end.
 */
package cl.solnoria.core.registry.test;

import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.registry.exception.UserRegistryException;

import java.util.Collection;

/**
 * Tests the retrieval of a user's roles and concepts in an application.
 */
public class GetUserRolesTest implements UserRegistryTest
{
  /**
   * Executes a test.
   *
   * @param  arguments  Arguments for the test.
   *
   * @return  Exit code. 0: success. 1: missing options.
   *                     2: other.
   * 
   */
  public int execute(TestArguments arguments)
  {
    // Only a thrown registry exception changes rc from 0.
    int rc = 0;

    if (arguments.application == null) {
      System.err.println("getUserRolesTest: missing application name.");
      return 1;
    }
    if (arguments.user == null) {
      System.err.println("getUserRolesTest: missing user name.");
      return 1;
    }

    final String application = arguments.application;
    final String user        = arguments.user;

    UserRegistryConnection connection = null;

    try {
      connection = new UserRegistryConnection();

      // Roles
      Collection appRoles = connection.getUserRoles(user, application);
      // The enterprise is printed even when it is null, showing as "null".
      System.out.println("getUserRolesTest: application = "+application+
                         ". user = "+user+" "+
                         "enterprise = "+arguments.enterprise);
      System.out.println("getUserRolesTest:  [applications]");
      System.out.println("getUserRolesTest:  userRoles = "+appRoles);

      // Concepts
      Collection concepts=connection.getUserRolesConcepts(user, application);
      System.out.println("getUserRolesTest: concepts [appRol level] = "+concepts);
      // The extra true argument selects the call whose output is labelled "all levels"; the
      // two-argument form is labelled "appRol level".
      concepts=connection.getUserRolesConcepts(user, application, true);
      System.out.println("getUserRolesTest: concepts [all levels] = "+concepts);

      // Roles in enterprises
      if (arguments.enterprise != null) {
        appRoles = connection.getUserRolesInEnterprise(user, application, arguments.enterprise);
        System.out.println("getUserRolesTest:  [enterprises]");
        System.out.println("getUserRolesTest:  userRoles = "+appRoles);

        // Concepts in enterprises
        concepts=connection.getUserRolesConcepts(user, application, arguments.enterprise);
        System.out.println("getUserRolesTest: concepts [appRol level] = "+concepts);
        concepts=connection.getUserRolesConcepts(user, application, arguments.enterprise, true);
        System.out.println("getUserRolesTest: concepts [all levels] = "+concepts);
      }

    }
    catch (UserRegistryException urex) {
      System.err.println("getUserRolesTest: "+
                         urex.getClass().getName()+
                         ": "+
                         urex.getMessage());
      rc=2;
    }
    finally {
      if (connection != null) {
        // Errors while closing are ignored so rc is returned unchanged.
        try {connection.close();} catch (UserRegistryException urex) {}
      }
    }
    return rc;
  }
}
