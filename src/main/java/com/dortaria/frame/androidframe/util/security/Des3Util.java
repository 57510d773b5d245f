/*
 * Converts between bytes and hex text in several ways and wraps a DESede cipher whose output
 * travels as hex. encrypt turns the input's UTF-8 bytes into cipher bytes and then hex through
 * bytesToHex, and decrypt reverses this with hexStringToBytes before decoding UTF-8. Both build a
 * new key and Cipher on every call, so they share no state, and any exception is printed and
 * turned into a null result. The remaining helpers are separate hex codecs that differ in letter
 * case and charset.
 */
package com.dortaria.frame.androidframe.util.security;


import java.io.ByteArrayOutputStream;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Des3Util {

    private final static String ALGORITHM = "DESede";
    private final static String HEX_CHARS = "0123456789ABCDEF";
    private final static String CHARSET_NAME = "utf-8";
    static final byte[] EMPTY = {};

    public static String bytesToHex(byte[] bArray) {

        StringBuilder sb = new StringBuilder();
        for (byte b : bArray) {
            // OR-ing 0x100 forces a three-digit value so substring(1) keeps a leading zero: 0x0A
            // becomes 0x10A, "10a", then "0a". Output is lowercase.
            sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
        }

        return sb.toString();
    }

    public static byte[] hexStringToBytes(String hexS) {

        // An odd trailing character is ignored, and a non-hex pair makes parseInt throw
        // NumberFormatException; "ff" parses to 255 and the cast wraps it to -1.
        byte[] b = new byte[hexS.length() / 2];

        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hexS.substring(i * 2, i * 2 + 2), 16);
        }

        return b;
    }

    public static String encrypt(String input) {

        try {
            SecretKey key = new SecretKeySpec(EMPTY, ALGORITHM);
            Cipher c = Cipher.getInstance(ALGORITHM);
            c.init(Cipher.ENCRYPT_MODE, key);

            // A null input fails here with NullPointerException, which the generic catch below
            // turns into a null return like every other failure.
            byte[] cipherBytes = c.doFinal(input.getBytes(CHARSET_NAME));
            return bytesToHex(cipherBytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String decrypt(String hex) {

        try {

            SecretKey key = new SecretKeySpec(EMPTY, ALGORITHM);
            Cipher c = Cipher.getInstance(ALGORITHM);
            c.init(Cipher.DECRYPT_MODE, key);

            // The hex must be what encrypt produced, since the cipher bytes are recovered pair by
            // pair before decryption.
            byte[] clearBytes = c.doFinal(hexStringToBytes(hex));
            return new String(clearBytes, CHARSET_NAME);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String stringToHex(String strParam) {

        // Uses the platform default charset, not the UTF-8 used by encrypt and decrypt.
        final byte[] byteArray = strParam.getBytes();

        final StringBuilder result = new StringBuilder(2 * byteArray.length);

        for (final byte b : byteArray) {
            // The byte is widened to int, but masking with 0xF0 leaves 0 to 240, so the shift
            // gives a table index 0 to 15; 'A' (0x41) becomes "41" in uppercase.
            result.append(HEX_CHARS.charAt((b & 0xF0) >> 4)).append(HEX_CHARS.charAt(b & 0x0F));
        }

        return result.toString();
    }

    public static String hexToString(String strHex) {

        final ByteArrayOutputStream baos = new ByteArrayOutputStream(strHex.length() / 2);

        for (int i = 0; i < strHex.length(); i += 2) {
            // Only uppercase hex digits are found in the table; the input length must be even, or
            // charAt(i + 1) throws on the last pair. The bytes are decoded with the platform
            // default charset.
            baos.write((HEX_CHARS.indexOf(strHex.charAt(i)) << 4 | HEX_CHARS.indexOf(strHex.charAt(i + 1))));
        }

        return new String(baos.toByteArray());
    }

    /**
     * Convert a hex encoded string to a byte array
     *
     * @return The hex decoded bytes.
     */
    public static byte[] hexToBytes(String s) {
        int sz = s.length();
        byte[] ret = new byte[sz / 2];
        char[] hexString = s.toCharArray();
        int i = 0;
        // Accepts both letter cases through hexDigitValue; an odd trailing character is dropped
        // because ret holds sz / 2 bytes.
        for (int j = 0; i < ret.length && j < sz; i++) {

            ret[i] = (byte) (hexDigitValue(hexString[j++]) << 4);
            // The high nibble is cast to a byte first, then the low nibble added: "FF" gives 240
            // as byte -16, plus 15, which is -1, i.e. 0xFF.
            ret[i] += (byte) (hexDigitValue(hexString[j++]) & 0x0F);
        }

        return ret;
    }

    /**
     * Get the integer represented by a hex digit, or -1 if it is none
     */
    public static int hexDigitValue(final char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        } else if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        } else if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        } else {
            return -1;
        }
    }
}
