package cl.solnoria.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class KeyBoardInterrupterThread extends Thread {

    public static final int EOF = -1;
    private Thread controlledThread = null;
    private String keys;

    public KeyBoardInterrupterThread(Thread controlledThread) {
        this.controlledThread = controlledThread;
    }

    /**
     * Collects typed characters until Enter or end of input, then interrupts the controlled thread
     * either way.
     */
    @Override
    public void run() {
        InputStream is = System.in;
        int k;
        keys = "";
        // The bytes are decoded together, so a character typed as several bytes stays whole.
        ByteArrayOutputStream typed = new ByteArrayOutputStream();

        // Leer todas las teclas hasta que sea necesario suspender el thread
        try {
            // Stops at '\n' without keeping it; '\r' is dropped so Windows line endings give the
            // same keys.
            while ((k = is.read()) != EOF && k != '\n') {
                if (k != '\r') {
                    typed.write(k);
                }
            }
        } catch (IOException e) {
        }
        keys = typed.toString();

        // Interrumpir el thread controlado
        controlledThread.interrupt();
    }

    /**
     * Null until run starts; complete only after run has passed the read loop.
     */
    public String getKeys() {
        return keys;
    }

}
