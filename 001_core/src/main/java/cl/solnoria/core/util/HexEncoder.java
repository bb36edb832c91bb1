package cl.solnoria.core.util;

import java.util.HexFormat;

/**
 * Bytes to hexadecimal text and back (two digits per byte).
 */
public class HexEncoder
{
    public static String bytesToHex(byte[] data)
    {
        return HexFormat.of().withUpperCase().formatHex(data);
    }


    public static byte[] hexToBytes(String hex)
    {
        return HexFormat.of().parseHex(hex);
    }
}
