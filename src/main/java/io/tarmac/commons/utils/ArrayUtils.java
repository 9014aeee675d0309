package io.tarmac.commons.utils;

/**
 * Array helpers.
 */
public class ArrayUtils {

    /**
     * Two hex digits make one byte, the first pair giving the first byte. "0A1f" gives {0x0A, 0x1F}.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }
}
