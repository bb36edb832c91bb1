package cl.solnoria.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import sun.applet.AppletAudioClip;

/**
 * Plays audio files through the JVM's applet clip class; the one instance is created when the
 * class loads.
 */
public class AudioSystem {

    private static final String SOUND_DISPATCHER_THREAD_NAME =
            "Java Sound event dispatcher";

    private static final double DATA_BLOCK_SIZE = 100 * 1024;

    private static AudioSystem instance = new AudioSystem();

    private Thread soundDispatcherThread;


    public static AudioSystem getInstance() {

        return instance;

    }

    /**
     * Fails at load time when the applet audio class is absent.
     */
    private AudioSystem() {

        try {

            Class.forName("sun.applet.AppletAudioClip");

        } catch (Exception e) {
            throw new InternalError("Audio system unsupported with this JVM.");
        }

    }

    public void play(String filename) throws IOException {

        play(filename, 0L);

    }

    public synchronized void play(String filename, long milliseconds) throws IOException {

        File file = new File(filename);

        InputStream inputStream = new FileInputStream(filename);

        byte buffer[] = new byte[(int)file.length()];

        // With no duration given, waits 2 seconds plus 1 second per 100 KB of data, e.g. a 250 KB
        // file gives 4 seconds.
        if (milliseconds == 0L)
            milliseconds =
                    1000L * (long)(2 + buffer.length / DATA_BLOCK_SIZE);

        inputStream.read(buffer);

        inputStream.close();

        AppletAudioClip audioClip = new AppletAudioClip(buffer);

        audioClip.play();

        if (soundDispatcherThread == null)
            setSoundDispatcherThread();

        // The call blocks for the whole duration before stopping the clip; an interrupt only ends
        // the wait early.
        try {

            Thread.sleep(milliseconds);

        } catch (InterruptedException e) { }

        audioClip.stop();

    }

    public void stop() {

        if (soundDispatcherThread != null)
            soundDispatcherThread.interrupt();

        soundDispatcherThread = null;

    }

    /**
     * Searches the current thread group for the sound dispatcher thread by its name, so stop can
     * interrupt it later.
     */
    private void setSoundDispatcherThread() {

        ThreadGroup[] threadGroups = new ThreadGroup[1];

        threadGroups[0] = Thread.currentThread().getThreadGroup();

        Thread[] threads = new Thread[threadGroups[0].activeCount()];

        threadGroups[0].enumerate(threads, false);

        Thread thread;

        for (int i = 0; i < threads.length; i++) {

            thread = threads[i];

            if (thread != null) {

                if (thread.getName().equals(SOUND_DISPATCHER_THREAD_NAME)) {
                    soundDispatcherThread = thread;
                    break;
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {

        AudioSystem audioSystem = AudioSystem.getInstance();

        for (int i = 0; i < args.length; i++)
            audioSystem.play(args[i]);

        audioSystem.stop();

    }

}
