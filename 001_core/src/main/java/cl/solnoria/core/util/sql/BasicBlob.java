/*
 * Read-only in-memory java.sql.Blob over a byte array: the constructors set the array and a
 * logical length, the read methods serve bytes from that array, and truncate and free change what
 * later reads return. The writing and searching methods throw UnsupportedOperationException.
 */
package cl.solnoria.core.util.sql;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class BasicBlob implements Blob {
    private byte[] data;
    /**
     * Kept apart from the array so that truncate can shorten the blob without copying data.
     */
    private long length;
    public BasicBlob(byte[] data) {
        this.data = data;
        this.length = data.length;
    }
    public BasicBlob(String blob) {
        // String.getBytes() uses the platform default charset, and the char[] constructor also
        // passes through here.
        this(blob.getBytes());
    }
    public BasicBlob(char[] blob) {
        this(new String(blob));
    }
    public InputStream getBinaryStream() throws SQLException {
        return new ByteArrayInputStream(data, 0, (int)length);
    }
    public byte[] getBytes(long pos, int len) throws SQLException {
        byte[] bytes = new byte[len];
        // pos is 1-based, so pos 1 with len 3 copies data[0..2]; System.arraycopy throws
        // IndexOutOfBoundsException for a range outside the array.
        System.arraycopy(data, (int)(pos-1), bytes, 0, len);
        return bytes;
    }
    public long length() throws SQLException {
        return length;
    }
    public long position(Blob blob, long pos) throws SQLException {
        throw new UnsupportedOperationException();
    }
    public long position(byte[] pattern, long pos) throws SQLException {
        throw new UnsupportedOperationException();
    }
    public OutputStream setBinaryStream(long pos) throws SQLException {
        throw new UnsupportedOperationException();
    }
    public int setBytes(long pos, byte[] bytes) throws SQLException {
        return setBytes(pos, bytes, 0, bytes.length);
    }
    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        throw new UnsupportedOperationException();
    }
    public void truncate(long length) throws SQLException {
        // Only shrinks: with length 10, truncate(4) gives 4, while truncate(12) or truncate(-1)
        // leaves 10 with no error.
        if(length >= 0 && length < this.length) this.length = length;
    }
    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        // JDBC positions are 1-based; the part asked for must lie within the logical length.
        if(pos < 1 || length < 0 || pos - 1 + length > this.length) throw new SQLException("Invalid position or length");
        // With length 10, pos 3 and length 8 pass (2 + 8 = 10), but length 9 fails.
        return new ByteArrayInputStream(data, (int)(pos-1), (int)length);
    }
    public void free() throws SQLException {
        // Later reads see an empty blob.
        data = new byte[0];
        length = 0;
    }
}
