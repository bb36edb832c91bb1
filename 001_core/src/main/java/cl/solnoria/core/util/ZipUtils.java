/*
 * Compresses and expands data as gzip streams or single-entry zip archives. The byte-array methods
 * work in memory; the file methods read the input with FileUtils.loadFile, pass the bytes through
 * the matching byte-array method and write the result with FileUtils.saveFile. The byte-array
 * methods report an IOException by returning null, and only the file-level gunzip and unzip turn
 * that null into an IOException.
 */
package cl.solnoria.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {


    public static void gzip(String inputFileName) throws IOException {
        // The output name just appends ".gz", so "log.txt" becomes "log.txt.gz".
        gzip(inputFileName, inputFileName + ".gz");
    }

    public static void gzip(String inputFileName, String outputFileName) throws IOException {
        byte[] data = FileUtils.loadFile(inputFileName);
        byte[] cdata = gzip(data);
        FileUtils.saveFile(outputFileName,cdata);
    }

    public static byte[] gzip(byte[] data) {
        byte[]  cdata = null;
        GZIPOutputStream gzipOutput = null;
        ByteArrayOutputStream buffer = null;
        try {
            // These capacities only size the buffers at the start; ByteArrayOutputStream grows as
            // needed.
            buffer = new ByteArrayOutputStream(data.length);
            // the buffer size must be positive, also for empty input
            gzipOutput = new GZIPOutputStream(buffer, Math.max(data.length, 1));
            gzipOutput.write(data, 0, data.length);
            // finish writes the gzip trailer into buffer before it is copied out; without it the
            // bytes would be incomplete.
            gzipOutput.finish();
            cdata = buffer.toByteArray();
        } catch(java.io.IOException ioException) {
        } finally {
            // Closing after finish adds no bytes; close errors are ignored, and cdata stays null
            // if writing failed.
            if (gzipOutput != null) try { gzipOutput.close();} catch (IOException ioe) {}
            if (buffer != null) try {buffer.close();} catch (IOException e) {}
        }
        return cdata;
    }

    public static void gunzip(String inputFileName) throws IOException {
        // A name ending in ".gz" loses those three characters, so "a.txt.gz" becomes "a.txt"; any
        // other name writes to "gunzip.out" in the working directory.
        String outputFileName = "gunzip.out";
        if (inputFileName.endsWith(".gz")) {
            outputFileName = inputFileName.substring(0, inputFileName.length() - 3);
        }
        gunzip(inputFileName, outputFileName);
    }

    public static void gunzip(String inputFileName, String outputFileName) throws IOException {
        byte[] cdata = FileUtils.loadFile(inputFileName);
        byte[] data = gunzip(cdata);
        // The byte-array gunzip signals a failure only by null, so this check turns it into an
        // error.
        if (data == null) throw new IOException(inputFileName + ": not gzip data");
        FileUtils.saveFile(outputFileName, data);
    }

    public static byte[] gunzip(byte[] data) {
        byte[] udata = null;
        ByteArrayInputStream buffer = null;
        GZIPInputStream gzipInput = null;
        ByteArrayOutputStream output = null;
        try {
            // Ten times the input is only a starting capacity; the stream grows past it.
            output = new ByteArrayOutputStream(10 * data.length);
            buffer = new ByteArrayInputStream(data);
            gzipInput = new GZIPInputStream(buffer, 8192);
            byte[] gdata = new byte[8192];
            int nBytes = 0;
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 8192
            // bytes is copied out.
            for ( ;(nBytes = gzipInput.read(gdata, 0, gdata.length)) > 0; )
                output.write(gdata, 0, nBytes);
            udata = output.toByteArray();
        } catch(IOException e) {
            // Bad or truncated gzip data lands here, is printed to System.err, and udata stays
            // null.
            e.printStackTrace(System.err);
        } finally {
            if (output != null) try {output.close();} catch (IOException e) {}
            if (gzipInput != null) try {gzipInput.close();} catch (IOException e) {}
            if (buffer != null) try {buffer.close();} catch (IOException e) {}
        }
        return udata;
    }

    public static void zip(String inputFileName) throws IOException {
        zip(inputFileName, inputFileName + ".zip");
    }

    public static void zip(String inputFileName, String outputFileName) throws IOException {
        byte[] data = FileUtils.loadFile(inputFileName);
        // the archive's only entry takes the input file's name
        byte[] cdata = zip(data, FileUtils.getBaseName(inputFileName));
        FileUtils.saveFile(outputFileName,cdata);
    }

    /**
     * The single entry is named "data".
     */
    public static byte[] zip(byte[] data) {
        return zip(data, "data");
    }

    private static byte[] zip(byte[] data, String entryName) {
        byte[]  cdata = null;
        ZipOutputStream zipOutput = null;
        ByteArrayOutputStream buffer = null;
        try {
            buffer = new ByteArrayOutputStream(data.length);
            zipOutput = new ZipOutputStream(buffer);
            // One entry holds all the bytes; closeEntry and then finish write the entry and
            // archive trailers before the buffer is read.
            zipOutput.putNextEntry(new ZipEntry(entryName));
            zipOutput.write(data, 0, data.length);
            zipOutput.closeEntry();
            zipOutput.finish();
            cdata = buffer.toByteArray();
        } catch(java.io.IOException ioException) {
        } finally {
            if (zipOutput != null) try { zipOutput.close();} catch (IOException ioe) {}
            if (buffer != null) try {buffer.close();} catch (IOException e) {}
        }
        return cdata;
    }

    public static void unzip(String inputFileName) throws IOException {
        String outputFileName = "unzip.out";
        // Without a ".zip" suffix the output goes to a fixed name in the working directory,
        // as in gunzip.
        if (inputFileName.endsWith(".zip")) {
            outputFileName = inputFileName.substring(0, inputFileName.length() - 4);
        }
        unzip(inputFileName, outputFileName);
    }

    public static void unzip(String inputFileName, String outputFileName) throws IOException {
        byte[] cdata = FileUtils.loadFile(inputFileName);
        byte[] data = unzip(cdata);
        if (data == null) throw new IOException(inputFileName + ": not zip data");
        FileUtils.saveFile(outputFileName, data);
    }

    /** Returns the first entry of the archive, or null if there is none. */
    public static byte[] unzip(byte[] data) {
        byte[] udata = null;
        ZipInputStream zipInput = null;
        try {
            zipInput = new ZipInputStream(new ByteArrayInputStream(data));
            if (zipInput.getNextEntry() == null) {
                // An archive with no entries goes to the catch below, so the result is null.
                throw new ZipException("No zip entry found");
            }
            // ZipInputStream reports end at the close of the current entry, which is why
            // readAllBytes yields just this entry.
            udata = zipInput.readAllBytes();
        } catch(IOException e) {
            e.printStackTrace(System.err);
        } finally {
            if (zipInput != null) try {zipInput.close();} catch (IOException e) {}
        }
        return udata;
    }


}
