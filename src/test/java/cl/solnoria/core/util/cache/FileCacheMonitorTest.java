/*
 * Checks FileCacheMonitor's reload decision. A reload is needed before any load, not needed after
 * dataLoaded, and needed again once the file's modification time changes. A directory path is
 * refused with IOException.
 */
package cl.solnoria.core.util.cache;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileCacheMonitorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void needsReloadOnceTheFileChangesAfterTheLoad() throws Exception {
        File file = tmp.newFile("holidays.txt");
        CacheMonitor monitor = new FileCacheMonitor(file.getPath());
        assertTrue(monitor.needsReload());
        monitor.dataLoaded();
        assertFalse(monitor.needsReload());
        // Moving the time five seconds ahead makes it differ from the one seen at dataLoaded, even
        // on a file system with a coarse clock.
        assertTrue(file.setLastModified(System.currentTimeMillis() + 5000));
        assertTrue(monitor.needsReload());
        try {
            new FileCacheMonitor(tmp.getRoot().getPath());
            fail("a directory is no file");
        } catch (java.io.IOException e) {
        }
    }
}
