/*
 * Wraps a byte array for scanning. It searches a range for a byte pattern or for any byte of a
 * set, pulls separator-delimited tokens, copies ranges out, and writes uppercase hexadecimal text.
 * The String overloads convert their argument with the platform default charset and delegate to
 * the byte versions. Overloads without a range default to index zero and the array length.
 */
package cl.solnoria.core.util;

/**
 * Array of bytes.
 */
public class ByteArray {

    private byte[] array;

    public ByteArray(byte[] array) {
        // Keeps the given array itself. This shares it with the caller and with toArray, while the
        // other constructor copies length bytes starting at offset.
        this.array = array;
    }

    public ByteArray(byte[] array, int offset, int length) {
        this.array = new byte[length];
        System.arraycopy(array, offset, this.array, 0, length);
    }

    public int length() {
        return this.array.length;
    }

    public int indexOf(byte[] pattern) {
        return indexOf(pattern, 0);
    }

    public int indexOf(byte[] pattern, int begin) {
        return indexOf(pattern, begin, this.array.length);
    }

    /**
     * end limits only where a match may start, so a match may run past end up to the array length.
     * For "abcab", pattern "ab" and begin 1, starts 1 and 2 fail and 3 is returned. An empty
     * pattern returns begin when begin is below end.
     */
    public int indexOf(byte[] pattern, int begin, int end) {
        for (int i = begin; i < end; ) {
            int k = 0;
            int j = 0;
            while (j < pattern.length) {
                // The bounds test stops a match near the tail from reading past the array. A
                // mismatch moves the start position on by one, and k restarts at zero for it.
                if (i + k < this.array.length && this.array[i+k++] == pattern[j]) {
                    j++;
                } else {
                    i++;
                    break;
                }
            }
            if (j == pattern.length) {
                return i;
            }
        }

        return -1;
    }

    public int indexOf(String pattern) {
        return indexOf(pattern.getBytes(), 0);
    }

    public int indexOf(String pattern, int begin) {
        return indexOf(pattern.getBytes(), begin, this.array.length);
    }

    public int indexOf(String pattern, int begin, int end) {
        return indexOf(pattern.getBytes(), begin, end);
    }

    public int indexOfSome(byte[] charset) {
        return indexOfSome(charset, 0);
    }

    public int indexOfSome(byte[] charset, int begin) {
        return indexOfSome(charset, begin, this.array.length);
    }

    public int indexOfSome(byte[] charset, int begin, int end) {
        // end must not exceed the array length. Each position is checked against every byte in
        // charset, and the lowest matching position is returned.
        for (int i = begin; i < end; i++) {
            for (int j = 0; j < charset.length; j++) {
                if (this.array[i] == charset[j]) {
                    return i;
                }
            }
        }

        return -1;
    }

    public int indexOfSome(String charset) {
        return indexOfSome(charset.getBytes(), 0);
    }

    public int indexOfSome(String charset, int begin) {
        return indexOfSome(charset.getBytes(), begin, this.array.length);
    }

    public int indexOfSome(String charset, int begin, int end) {
        return indexOfSome(charset.getBytes(), begin, end);
    }

    public byte[] getBytes(int begin, int end) {
        byte[] bytes = new byte[end-begin];

        // begin is inclusive and end exclusive, so getBytes(2, 5) returns three bytes.
        System.arraycopy(this.array, begin, bytes, 0, bytes.length);
        return bytes;
    }

    public String getString(int begin, int end) {
        return new String(getBytes(begin, end));
    }

    public byte getByteAt(int index) {
        return this.array[index];
    }

    public String getNextToken(int begin) {
        return getNextToken(begin, " \n".getBytes());
    }

    /**
     * Leading separators are skipped, then bytes are gathered until the next separator or the end
     * of the array. With the default separators, "  ab cd" from 0 gives "ab".
     */
    public String getNextToken(int begin, byte[] separators) {
        int i = begin;
        while (i < this.array.length) {
            boolean separatorFound = false;
            for (int j = 0; j < separators.length; j++) {
                if (this.array[i] == separators[j]) {
                    separatorFound = true;
                    break;
                }
            }
            if (!separatorFound) {
                break;
            }
            i++;
        }

        // Only separators remain from begin onward, so there is no token; null separates this case
        // from an empty string.
        if (i >= this.array.length) {
            return null;
        }

        String token = "";
        while (i < this.array.length) {
            boolean separatorFound = false;
            for (int j = 0; j < separators.length; j++) {
                if (this.array[i] == separators[j]) {
                    separatorFound = true;
                    break;
                }
            }
            if (separatorFound) {
                break;
            }
            // Each byte is appended as a char one at a time, with no charset decoding.
            token = token + (char) this.array[i];
            i++;
        }

        return token;
    }

    public byte[] hexDump() {
        return hexDump(this.array);
    }

    public byte[] hexDump(int offset, int length) {
        return hexDump(this.array, offset, length);
    }

    public void hexDump(int srcOffset, byte[] dest, int destOffset, int length) {
        hexDump(this.array, srcOffset, dest, destOffset, length);
    }

    public static int copy(byte[] srcData, byte[] dstData, int dstOffset) {
        return copy(srcData, 0, dstData, dstOffset, srcData.length);
    }

    public static int copy(byte[] srcData, int srcOffset, byte[] dstData, int dstOffset, int length) {
        System.arraycopy(srcData, srcOffset, dstData, dstOffset, length);
        // Returns the offset just past the copied bytes, so copies can be chained: 3 bytes copied
        // to offset 4 return 7.
        return dstOffset + length;
    }

    public static byte[] hexDump(byte[] data) {
        return hexDump(data, 0, data.length);
    }

    public static byte[] hexDump(byte[] data, int offset, int length) {
        // Each input byte yields two output bytes.
        byte[] dumped = new byte[2*length];
        hexDump(data, offset, dumped, 0, length);
        return dumped;
    }

    public static void hexDump(byte[] src, int srcOffset, byte[] dest, int destOffset, int length) {

        int endOffset = srcOffset + length;
        for (int i = srcOffset, j = destOffset; i < endOffset; i++) {
            // Turns the signed byte into 0..255: -1 becomes 255 and is written "FF", while 10 is
            // written "0A".
            int n = src[i] < 0? 256+src[i] : src[i];
            // The high nibble is written first, then the low one.
            int firstHexDigit = (n / 16);
            int secondHexDigit = (n % 16);
            if (firstHexDigit < 10) {
                dest[j] = (byte) ('0' + firstHexDigit);
            } else {
                dest[j] = (byte) ('A' + (firstHexDigit - 10));
            }
            j++;

            if (secondHexDigit < 10) {
                dest[j] = (byte) ('0' + secondHexDigit);
            } else {
                dest[j] = (byte) ('A' + (secondHexDigit - 10));
            }
            j++;
        }
    }

    public byte[] toArray() {
        // Returns the wrapped array itself, so changes made through it show in this object.
        return this.array;
    }
}
