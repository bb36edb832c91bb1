/*
 * Parses a fixed multipart/form-data body, with one text field and one file part, under several
 * Content-Type headers. The boundary comes from the header, quoted or not, with "--" put in front.
 * Fields are read by name, and getMultiPart walks the parts in order. A boundary missing from the
 * body, or a type other than multipart, is an IOException.
 */
package cl.solnoria.core.util.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class MultiPartInputStreamTest {

    /**
     * Each part ends with CRLF before the next boundary, the field value itself contains a CRLF,
     * and the last boundary carries the closing "--".
     */
    private static final byte[] BODY = ("--simple boundary\r\n"
            + "Content-Disposition: form-data; name=\"nombre\"\r\n\r\n"
            + "Juan\r\nPerez\r\n"
            + "--simple boundary\r\n"
            + "Content-Disposition: form-data; name=\"archivo\"; filename=\"datos.txt\"\r\n"
            + "Content-Type: text/plain\r\n\r\n"
            + "linea 1\r\nlinea 2\r\n"
            + "--simple boundary--\r\n").getBytes();

    /**
     * Each call reads a fresh stream over the same body and gives the whole body length.
     */
    private static MultiPartInputStream open(String contentType) throws IOException {
        return new MultiPartInputStream(new ByteArrayInputStream(BODY), contentType, BODY.length);
    }

    /** A quoted boundary, as in the class's own example. */
    @Test
    public void readsFieldsAndFiles() throws IOException {
        MultiPartInputStream in = open("multipart/form-data; boundary=\"simple boundary\"");
        assertEquals("--simple boundary", in.getBoundary());
        // The CRLF inside the text field comes back as "\n", while the file data keeps its CRLF,
        // and the CRLF before a boundary belongs to neither.
        assertEquals("Juan\nPerez", in.getParameter("nombre"));
        // A file part is not a plain parameter: getParameter gives null, while getFileParameter
        // gives the file name and the content type.
        assertNull(in.getParameter("archivo"));
        assertArrayEquals(new String[] {"datos.txt", "text/plain"}, in.getFileParameter("archivo"));
        assertEquals("linea 1\r\nlinea 2", new String(in.getFileData("archivo")));
    }

    @Test
    public void plainBoundaryListsParts() throws IOException {
        MultiPartInputStream in = open("multipart/form-data; boundary=simple boundary");
        // Each call returns the next part. The field part, which declares no Content-Type, reports
        // "text". The file part's filename comes from Content-Disposition, and after the last part
        // the call gives null.
        assertEquals("text", in.getMultiPart().getContentType());
        assertEquals("datos.txt", in.getMultiPart().getCDAttribute("filename"));
        assertNull(in.getMultiPart());
    }

    /** Another parameter after the boundary is not part of it. */
    @Test
    public void boundaryEndsAtTheNextParameter() throws IOException {
        // The boundary value stops at the semicolon, so the charset parameter is not taken into
        // it.
        MultiPartInputStream in = open("multipart/form-data; boundary=\"simple boundary\"; charset=UTF-8");
        assertEquals("--simple boundary", in.getBoundary());
        assertEquals("Juan\nPerez", in.getParameter("nombre"));
    }

    @Test(expected = IOException.class)
    public void wrongBoundaryIsAnError() throws IOException {
        // "--otra" never occurs in the body, so opening or reading must fail rather than return
        // null.
        open("multipart/form-data; boundary=otra").getParameter("nombre");
    }

    @Test(expected = IOException.class)
    public void notMultipartIsRefused() throws IOException {
        open("text/plain; boundary=simple boundary");
    }
}
