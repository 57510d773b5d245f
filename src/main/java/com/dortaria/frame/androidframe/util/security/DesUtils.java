/*
 * Encrypts and decrypts text with DES in CBC mode and PKCS5 padding, using key strings from
 * AppConstant.DES_KEYS. The index methods pick a key, cut it to at most DES_KEY_LEN characters and
 * pass it on to encryptBytes or decryptBase64. The key's UTF-8 bytes serve both as the DES key and
 * as the IV, so decryption only works with the same key string. Encryption results come out as raw
 * bytes or lowercase hex, decryption takes Base64 input.
 */
package com.dortaria.frame.androidframe.util.security;

import android.util.Base64;

import com.dortaria.frame.androidframe.util.AppConstant;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtils {

    /**
     * Runs during class initialization, so DES_KEYS[0] must have at least DES_KEY_LEN characters
     * or substring throws and the class fails to load.
     */
    private static final String defaultKey = AppConstant.DES_KEYS[0].substring(0, DESKeySpec.DES_KEY_LEN);

    public static String decryptBase64ByIndex(String encrypt, int i) throws Exception {
        // Takes the shorter of the key length and DES_KEY_LEN (8); a shorter key still reaches
        // DESKeySpec, which needs 8 bytes.
        String key = AppConstant.DES_KEYS[i].substring(0, AppConstant.DES_KEYS[i].length() < DESKeySpec.DES_KEY_LEN ? AppConstant.DES_KEYS[i].length() : DESKeySpec.DES_KEY_LEN);
        return decryptBase64(encrypt, key);
    }

    public static String decryptBase64(String encrypt, String key)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, UnsupportedEncodingException,
            InvalidKeySpecException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {
        // Unlike encryptBytes, every failure here propagates to the caller instead of becoming
        // null.
        byte[] encryptedBytes = Base64.decode(encrypt, Base64.DEFAULT);
        Cipher decipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

        byte[] rawKeyData = key.getBytes("UTF-8");
        DESKeySpec dks = new DESKeySpec(rawKeyData);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
        SecretKey myDesKey = skf.generateSecret(dks);
        // The IV takes all of the key's UTF-8 bytes, while a DES CBC IV must match the 8-byte
        // block, so the key must encode to exactly 8 bytes.
        IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
        decipher.init(Cipher.DECRYPT_MODE, myDesKey, iv);
        byte[] utf8 = decipher.doFinal(encryptedBytes);
        // Decodes the plaintext with the platform default charset.
        return new String(utf8);
    }

    public static byte[] encryptBytes(String src, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

            byte[] rawKeyData = key.getBytes("UTF-8");
            DESKeySpec dks = new DESKeySpec(rawKeyData);
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            SecretKey myDesKey = skf.generateSecret(dks);
            IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));

            // 加密模式
            cipher.init(Cipher.ENCRYPT_MODE, myDesKey, iv);
            // Only the checked exceptions below are caught and turned into null; unchecked ones
            // such as a null src still propagate.
            return cipher.doFinal(src.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Static and shared by all callers, it keeps the bytes from the most recent
     * encryptBytesByIndex call.
     */
    private static byte[] cachedBytes;

    public static byte[] encryptBytesByIndex(String src, int i) {
        try {
            String key = AppConstant.DES_KEYS[i].substring(0, AppConstant.DES_KEYS[i].length() < DESKeySpec.DES_KEY_LEN ? AppConstant.DES_KEYS[i].length() : DESKeySpec.DES_KEY_LEN);
            // A failure inside encryptBytes stores null here.
            cachedBytes = encryptBytes(src, key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cachedBytes;
    }

    public static String encryptToHexByIndex(String src, int i) {
        // bytesToHex maps a null result to "", so a failed encryption yields an empty string
        // rather than null.
        return bytesToHex(encryptBytesByIndex(src, i));
    }

    public static String encryptToHex(String src, String key) throws Exception {
        // Although declared to throw, encryption failures arrive here as null and come back as "".
        return bytesToHex(encryptBytes(src, key));
    }

    public static byte[] hexStringToBytes(String hexString) {
        byte[] bytes = new byte[hexString.length() / 2];

        for (int i = 0; i < bytes.length; i++) {
            // Same decoding as Des3Util.hexStringToBytes: an odd trailing character is ignored and
            // non-hex pairs throw NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String bytesToHex(byte[] in) {
        if (in == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String tmp;
        for (byte a : in) {
            tmp = Integer.toHexString(a & 0XFF);
            if (tmp.length() < 2) {
                // Pads single digits, so 0x05 gives "5" and then "05"; output is lowercase.
                tmp = "0" + tmp;
            }
            sb.append(tmp);
        }
        return sb.toString();
    }

}
