/*
 * Tracks loaded data: record each load, then ask whether to reload.
 */
package cl.solnoria.core.util.cache;

public interface CacheMonitor {

     public void dataLoaded();

     public boolean needsReload();

}
