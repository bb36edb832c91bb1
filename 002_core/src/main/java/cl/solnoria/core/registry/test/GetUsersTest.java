/*
 * Lists the user IDs in one application role, either across the registry or within an enterprise,
 * depending on whether the enterprise argument is set. Application and role are required. Both
 * branches walk the returned raw collection, cast each element to String and print it through
 * Padder.lpad with 13. Errors print the message and stack trace and give 2, and the connection is
 * closed afterwards.
 */
package cl.solnoria.core.registry.test;

import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.registry.exception.UserRegistryException;
import cl.solnoria.core.util.Padder;

import java.util.Collection;
import java.util.Iterator;

/**
 * Tests the retrieval of the members of an application role,
 * optionally within an enterprise.
 */
public class GetUsersTest implements UserRegistryTest
{
  /**
   * Executes the test.
   *
   * @param  arguments  Arguments for the test.
   *
   * @return  Exit code. 0: success. 1: missing options.
   *                     2: other
   * 
   */
  public int execute(TestArguments arguments)
  {
    // args is not required here; only application and role are checked.
    if (    ((arguments.application != null))
         && ((arguments.role != null))
       ) {

      int                   rc         = 0;
      UserRegistryConnection connection = null;

      try {
        connection = new UserRegistryConnection();

        // A null enterprise uses the two-argument getUsers; any non-null value, even an empty
        // string, uses the three-argument form and appends the enterprise in brackets to the
        // header.
        if (arguments.enterprise == null) {
          Collection userIDs = connection.getUsers(arguments.application,
                                                   arguments.role);
          Iterator   i         = userIDs.iterator();
          String     userID;

          System.out.println("GetUsersTest: members of application role "+
                             arguments.application+
                             "->"+
                             arguments.role+
                             ":");
          while (i.hasNext()) {
            // The cast requires every element of the returned collection to be a String ID rather
            // than a User object.
            userID = (String) i.next();
            System.out.println("GetUsersTest:     "+Padder.lpad(userID,13));
          }
        }
        else {
          Collection userIDs = connection.getUsers(arguments.application,
                                                   arguments.role,
                                                   arguments.enterprise);
          Iterator   i         = userIDs.iterator();
          String     userID;

          System.out.println("GetUsersTest: members of application role "+
                             arguments.application+
                             "->"+
                             arguments.role+
                             " "+
                             "["+
                             arguments.enterprise+
                             "]:");
          while (i.hasNext()) {
            userID = (String) i.next();
            System.out.println("GetUsersTest:     "+Padder.lpad(userID,13));
          }
        }
      }
      catch (UserRegistryException urex) {
        System.err.println("GetUsersTest: "+
                           urex.getClass().getName()+
                           ": "+
                           urex.getMessage());
        urex.printStackTrace();

        rc=2;
      }
      finally {
        if (connection != null) {
          // Close exceptions are swallowed so the rc already computed is returned.
          try {connection.close();} catch (UserRegistryException urex) {}
        }
      }
      return rc;
    }
    else {
      System.err.println("GetUsersTest: missing options.");
      return 1;
    }
  }
}
