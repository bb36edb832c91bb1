/*
 * Tells a cache whether a file has changed since its data was last loaded, by comparing the file's
 * modification time with the time dataLoaded was called.
 */
package cl.solnoria.core.util.cache;

import java.io.File;
import java.io.IOException;

public class FileCacheMonitor implements CacheMonitor {
  
  /**
   * Boolean.getBoolean is true only when the system property equals "true", ignoring case.
   */
  private static final boolean debug =
    Boolean.getBoolean("debug") || Boolean.getBoolean("FileCacheMonitor.debug");

  private File file;
  /**
   * Starts at zero, so needsReload reports true until dataLoaded is first called.
   */
  private long dataLoadedTime;
    
  public FileCacheMonitor(String fileName) throws IOException {
    file = new File(fileName);
    if (!file.exists() || !file.isFile()) {
      throw new IOException("'" + fileName + "' is not a file.");
    }
    if (debug) {
      System.err.println("FileCacheMonitor: new monitor for '" + fileName + "'.");
    }
  }
  
  public void dataLoaded() {
    dataLoadedTime = System.currentTimeMillis();
  }
  
  public boolean needsReload() {
    boolean needsReload = false;
    // If the file is deleted, lastModified returns 0 and no reload is requested.
    if (file.lastModified() > dataLoadedTime) {
      needsReload = true;
    }
    return needsReload;   
  }
  
}
