/*
 * Prints the ID and description of every application in the registry. It then fetches by ID the
 * first application that has at least one concept and prints it in full. No arguments are needed,
 * so the only outcomes are 0 and 2, and the one connection used for both calls is closed in the
 * finally block.
 */
package cl.solnoria.core.registry.test;

import cl.solnoria.core.registry.Application;
import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.registry.exception.UserRegistryException;

import java.util.Collection;
import java.util.Iterator;

/**
 * Tests the retrieval of all applications.
 */
public class GetAppsTest implements UserRegistryTest
{
  /**
   * Executes the test.
   *
   * @param  arguments  Arguments for the test.
   *
   * @return  Exit code. 0: in case of success.
   *                     2: failure.
   */
  public int execute(TestArguments arguments)
  {
    int rc = 0;

    UserRegistryConnection userRegistryConnection=null;

    try {

      userRegistryConnection = new UserRegistryConnection();

      Collection applications = userRegistryConnection.getApplications();

      Iterator    i= applications.iterator();
      Application application;
      // Remains null when no application has concepts, in which case only the listing is printed.
      String        firstAppID=null;

      System.out.println("GetAppsTest: Applications:");
      while (i.hasNext()) {
        application=(Application)i.next();

        System.out.println("GetAppsTest:     "+
                           application.getID()+
                           " "+
                           "["+
                           application.getDescription()+
                           "]");

        // Only the first application with concepts is kept: for applications X (none), Y (one) and
        // Z (three), Y is the one fetched.
        if ((firstAppID==null) && (application.getConcepts().size()>0)) {
          firstAppID=application.getID();
        }
      }

      // Fetch the first application having concepts individually
      if (firstAppID!=null) {
        application=userRegistryConnection.getApplication(firstAppID);

        System.out.println("------------------------");
        System.out.println(application);
      }
    }
    catch (UserRegistryException urex) {
      System.err.println("GetUsersTest: "+
                         urex.getClass().getName()+
                         ": "+
                         urex.getMessage());
      // The stack trace follows the one-line message, and rc then becomes 2.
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
}
