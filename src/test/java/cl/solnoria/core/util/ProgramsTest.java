/*
 * Runs two utilities and checks the text they print. Manifest.main builds manifest lines from the
 * version and classPath system properties, and JVM reports threads, standard properties and
 * memory. PrintedOutput.of captures what a call writes so the text can be split into lines and
 * matched.
 */
package cl.solnoria.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ProgramsTest {

    @Test
    public void manifestTakesItsValuesFromSystemProperties() throws Exception {
        // The finally block clears both properties, so later tests in the same JVM do not see
        // them.
        System.setProperty("version", "2.1");
        System.setProperty("classPath", "a.jar+b.jar");
        String[] lines;
        try {
            lines = PrintedOutput.of(() -> Manifest.main(new String[0])).split("\\R");
        } finally {
            System.clearProperty("version");
            System.clearProperty("classPath");
        }
        assertEquals("Manifest-Version: 1.0", lines[0]);
        // The build stamp is matched as any twelve digits after "build_", so the check holds
        // whenever the test runs.
        assertTrue(lines[1], lines[1].matches("Implementation-Version: 2\\.1 build_\\d{12}"));
        // The "+"-separated class path is expected to continue on an indented line of its own.
        assertEquals("Class-Path: a.jar", lines[4]);
        assertEquals("    b.jar", lines[5]);
    }

    @Test
    public void jvmReportsThreadsAndMemory() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        String name = Thread.currentThread().getName();
        // Renaming the current thread lets the tree output be searched for it. giveThreadName is
        // expected to append a dash and four digits, and the old name is restored whatever
        // happens.
        Thread.currentThread().setName(JVM.giveThreadName("Probe"));
        try {
            JVM.printThreadsTree(new PrintStream(buffer, true));
        } finally {
            Thread.currentThread().setName(name);
        }
        assertTrue(buffer.toString(), buffer.toString().matches("(?s).*\\+ system.*  Probe-\\d{4} .*"));
        assertTrue(JVM.getStandardSystemProperties().contains("    java.version = " + System.getProperty("java.version")));
        assertTrue(JVM.memoryReport().startsWith("Memory Report: free = "));
    }
}
