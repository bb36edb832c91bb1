/*
 * Creates one user in the registry from a single colon-separated argument that must hold exactly
 * eight fields, the last being the password, and returns 0, 1 or 2. The first seven fields fill a
 * new User, and a few more attributes get fixed values. The user and the password then go to
 * createUser on a connection that is closed afterwards.
 */
package cl.solnoria.core.registry.test;

import cl.solnoria.core.registry.User;
import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.registry.exception.UserRegistryException;

/**
 * Tests the addition of a user.
 */
public class AddUserTest implements UserRegistryTest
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
    if (    ((arguments.args != null))
         && ((arguments.args.length > 0))
       ) {

      int rc = 0;
      // A colon inside any field shifts every later position, and trailing empty fields are
      // dropped, so input ending in an empty password has fewer than eight parts and returns 1.
      String[] args = arguments.args[0].split(":");
      if (args.length != 8) {
        System.err.println("AddUserTest: usage name:first name:last name:email:phone:sex:password");
        return 1;
      }
      
      User user = new User();
      user.setID        (args[0]);
      user.setName      (args[1]);
      user.setFirstName (args[2]);
      user.setLastName  (args[3]);
      user.setEmail     (args[4]);
      user.setPhone     (args[5]);
      user.setSex       (args[6]);
      // Situation, question, answer and services are not taken from the input; each is set to "x",
      // and the user starts neither deleted nor blocked.
      user.setSituation ("x");
      user.setQuestion  ("x");
      user.setAnswer    ("x");
      user.setServices  ("x");
      user.setDeleted   (false);
      user.setBlocked   (false);

      // The password is kept out of the User object and handed to createUser as a separate
      // argument.
      String password = args[7];

      UserRegistryConnection connection = null;

      try {
        connection = new UserRegistryConnection();
        connection.createUser(user, password);
        System.err.println("AddUserTest: user "+
                           "'"+user.getID()+"'"+
                           " was created.");
      }
      catch (UserRegistryException urex) {
        System.err.println("AddUserTest: "+
                           urex.getClass().getName()+
                           ": "+
                           urex.getMessage());
        rc=2;
      }
      finally {
        if (connection != null) {
          // Exceptions from close are ignored so the earlier result stands.
          try {connection.close();} catch (UserRegistryException urex) {}
        }
      }
      return rc;
    }
    else {
      System.err.println("AddUserTest: missing options.");
      return 1;
    }
  }
}
