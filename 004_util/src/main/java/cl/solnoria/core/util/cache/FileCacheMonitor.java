/*
 * Decides whether cached data must be reloaded by comparing a file's last-modified time with the
 * time of the latest dataLoaded call. The constructor accepts only a path that exists and is a
 * regular file, so needsReload always has a real file to check.
 */
package cl.solnoria.core.util.cache;

import java.io.File;
import java.io.IOException;

public class FileCacheMonitor implements CacheMonitor {
    private static final boolean debug = Boolean.getBoolean("debug") ||
        Boolean.getBoolean("FileCacheMonitor.debug");
    private String fileName;
    private File file;
    /**
     * Stays 0 until dataLoaded is first called, so needsReload returns true for any file with a
     * positive modification time.
     */
    private long dataLoadedTime;

    public FileCacheMonitor(String fileName) throws IOException {
        this.file = new File(fileName);
        if (!file.exists() || !file.isFile()) {
            throw new IOException("'" + fileName + "' is not a file.");
        }
        this.fileName = fileName;
        if (debug) System.err.println("FileCacheMonitor: new monitor for '" + fileName + "'.");
    }

    public void dataLoaded() {
        this.dataLoadedTime = System.currentTimeMillis();
    }

    /**
     * File.lastModified returns 0 if the file has since been deleted, so a missing file never asks
     * for a reload.
     */
    public boolean needsReload() {
        return (file.lastModified() > dataLoadedTime);
    }

}
