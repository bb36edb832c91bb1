/*
 * Writes fixed messages at the info, warning, severe and fine levels when the servlet container
 * starts and stops the web application.
 */
package cl.solnoria.core.util.logging;

import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class LogTesterServletContextListener implements ServletContextListener {
  
  private static Logger logger = LogManager.getLogger();
  
  
  public void contextInitialized(ServletContextEvent evt) {
    
    logger.info("*** APPLICATION STARTED ***");
    logger.warning("s1");
    logger.severe("s2");
    // Fine sits below info, so this only appears if the logger's level admits it.
    logger.fine("s3");
  }
  
  
  public void contextDestroyed(ServletContextEvent evt) {
    
    logger.warning("e1");
    logger.severe("e2");
    logger.fine("e3");
    logger.info("*** APPLICATION ENDED ***");
  }
}
