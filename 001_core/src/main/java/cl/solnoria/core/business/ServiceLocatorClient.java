/*
 * Reads a text resource from the classpath into memory once for each component class and keeps one
 * client per class name in a static map. initComponent builds the client, whose constructor loads
 * the text at once, and getConfigReader later serves that cached copy.
 */
package cl.solnoria.core.business;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public class ServiceLocatorClient {
  public static final String VERSION     = "1.14";
  public static final String XMLFilePath = "/META-INF/service-locator.txt";
  public static final String DTDFilePath = "/META-INF/service-locator.dtd";

  //--------------------------------------------------------------------------
  // DUDA: Que pasa en el caso en que este objeto exista y luego se hagan un o
  //       mas inits con el mismo objeto?
  //--------------------------------------------------------------------------
  private static Map components = new HashMap();
  private Object component;
  private String xmlURL;
  private String dtdURL;
  private char[] configText = new char[0];

  public static void initComponent(Object component) throws ServiceLocatorException {
    System.out.println(">> ServiceLocatorClient.init<>");

    String componentName = getClientComponentName(component);
    // Clients are keyed by class name, so a later component of the same class is ignored and the
    // first one's text stays.
    if(components.containsKey(componentName)) return;

    ServiceLocatorClient client = new ServiceLocatorClient(component);

    components.put(componentName, client);

    System.out.println("<< ServiceLocatorClient.init<>");
  }

  private ServiceLocatorClient(Object component) throws ServiceLocatorException {
    this.component = component;

    loadConfig();
  }

  public Reader getConfigReader() {
    // Each call wraps the same cached array in a new reader, so readers never share a read
    // position.
    return new CharArrayReader(configText);
  }

  private void loadConfig() throws ServiceLocatorException {
    Class componentClass = component.getClass();

    dtdURL = "";

    try {
      // getResource returns null for a missing file, so toString throws and the catch turns it
      // into ServiceLocatorException; the client is then never stored.
      xmlURL = componentClass.getResource(XMLFilePath).toString();
      InputStream   input  = componentClass.getResourceAsStream(XMLFilePath);
      // Decodes with the platform default charset.
      Reader        reader = new InputStreamReader(input);
      CharArrayWriter writer = new CharArrayWriter(8192);
      char[]        buffer = new char[1024];
      int       nChars = -1;

      while ( (nChars = reader.read(buffer)) != -1 ) {
        writer.write(buffer, 0, nChars);
      }

      // configText stays empty unless the whole file was read without error.
      configText = writer.toCharArray();

      reader.close();
      writer.close();
    }
    catch(Exception e) {
      throw new ServiceLocatorException();
    }
  }

  public static String getClientComponentName(Object component) {
    return component.getClass().getName();
  }

  public String getClientComponentName() {
    return getClientComponentName(component);
  }
}
