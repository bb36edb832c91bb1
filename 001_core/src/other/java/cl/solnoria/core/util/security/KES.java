/*
 * Builds and reads back 17-byte keys that hide up to 12 characters of data, and decodes
 * 68-hex-character strings that hold two such keys. getKey makes a 4-byte header from the
 * lowercased id's hash, with one random nibble per byte. It pads or truncates the data to 12 bytes
 * and scatters its 96 bits to slots chosen from those random nibbles, flipping two bits out of
 * every three. getData(byte[]) replays the same slot walk from the header stored in the key, so
 * decoding needs only the key. keyToHex and hexToKey convert between bytes and text, and a
 * Marshaller lets getData refuse a string whose halves it has already seen.
 */
package cl.solnoria.core.util.security;

import java.util.HashMap;
import java.util.Map;

public class KES {

	// Cada clave: UHC (4 bytes) + rellenos (1 byte) + dato (12 bytes).
	// KES: dos claves en hexadecimal = 2 * 34 = 68 caracteres.

	private static final int CONTROL_LENGTH = 5;
	/**
	 * Twelve data bytes give 96 bit slots per key.
	 */
	private static final int KEY_LENGTH = 12;
	private static final int KEY_DATA_LENGTH = 68;

	/**
	 * Genera una clave lógica para el dato plano.
	 * 
	 * @param id
	 *            identificador cuyo hash (en minúsculas) forma parte del
	 *            control key.
	 * @param data
	 *            dato plano; si es mayor a longitud de clave, se trunca el
	 *            final.
	 * @return clave compuesta por la concatenación del control key y de la
	 *         clave.
	 */
	public static byte[] getKey(String id, String data) {
		int i;
		// Two random bytes hold four nibbles, each from 1 to 15, which later become the slot
		// offsets.
		byte[] seed = seed(2);
		int hashCode = id.toLowerCase().hashCode();
		int fillers = 0; // fillers
		byte[] uhc = getBytes(hashCode);
		// Even-indexed bytes get a seed nibble in their high half and odd-indexed bytes get one in
		// their low half; the other half keeps the hash. For example, i=1 takes seed[0]'s high
		// nibble into uhc[1]'s low nibble.
		for (i = 0; i < uhc.length; i++) {
			uhc[i] = setNibble(i % 2 == 0, getNibble(i % 2 != 0, seed[i / 2]),
					uhc[i]);
		}
		// Each filler is the character 7*n-2 for a random n from 1 to 15, so it falls between 5
		// and 103. The filler count is stored so that getData can drop the fillers; longer data
		// keeps only its first 12 characters.
		if (data.length() <= KEY_LENGTH) {
			// RELLENO AUTOMÁTICO!
			String auxData = data;
			fillers = KEY_LENGTH - data.length();
			for (i = fillers; i >= 1; i--) {
				auxData += (char) (7 * generateNibble() - 2);
			}
			data = auxData;
		} else {
			data = data.substring(0, KEY_LENGTH);
		}
		// Each character keeps only its low 8 bits.
		byte[] bytes = getBytes(data);
		byte[][] key = new byte[bytes.length * 8][2]; // status(0/1), bit
		// Bit i takes the random nibble of uhc[i % 4] (the high nibble for even i, the low nibble
		// for odd i) as its offset. For example, with offset 5, bit 0 goes to slot 5.
		for (i = 0; i < key.length; i++) {
			int index = i % uhc.length;
			int offset = getNibble(i % 2 == 0, uhc[index]);
			int keyOffset = (i + offset);
			byte bit = getBit(i % 8, bytes[i / 8]);
			// An offset past the end wraps to slot 0, and the loop then walks to the next
			// unclaimed slot. Only i slots are taken before step i, so a free slot always exists
			// among the 96.
			if (keyOffset >= key.length) {
				keyOffset = 0;
			}
			while (key[keyOffset][0] != 0) {
				keyOffset = ((keyOffset + 1) % key.length);
			}
			key[keyOffset][0] = 1; // sellada
			// getData applies the same i % 3 rule to undo the inversion.
			if (i % 3 == 0) {
				// sin cambios
				key[keyOffset][1] = bit;
			} else {
				// invertir
				key[keyOffset][1] = (byte) (1 - bit);
			}
		}
		// Slot s becomes bit s % 8 of byte s / 8, with bit 0 the least significant.
		byte[] keyBytes = new byte[bytes.length];
		for (i = 0; i < key.length; i++) {
			if (key[i][1] == 1) {
				// set
				keyBytes[i / 8] = setBit(i % 8, keyBytes[i / 8]);
			}
		}
		// CONTROL KEY
		byte[] ck = new byte[uhc.length + 1 + keyBytes.length];
		// The layout is header bytes 0-3, the filler count in byte 4, and the scattered data in
		// bytes 5-16.
		System.arraycopy(uhc, 0, ck, 0, uhc.length);
		// cantidad de rellenos, codificada con el UHC
		ck[uhc.length] = (byte) ((3 + (uhc[0] % 2)) * fillers - (uhc[1] % 2));
		System.arraycopy(keyBytes, 0, ck, ck.length - keyBytes.length,
				keyBytes.length);
		return ck;
	}

	/**
	 * Transforma clave a hexadecimal.
	 * @param key clave.
	 * @return llave en formato hexadecimal (utilice hexToKey para obtener el
	 *         código binario).
	 */
	public static String keyToHex(byte[] key) {
		int i;
		String s, hexKey = "";
		for (i = 0; i < key.length; i++) {
			// Masking with 0xff stops a negative byte from printing as eight digits. For example,
			// -1 gives "ff".
			s = Integer.toHexString(0xff & ((int) key[i]));
			if (s.length() == 1) {
				// relleno de ceros...
				s = "0" + s;
			}
			hexKey += s;
		}
		return hexKey.toUpperCase();
	}

	public static byte[] hexToKey(String hexKey) {
		int i, j;
		String s;
		// An odd length drops the last character, and a non-hex pair makes parseInt throw
		// NumberFormatException.
		byte[] key = new byte[hexKey.length() / 2];
		for (i = 0, j = 0; i < key.length; i++, j += 2) {
			s = hexKey.substring(j, j + 2);
			key[i] = (byte)Integer.parseInt(s, 16);
		}
		return key;
	}

	public static String[] getData(String kesData, Marshaller marshaller) {
		// containsKey also returns true for a null or wrong-length string, so this overload
		// returns null in that case, not the "??" pair.
		if (marshaller.containsKey(kesData)) {
			return null;
		}
		// Both halves are recorded before decoding, so a later string repeating either half in the
		// same position gets null.
		marshaller.addKey(kesData);
		return getData(kesData);
	}

	public static String[] getData(String kesData) {
		String[] data = new String[2];
		// Each 34-character half decodes to one 17-byte key.
		if (kesData == null || kesData.length() != KEY_DATA_LENGTH) {
			data[0] = "??";
			data[1] = "??";
		} else {
			int keyLength = kesData.length() / 2;
			byte[][] keys = new byte[2][];
			keys[0] = hexToKey(kesData.substring(0, keyLength));
			keys[1] = hexToKey(kesData.substring(keyLength));
			data[0] = getData(keys[0]);
			data[1] = getData(keys[1]);
		}
		return data;
	}

	public static String getData(byte[] key) {
		int i, j, start;
		byte[] uhc = new byte[4];
		System.arraycopy(key, 0, uhc, 0, uhc.length);

		// EXTRAE FILLERS
		int fillers = ((key[4] + (uhc[1] % 2)) / (3 + (uhc[0] % 2)));

		// Status 0 marks a slot as unclaimed. Bits are loaded least significant first from byte 5
		// onward.
		byte[][] keyBits = new byte[(key.length - CONTROL_LENGTH) * 8][2]; // status,
		// bit
		for (i = CONTROL_LENGTH, j = 0; i < key.length; i++, j++) {
			for (start = 0; start < 8; start++) {
				keyBits[j * 8 + start][0] = 0;
				keyBits[j * 8 + start][1] = getBit(start, key[i]);
			}
		}
		byte[] plainData = new byte[keyBits.length];
		// The offsets depend only on the stored header and the claim order matches getKey, so each
		// pass finds the slot where getKey put data bit i.
		for (i = 0; i < keyBits.length; i++) {
			// bits encriptados
			int index = i % uhc.length;
			int offset = getNibble(i % 2 == 0, uhc[index]);
			int plainOffset = i + offset;
			if (plainOffset >= keyBits.length) {
				plainOffset = 0;
			}
			while (keyBits[plainOffset][0] != 0) {
				plainOffset = ((plainOffset + 1) % keyBits.length);
			}
			keyBits[plainOffset][0] = 1; // sellada
			byte bit = keyBits[plainOffset][1];
			if (i % 3 != 0) {
				// invertir bit
				bit = (byte) (1 - keyBits[plainOffset][1]);
			}
			if (bit == 1) {
				plainData[i / 8] = setBit(i % 8, plainData[i / 8]);
			}
		}
		String data = "";
		// Only the first 12 - fillers bytes become characters, each in the range 0 to 255.
		for (i = 0, j = KEY_LENGTH - fillers; i < j; i++) {
			data += (char) (plainData[i] & 0xFF);
		}
		return data;
	}

	/**
	 * The constructor is private, so this is how callers get one; each instance keeps its own
	 * record of seen keys.
	 */
	public static Marshaller getMarshaller() {
		return new Marshaller();
	}

	private static byte[] seed(int length) {
		byte[] data;
		int e1, e2, i;
		data = new byte[length];
		for (i = 0; i < data.length; i++) {
			e1 = generateNibble();
			e2 = generateNibble();
			data[i] = getByte(e1, e2);
		}
		return data;
	}

	private static byte getBit(int bit, int data) {
		// Returns 0 or 1, with bit 0 the least significant.
		int flag = (int) Math.pow(2, bit);
		return (byte) ((data & flag) >> bit);
	}

	private static byte setBit(int bit, int data) {
		// This only sets bits and never clears them, so callers build on zeroed bytes.
		int flag = (1 << bit);
		return (byte) (flag | data);
	}

	private static byte[] getBytes(String s) {
		int i;
		byte[] bytes = new byte[s.length()];
		for (i = 0; i < s.length(); i++) {
			bytes[i] = (byte) (s.charAt(i) & 0xFF);
		}
		return bytes;
	}

	private static byte[] getBytes(int i) {
		// The bytes are big-endian: 0x12345678 becomes {0x12, 0x34, 0x56, 0x78}.
		byte[] bytes = new byte[4];
		for (int index = bytes.length - 1; index >= 0; index--) {
			bytes[index] = (byte) (0xFF & i);
			i >>= 8;
		}
		return bytes;
	}

	// hexadecimal: 4 bits
	private static byte generateNibble() {
		// 1 a 15
		return (byte) (1 + (15 * Math.random()));
	}

	// hexadecimal: 8 bits
	private static byte getByte(int e1, int e2) {
		// Zero nibbles are rejected, so seed bytes never contain a zero nibble.
		checkNibble(e1);
		checkNibble(e2);
		int result = (((e1 << 4) & 0xf0) | (e2 & 0x0f));
		return (byte) result;
	}

	// hexadecimal: 4 bits
	private static byte getNibble(boolean first8, int b) {
		int result;
		// When first8 is true the high nibble is read: for 0xA7 that gives 10, otherwise 7.
		if (first8) {
			result = (b & 0xf0) >> 4;
		} else {
			result = (b & 0x0f);
		}
		return (byte) result;
	}

	private static byte setNibble(boolean first8, int nibble, int into) {
		checkNibble(nibble);
		// reach is the nibble that is kept. For example, setNibble(true, 3, 0xA7) gives 0x37.
		byte reach = getNibble(!first8, into);
		int result;
		if (first8) {
			result = (((nibble << 4) & 0xf0) | reach);
		} else {
			result = ((nibble & 0x0f) | (reach << 4));
		}
		return (byte) result;
	}

	private static void checkNibble(int nibble) {
		if (nibble < 1 || nibble > 15) {
			throw new IllegalArgumentException("Invalid nibble value " + nibble);
		}
	}

	/**
	 * Remembers the hex key halves it has seen: first halves go in the ID map and second halves in
	 * the SUBJECT map. A half is compared only with the map for its own position, and only the
	 * presence of an entry matters.
	 */
	public static class Marshaller {
		private static final int NMAPS = 2;
		private static final int ID = 0;
		private static final int SUBJECT = 1;

		private Map[] maps = new Map[NMAPS];

		private Marshaller() {
			maps[ID] = new HashMap();
			maps[SUBJECT] = new HashMap();
		}

		private boolean containsKey(String kesData) {
			if (kesData == null || kesData.length() != KEY_DATA_LENGTH) {
				return true;
			}
			int keyLength = kesData.length() / 2;
			String[] hexKeys = { kesData.substring(0, keyLength),
					kesData.substring(keyLength) };
			// One repeated half is enough for the string to count as seen.
			if (containsKey(KES.Marshaller.ID, hexKeys[KES.Marshaller.ID])
					|| containsKey(KES.Marshaller.SUBJECT,
							hexKeys[KES.Marshaller.SUBJECT])) {
				return true;
			}
			return false;
		}

		private boolean containsKey(int index, String hexKey) {
			return (maps[index].get(hexKey) != null);
		}

		private void addKey(String kesData) {
			if (kesData == null || kesData.length() != KEY_DATA_LENGTH) {
				return;
			}
			int keyLength = kesData.length() / 2;
			String[] hexKeys = { kesData.substring(0, keyLength),
					kesData.substring(keyLength) };
			addKey(KES.Marshaller.ID, hexKeys[KES.Marshaller.ID]);
			addKey(KES.Marshaller.SUBJECT, hexKeys[KES.Marshaller.SUBJECT]);
		}

		private void addKey(int index, String hexKey) {
			maps[index].put(hexKey, new Object());
		}
	}
}
