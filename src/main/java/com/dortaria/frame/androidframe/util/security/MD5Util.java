/*
 * Hashes a file's contents with a shared static MessageDigest and renders the digest as hex
 * through the HEX_DIGITS table. The digest is looked up once when the class loads; if that lookup
 * throws, the exception is printed and digest stays null. fileMd5 feeds the file in chunks, then
 * toHex and toHexRange map each byte through appendHexByte.
 */
package com.dortaria.frame.androidframe.util.security;


import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    protected static MessageDigest digest;

    protected static char[] HEX_DIGITS = {};

    static {
        try {
            digest = MessageDigest.getInstance("");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized because all calls share one MessageDigest; interleaved updates from two threads
     * would mix their data. digest() also resets it, so each call starts fresh.
     */
    public static synchronized String fileMd5(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        try {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                digest.update(buffer, 0, length);
            }
        } finally {
            // Closes the stream even when reading or updating throws.
            is.close();
        }
        return toHex(digest.digest());
    }

    private static String toHex(byte[] bytes) {
        return toHexRange(bytes, 0, bytes.length);
    }

    private static void appendHexByte(byte b, StringBuffer buf) {
        // The high nibble, then the low one, each an index 0 to 15 into HEX_DIGITS: 0x3C uses
        // indexes 3 and 12.
        char c0 = HEX_DIGITS[(b & 0xf0) >> 4];
        char c1 = HEX_DIGITS[b & 0xf];
        buf.append(c0);
        buf.append(c1);
    }

    private static String toHexRange(byte[] bytes, int begin, int length) {
        StringBuffer buf = new StringBuffer(2 * length);
        int end = length + begin;
        for (int i = begin; i < end; i++) {
            appendHexByte(bytes[i], buf);
        }
        return buf.toString();
    }

    /**
     * Hashes the file at the relative path shown and prints its hex digest.
     */
    public static void main(String[] args) throws IOException {
        File file = new File("fileName");

        String md5 = fileMd5(file);

        System.out.println("" + md5);
    }
}
