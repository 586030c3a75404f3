/*
 * Hashes text or bytes with SHA-1 or SHA-256 and re-keys a single 8-byte cipher block.
 * cipherWithDigest decrypts a hex input block and a hex IV block under a key made from a hash of
 * the key text. It then encrypts the recovered input under a SHA-256 digest of the recovered IV
 * and returns the result as hex.
 */
package com.valletro.android;

import com.crypto.block.BlockCipherEngine;
import com.util.bytes.ByteUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    public static final int ALGORITHM_SHA1 = 1;
    public static final int ALGORITHM_SHA256 = 2;

    /**
     * Emits two lowercase hex digits per byte, padding a single digit with a zero, so the bytes
     * 0x0a and 0xff give "0aff". The 0xff mask stops negative bytes from sign-extending.
     */
    public static String toHexString(byte[] bytes) {
        String hexString = "";
        for (int i = 0; i < bytes.length; ++i) {
            String hexValue = Integer.toHexString (bytes[i] & 0xff);
            if (hexValue.length() == 1) {
                hexString += "0";
            }
            hexString += hexValue;
        }
        return hexString;
    }

    public static String hashString(String text, int algorithm) {
        // getBytes uses the platform default charset, so non-ASCII text can hash differently where
        // that default differs. An algorithm value other than 1 or 2 leaves digester null, and
        // update then throws NullPointerException.
        byte[] bytes = text.getBytes();
        MessageDigest digester = null;
        String hashText = null;
        try {
            switch (algorithm) {
                case ALGORITHM_SHA1:
                    digester = java.security.MessageDigest.getInstance("SHA-1");
                    break;
                case ALGORITHM_SHA256:
                    digester = java.security.MessageDigest.getInstance("SHA-256");
                    break;
            }
            digester.update(bytes);
            hashText = toHexString(digester.digest());
        } catch (NoSuchAlgorithmException nsae) {
            hashText = null;
        }
        return hashText;
    }

    public static String cipherWithDigest(String key, String iv, String input, int digester) {
        String hexedKeyHash = HashUtil.hashString(key, digester);
        // A SHA-1 hash yields 40 hex characters, giving a 20-byte key; SHA-256 yields 64
        // characters, giving 32 bytes. Only the first 16 hex characters of iv and input are
        // decoded, one 8-byte block each.
        byte[] keyHash = new byte[hexedKeyHash.length() / 2];
        ByteUtils.hexDecode(hexedKeyHash, keyHash, 0, 0, keyHash.length);
        byte[] encIV = new byte[8];
        byte[] encText = new byte[8];
        ByteUtils.hexDecode(iv, encIV, 0, 0, encIV.length);
        ByteUtils.hexDecode(input, encText, 0, 0, encText.length);

        byte[] decText = new byte[encText.length];
        byte[] decIV = new byte[encIV.length];
        BlockCipherEngine deCipher = new BlockCipherEngine(keyHash);
        deCipher.decrypt(encText, decText);
        // The IV block is decrypted with the same key as a separate block and is not chained into
        // the input block.
        deCipher.decrypt(encIV, decIV);

        // The re-encryption key is always derived with SHA-256.
        byte[] digestIV = digestBytes(decIV, ALGORITHM_SHA256);

        byte[] encedText = new byte[decText.length];
        BlockCipherEngine enCipher = new BlockCipherEngine(digestIV);
        enCipher.encrypt(decText, encedText);

        String hexedEncedText = ByteUtils.toHex(encedText, 0, encedText.length);
        return hexedEncedText;
    }
    
    /**
     * Uses the same switch as hashString: an unknown algorithm value throws NullPointerException
     * at update, while a missing provider returns null.
     */
    public static byte[] digestBytes(byte[] input, int digester) {
        MessageDigest digest = null;
        try {
            switch (digester) {
                case ALGORITHM_SHA1:
                    digest = java.security.MessageDigest.getInstance("SHA-1");
                    break;
                case ALGORITHM_SHA256:
                    digest = java.security.MessageDigest.getInstance("SHA-256");
                    break;
            }
            digest.update(input);
            return digest.digest();
        } catch (NoSuchAlgorithmException nsae) {
        }
        return null;
    }

}
