package cl.solnoria.core.util;

import cl.solnoria.core.util.security.KES;

/**
 * Bytes to hexadecimal text and back (two digits per byte), as KES writes its keys.
 */
public class HexEncoder
{
    /**
     * Uppercase output, two digits per byte: {0x0A, 0xFF} gives "0AFF".
     */
    public static String bytesToHex(byte[] data)
    {
        return KES.keyToHex(data);
    }


    /**
     * Reads digit pairs in either case; an odd trailing digit is ignored.
     */
    public static byte[] hexToBytes(String hex)
    {
        return KES.hexToKey(hex);
    }
}
