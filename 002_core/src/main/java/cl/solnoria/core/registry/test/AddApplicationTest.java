package cl.solnoria.core.registry.test;

import cl.solnoria.core.registry.Application;
import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.registry.exception.UserRegistryException;

/**
 * Tests the addition of an application.
 */
public class AddApplicationTest implements UserRegistryTest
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
    // As in the role test, args must be non-null but its elements are never read.
    if (    ((arguments.args != null))
         && ((arguments.application != null))
       ) {

      int rc = 0;

      UserRegistryConnection connection = null;

      try {
        connection = new UserRegistryConnection();

        Application application = new Application();
        application.setID(arguments.application);

        // Si existe una propiedad invocada "description" la
        // asocio a la aplicacion.
        String description=System.getProperty("description");
        if (description != null) {
          application.setDescription(description);
        }

        // Si existe una propiedad invocada "concepts" agrego
        // cada uno de ellos separador por ':' a la aplicacion.
        String sConcepts=System.getProperty("concepts");
        if (sConcepts != null) {
          // Trailing empty segments are discarded by split, while empty segments between or before
          // colons are passed on as empty concepts.
          String[] concepts=sConcepts.split(":");
          for (int i=0; i < concepts.length; i++) {
            application.addConcept(concepts[i]);
          }
        }

        connection.createApplication(application);

        System.err.println("AddApplicationTest: application "+
                           arguments.application+
                           " was created.");
      }
      catch (UserRegistryException urex) {
        System.err.println("AddApplicationTest: "+
                           urex.getClass().getName()+
                           ": "+
                           urex.getMessage());
        urex.printStackTrace();

        rc=2;
      }
      finally {
        if (connection != null) {
          // Close errors are ignored so the result code reflects only the creation step.
          try {connection.close();} catch (UserRegistryException urex) {}
        }
      }

      return rc;
    }
    else {
      System.err.println("AddApplicationTest: missing options.");
      return 1;
    }
  }
}
