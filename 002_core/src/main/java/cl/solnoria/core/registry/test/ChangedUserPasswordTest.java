/*
 * Changes a user's password through the registry from one colon-separated argument holding user
 * ID, current password and new password. A current password of "*" is passed on as null. The call
 * goes through a new connection that is closed afterwards, and the result is 0, 1 or 2.
 */
package cl.solnoria.core.registry.test;

import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.registry.exception.UserRegistryException;

/**
 * Tests the changing of a user password.
 */
public class ChangedUserPasswordTest implements UserRegistryTest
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
      // Exactly three parts are required: "ana:old:new" gives user "ana", current "old" and new
      // "new", while a password containing ':' produces more parts and returns 1.
      String[] args = arguments.args[0].split(":");
      if (args.length != 3) {
        System.err.println("ChangedUserPasswordTest: usage password:newPassword");
        return 1;
      }

      String userID       = args[0];
      String password     = args[1];
      String newPassword  = args[2];
      // "*" stands for no current password
      if(password.equals("*"))password=null;
      
      UserRegistryConnection connection = null;

      try {
        connection = new UserRegistryConnection();
        // How a null current password is handled is left to changeUserPassword.
        connection.changeUserPassword(
                           userID,
                           password,
                           newPassword
                           );
        System.err.println("ChangedUserPasswordTest: Password changed"+
                           " for user '"+userID+"'.");
      }
      catch (UserRegistryException urex) {
        System.err.println("ChangedUserPasswordTest: "+
                           urex.getClass().getName()+
                           ": "+
                           urex.getMessage());
        // On failure the full stack trace follows the one-line summary, and rc becomes 2.
        urex.printStackTrace();

        rc=2;
      }
      finally {
        if (connection != null) {
          try {connection.close();} catch (UserRegistryException urex) {}
        }
      }

      return rc;
    }
    else {
      System.err.println("ChangedUserPasswordTest: missing options.");
      return 1;
    }
  }
}
