/*
 * Temporarily replaces System.out or System.err with a stream into an in-memory buffer, then puts
 * the original back and replays the captured text to a Logger, one record per line at a fixed
 * level. tryRedirect must come before tryRestore; the redirected flag makes tryRestore do nothing
 * otherwise and lets the pair be used again.
 */
package cl.solnoria.core.util.logging;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Capture System.out or System.err to be put in a <code>Logger</code>.
 */
public class SystemOutputLogger {

    // "\n" wouldn't be exactly the same in a Windows machine...
    private static String newLine =
        System.getProperty("line.separator");

    private boolean stdout;
    private Logger logger;
    private Level level;

    /**
     * Holds the stream that was replaced, so tryRestore can put it back.
     */
    private PrintStream sysout;
    private ByteArrayOutputStream _output;
    private boolean redirected = false;

    /**
     * Captures System.out.
     */
    public SystemOutputLogger(Logger logger, Level level) {
        this(true, logger, level);
    }

    public SystemOutputLogger(boolean stdout, Logger logger, Level level) {
        this.stdout = stdout;
        this.logger = logger;
        this.level  = level;
    }

    public void tryRedirect() {
        try {
            _output = new ByteArrayOutputStream();
            if (stdout) {
                sysout = System.out;
                System.setOut(new PrintStream(_output));
            } else {
                sysout = System.err;
                System.setErr(new PrintStream(_output));
            }
            redirected = true;
        } catch (Exception e) {
            // don't redirect
        }
    }
	
    /**
     * The original stream is put back before the lines are logged, so nothing written to it while
     * logging is added to the buffer being read.
     */
    public void tryRestore() {
        if (redirected) {
            try {
                if (stdout) {
                    System.setOut(sysout);
                } else {
                    System.setErr(sysout);
                }
                _output.close();

                String data = _output.toString();

                BufferedReader lines =
                    new BufferedReader(new StringReader(data));
                try {
                    String line;
                    // readLine splits on \n, \r or \r\n and drops the terminator, so captured
                    // "a\nb\n" becomes two records, "a" and "b".
                    while ((line = lines.readLine()) != null) {
                        logger.log(level, line);
                    }
                } catch (IOException e) {
                    // don't log it
                } finally {
                    try {
                        lines.close();
                    } catch (IOException e) {
                        // don't log it
                    }
                }
            } catch (Exception e) {
                // don't restore
            }
            // Cleared even when a step above threw, so a second tryRestore call does nothing.
            redirected = false;
        }
    }
    
}
