/*
 * Encrypts and decrypts byte arrays in 8-byte blocks with a BlockCipherEngine built from the given
 * key. It also converts bytes to and from text through TextCodec.
 */
package com.valletro.util;

import com.crypto.block.BlockCipherEngine;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BlockCipher {
  public static String toText(byte[] binary) {
    return new String(TextCodec.encode(binary, false));
  }

  private static byte[] encryptBlocks(BlockCipherEngine cipher, byte[] input) {
    // The input is padded with zero bytes to a whole number of 8-byte blocks, since
    // ByteBuffer.allocate zero-fills. For example, 13 bytes have an overflow of 5 and give 13 - 5
    // + 8 = 16.
    int overflow = input.length % 8;
    int arrLen;
    if (overflow == 0)
      arrLen = input.length;
    else {
      arrLen = input.length - overflow + 8;
    }
    ByteBuffer buffer = ByteBuffer.allocate(arrLen);

    buffer.put(input);

    ((Buffer) buffer).flip();

    // array() returns the whole backing buffer, padding included, regardless of the flip.
    byte[] toEncrypt = buffer.array();
    byte[] encrypted = new byte[arrLen];

    cipher.encrypt(toEncrypt, encrypted);

    return encrypted;
  }

  public static byte[] toBytes(String binStr) {
    return TextCodec.decode(binStr.toCharArray());
  }

  public static byte[] encrypt(byte[] key, byte[] binary) {
    BlockCipherEngine cipher = new BlockCipherEngine(key);

    return encryptBlocks(cipher, binary);
  }

  private static byte[] decryptBlocks(BlockCipherEngine cipher, byte[] input) {
    if (input.length % 8 > 0) {
      System.out.println("cannot decrypt, data not in multiple of block size");
    }

    // The output has the same length as the input, so any zero padding added by encrypt is still
    // present after decryption.
    byte[] decrypted = new byte[input.length];

    cipher.decrypt(input, decrypted);

    return decrypted;
  }

  public static byte[] decrypt(byte[] key, byte[] encryptedBytes) {
    BlockCipherEngine cipher = new BlockCipherEngine(key);
    return decryptBlocks(cipher, encryptedBytes);
  }
}
