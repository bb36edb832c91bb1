/*
 * Checks ZipUtils on files and on byte arrays. zip writes name.zip beside the file and unzip
 * restores it, while gunzip and unzip refuse a plain file with IOException. The byte-array forms
 * round-trip, and give null for data that is not a zip.
 */
package cl.solnoria.core.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipAndUnzipAFileRoundTrip() throws Exception {
        byte[] data = new byte[100000];
        // The values cycle from 0 to 6, so the 100000 bytes compress well, and the archive is
        // expected to stay under a tenth of that, 10000 bytes.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i % 7);
        String name = tmp.getRoot() + File.separator + "data.bin";
        FileUtils.saveFile(name, data);
        ZipUtils.zip(name);
        try (ZipFile zip = new ZipFile(name + ".zip")) {
            // The entry holds only the file's base name, not the temporary folder path.
            assertNotNull(zip.getEntry("data.bin"));
        }
        assertTrue(new File(name + ".zip").length() < data.length / 10);
        // The original is deleted first, so the bytes loaded afterwards can only come from unzip.
        FileUtils.deleteFile(name);
        ZipUtils.unzip(name + ".zip");
        assertArrayEquals(data, FileUtils.loadFile(name));
    }

    /** A file that is not compressed is an error. */
    @Test
    public void uncompressingAPlainFileFails() throws Exception {
        String name = tmp.getRoot() + File.separator + "plain.txt";
        FileUtils.saveFile(name, "hola hola hola".getBytes());
        try {
            ZipUtils.gunzip(name, name + ".out");
            fail();
        } catch (IOException e) {
            // the caller learns that nothing was uncompressed
        }
        try {
            ZipUtils.unzip(name, name + ".out");
            fail();
        } catch (IOException e) {
            // likewise for zip
        }
    }

    @Test
    public void unzipOfBytesGivesBackTheZippedBytesAndNullForNonZipData() {
        byte[] data = "hola hola hola".getBytes();
        byte[] zipped = ZipUtils.zip(data);
        // A zip archive starts with the byte 'P' of its local header signature, so the byte-array
        // form produces zip, not gzip.
        assertEquals('P', zipped[0]);
        assertArrayEquals(data, ZipUtils.unzip(zipped));
        // Zipping an empty array gives an archive whose unzip is an empty array, unlike the null
        // returned for data that is not a zip.
        assertArrayEquals(new byte[0], ZipUtils.unzip(ZipUtils.zip(new byte[0])));
        assertNull(ZipUtils.unzip(data));
    }
}
