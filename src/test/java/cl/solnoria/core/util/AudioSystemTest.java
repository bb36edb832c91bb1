package cl.solnoria.core.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Needs ALSA pointed at src/test/resources/alsa.conf (pom.xml's Surefire settings do it): the
 * default device then writes what is played to target/alsa-played.raw.
 */
public class AudioSystemTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playsAWavFileToTheDevice() throws Exception {
        // 2000 frames of 2 bytes each at 8000 frames a second is 0.25 s.
        byte[] pcm = new byte[4000]; // a quarter second, 8 kHz, 16-bit mono
        for (int i = 0; i < pcm.length; i += 2)
            pcm[i + 1] = (byte) (40 * Math.sin(i * Math.PI / 18));
        AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
        File wav = tmp.newFile("tono.wav");
        // The length is given in frames: 4000 bytes / 2.
        javax.sound.sampled.AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, 2000),
                AudioFileFormat.Type.WAVE, wav);
        File played = new File("target/alsa-played.raw");
        // Drops the capture from an earlier run so the length checked is this play's.
        played.delete();
        AudioSystem audio = AudioSystem.getInstance();
        audio.play(wav.getPath(), 500L);
        audio.stop();
        // The device gets the PCM data only, without the WAV header, so the capture holds exactly
        // the source bytes.
        assertEquals(pcm.length, played.length());
    }
}
