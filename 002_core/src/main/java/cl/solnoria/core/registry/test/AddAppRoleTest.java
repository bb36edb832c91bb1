package cl.solnoria.core.registry.test;

import cl.solnoria.core.registry.AppRole;
import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.registry.exception.UserRegistryException;

/**
 * Tests the creation of an application role.
 */
public class AddAppRoleTest implements UserRegistryTest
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
    // Only the presence of args is checked here; its contents are never read, so an empty array
    // still passes as long as application and role are set.
    if (    ((arguments.args != null))
         && ((arguments.application != null))
         && ((arguments.role != null))
       ) {

      int                   rc         = 0;
      UserRegistryConnection connection = null;

      try {
        // Opening the connection inside the try means a failure to connect is also reported as
        // exit code 2, and the finally block sees a null connection.
        connection = new UserRegistryConnection();

        AppRole appRole = new AppRole();
        appRole.setAppID(arguments.application);
        appRole.setID(arguments.role);

        // Si existe una propiedad invocada "description" la
        // asocio al rol de la aplicacion.
        String description=System.getProperty("description");
        if (description != null) {
          appRole.setDescription(description);
        }

         // Si existe una propiedad invocada "concepts" agrego
         // cada uno de ellos separador por ':' al role.
         String sConcepts=System.getProperty("concepts");
         if (sConcepts != null) {
           // String.split drops trailing empty strings, so "a:b::" yields two concepts, but a
           // leading ':' yields an empty first concept.
           String[] concepts=sConcepts.split(":");
           for (int i=0; i < concepts.length; i++) {
             appRole.addConcept(concepts[i]);
           }
         }

        connection.createAppRole(appRole);

        System.err.println("AddAppRoleTest: application role "+
                           arguments.application+
                           "->"+
                           arguments.role+
                           " "+
                           "was created.");
      }
      catch (UserRegistryException urex) {
        System.err.println("AddAppRoleTest: "+
                           urex.getClass().getName()+
                           ": "+
                           urex.getMessage());
        urex.printStackTrace();

        rc=2;
      }
      finally {
        if (connection != null) {
          // A failure while closing is swallowed so that it cannot replace the exit code or an
          // exception already raised.
          try {connection.close();} catch (UserRegistryException urex) {}
        }
      }
      return rc;
    }
    else {
      System.err.println("AddAppRoleTest: missing options.");
      return 1;
    }
  }
}
