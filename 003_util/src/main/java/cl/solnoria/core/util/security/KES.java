package cl.solnoria.core.util.security;

import java.util.HashMap;
import java.util.Map;

/**
 * Procesador KES, genera y procesa las marcas KES (para que se puedan
 * usar en los links de la Intranet).
 */
public class KES
{
    private static final int CONTROL_LENGTH = 5;
    private static final int KEY_LENGTH = 12;
    /**
     * 68 = (5 + 12) bytes per key, times 2 hex digits per byte, times 2 keys.
     */
    private static final int KEY_DATA_LENGTH = (CONTROL_LENGTH + KEY_LENGTH) * 4;


    /**
     * Every nibble is 1..15 and never zero, because checkNibble rejects zero.
     */
    private static byte[] seed(int size)
    {
        byte[] s = new byte[size];

        for (int i = 0; i < s.length; i++)
        {
            byte n1 = generateNibble();
            byte n2 = generateNibble();

            s[i] = getByte(n1, n2);
        }

        return s;
    }


    private static byte getBit(int position, int b)
    {
        return (byte) ((b & (int) Math.pow(2.0, position)) >> position);
    }


    private static byte setBit(int position, int b)
    {
        return (byte) ((1 << position) | b);
    }


    private static byte[] getBytes(String s)
    {
        byte[] b = new byte[s.length()];

        for (int i = 0; i < s.length(); i++)
            b[i] = (byte) (s.charAt(i) & 255);

        return b;
    }


    /**
     * Big-endian: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
     */
    private static byte[] getBytes(int i)
    {
        byte[] b = new byte[4];

        int j = i;

        for (int k = b.length - 1; k >= 0; k--)
        {
            b[k] = (byte) (j & 255);
            j >>= 8;
        }

        return b;
    }


    private static byte generateNibble()
    {
        // Math.random() * 15 floors to 0..14, so the result is 1..15.
        return (byte) (1 + (int) (Math.random() * 15));
    }


    private static byte getByte(int n1, int n2)
    {
        checkNibble(n1);
        checkNibble(n2);


        return (byte) (((n1 << 4) & 240) | (n2 & 15));
    }


    private static byte getNibble(boolean first, int b)
    {
        byte n;

        if (first)
            n = (byte) ((b & 240) >> 4);
        else
            n = (byte) (b & 15);

        return n;
    }


    private static byte setNibble(boolean first, int nibble, int b)
    {
        checkNibble(nibble);

        // Keeps the other nibble of b unchanged.
        byte pnibble = getNibble(!first, b);
        int result;

        if (first)
            result = ((nibble << 4) & 240) | pnibble;
        else
            result = (nibble & 15) | (pnibble << 4);

        return (byte) result;
    }


    private static void checkNibble(int n)
    {
        if (n < 1 || n > 15)
            throw new IllegalArgumentException("Invalid nibble value " + n);
    }


    /**
     * Procedimiento que transforma una cadena de caracteres a una clave de
     * encriptación mediante un procedimiento secreto.
     *
     * @param    id
     *               Dásica de la persona que solicita la clave (11111111-K)
     * @param    subject
     *               Tema u objeto con la cuál se quiere relacionar.
     * @return   clave de acceso.
     */
    public static byte[] getKey(String id, String subject)
    {
        // ****************************************
        // PRIMER CICLO, ENCRIPTADO DE LA ID
        // ****************************************

        byte[] seed = seed(2);

        // Only the hash of the lowercased id is kept. It is never decoded; getData reads these
        // bytes only as the seed.
        byte[] id_b = getBytes(id.toLowerCase().hashCode());

        // Even bytes get a seed nibble in the high half and odd bytes in the low half; the other
        // half keeps the hash. The nibble read later at offset mod (high for even, low for odd) is
        // therefore always a seed nibble, 1..15.
        for (int i = 0; i < id_b.length; i++)
        {
            int nibble1, nibble2;

            nibble1 = getNibble(i % 2 != 0, seed[i / 2]);
            nibble2 = id_b[i];

            id_b[i] = setNibble(i % 2 == 0, nibble1, nibble2);
        }


        int size = 0;
        String oid;

        // Subjects longer than 12 characters are cut to 12 and size stays 0. Shorter ones are
        // padded with random characters from 5 to 103, and size counts the padding. Characters
        // above 255 lose their high bits in getBytes.
        if (subject.length() <= KEY_LENGTH)
        {
            oid = subject;
            size = KEY_LENGTH - subject.length();

            for (int i = size; i >= 1; i--)
                oid += (char) ((7 * generateNibble()) - 2);
        }
        else
            oid = subject.substring(0, KEY_LENGTH);

        byte[] oid_b = getBytes(oid);

        // ****************************************
        // SEGUNDO CICLO, ENCRIPTADO DEL SUBJECT
        // ****************************************

        byte[][] oid_c = new byte[8 * oid_b.length][2];

        // Scatters the 96 subject bits. Bit i starts at slot i plus a seed nibble, wraps to 0 past
        // the end, and probes forward to the next free slot. Bits whose index is divisible by 3
        // are kept; the rest are inverted. getData replays the same probe order from key[0..3], so
        // both loops must change together.
        for (int i = 0; i < oid_c.length; i++)
        {
            int mod = i % 4;
            int id_boff = i + getNibble(mod % 2 == 0, id_b[mod]);
            byte cbit = getBit(i % 8, oid_b[i / 8]);


            if (id_boff >= oid_c.length)
                id_boff = 0;

            while (oid_c[id_boff][0] != (byte) 0)
                id_boff = (id_boff + 1) % oid_c.length;

            oid_c[id_boff][0] = (byte) 1;

            if (i % 3 == 0)
                oid_c[id_boff][1] = cbit;
            else
                oid_c[id_boff][1] = (byte) (1 - cbit);
        }

        byte[] oid_i = new byte[oid_b.length];

        for (int i = 0; i < oid_c.length; i++)
        {
            if (oid_c[i][1] == (byte) 1)
                oid_i[i / 8] = setBit(i % 8, oid_i[i / 8]);
        }

        // ****************************************
        // SALIDA
        // ****************************************

        byte[] result = new byte[id_b.length + 1 + oid_i.length];

        System.arraycopy(id_b, 0, result, 0, id_b.length);
        // The factor 3 + id_b[0] % 2 is 2, 3 or 4, because Java's % keeps the sign of negative
        // bytes; id_b[1] % 2 is then subtracted. Example: size 5, id_b[0] odd and positive,
        // id_b[1] even gives 4 * 5 - 0 = 20, and getData computes (20 + 0) / 4 = 5. The largest
        // value, 4 * 12 + 1 = 49, fits in a byte.
        result[4] = (byte) ((3 + (id_b[0] % 2)) * size - (id_b[1] % 2));
        System.arraycopy(oid_i, 0, result, CONTROL_LENGTH, oid_i.length);

        return result;
    }


    /**
     * Convierte una clave KES en binario a una representación en hexadecimal.
     *
     * @param    key
     *               Clave KES.
     * @return   representación en hexadecimal de la clave.
     */
    public static String keyToHex(byte[] key)
    {
        String hex = "";

        for (int i = 0; i < key.length; i++)
        {
            // Two uppercase digits per byte, so a 17-byte key becomes 34 characters.
            String hexb = Integer.toHexString(key[i] & 0xFF);

            if (hexb.length() == 1)
                hexb = "0" + hexb;

            hex += hexb;
        }

        return hex.toUpperCase();
    }


    /**
     * Convierte una clave KES en hexadecimal a una representación en binario.
     *
     * @param    hex
     *               clave KES en representación hexadecimal.
     * @return   clave de acceso en representación binaria.
     */
    public static byte[] hexToKey(String hex)
    {
        // An odd trailing character is ignored, and a non-hex pair throws NumberFormatException.
        byte[] key = new byte[hex.length() / 2];

        for (int i = 0, hoff = 0; i < key.length; i++, hoff += 2)
        {
            key[i] = (byte) (Integer.parseInt(hex.substring(hoff, hoff + 2), 16));
        }

        return key;
    }


    /**
     * Rutina que obtiene la información contenida en una marca KES
     * (con la gestion del dispositivo Marshaller).
     *
     * @param    hkey
     *               clave KES en representación hexadecimal.
     * @param    marshaller
     *               Dispositivo para selección dispar de clave KES.
     * @return   Dos íts, (1) userName, (2) el subject.
     */
    public static String[] getData(String hkey, Marshaller marshaller)
    {
        // Returns null for a malformed key, or when either half was already accepted, so each
        // random half is accepted at most once per Marshaller. The halves are recorded before
        // decoding.
        if (marshaller.containsKey(hkey))
            return null;
        else
        {
            marshaller.addKey(hkey);
            return getData(hkey);
        }

    }


    /**
     * Rutina que obtiene la información (userName, subject) contenida
     * en una marca KES.
     *
     * @param    hkey
     *               clave KES en representación hexadecimal.
     * @return   Dos íts, (1) userName, (2) el subject.
     */
    public static String[] getData(String hkey)
    {
        String[] s = new String[2];

        // Any length other than 68, including null, gives {"??", "??"} rather than an exception.
        if (hkey == null || hkey.length() != KEY_DATA_LENGTH)
        {
            s[0] = "??";
            s[1] = "??";
        }
        else
        {
            int i = hkey.length() / 2;
            byte[][] keys = new byte[2][];

            keys[0] = hexToKey(hkey.substring(0, i));
            keys[1] = hexToKey(hkey.substring(i));

            s[0] = getData(keys[0]);
            s[1] = getData(keys[1]);
        }

        return s;
    }


    // *****************************************
    // ENGINE
    // ****************************************

    /**
     * Procedimiento que transforma una clave KES de formato binario al valor
     * original (userName o subject).
     *
     * @param    key
     *               clave KES (en formato binario).
     * @return   cadena con el userName o subject.
     */
    public static String getData(byte[] key)
    {
        // ****************************************
        // CONVERSION
        // ****************************************

        byte[] seed = new byte[4];

        System.arraycopy(key, 0, seed, 0, seed.length);

        // Inverts the size byte written by getKey, giving the padding count. KEY_LENGTH - size
        // below is then the original subject length, or 12 when the subject was cut.
        int size = (key[4] + (key[1] % 2)) / (3 + (key[0] % 2));
        byte[][] ckey = new byte[8 * (key.length - (CONTROL_LENGTH))][2];

        for (int k = CONTROL_LENGTH, i = 0; k < key.length; k++, i++)
            for (int j = 0; j < 8; j++)
            {
                ckey[i * 8 + j][0] = (byte) 0;
                ckey[i * 8 + j][1] = getBit(j, key[k]);
            }


        // ****************************************
        // DECODIFICACION
        // ****************************************

        byte[] oid_i = new byte[ckey.length];

        for (int i = 0; i < ckey.length; i++)
        {
            int mod = i % 4;
            int id_boff = i + getNibble(mod % 2 == 0, seed[mod]);

            if (id_boff >= ckey.length)
                id_boff = 0;

            while (ckey[id_boff][0] != (byte) 0)
                id_boff = (id_boff + 1) % ckey.length;

            ckey[id_boff][0] = (byte) 1;

            byte cbit = ckey[id_boff][1];

            if (i % 3 != 0)
                cbit = (byte) (1 - ckey[id_boff][1]);

            if (cbit == (byte) 1)
                oid_i[i / 8] = setBit(i % 8, oid_i[i / 8]);
        }

        String plain = "";

        size = KEY_LENGTH - size;

        // ****************************************
        // OBTENCION DEL TEMA
        // ****************************************

        for (int i = 0; i < size; i++)
            plain += (char) (oid_i[i] & 255);

        return plain;
    }


    /**
     * Obtiene un dispositivo para selección dispar de clave KES.
     *
     * @return   dispositivo para selección dispar de clave KES.
     */
    public static Marshaller getMarshaller()
    {
        return new Marshaller();
    }


    /**
     * Tracks seen id halves and subject halves separately. Entries are only added, never removed.
     */
    public static class Marshaller
    {
        private final static int NMAPS = 2;
        private final static int ID = 0;
        private final static int SUBJECT = 1;
        private Map[] maps = new Map[NMAPS];


        private Marshaller()
        {
            maps[ID] = new HashMap();
            maps[SUBJECT] = new HashMap();
        }


        private boolean containsKey(String hkey)
        {
            // Treats malformed keys as already seen, so getData(String, Marshaller) rejects them.
            if (hkey == null || hkey.length() != KEY_DATA_LENGTH)
                return true;
            else
            {
                int i = hkey.length() / 2;
                String[] hkey_s = new String[2];

                hkey_s[0] = hkey.substring(0, i);
                hkey_s[1] = hkey.substring(i);

                if (containsKey(ID, hkey_s[0])
                    || containsKey(SUBJECT, hkey_s[1]))
                    return true;
                else
                    return false;
            }
        }


        private boolean containsKey(int mask, String hkey)
        {
            if (maps[mask].get(hkey) != null)
                return true;
            else
                return false;
        }


        private void addKey(String hkey)
        {
            if (hkey == null || hkey.length() != KEY_DATA_LENGTH)
                return;
            else
            {
                int i = hkey.length() / 2;
                String[] hkey_s = new String[2];

                hkey_s[0] = hkey.substring(0, i);
                hkey_s[1] = hkey.substring(i);

                addKey(ID, hkey_s[0]);
                addKey(SUBJECT, hkey_s[1]);
            }
        }


        private void addKey(int mask, String hkey)
        {
            maps[mask].put(hkey, new Object());
        }
    }
}
