/*
 * Reads a whole audio file into memory, opens it as a javax.sound.sampled clip and starts it. It
 * then blocks the caller for a set time before stopping and closing the clip. The default time is
 * two seconds plus one second per 100 KiB of file. play is synchronized, so calls on the shared
 * instance run one after another. After a clip starts, the library's event dispatcher thread is
 * looked up by name in the caller's thread group so stop() can interrupt it.
 */
package cl.solnoria.core.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.Clip;

/**
 * Plays audio files through the JVM's sound clip class; the one instance is created when the
 * class loads.
 */
public class AudioSystem {

    private static final String SOUND_DISPATCHER_THREAD_NAME =
            "Java Sound Event Dispatcher";

    /**
     * Bytes per extra second of default play time; a 256,000-byte file gives 2 + 2.5 = 4.5, cast
     * down to 4, so 4000 ms.
     */
    private static final double DATA_BLOCK_SIZE = 100 * 1024;

    private static AudioSystem instance = new AudioSystem();

    private Thread soundDispatcherThread;


    public static AudioSystem getInstance() {

        return instance;

    }

    /**
     * Fails at load time when the sound clip class is absent.
     */
    private AudioSystem() {

        try {

            Class.forName("javax.sound.sampled.Clip");

        } catch (Exception e) {
            throw new InternalError("Audio system unsupported with this JVM.");
        }

    }

    public void play(String filename) throws IOException {

        play(filename, 0L);

    }

    public synchronized void play(String filename, long milliseconds) throws IOException {

        File file = new File(filename);

        byte buffer[] = new byte[(int)file.length()];

        if (milliseconds == 0L)
            milliseconds =
                    TimeConstants.MILLISECONDS_PER_SECOND * (long)(2 + buffer.length / DATA_BLOCK_SIZE);

        InputStream inputStream = new FileInputStream(filename);

        try {
            // readNBytes keeps reading until the buffer is full or the stream ends, so one call
            // loads the whole file.
            inputStream.readNBytes(buffer, 0, buffer.length);
        } finally {
            inputStream.close();
        }

        Clip audioClip;

        try {

            audioClip = javax.sound.sampled.AudioSystem.getClip();

            audioClip.open(javax.sound.sampled.AudioSystem.getAudioInputStream(new ByteArrayInputStream(buffer)));

        } catch (Exception e) {
            // Any failure getting or opening the clip, such as an unsupported format, surfaces as
            // an IOException that names the file.
            throw new IOException(filename + ": " + e.getMessage());
        }

        audioClip.start();

        // If no thread by that name is found, the search is tried again on the next play.
        if (soundDispatcherThread == null)
            setSoundDispatcherThread();

        try {

            // The wait does not depend on the clip's real length; an interrupt ends it early and
            // the clip is then stopped.
            Thread.sleep(milliseconds);

        } catch (InterruptedException e) { }

        audioClip.stop();

        audioClip.close();

    }

    public void stop() {

        if (soundDispatcherThread != null)
            soundDispatcherThread.interrupt();

        // Cleared so the next play searches for the thread again.
        soundDispatcherThread = null;

    }

    private void setSoundDispatcherThread() {

        ThreadGroup[] threadGroups = new ThreadGroup[1];

        threadGroups[0] = Thread.currentThread().getThreadGroup();

        // enumerate may fill fewer slots than activeCount returned, which is why the loop skips
        // null entries; false keeps subgroups out.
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
