/*
 * Fetches one enterprise by the ID given as the enterprise argument and prints it through its
 * toString. A missing enterprise gives exit code 1, while a registry error prints the message and
 * stack trace and gives 2. The connection is closed in the finally block.
 */
package cl.solnoria.core.registry.test;

import cl.solnoria.core.registry.Enterprise;
import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.registry.exception.UserRegistryException;

/**
 * Tests the retrieval of an enterprise.
 */
public class GetEntTest implements UserRegistryTest
{
  /**
   * Executes the test.
   *
   * @param  arguments  Arguments for the test.
   *
   * @return  Exit code. 0: in case of success.
   *                     1: missing enterprise;
   *                     2: other failure.
   */
  public int execute(TestArguments arguments)
  {
    if (arguments.enterprise == null) {
      System.err.println("GetEntTest: enterprise.");
      return 1;
    }

    final String enterpriseID = arguments.enterprise;

    int rc = 0;

    UserRegistryConnection userRegistryConnection=null;

    try {

      userRegistryConnection = new UserRegistryConnection();
      // Whatever getEnterprise returns, including null, is joined into the output line, where null
      // shows as "null".
      Enterprise ent=userRegistryConnection.getEnterprise(enterpriseID);

       System.out.println("GetEntTest: "+ent);
    }
    catch (UserRegistryException urex) {
      System.err.println("GetEntTest: "+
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
}
