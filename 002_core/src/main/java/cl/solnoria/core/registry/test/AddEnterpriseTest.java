/*
 * Creates one enterprise record in the user registry from a single colon-separated argument and
 * returns an exit code. The argument is split into identifier, name and email and copied into a
 * new Enterprise. That object goes to createEnterprise on a fresh UserRegistryConnection, which is
 * closed in the finally block once it has been opened.
 */
package cl.solnoria.core.registry.test;

import cl.solnoria.core.registry.Enterprise;
import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.registry.exception.UserRegistryException;

/**
 * Tests the addition of an enterprise.
 */
public class AddEnterpriseTest implements UserRegistryTest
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
    // Only the first element of args is read; any further arguments are ignored.
    if (    ((arguments.args != null))
         && ((arguments.args.length > 0))
       ) {

      int rc = 0;
      // split(":") drops trailing empty strings, so "acme:Acme:" yields two parts and returns 1,
      // while "acme::x" yields three parts with an empty name.
      String[] args = arguments.args[0].split(":");
      if (args.length != 3) {
        System.err.println("AddEnterpriseTest: usage id:name:email");
        return 1;
      }
      
      Enterprise enterprise = new Enterprise();
      enterprise.setID(args[0]);
      enterprise.setName(args[1]);
      enterprise.setEmail(args[2]);
      
      UserRegistryConnection connection = null;

      try {
        connection = new UserRegistryConnection();
        // Any registry failure becomes exit code 2, and only the exception's class and message are
        // printed.
        connection.createEnterprise(enterprise);
        System.err.println("AddEnterpriseTest: enterprise "+
                           "'"+enterprise.getID()+"'"+
                           " was created.");
      }
      catch (UserRegistryException urex) {
        System.err.println("AddEnterpriseTest: "+
                           urex.getClass().getName()+
                           ": "+
                           urex.getMessage());
        rc=2;
      }
      finally {
        if (connection != null) {
          // Close failures are swallowed so they cannot replace the exit code already chosen.
          try {connection.close();} catch (UserRegistryException urex) {}
        }
      }

      return rc;
    }
    else {
      System.err.println("AddEnterpriseTest: missing options.");
      return 1;
    }
  }
}
