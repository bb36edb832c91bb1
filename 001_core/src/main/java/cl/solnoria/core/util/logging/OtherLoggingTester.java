/*
 * Writes a fixed run of messages at four java.util.logging levels through one logger that every
 * instance of the class shares.
 */
package cl.solnoria.core.util.logging;

import java.util.logging.Logger;

class OtherLoggingTester 
{
	  private static Logger logger = LogManager.getLogger();
	  
	 public void test() 
	 {
	    logger.info("starting Other application.");
	    // FINEST is the lowest level, so this message appears only when the logger and its
	    // handlers are set to FINEST or lower.
	    logger.finest("using default Other application configuration.");
	    logger.warning("this is another empty application.");
	    logger.severe("invalid user request.");
	    logger.info("ending Other application.");
    }
}
